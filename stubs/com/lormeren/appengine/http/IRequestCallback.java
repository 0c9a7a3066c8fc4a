/* Stand-in for the Lormeren appengine library's http.IRequestCallback: called once, on the main looper. */
package com.lormeren.appengine.http;

public interface IRequestCallback {
    void onResponse(Response response);
}
