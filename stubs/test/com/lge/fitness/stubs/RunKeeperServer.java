/*
 * Stand-in for RunKeeper's web API on 127.0.0.1 (the sign-in page and token address that
 * RunKeeperActivity uses, and the fitnessActivities address RKPHttpUtil posts to; system properties
 * runkeeper.authorize.url, runkeeper.token.url and runkeeper.activities.url). The sign-in page
 * signs the user straight in: it redirects to the app's redirect_uri with a code; the token address
 * trades a code it handed out for an access token; fitnessActivities keeps each activity posted
 * with a token it handed out (201), else 401.
 */
package com.lge.fitness.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

public class RunKeeperServer {
    private final HttpServer server;
    private final Set<String> codes = ConcurrentHashMap.newKeySet();
    private final Set<String> tokens = ConcurrentHashMap.newKeySet();
    private final AtomicInteger counter = new AtomicInteger();
    /** The activities posted with a valid token, as sent. */
    public final List<JSONObject> activities = new CopyOnWriteArrayList<>();

    public RunKeeperServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/apps/authorize", this::authorize);
        server.createContext("/apps/token", this::token);
        server.createContext("/fitnessActivities", this::activity);
        server.start();
    }

    public String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void authorize(HttpExchange ex) throws IOException {
        Map<String, String> q = AccountServer.params(ex.getRequestURI().getRawQuery());
        String code = "code" + counter.incrementAndGet();
        codes.add(code);
        ex.getResponseHeaders().set("Location", q.get("redirect_uri") + "?code=" + code);
        FirmwareServer.send(ex, 302, new byte[0]);
    }

    private void token(HttpExchange ex) throws IOException {
        Map<String, String> p = AccountServer.params(
                new String(FirmwareServer.readAll(ex.getRequestBody()), StandardCharsets.UTF_8));
        // Only grant_type and a code this server issued are checked, and each code is taken once.
        // The client_id, client_secret and redirect_uri that RunKeeper's token endpoint requires
        // are ignored.
        if (!"authorization_code".equals(p.get("grant_type")) || !codes.remove(String.valueOf(p.get("code")))) {
            FirmwareServer.send(ex, 400, new byte[0]);
            return;
        }
        String token = "rk-token" + counter.incrementAndGet();
        tokens.add(token);
        try {
            AccountServer.reply(ex, 200, new JSONObject().put("access_token", token).put("token_type", "Bearer"));
        } catch (JSONException e) {
            FirmwareServer.send(ex, 500, new byte[0]);
        }
    }

    private void activity(HttpExchange ex) throws IOException {
        String auth = String.valueOf(ex.getRequestHeaders().getFirst("Authorization"));
        byte[] body = FirmwareServer.readAll(ex.getRequestBody());
        // Any body sent with a token this server issued is kept: the Content-Type that RunKeeper
        // requires for a new fitness activity is not checked, and the 201 carries no Location
        // header.
        if (!ex.getRequestMethod().equals("POST") || !auth.startsWith("Bearer ")
                || !tokens.contains(auth.substring(7))) {
            FirmwareServer.send(ex, 401, new byte[0]);
            return;
        }
        try {
            activities.add(new JSONObject(new String(body, StandardCharsets.UTF_8)));
            FirmwareServer.send(ex, 201, new byte[0]);
        } catch (JSONException e) {
            FirmwareServer.send(ex, 400, new byte[0]);
        }
    }
}
