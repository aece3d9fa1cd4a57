/*
 * Stand-in for the account server (the EPM calls of server/EPMServerCommand), a plain sign-in
 * service on 127.0.0.1: it keeps accounts and login sessions and answers in the shapes the app
 * reads. Its address for the app (system property fitness.epm.url) is base(): the country the app
 * asks for stands in the path where the real address has it in the host name.
 *
 * Rules: every call but the service authentication needs a service code it handed out
 * (X-Service-Auth), else 400; LOGOUT, SET_TERMS, SET_SERVICE, CHANGE_PASSWORD and WITHDRAWAL need a
 * live login session (X-Login-Session), else 401. Account errors come as 403 with
 * {"error":{"code","message"}}: MP.200.01 unknown id, MP.200.02 wrong password, MP.200.08 e-mail not
 * confirmed, MP.200.09 a plain account signing in through Facebook, MP.200.10 a Facebook account
 * signing in with a password, MP.200.11 withdrawn, MP.110.01 / MP.120.01 id taken, MP.310.01 a wrong
 * current password at a password change. WITHDRAWAL removes the account itself (it keeps no other
 * service) and answers account.empWithdrawal "Y".
 *
 * Terms: GET_TERMS answers the four terms A_MEM, A_FTN, A_FPC, A_FPD for any country at the
 * versions the server offers (1 unless offerTerms gives a newer one), each with a url under /terms/
 * on this server, which serves a short HTML text naming the term. Each account keeps the version of
 * each term it agreed (Account.terms: at registration, SET_TERMS and SET_SERVICE; an account given
 * agreed version 1 of each) and whether it agreed the service (SET_SERVICE). LOGIN lists in termsList
 * the terms offered at a version the account hasn't agreed, with isService from the service
 * agreement, and answers periodPw "Y" once the account's password was set longer ago than the
 * server's password period (PASSWORD_PERIOD_DAYS); a password change, or CHANGE_PASSWORD's
 * extend_password_duration, sets it anew.
 *
 * Passwords: an account given with a password checks LOGIN's user_auth2 (sha512 hex of it). An
 * account the app registers sends its password RSA-encrypted under the maker's key, which this
 * stand-in can't read: it keeps no password for it and takes the first user_auth2 it is sent at
 * login or withdrawal as the password from then on (likewise after a password change). A Facebook account signs
 * in with any token.
 */
