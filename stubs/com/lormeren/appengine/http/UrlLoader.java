/*
 * Stand-in for the Lormeren appengine library's http.UrlLoader: makes the real HTTP request with
 * HttpURLConnection on a background thread and delivers the Response on the main looper.
 *
 * The config host named by SmartAds does not exist here: when the JVM system property
 * "smartads.config.server" is set (e.g. "http://127.0.0.1:8080"), it replaces the request URL's
 * scheme, host and port; path and query are kept.
 *
 * hasDataEncrypted is only a flag: no decoder is written, the body is passed on as received.
 */
package com.lormeren.appengine.http;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class UrlLoader {

    public static final String SERVER_PROPERTY = "smartads.config.server";

    private final Request request;
    private boolean hasDataEncrypted;

    public UrlLoader(Request request) {
        this.request = request;
    }

    public boolean getHasDataEncrypted() {
        return hasDataEncrypted;
    }

    public void setHasDataEncrypted(boolean hasDataEncrypted) {
        this.hasDataEncrypted = hasDataEncrypted;
    }

    public void execute(final IRequestCallback callback) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            final Response response = load();
            mainHandler.post(() -> callback.onResponse(response));
        }, "UrlLoader").start();
    }

    private Response load() {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(targetUrl(request.getUrl())).openConnection();
            connection.setRequestMethod(request.getMethod().name());
            int status = connection.getResponseCode();
            String body = null;
            if (status < HttpURLConnection.HTTP_BAD_REQUEST) {
                try (InputStream in = connection.getInputStream()) {
                    body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                }
            }
            return new Response(status, body);
        } catch (IOException e) {
            return new Response(0, null);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static String targetUrl(String url) {
        String server = System.getProperty(SERVER_PROPERTY);
        if (server == null || server.isEmpty()) {
            return url;
        }
        int hostStart = url.indexOf("://");
        int pathStart = url.indexOf('/', hostStart < 0 ? 0 : hostStart + 3);
        String pathAndQuery = pathStart < 0 ? "" : url.substring(pathStart);
        return (server.endsWith("/") ? server.substring(0, server.length() - 1) : server) + pathAndQuery;
    }
}
