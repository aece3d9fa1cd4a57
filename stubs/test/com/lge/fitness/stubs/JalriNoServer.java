/*
 * Stand-in for JalriNo's token revoke address (GET /oauth2/revoke?refresh_token=..., called by
 * MoreConnectApp on disconnect; system property jalrino.url) on 127.0.0.1: it keeps the refresh
 * tokens revoked and answers 200.
 */
package com.lge.fitness.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class JalriNoServer {
    private final HttpServer server;
    /** Refresh tokens revoked, in order. */
    public final List<String> revoked = new CopyOnWriteArrayList<>();

    public JalriNoServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/oauth2/revoke", this::revoke);
        server.start();
    }

    public String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void revoke(HttpExchange ex) throws IOException {
        revoked.add(String.valueOf(AccountServer.params(ex.getRequestURI().getRawQuery()).get("refresh_token")));
        FirmwareServer.send(ex, 200, new byte[0]);
    }
}