package com.lge.fitness.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountServer {

    public static class Account {
        public final String id;
        public final String country;
        /** sha512 hex of the password; null: taken from the next login. */
        public String auth2;
        public final boolean facebook;
        public boolean confirmed = true;
        public boolean withdrawn;
        /** The version of each term agreed, by type. */
        public final Map<String, String> terms = new ConcurrentHashMap<>();
        /** Whether the account agreed the service. */
        public boolean service = true;
        /** When the password was last set (ms). */
        public long passwordSet = System.currentTimeMillis();
        /** Confirmation e-mails and password resets asked for. */
        public int emailsSent, resetsSent;

        Account(String id, String country, String auth2, boolean facebook) {
            this.id = id;
            this.country = country;
            this.auth2 = auth2;
            this.facebook = facebook;
        }
    }

    /** The terms every country is offered. */
    public static final String[] TERMS = { "A_MEM", "A_FTN", "A_FPC", "A_FPD" };
    /** How long a password lasts before the login asks for a new one. */
    public static final long PASSWORD_PERIOD_DAYS = 90;

    private final HttpServer server;
    private final Map<String, Account> accounts = new ConcurrentHashMap<>();
    /** The version of each term offered, by type. */
    private final Map<String, String> offered = new ConcurrentHashMap<>();
    /** Login session → account id. */
    private final Map<String, String> sessions = new ConcurrentHashMap<>();
    private final Set<String> serviceCodes = ConcurrentHashMap.newKeySet();
    private final AtomicInteger counter = new AtomicInteger();
    /** Logins answered with a session. */
    public final AtomicInteger logins = new AtomicInteger();

    public AccountServer() throws IOException {
        for (String type : TERMS) {
            offered.put(type, "1");
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.createContext("/terms/", this::terms);
        server.start();
    }

    /** The app's address for this server, with {cc} where the country goes. */
    public String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/{cc}";
    }

    public void stop() {
        server.stop(0);
    }

    public Account addAccount(String id, String password, String country) {
        return given(new Account(id, country, sha512(password), false));
    }

    public Account addFacebookAccount(String email, String country) {
        return given(new Account(email, country, null, true));
    }

    /** An account given to the server agreed version 1 of each term. */
    private Account given(Account a) {
        for (String type : TERMS) {
            a.terms.put(type, "1");
        }
        accounts.put(a.id, a);
        return a;
    }

    /** The server offers this version of the term of that type from now on. */
    public void offerTerms(String type, String version) {
        offered.put(type, version);
    }

    /** The account agrees the terms sent ("type:id:lang:svc,..."). */
    private static void agree(Account a, String terms) {
        for (String term : terms.split(",")) {
            String[] parts = term.split(":");
            if (parts.length > 1) {
                a.terms.put(parts[0], parts[1]);
            }
        }
    }

    /** A term as the server lists it, at the version offered. */
    private JSONObject term(String type) throws JSONException {
        return new JSONObject().put("termsType", type).put("termsID", offered.get(type)).put("termsLang", "en")
                .put("termsSvcCode", "SVC003").put("url", "http://127.0.0.1:" + server.getAddress().getPort() + "/terms/" + type);
    }

    public Account account(String id) {
        return accounts.get(id);
    }

    /** The account id of a live login session, or null. */
    public String userOf(String session) {
        return session == null ? null : sessions.get(session);
    }

    /** Ends every login session (as the server does when they time out). */
    public void expireSessions() {
        sessions.clear();
    }

    /** Makes every service code handed out stale. */
    public void expireServiceCodes() {
        serviceCodes.clear();
    }

    public static String sha512(String s) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-512").digest(s.getBytes(StandardCharsets.UTF_8));
            return String.format("%0128x", new BigInteger(1, d));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String country = path.split("/")[1].toUpperCase();
            String call = ex.getRequestMethod() + " " + path.substring(path.indexOf('/', 1));
            Map<String, String> p = params(ex.getRequestURI().getRawQuery());
            p.putAll(params(new String(FirmwareServer.readAll(ex.getRequestBody()), StandardCharsets.UTF_8)));
            if (call.equals("GET /security/authentication")) {
                String code = "svc" + counter.incrementAndGet();
                serviceCodes.add(code);
                reply(ex, 200, new JSONObject().put("authCode", code));
                return;
            }
            if (!serviceCodes.contains(String.valueOf(ex.getRequestHeaders().getFirst("X-Service-Auth")))) {
                reply(ex, 400, error("MP.100.01", "service authentication failed"));
                return;
            }
            String user = userOf(ex.getRequestHeaders().getFirst("X-Login-Session"));
            Account a = accounts.get(user != null ? user : String.valueOf(p.get("user_id")));
            JSONObject ok = new JSONObject().put("account", new JSONObject().put("userID", a == null ? "" : a.id));
            switch (call) {
                case "GET /account/session":
                    login(ex, a, p);
                    return;
                case "GET /account/exist":
                    reply(ex, a == null ? 200 : 403, a == null ? ok : error("MP.110.01", "id in use"));
                    return;
                case "POST /account/user":
                    if (a != null) {
                        reply(ex, 403, error("MP.120.01", "id in use"));
                        return;
                    }
                    a = new Account(p.get("user_id"), country, null, "facebook".equals(p.get("service")));
                    a.confirmed = a.facebook;
                    agree(a, String.valueOf(p.get("terms")));
                    accounts.put(a.id, a);
                    reply(ex, 200, ok);
                    return;
                case "GET /account/terms":
                    JSONArray terms = new JSONArray();
                    for (String type : TERMS) {
                        terms.put(term(type));
                    }
                    reply(ex, 200, new JSONObject().put("account", new JSONObject().put("termsList", terms)));
                    return;
                case "PUT /account/email":
                case "POST /account/password":
                    if (a == null) {
                        reply(ex, 403, error("MP.200.01", "no such id"));
                        return;
                    }
                    if (call.startsWith("PUT")) {
                        a.emailsSent++;
                    } else {
                        a.resetsSent++;
                    }
                    reply(ex, 200, ok);
                    return;
                default:
                    break;
            }
            if (user == null) {
                reply(ex, 401, error("MP.300.01", "no login session"));
                return;
            }
            switch (call) {
                case "PUT /account/session":
                    sessions.values().remove(user);
                    break;
                case "PUT /account/password":
                    if (p.get("user_auth2") != null && !p.get("user_auth2").equals(a.auth2)) {
                        reply(ex, 403, error("MP.310.01", "wrong password"));
                        return;
                    }
                    if (p.get("new_password") != null) {
                        a.auth2 = null;
                    }
                    // a new password, or the old one kept for another period
                    a.passwordSet = System.currentTimeMillis();
                    break;
                case "DELETE /account/user":
                    if (!a.facebook && a.auth2 == null) {
                        a.auth2 = p.get("user_auth2");
                    }
                    if (!a.facebook && !String.valueOf(p.get("user_auth2")).equals(a.auth2)) {
                        reply(ex, 403, error("MP.200.02", "wrong password"));
                        return;
                    }
                    a.withdrawn = true;
                    sessions.values().remove(user);
                    // the account knows no other service, so the account itself goes with this one
                    ok.getJSONObject("account").put("empWithdrawal", "Y");
                    break;
                case "POST /account/user/service":
                    a.service = true;
                    agree(a, String.valueOf(p.get("terms")));
                    break;
                case "POST /account/terms":
                    agree(a, String.valueOf(p.get("terms")));
                    break;
                default:
                    reply(ex, 404, error("MP.404.00", "no such call " + call));
                    return;
            }
            reply(ex, 200, ok);
        } catch (JSONException e) {
            FirmwareServer.send(ex, 500, new byte[0]);
        }
    }

    /** The text of a term (GET /terms/TYPE). */
    private void terms(HttpExchange ex) throws IOException {
        String type = ex.getRequestURI().getPath().substring("/terms/".length());
        ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        FirmwareServer.send(ex, 200, ("<p>Terms " + type + "</p>").getBytes(StandardCharsets.UTF_8));
    }

    private void login(HttpExchange ex, Account a, Map<String, String> p) throws IOException, JSONException {
        boolean viaFacebook = "facebook".equals(p.get("service"));
        String auth2 = p.get("user_auth2");
        String code = a == null ? "MP.200.01" : a.withdrawn ? "MP.200.11" : a.facebook && !viaFacebook ? "MP.200.10"
                : !a.facebook && viaFacebook ? "MP.200.09" : null;
        if (code == null && !a.facebook) {
            if (a.auth2 == null) {
                a.auth2 = auth2;
            }
            code = !a.auth2.equals(auth2) ? "MP.200.02" : !a.confirmed ? "MP.200.08" : null;
        }
        if (code != null) {
            reply(ex, 403, error(code, "login refused"));
            return;
        }
        String session = "session" + counter.incrementAndGet();
        sessions.put(session, a.id);
        logins.incrementAndGet();
        JSONArray terms = new JSONArray();
        for (String type : TERMS) {
            if (!offered.get(type).equals(a.terms.get(type))) {
                terms.put(term(type));
            }
        }
        boolean expired = System.currentTimeMillis() - a.passwordSet > PASSWORD_PERIOD_DAYS * 24 * 3600 * 1000;
        reply(ex, 200, new JSONObject().put("account", new JSONObject().put("loginSessionID", session)
                .put("country", a.country).put("userID", a.id).put("periodPw", expired ? "Y" : "N")
                .put("termsList", terms).put("isService", a.service ? "Y" : "N")));
    }

    private static JSONObject error(String code, String message) throws JSONException {
        return new JSONObject().put("error", new JSONObject().put("code", code).put("message", message));
    }

    static Map<String, String> params(String s) {
        Map<String, String> p = new HashMap<>();
        if (s == null || s.isEmpty()) {
            return p;
        }
        for (String kv : s.split("&")) {
            String[] parts = kv.split("=", 2);
            p.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8),
                    parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
        }
        return p;
    }

    static void reply(HttpExchange ex, int code, JSONObject body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", "application/json");
        FirmwareServer.send(ex, code, body.toString().getBytes(StandardCharsets.UTF_8));
    }
}
