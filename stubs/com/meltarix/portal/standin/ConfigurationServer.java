// Stand-in for the remote-configuration server: a small HTTP server on 127.0.0.1 that serves the
// configuration documents it holds, by name. Tests and the start command put the documents.
package com.meltarix.portal.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ConfigurationServer implements Closeable {
    private final Map<String, String> documents = new ConcurrentHashMap<>();
    private final HttpServer server;

    private ConfigurationServer(HttpServer server) {
        this.server = server;
    }

    public static ConfigurationServer start() throws IOException {
        HttpServer httpServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        ConfigurationServer configurationServer = new ConfigurationServer(httpServer);
        httpServer.createContext("/configurations/", configurationServer::handle);
        httpServer.start();
        return configurationServer;
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void putDocument(String name, String json) {
        documents.put(name, json);
    }

    private void handle(HttpExchange exchange) throws IOException {
        exchange.getRequestBody().readAllBytes();
        String name = exchange.getRequestURI().getPath().substring("/configurations/".length());
        String query = exchange.getRequestURI().getQuery();
        String document = null;
        if (query != null && query.contains("draft=true")) {
            document = documents.get(name + ".draft");
        }
        if (document == null) {
            document = documents.get(name);
        }
        byte[] body = (document == null ? "{\"error\":\"unknown configuration\"}" : document)
                .getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(document == null ? 404 : 200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
