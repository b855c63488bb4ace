// Stand-in for the tracking endpoint: a small HTTP server on 127.0.0.1 that records every pixel
// (GET request) it receives, so that a test can read them back.
package com.meltarix.portal.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.Closeable;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

public final class TrackingEndpoint implements Closeable {
    public static final class Pixel {
        public final String path;
        public final Map<String, String> parameters;

        Pixel(String path, Map<String, String> parameters) {
            this.path = path;
            this.parameters = parameters;
        }

        @Override
        public String toString() {
            return path + " " + parameters;
        }
    }

    private final List<Pixel> pixels = new ArrayList<>();
    private final HttpServer server;

    private TrackingEndpoint(HttpServer server) {
        this.server = server;
    }

    public static TrackingEndpoint start() throws IOException {
        HttpServer httpServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        TrackingEndpoint endpoint = new TrackingEndpoint(httpServer);
        httpServer.createContext("/", endpoint::handle);
        httpServer.start();
        return endpoint;
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public synchronized List<Pixel> getPixels() {
        return new ArrayList<>(pixels);
    }

    public synchronized Pixel awaitPixel(Predicate<Pixel> matcher, long timeoutMillis) throws InterruptedException {
        long end = System.nanoTime() + TimeUnit.MILLISECONDS.toNanos(timeoutMillis);
        while (true) {
            for (Pixel pixel : pixels) {
                if (matcher.test(pixel)) {
                    return pixel;
                }
            }
            long left = TimeUnit.NANOSECONDS.toMillis(end - System.nanoTime());
            if (left <= 0) {
                return null;
            }
            wait(left);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> parameters = new LinkedHashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                int equals = pair.indexOf('=');
                String key = equals < 0 ? pair : pair.substring(0, equals);
                String value = equals < 0 ? "" : pair.substring(equals + 1);
                parameters.put(URLDecoder.decode(key, StandardCharsets.UTF_8),
                        URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        synchronized (this) {
            pixels.add(new Pixel(exchange.getRequestURI().getPath(), parameters));
            notifyAll();
        }
        exchange.sendResponseHeaders(204, -1);
        exchange.close();
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
