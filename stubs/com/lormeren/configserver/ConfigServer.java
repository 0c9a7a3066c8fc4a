/*
 * Stand-in for the SmartAds config server: serves one config JSON, plain (no encryption), at the path
 * RemoteConfigDataSource asks, /client-service/mobile/config/banner/v5/<application>?country=…&version=…
 * (any application; the query is ignored), and 404 for any other path. Bound to 127.0.0.1.
 * Point SmartAds at it with the system property smartads.config.server = getBaseUrl().
 */
package com.lormeren.configserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class ConfigServer {

    public static final String CONFIG_PATH = "/client-service/mobile/config/banner/v5/";

    private final HttpServer server;
    private final byte[] json;

    /** Port 0 takes any free port. */
    public ConfigServer(int port, String json) throws IOException {
        this.json = json.getBytes(StandardCharsets.UTF_8);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        boolean found = path.startsWith(CONFIG_PATH) && path.length() > CONFIG_PATH.length();
        byte[] body = found ? json : "Not found".getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", found ? "application/json; charset=utf-8" : "text/plain");
        exchange.sendResponseHeaders(found ? HttpURLConnection.HTTP_OK : HttpURLConnection.HTTP_NOT_FOUND, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
