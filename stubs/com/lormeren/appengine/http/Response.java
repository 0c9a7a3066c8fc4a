/*
 * Stand-in for the Lormeren appengine library's http.Response: the HTTP status (0 when no connection
 * was made) and the body as received (null when there is none).
 */
package com.lormeren.appengine.http;

public class Response {

    private final int httpStatus;
    private final String body;

    public Response(int httpStatus, String body) {
        this.httpStatus = httpStatus;
        this.body = body;
    }

    public int getHttpStatus() {
        return httpStatus;
    }

    public String getBody() {
        return body;
    }
}
