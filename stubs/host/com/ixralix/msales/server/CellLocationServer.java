// Stand-in for the cell-location lookup server: a working replacement on loopback.
package com.ixralix.msales.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the cell-location lookup server (minigps) that the SDK's CellLocationResolver posts
 * to, on loopback only. It holds a table of cells (country, network, area, cell id) with their
 * place, and answers a posted {@code cell_towers} request with the first tower's place as
 * {@code {"location":{latitude, longitude, accuracy, address}}}; an unknown cell answers 404.
 */
public class CellLocationServer {
    private final HttpServer server;
    private final Map<String, JSONObject> cells = new ConcurrentHashMap<>();
    public volatile String lastRequest;

    public CellLocationServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/minigps/map/google/location", this::locate);
    }

    public CellLocationServer start() {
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

    /** Holds a cell and the place it stands for. */
    public void hold(int mcc, int mnc, int lac, int cid, double latitude, double longitude, double accuracy, String city) {
        try {
            cells.put(key(mcc, mnc, lac, cid), new JSONObject().put("latitude", latitude).put("longitude", longitude)
                    .put("accuracy", accuracy).put("address", new JSONObject().put("city", city)));
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static String key(int mcc, int mnc, int lac, int cid) {
        return mcc + "/" + mnc + "/" + lac + "/" + cid;
    }

    private void locate(HttpExchange ex) throws IOException {
        try {
            InputStream in = ex.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buff = new byte[4096];
            int len;
            while ((len = in.read(buff)) > 0) {
                body.write(buff, 0, len);
            }
            lastRequest = body.toString("UTF-8");
            JSONObject tower = new JSONObject(lastRequest).getJSONArray("cell_towers").getJSONObject(0);
            JSONObject place = cells.get(key(tower.getInt("mobile_country_code"), tower.getInt("mobile_network_code"),
                    tower.getInt("location_area_code"), tower.getInt("cell_id")));
            if (place == null) {
                reply(ex, 404, "");
            } else {
                reply(ex, 200, new JSONObject().put("location", place).toString());
            }
        } catch (Exception e) {
            reply(ex, 400, "");
        }
    }

    private static void reply(HttpExchange ex, int status, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        OutputStream os = ex.getResponseBody();
        os.write(bytes);
        os.close();
    }
}
