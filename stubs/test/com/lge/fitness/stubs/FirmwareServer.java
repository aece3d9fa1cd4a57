/*
 * Stand-in for the band firmware server (the CDN check and download that server/FWConnector
 * calls). It answers on 127.0.0.1 from the firmware files it is given: the check offers the newest
 * version given, with the address to download its image from; with no file given the reply names
 * none. image(version) makes a file the band driver takes: the size of the band's firmware, with
 * the versions where the driver reads them.
 */
package com.lge.fitness.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.TreeMap;

public class FirmwareServer {
    public static final String CHECK_PATH = "/servlet/CdnCheckBEInfoCmd.cbec";

    private final HttpServer server;
    /** Images by version "a.b.cX.d", in version order. */
    private final TreeMap<String, byte[]> images = new TreeMap<>(FirmwareServer::compareVersions);
    /** The last check request, decoded. */
    public volatile String lastRequest;

    public FirmwareServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext(CHECK_PATH, this::check);
        server.createContext("/firmware/", this::download);
        server.start();
    }

    public void addFirmware(String version, byte[] image) {
        images.put(version, image);
    }

    /**
     * An image of the band's firmware size (0xF0000 bytes) for a version "a.b.cX.d" (hex parts:
     * micom a, touch b, font X, BT d, as FirmwareVerMgr reads the check's answer), with each part's
     * major and minor byte where DevDriverBand.checkFirmwareVersion reads them; the other bytes run
     * in a pattern that differs from one 512-byte page to the next.
     */
    public static byte[] image(String version) {
        byte[] image = new byte[0xF0000];
        for (int i = 0; i < image.length; i++) {
            image[i] = (byte) (i * 7 + i / 512);
        }
        String[] part = version.split("[.]");
        putVersion(image, 0x27FE0, part[0]);
        putVersion(image, 0x4430A, part[1]);
        putVersion(image, 0x60000, part[2].substring(1));
        putVersion(image, 0xEFFFA, part[3]);
        return image;
    }

    /** A version byte 0xMN (the driver's style) is stored as major M, then minor N. */
    private static void putVersion(byte[] image, int at, String hex) {
        int version = Integer.parseInt(hex, 16);
        image[at] = (byte) (version >> 4);
        image[at + 1] = (byte) (version & 0xF);
    }

    /**
     * Orders versions part by part, each part by its number: the longer number is the larger (1.10
     * above 1.9), numbers of one length compare digit by digit (hex digits as well).
     */
    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.min(x.length, y.length); i++) {
            int c = x[i].length() != y[i].length() ? x[i].length() - y[i].length() : x[i].compareTo(y[i]);
            if (c != 0) {
                return c;
            }
        }
        return x.length - y.length;
    }

    public String checkUrl() {
        return base() + CHECK_PATH;
    }

    private String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void check(HttpExchange ex) throws IOException {
        String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8).replaceAll("\\s", "");
        lastRequest = new String(Base64.getDecoder().decode(body), StandardCharsets.UTF_8);
        StringBuilder reply = new StringBuilder("<RESPONSE><RESULT_CD>");
        if (images.isEmpty()) {
            reply.append("N</RESULT_CD>");
        } else {
            Map.Entry<String, byte[]> newest = images.lastEntry();
            reply.append("Y</RESULT_CD><CDN_URL>").append(base()).append("/firmware/").append(newest.getKey())
                    .append("</CDN_URL><IMAGE_VER>").append(newest.getKey()).append("</IMAGE_VER>");
        }
        reply.append("</RESPONSE>");
        send(ex, 200, Base64.getMimeEncoder().encode(reply.toString().getBytes(StandardCharsets.UTF_8)));
    }

    private void download(HttpExchange ex) throws IOException {
        byte[] image = images.get(ex.getRequestURI().getPath().substring("/firmware/".length()));
        if (image == null) {
            send(ex, 404, new byte[0]);
        } else {
            send(ex, 200, image);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    static void send(HttpExchange ex, int code, byte[] body) throws IOException {
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length != 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
        ex.close();
    }
}
