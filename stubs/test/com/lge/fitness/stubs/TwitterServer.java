/*
 * Stand-in for Twitter's OAuth sign-in (oauth/request_token, the oauth/authorize page,
 * oauth/access_token) and status update (POST statuses/update.json), reached through twitter4j,
 * which sns/TwitterLoginActivity and sns/TwitterConnection point at it through the system
 * properties fitness.twitter.oauth.url and fitness.twitter.url. It answers on 127.0.0.1: the
 * sign-in page signs in the account given to it (redirects to the callback with a verifier for
 * the request token), or with none refuses (redirects with denied=); the access token is issued
 * for a request token it issued with that verifier; a status is posted only with an access token
 * it issued. It keeps the statuses posted and refuses a status already posted as Twitter does
 * (403, error code 187 "Status is a duplicate."). While down it answers 503.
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TwitterServer {
    private final HttpServer server;
    /** The statuses posted, in order. */
    public final List<String> statuses = new CopyOnWriteArrayList<>();
    /** Whether the service is unavailable. */
    public volatile boolean down;
    /** The screen name of the account that signs in on the sign-in page; none: the sign-in is refused. */
    public volatile String account;
    /** Request tokens issued: their callback, then the verifier the sign-in gave. */
    private final Map<String, String> callbacks = new ConcurrentHashMap<>();
    private final Map<String, String> verifiers = new ConcurrentHashMap<>();
    /** Access tokens issued, with their account's screen name. */
    private final Map<String, String> accessTokens = new ConcurrentHashMap<>();
    private int issued;
    private static final String INVALID_TOKEN = "{\"errors\":[{\"code\":89,\"message\":\"Invalid or expired token.\"}]}";

    public TwitterServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/statuses/update.json", this::update);
        server.createContext("/oauth/request_token", this::requestToken);
        server.createContext("/oauth/authorize", this::authorize);
        server.createContext("/oauth/access_token", this::accessToken);
        server.start();
    }

    /** The REST base URL twitter4j is given. */
    public String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** The request's OAuth parameters (its Authorization header) and form or query parameters. */
    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> params = new HashMap<>();
        String header = ex.getRequestHeaders().getFirst("Authorization");
        if (header != null) {
            Matcher m = Pattern.compile("(\\w+)=\"([^\"]*)\"").matcher(header);
            while (m.find()) {
                params.put(m.group(1), URLDecoder.decode(m.group(2), "UTF-8"));
            }
        }
        String form = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8) + "&" + ex.getRequestURI().getRawQuery();
        for (String pair : form.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) {
                params.put(kv[0], URLDecoder.decode(kv[1], "UTF-8"));
            }
        }
        return params;
    }

    private synchronized String issue(String kind) {
        return kind + "-" + (++issued);
    }

    private void requestToken(HttpExchange ex) throws IOException {
        String callback = params(ex).get("oauth_callback");
        if (callback == null) {
            answer(ex, 401, "{\"errors\":[{\"code\":32,\"message\":\"Could not authenticate you.\"}]}");
            return;
        }
        String token = issue("request");
        callbacks.put(token, callback);
        form(ex, "oauth_token=" + token + "&oauth_token_secret=" + issue("secret") + "&oauth_callback_confirmed=true");
    }

    private void authorize(HttpExchange ex) throws IOException {
        String token = params(ex).get("oauth_token");
        String callback = token == null ? null : callbacks.get(token);
        if (callback == null) {
            answer(ex, 401, INVALID_TOKEN);
            return;
        }
        String query;
        if (account == null) {
            callbacks.remove(token);
            query = "denied=" + token;
        } else {
            String verifier = issue("verifier");
            verifiers.put(token, verifier + ":" + account);
            query = "oauth_token=" + token + "&oauth_verifier=" + verifier;
        }
        ex.getResponseHeaders().set("Location", callback + (callback.contains("?") ? "&" : "?") + query);
        ex.sendResponseHeaders(302, -1);
        ex.close();
    }

    private void accessToken(HttpExchange ex) throws IOException {
        Map<String, String> params = params(ex);
        String token = params.get("oauth_token");
        String signedIn = token == null ? null : verifiers.get(token);
        if (signedIn == null || !signedIn.startsWith(params.get("oauth_verifier") + ":")) {
            answer(ex, 401, INVALID_TOKEN);
            return;
        }
        callbacks.remove(token);
        verifiers.remove(token);
        String name = signedIn.substring(signedIn.indexOf(':') + 1);
        String access = issue("access");
        accessTokens.put(access, name);
        // The user_id is derived from the screen name's hash code, masked to stay non-negative,
        // where Twitter gives the account's own numeric id.
        form(ex, "oauth_token=" + access + "&oauth_token_secret=" + issue("secret") + "&user_id="
                + (name.hashCode() & 0x7fffffff) + "&screen_name=" + java.net.URLEncoder.encode(name, "UTF-8"));
    }

    private void update(HttpExchange ex) throws IOException {
        Map<String, String> params = params(ex);
        String status = params.get("status");
        String name = params.get("oauth_token") == null ? null : accessTokens.get(params.get("oauth_token"));
        if (down) {
            answer(ex, 503, "{\"errors\":[{\"code\":130,\"message\":\"Over capacity\"}]}");
        } else if (name == null) {
            answer(ex, 401, INVALID_TOKEN);
        } else if (status == null) {
            answer(ex, 403, "{\"errors\":[{\"code\":170,\"message\":\"Missing required parameter: status.\"}]}");
        } else if (statuses.contains(status)) {
            answer(ex, 403, "{\"errors\":[{\"code\":187,\"message\":\"Status is a duplicate.\"}]}");
        } else {
            statuses.add(status);
            // Every status gets the same fixed creation time, where Twitter stamps the time it was
            // posted. Ids count up from 1 in posting order.
            String created = "\"created_at\":\"Mon Dec 14 10:00:00 +0000 2026\"";
            answer(ex, 200, "{" + created + ",\"id\":" + statuses.size() + ",\"id_str\":\"" + statuses.size()
                    + "\",\"text\":" + org.json.JSONObject.quote(status) + ",\"user\":{\"id\":7,\"id_str\":\"7\","
                    + "\"name\":" + org.json.JSONObject.quote(name) + ",\"screen_name\":" + org.json.JSONObject.quote(name) + "," + created + "}}");
        }
    }

    private static void answer(HttpExchange ex, int code, String json) throws IOException {
        send(ex, code, "application/json;charset=utf-8", json);
    }

    /** An OAuth token answer: form-encoded, as Twitter sends it. */
    private static void form(HttpExchange ex, String body) throws IOException {
        send(ex, 200, "text/html;charset=utf-8", body);
    }

    private static void send(HttpExchange ex, int code, String type, String text) throws IOException {
        byte[] body = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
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
