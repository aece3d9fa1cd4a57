/*
 * Stand-in for Twitter's status update (POST statuses/update.json), reached through twitter4j,
 * which sns/TwitterConnection points at it through the system property fitness.twitter.url. It
 * answers on 127.0.0.1, keeps the statuses posted and refuses a status already posted as Twitter
 * does (403, error code 187 "Status is a duplicate."). While down it answers 503.
 */
package com.lge.fitness.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class TwitterServer {
    private final HttpServer server;
    /** The statuses posted, in order. */
    public final List<String> statuses = new CopyOnWriteArrayList<>();
    /** Whether the service is unavailable. */
    public volatile boolean down;

    public TwitterServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/statuses/update.json", this::update);
        server.start();
    }

    /** The REST base URL twitter4j is given. */
    public String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void update(HttpExchange ex) throws IOException {
        String status = null;
        for (String pair : new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8).split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2 && kv[0].equals("status")) {
                status = URLDecoder.decode(kv[1], "UTF-8");
            }
        }
        if (down) {
            answer(ex, 503, "{\"errors\":[{\"code\":130,\"message\":\"Over capacity\"}]}");
        } else if (status == null) {
            answer(ex, 403, "{\"errors\":[{\"code\":170,\"message\":\"Missing required parameter: status.\"}]}");
        } else if (statuses.contains(status)) {
            answer(ex, 403, "{\"errors\":[{\"code\":187,\"message\":\"Status is a duplicate.\"}]}");
        } else {
            statuses.add(status);
            String created = "\"created_at\":\"Mon Dec 14 10:00:00 +0000 2026\"";
            answer(ex, 200, "{" + created + ",\"id\":" + statuses.size() + ",\"id_str\":\"" + statuses.size()
                    + "\",\"text\":" + org.json.JSONObject.quote(status) + ",\"user\":{\"id\":7,\"id_str\":\"7\","
                    + "\"name\":\"Ann\",\"screen_name\":\"ann\"," + created + "}}");
        }
    }

    private static void answer(HttpExchange ex, int code, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0;) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
