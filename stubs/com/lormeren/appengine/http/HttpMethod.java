/* Stand-in for the Lormeren appengine library's http.HttpMethod. */
package com.lormeren.appengine.http;

public enum HttpMethod {
    GET
}
