/*
 * Stand-in for the servers the Smart Aging app talks to, which can't be had here.
 *
 * It plays two parts on one port:
 *  - the app's backend, as called by the three Retrofit controllers in
 *    kr.garsazo.smartaging.controller (form-encoded POSTs with a req_time header):
 *      POST /data/latlongAdd   userId, latitude, longitude  -> stores the point
 *      POST /data/latlongList  userId                       -> that user's points, newest first
 *      POST /data/sendSms      userId, tranMsg              -> "sends" a text to the guardian
 *    They answer {"resultCode":"0000","resultMessage":...} (plus "items" for the list);
 *    a missing or empty form field gives HTTP 200 with resultCode "9001" and a message
 *    naming the field.
 *  - the two Mobius (oneM2M) servers read by MobiusFetchr (203.0.113.161:7579 and
 *    203.0.113.151:7579; they share one store here, keyed by container path):
 *      POST <container>         body {"m2m:cin":{"con":...}} -> 201 with the new content instance
 *      GET  <container>/latest  -> 200 with the newest instance, or 404 when there is none
 *
 * The SMS gateway behind /data/sendSms can't be had either, so sent texts are only
 * recorded (see sms()) and printed to System.out.
 *
 * Routing uses the request path only, so absolute URIs in the request line (as sent
 * through an HTTP proxy set with http.proxyHost/http.proxyPort) work the same as
 * plain paths.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StandInServer {

    private static final String OK = "0000";
    private static final String MISSING_FIELD = "9001";
    private static final DateTimeFormatter M2M_TIME = DateTimeFormatter.ofPattern("yyyyMMdd'T'HHmmss");
    private static final DateTimeFormatter RN_TIME = DateTimeFormatter.ofPattern("yyyyMMddHHmmssSSS");

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();

    private final HttpServer server;

    // userId -> points, newest first; each {latitude, longitude, req_time}
    private final Map<String, List<String[]>> points = new HashMap<>();
    // {userId, tranMsg}, in the order sent
    private final List<String[]> sms = new ArrayList<>();
    // container path -> content instances, oldest first
    private final Map<String, List<JsonObject>> containers = new HashMap<>();
    private long instanceSeq = 0;

    private StandInServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        ExecutorService executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in-server");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", new Router());
    }

    /** Starts a server on 127.0.0.1; port 0 picks any free port (see port()). */
    public static StandInServer start(int port) {
        try {
            StandInServer s = new StandInServer(port);
            s.server.start();
            return s;
        } catch (IOException e) {
            throw new IllegalStateException("cannot start stand-in server on port " + port, e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** Texts sent so far, each {userId, tranMsg}, oldest first. */
    public synchronized List<String[]> sms() {
        List<String[]> copy = new ArrayList<>();
        for (String[] s : sms) {
            copy.add(s.clone());
        }
        return copy;
    }

    /** The user's points, each {latitude, longitude, req_time}, newest first (req_time null if not sent). */
    public synchronized List<String[]> points(String userId) {
        List<String[]> copy = new ArrayList<>();
        List<String[]> list = points.get(userId);
        if (list != null) {
            for (String[] p : list) {
                copy.add(p.clone());
            }
        }
        return copy;
    }

    /** Forgets all points, texts and Mobius content instances. */
    public synchronized void clear() {
        points.clear();
        sms.clear();
        containers.clear();
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        StandInServer s = start(port);
        System.out.println("StandInServer listening on http://127.0.0.1:" + s.port() + "/");
    }

    // ---- routing ----

    private class Router implements HttpHandler {
        @Override
        public void handle(HttpExchange ex) throws IOException {
            try {
                route(ex);
            } finally {
                ex.close();
            }
        }
    }

    private void route(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod().toUpperCase();
        URI uri = ex.getRequestURI();
        // getPath() is the path alone, also when the request line held an absolute URI
        String path = uri.getPath();

        if (path.equals("/data/latlongAdd") || path.equals("/data/latlongList") || path.equals("/data/sendSms")) {
            Map<String, String> form = parseForm(readBody(ex));
            String reqTime = ex.getRequestHeaders().getFirst("req_time");
            if (path.equals("/data/latlongAdd")) {
                send(ex, 200, latlongAdd(form, reqTime));
            } else if (path.equals("/data/latlongList")) {
                send(ex, 200, latlongList(form));
            } else {
                send(ex, 200, sendSms(form));
            }
            return;
        }

        if (method.equals("POST")) {
            mobiusCreate(ex, containerPath(path));
        } else {
            mobiusGet(ex, path);
        }
    }

    // ---- backend ----

    private JsonObject latlongAdd(Map<String, String> form, String reqTime) {
        String missing = firstMissing(form, "userId", "latitude", "longitude");
        if (missing != null) {
            return result(MISSING_FIELD, "missing field: " + missing);
        }
        synchronized (this) {
            points.computeIfAbsent(form.get("userId"), k -> new ArrayList<>())
                    .add(0, new String[] {form.get("latitude"), form.get("longitude"), reqTime});
        }
        return result(OK, "success");
    }

    private JsonObject latlongList(Map<String, String> form) {
        String missing = firstMissing(form, "userId");
        if (missing != null) {
            return result(MISSING_FIELD, "missing field: " + missing);
        }
        JsonArray items = new JsonArray();
        for (String[] p : points(form.get("userId"))) {
            JsonObject item = new JsonObject();
            item.addProperty("latitude", p[0]);
            item.addProperty("longitude", p[1]);
            items.add(item);
        }
        JsonObject body = result(OK, "success");
        body.add("items", items);
        return body;
    }

    private JsonObject sendSms(Map<String, String> form) {
        String missing = firstMissing(form, "userId", "tranMsg");
        if (missing != null) {
            return result(MISSING_FIELD, "missing field: " + missing);
        }
        String userId = form.get("userId");
        String tranMsg = form.get("tranMsg");
        synchronized (this) {
            sms.add(new String[] {userId, tranMsg});
        }
        System.out.println("[StandInServer] SMS to guardian of " + userId + ": " + tranMsg);
        return result(OK, "success");
    }

    private static JsonObject result(String code, String message) {
        JsonObject body = new JsonObject();
        body.addProperty("resultCode", code);
        body.addProperty("resultMessage", message);
        return body;
    }

    /** Name of the first field that is absent or empty, or null. */
    private static String firstMissing(Map<String, String> form, String... names) {
        for (String name : names) {
            String v = form.get(name);
            if (v == null || v.isEmpty()) {
                return name;
            }
        }
        return null;
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            form.putIfAbsent(URLDecoder.decode(name, StandardCharsets.UTF_8),
                    URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return form;
    }

    // ---- Mobius (oneM2M) ----

    private static String containerPath(String path) {
        String p = path;
        while (p.length() > 1 && p.endsWith("/")) {
            p = p.substring(0, p.length() - 1);
        }
        return p;
    }

    private void mobiusCreate(HttpExchange ex, String container) throws IOException {
        JsonElement con;
        try {
            JsonElement root = JsonParser.parseString(readBody(ex));
            JsonElement cin = root.isJsonObject() ? root.getAsJsonObject().get("m2m:cin") : null;
            con = (cin != null && cin.isJsonObject()) ? cin.getAsJsonObject().get("con") : null;
        } catch (JsonParseException e) {
            con = null;
        }
        if (con == null) {
            JsonObject body = new JsonObject();
            body.addProperty("m2m:dbg", "body must be {\"m2m:cin\":{\"con\": ...}}");
            send(ex, 400, body);
            return;
        }

        String origin = ex.getRequestHeaders().getFirst("X-M2M-Origin");
        String cr = origin != null ? origin : "SOrigin";
        String conText = con.isJsonPrimitive() && con.getAsJsonPrimitive().isString()
                ? con.getAsString() : gson.toJson(con);

        JsonObject instance = new JsonObject();
        synchronized (this) {
            List<JsonObject> list = containers.computeIfAbsent(container, k -> new ArrayList<>());
            LocalDateTime now = LocalDateTime.now();
            String ct = M2M_TIME.format(now);
            String rn = "4-" + RN_TIME.format(now) + String.format("%04d", ++instanceSeq);
            instance.addProperty("pi", container);
            instance.addProperty("ty", 4);
            instance.addProperty("ct", ct);
            instance.addProperty("ri", rn);
            instance.addProperty("rn", rn);
            instance.addProperty("lt", ct);
            instance.addProperty("et", M2M_TIME.format(now.plusYears(2)));
            instance.addProperty("st", list.size() + 1);
            instance.addProperty("cs", conText.length());
            instance.addProperty("cr", cr);
            instance.add("con", con.deepCopy());
            list.add(instance);
        }
        JsonObject body = new JsonObject();
        body.add("m2m:cin", instance.deepCopy());
        send(ex, 201, body);
    }

    private void mobiusGet(HttpExchange ex, String path) throws IOException {
        String p = containerPath(path);
        String container = null;
        if (p.endsWith("/latest")) {
            container = containerPath(p.substring(0, p.length() - "/latest".length()));
        }
        JsonObject latest = null;
        if (container != null) {
            synchronized (this) {
                List<JsonObject> list = containers.get(container);
                if (list != null && !list.isEmpty()) {
                    latest = list.get(list.size() - 1).deepCopy();
                }
            }
        }
        if (latest == null) {
            JsonObject body = new JsonObject();
            body.addProperty("m2m:dbg", "resource does not exist");
            send(ex, 404, body);
            return;
        }
        JsonObject body = new JsonObject();
        body.add("m2m:cin", latest);
        send(ex, 200, body);
    }

    // ---- HTTP helpers ----

    private static String readBody(HttpExchange ex) throws IOException {
        try (InputStream in = ex.getRequestBody()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private void send(HttpExchange ex, int status, JsonObject body) throws IOException {
        byte[] bytes = gson.toJson(body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
