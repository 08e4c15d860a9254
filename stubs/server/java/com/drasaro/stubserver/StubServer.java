// Stand-in for the app's remote services: the four data feeds (kerosene, gas points, lumber shops,
// gas call centres), the price report endpoint and Google Directions/Geocoding. It listens on
// 127.0.0.1 at a free port; point the app at it with -Dservices.url=<url()>.
package com.drasaro.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StubServer {

    private static final String[] REPORT_FIELDS = {"client_id", "station_id", "fuel", "amount", "unit",
            "oldprice_last_update", "price", "oldprice", "picture", "picture_extension"};
    private static final double ROAD_FACTOR = 1.3;

    private final HttpServer server;
    private final ExecutorService executor;
    private final List<JSONObject> reports = Collections.synchronizedList(new ArrayList<JSONObject>());

    private StubServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
    }

    public static StubServer start() throws IOException {
        StubServer stub = new StubServer();
        stub.server.start();
        return stub;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public List<JSONObject> reports() {
        synchronized (reports) {
            return new ArrayList<>(reports);
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            boolean get = "GET".equals(ex.getRequestMethod());
            if (get && path.equals("/resources/bencina-en-linea")) {
                send(ex, 200, resource("kerosene.json"));
            } else if (get && path.equals("/resources/lena-en-linea")) {
                send(ex, 200, resource("lumber.json"));
            } else if (get && path.startsWith("/v3/combustibles/calefaccion/")) {
                String file = path.endsWith("/puntosdeventa") ? "gas.json" : path.endsWith("/callcenters") ? "callcenters.json" : null;
                if (file == null) send(ex, 404, "{\"status\":\"ERROR\"}");
                else if (isEmpty(q.get("token"))) send(ex, 401, "{\"status\":\"ERROR\"}");
                else send(ex, 200, resource(file));
            } else if ("POST".equals(ex.getRequestMethod()) && path.equals("/reports")) {
                report(ex);
            } else if (get && path.equals("/maps/api/directions/json")) {
                send(ex, 200, directions(q).toString());
            } else if (get && path.equals("/maps/api/geocode/json")) {
                send(ex, 200, geocode(q).toString());
            } else {
                send(ex, 404, "{\"status\":\"ERROR\"}");
            }
        } catch (JSONException | RuntimeException e) {
            send(ex, 500, "{\"status\":\"ERROR\"}");
        }
    }

    private void report(HttpExchange ex) throws IOException {
        if (!basicAuth(ex.getRequestHeaders().getFirst("Authorization"))) {
            send(ex, 401, "{\"status\":\"ERROR\"}");
            return;
        }
        JSONObject body;
        try (InputStream in = ex.getRequestBody()) {
            body = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (JSONException e) {
            send(ex, 400, "{\"status\":\"ERROR\"}");
            return;
        }
        for (String field : REPORT_FIELDS) {
            if (isEmpty(body.optString(field, null))) {
                send(ex, 400, "{\"status\":\"ERROR\"}");
                return;
            }
        }
        try {
            Double.parseDouble(body.optString("price").trim());
        } catch (NumberFormatException e) {
            send(ex, 400, "{\"status\":\"ERROR\"}");
            return;
        }
        reports.add(body);
        System.out.println("StubServer report: client_id=" + body.optString("client_id") + " station_id=" + body.optString("station_id")
                + " fuel=" + body.optString("fuel") + " amount=" + body.optString("amount") + " unit=" + body.optString("unit")
                + " price=" + body.optString("price") + " oldprice=" + body.optString("oldprice")
                + " oldprice_last_update=" + body.optString("oldprice_last_update")
                + " picture=" + body.optString("picture").length() + " chars ." + body.optString("picture_extension"));
        send(ex, 200, "{\"status\":\"OK\"}");
    }

    private static boolean basicAuth(String header) {
        if (header == null || !header.regionMatches(true, 0, "Basic ", 0, 6)) return false;
        try {
            String pair = new String(Base64.getDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8);
            int colon = pair.indexOf(':');
            return colon > 0 && colon < pair.length() - 1;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    // One route along the straight line between the two points; distance is the great-circle
    // distance times a road factor, duration follows from the mode's speed.
    private static JSONObject directions(Map<String, String> q) throws JSONException {
        JSONObject out = new JSONObject().put("routes", new JSONArray());
        if (isEmpty(q.get("key"))) {
            return out.put("status", "REQUEST_DENIED").put("error_message", "You must use an API key to authenticate each request.");
        }
        String mode = q.containsKey("mode") ? q.get("mode") : "driving";
        Map<String, Double> speeds = new HashMap<>();
        speeds.put("driving", 40.0);
        speeds.put("walking", 5.0);
        speeds.put("bicycling", 15.0);
        speeds.put("transit", 25.0);
        if (isEmpty(q.get("origin")) || isEmpty(q.get("destination")) || !speeds.containsKey(mode)) {
            return out.put("status", "INVALID_REQUEST");
        }
        double[] a = latLng(q.get("origin"));
        double[] b = latLng(q.get("destination"));
        if (a == null || b == null) return out.put("status", "NOT_FOUND");

        double metersPerSecond = speeds.get(mode) / 3.6;
        int meters = (int) Math.round(greatCircle(a, b) * ROAD_FACTOR);
        int stepsCount = meters < 500 ? 1 : 4;
        JSONArray steps = new JSONArray();
        int done = 0;
        for (int i = 0; i < stepsCount; i++) {
            double[] from = {a[0] + (b[0] - a[0]) * i / stepsCount, a[1] + (b[1] - a[1]) * i / stepsCount};
            double[] to = {a[0] + (b[0] - a[0]) * (i + 1) / stepsCount, a[1] + (b[1] - a[1]) * (i + 1) / stepsCount};
            int stepMeters = i == stepsCount - 1 ? meters - done : meters / stepsCount;
            done += stepMeters;
            steps.put(new JSONObject()
                    .put("distance", distance(stepMeters))
                    .put("duration", duration((int) Math.round(stepMeters / metersPerSecond)))
                    .put("start_location", location(from))
                    .put("end_location", location(to))
                    .put("travel_mode", mode.toUpperCase(Locale.ROOT)));
        }
        JSONObject leg = new JSONObject()
                .put("distance", distance(meters))
                .put("duration", duration((int) Math.round(meters / metersPerSecond)))
                .put("start_location", location(a))
                .put("end_location", location(b))
                .put("steps", steps);
        JSONObject bounds = new JSONObject()
                .put("northeast", location(new double[]{Math.max(a[0], b[0]), Math.max(a[1], b[1])}))
                .put("southwest", location(new double[]{Math.min(a[0], b[0]), Math.min(a[1], b[1])}));
        out.getJSONArray("routes").put(new JSONObject().put("bounds", bounds).put("legs", new JSONArray().put(leg)).put("summary", ""));
        return out.put("status", "OK");
    }

    private static double[] latLng(String text) {
        String[] parts = text.split(",");
        if (parts.length != 2) return null;
        try {
            double lat = Double.parseDouble(parts[0].trim());
            double lng = Double.parseDouble(parts[1].trim());
            return Math.abs(lat) <= 90 && Math.abs(lng) <= 180 ? new double[]{lat, lng} : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static double greatCircle(double[] a, double[] b) {
        double dLat = Math.toRadians(b[0] - a[0]);
        double dLng = Math.toRadians(b[1] - a[1]);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(a[0])) * Math.cos(Math.toRadians(b[0])) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371008.8 * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    private static JSONObject location(double[] p) throws JSONException {
        return new JSONObject().put("lat", Math.round(p[0] * 1e7) / 1e7).put("lng", Math.round(p[1] * 1e7) / 1e7);
    }

    // "850 m", "12,3 km", "123 km".
    private static JSONObject distance(int meters) throws JSONException {
        String text;
        if (meters < 1000) text = meters + " m";
        else if (meters < 100000) text = String.format(Locale.ROOT, "%.1f km", meters / 1000.0).replace('.', ',');
        else text = Math.round(meters / 1000.0) + " km";
        return new JSONObject().put("text", text).put("value", meters);
    }

    // "1 min", "25 mins", "1 hour 5 mins", "2 hours".
    private static JSONObject duration(int seconds) throws JSONException {
        long minutes = Math.max(1, Math.round(seconds / 60.0));
        long hours = minutes / 60;
        minutes %= 60;
        String text = hours == 0 ? "" : hours + (hours == 1 ? " hour" : " hours");
        if (minutes > 0 || hours == 0) text += (text.isEmpty() ? "" : " ") + minutes + (minutes == 1 ? " min" : " mins");
        return new JSONObject().put("text", text).put("value", seconds);
    }

    // Places of the gazetteer whose address contains the query or is contained in it, ignoring
    // case, accents and punctuation.
    private static JSONObject geocode(Map<String, String> q) throws JSONException, IOException {
        JSONArray results = new JSONArray();
        if (isEmpty(q.get("key"))) {
            return new JSONObject().put("results", results).put("status", "REQUEST_DENIED")
                    .put("error_message", "You must use an API key to authenticate each request.");
        }
        String address = plain(q.get("address"));
        if (address.isEmpty()) return new JSONObject().put("results", results).put("status", "INVALID_REQUEST");
        JSONArray places = new JSONArray(resource("gazetteer.json"));
        for (int i = 0; i < places.length(); i++) {
            String name = plain(places.getJSONObject(i).getString("formatted_address"));
            if (name.contains(address) || address.contains(name)) results.put(places.getJSONObject(i));
        }
        return new JSONObject().put("results", results).put("status", results.length() > 0 ? "OK" : "ZERO_RESULTS");
    }

    private static String plain(String text) {
        if (text == null) return "";
        return Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{M}", "")
                .toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", " ").trim();
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> params = new HashMap<>();
        if (raw == null) return params;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            if (!params.containsKey(name)) params.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return params;
    }

    private static String resource(String name) throws IOException {
        try (InputStream in = StubServer.class.getResourceAsStream("/stubserver/" + name)) {
            if (in == null) throw new IOException("missing data file " + name);
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static boolean isEmpty(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static void send(HttpExchange ex, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
