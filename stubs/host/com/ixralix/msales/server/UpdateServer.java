// Stand-in for the app's update server (bdfz_server): a working replacement on loopback.
package com.ixralix.msales.server;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the app's update server (bdfz_server), on loopback only. It holds an APK and an
 * H5 bundle, each with its version, and any other files, and answers the app's two checks:
 * openVersion.do gives the APK's URL (a JSON string) when its version is newer than the
 * {@code version} sent, else an empty body; callServiceByMobile.do gives resultStatus "1" with
 * the bundle's version and URL when it is newer than {@code opt.appVersionStr}, else "0".
 * Held files are served under /files/ with their Content-Length.
 */
public class UpdateServer {
    private final HttpServer server;
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private volatile String apkVersion;
    private volatile String h5Version;

    public UpdateServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/bdfz_server/openVersion.do", this::openVersion);
        server.createContext("/bdfz_server/callServiceByMobile.do", this::callService);
        server.createContext("/files/", this::serveFile);
    }

    public UpdateServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /** The base URL, for the msales.server setting. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public String fileUrl(String name) {
        return url() + "/files/" + name;
    }

    /** Holds a file to serve; null drops it, so that its URL answers 404. */
    public void hold(String name, byte[] content) {
        if (content == null) {
            files.remove(name);
        } else {
            files.put(name, content);
        }
    }

    public void holdApk(String version, byte[] apk) {
        hold("android.apk", apk);
        apkVersion = version;
    }

    public void holdH5(String version, byte[] zip) {
        hold("BDFZ.zip", zip);
        h5Version = version;
    }

    private void openVersion(HttpExchange ex) throws IOException {
        String sent = form(ex).get("version");
        boolean newer = apkVersion != null && compare(apkVersion, sent) > 0;
        reply(ex, 200, newer ? new Gson().toJson(fileUrl("android.apk")) : "");
    }

    private void callService(HttpExchange ex) throws IOException {
        Map<?, ?> opt = new Gson().fromJson(form(ex).get("opt"), Map.class);
        String sent = opt == null ? null : (String) opt.get("appVersionStr");
        Map<String, Object> answer = new HashMap<>();
        if (h5Version != null && compare(h5Version, sent) > 0) {
            Map<String, Object> appVersion = new HashMap<>();
            appVersion.put("appVersion", h5Version);
            appVersion.put("appPath", fileUrl("BDFZ.zip"));
            answer.put("resultStatus", "1");
            answer.put("dataObj", Map.of("appVersion", appVersion));
        } else {
            answer.put("resultStatus", "0");
        }
        reply(ex, 200, new Gson().toJson(answer));
    }

    private void serveFile(HttpExchange ex) throws IOException {
        byte[] content = files.get(ex.getRequestURI().getPath().substring("/files/".length()));
        if (content == null) {
            reply(ex, 404, "not found");
            return;
        }
        ex.sendResponseHeaders(200, content.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(content);
        }
    }

    /** Compares versions such as "v4.6" or "V6.08.35.00" number by number; null is oldest. */
    static int compare(String a, String b) {
        if (b == null) {
            return a == null ? 0 : 1;
        }
        String[] x = a.replaceAll("[^0-9.]", "").split("\\.");
        String[] y = b.replaceAll("[^0-9.]", "").split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long p = i < x.length && !x[i].isEmpty() ? Long.parseLong(x[i]) : 0;
            long q = i < y.length && !y[i].isEmpty() ? Long.parseLong(y[i]) : 0;
            if (p != q) {
                return Long.compare(p, q);
            }
        }
        return 0;
    }

    private static Map<String, String> form(HttpExchange ex) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream is = ex.getRequestBody()) {
            is.transferTo(out);
        }
        Map<String, String> params = new HashMap<>();
        for (String pair : out.toString(StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    private static void reply(HttpExchange ex, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }
}
