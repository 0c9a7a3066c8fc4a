/* Stand-in for the Lormeren appengine library's http.Request: a method and a URL. */
package com.lormeren.appengine.http;

public class Request {

    private final HttpMethod method;
    private final String url;

    public Request(HttpMethod method, String url) {
        this.method = method;
        this.url = url;
    }

    public HttpMethod getMethod() {
        return method;
    }

    public String getUrl() {
        return url;
    }
}
