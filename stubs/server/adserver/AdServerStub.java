package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.Charset;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A stand-in for the SDK's ad server. The real one is an ad service this machine can't have, so
 * this small HTTP server answers the SDK for tests and local runs, speaking the protocol written
 * down in shared/PROTOCOL.md: handshake, mediation, getAd and the four reports (impression, click,
 * videoCompleted, reportClientAd), plus plain GETs for media files and tracking URLs.
 *
 * <p>What it answers comes from {@code inventory.json} beside this class: one entry per ad unit
 * (handshake settings, mediation commands and ad place settings) and the server ads that getAd
 * hands out by requestData. "${base}" in the inventory and in text media files stands for
 * {@link #baseUrl()}; a value {"file": "name"} stands for the text of {@code media/name}.
 *
 * <p>Everything the SDK sends (each POST and each GET) is recorded as one line, readable through
 * {@link #records()} or GET /records.
 *
 * <p>Paths: POST /v4/handshake?adPlaceId=&amp;deviceId=, POST /units/&lt;unitId&gt;/&lt;call&gt;
 * (the handshake's endpoint is {@code baseUrl()/units/<unitId>/}), GET /media/&lt;file&gt;,
 * GET /track/..., GET /landing/..., GET /records.
 */
public final class AdServerStub {

    public static final int DEFAULT_PORT = 8089;
    /** Lifetime of the handshake keys it hands out, in minutes. */
    public static final int KEY_TTL_MINUTES = 60;

    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final String BASE_PLACEHOLDER = "${base}";

    private final int requestedPort;
    private final String host;
    private final SecureRandom random = new SecureRandom();
    private final AtomicInteger tokenCounter = new AtomicInteger();
    /** Issued handshake key -> the ad unit it was issued for. */
    private final Map<String, String> keys = new ConcurrentHashMap<String, String>();
    private final List<String> records = new ArrayList<String>();

    private HttpServer server;
    private ExecutorService executor;
    private String baseUrl;
    private JSONObject units;
    private JSONObject serverAds;

    /** A stand-in on 127.0.0.1; port 0 picks a free port. */
    public AdServerStub(int port) {
        this(port, "127.0.0.1");
    }

    /**
     * A stand-in whose URLs name {@code host}; any host other than 127.0.0.1 makes it listen on
     * all interfaces (e.g. "10.0.2.2" for an emulator reaching this machine).
     */
    public AdServerStub(int port, String host) {
        this.requestedPort = port;
        this.host = host;
    }

    public synchronized void start() throws IOException {
        if (server != null) {
            throw new IllegalStateException("already started");
        }
        InetSocketAddress address = "127.0.0.1".equals(host)
                ? new InetSocketAddress(InetAddress.getLoopbackAddress(), requestedPort)
                : new InetSocketAddress(requestedPort);
        HttpServer created = HttpServer.create(address, 0);
        baseUrl = "http://" + host + ":" + created.getAddress().getPort();
        try {
            JSONObject inventory = new JSONObject(readResource("inventory.json"));
            units = inventory.getJSONObject("units");
            serverAds = inventory.optJSONObject("serverAds");
            if (serverAds == null) {
                serverAds = new JSONObject();
            }
        } catch (JSONException e) {
            created.stop(0);
            throw new IOException("bad inventory.json", e);
        }
        executor = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, "AdServerStub");
                thread.setDaemon(true);
                return thread;
            }
        });
        created.setExecutor(executor);
        created.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    dispatch(exchange);
                } catch (Exception e) {
                    send(exchange, 500, "text/plain", ("stand-in failure: " + e).getBytes(UTF8));
                } finally {
                    exchange.close();
                }
            }
        });
        created.start();
        server = created;
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
            executor = null;
        }
    }

    /** For example "http://127.0.0.1:8089" (no trailing slash); set once started. */
    public String baseUrl() {
        return baseUrl;
    }

    /** A copy of everything recorded so far, oldest first. */
    public List<String> records() {
        synchronized (records) {
            return new ArrayList<String>(records);
        }
    }

    public void clearRecords() {
        synchronized (records) {
            records.clear();
        }
    }

    /**
     * Waits until a record starting with {@code prefix} exists (reports and tracking GETs arrive
     * from other threads) and returns it, or null after {@code timeoutMillis}.
     */
    public String awaitRecord(String prefix, long timeoutMillis) throws InterruptedException {
        long deadline = System.currentTimeMillis() + timeoutMillis;
        synchronized (records) {
            while (true) {
                for (String record : records) {
                    if (record.startsWith(prefix)) {
                        return record;
                    }
                }
                long left = deadline - System.currentTimeMillis();
                if (left <= 0) {
                    return null;
                }
                records.wait(left);
            }
        }
    }

    /** Forgets every key it issued, so the next call with an old key gets an ERROR reply. */
    public void forgetKeys() {
        keys.clear();
    }

    private void record(String line) {
        synchronized (records) {
            records.add(line);
            records.notifyAll();
        }
    }

    // ---------------------------------------------------------------- routing

    private void dispatch(HttpExchange exchange) throws IOException, JSONException {
        URI uri = exchange.getRequestURI();
        String path = uri.getPath();
        String method = exchange.getRequestMethod();
        if ("GET".equals(method)) {
            if ("/records".equals(path)) {
                StringBuilder text = new StringBuilder();
                for (String record : records()) {
                    text.append(record).append('\n');
                }
                send(exchange, 200, "text/plain; charset=utf-8", text.toString().getBytes(UTF8));
                return;
            }
            record("GET " + uri.getRawPath() + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery()));
            if (path.startsWith("/media/")) {
                serveMedia(exchange, path.substring("/media/".length()));
            } else if (path.startsWith("/track/")) {
                send(exchange, 200, "text/plain", new byte[0]);
            } else if (path.startsWith("/landing/")) {
                send(exchange, 200, "text/html; charset=utf-8",
                        ("<html><body>Landing page " + path + "</body></html>").getBytes(UTF8));
            } else {
                send(exchange, 404, "text/plain", "not found".getBytes(UTF8));
            }
            return;
        }
        if (!"POST".equals(method)) {
            send(exchange, 405, "text/plain", "method not allowed".getBytes(UTF8));
            return;
        }
        String bodyText = new String(readAll(exchange.getRequestBody()), UTF8);
        JSONObject body;
        try {
            body = new JSONObject(bodyText);
        } catch (JSONException e) {
            record("rejected " + path + " bad JSON body");
            sendJson(exchange, error("request body is not JSON"));
            return;
        }
        if ("/v4/handshake".equals(path)) {
            sendJson(exchange, handshake(queryParam(uri, "adPlaceId"), body));
            return;
        }
        String[] parts = path.split("/");
        // "/units/<unitId>/<call>" splits into "", "units", unitId, call.
        if (parts.length != 4 || !"units".equals(parts[1])) {
            send(exchange, 404, "text/plain", "not found".getBytes(UTF8));
            return;
        }
        sendJson(exchange, unitCall(parts[2], parts[3], body));
    }

    private JSONObject handshake(String unitId, JSONObject body) throws JSONException {
        record("handshake " + unitId + " " + body);
        if (unitId == null || unitId.isEmpty()) {
            return error("adPlaceId missing");
        }
        JSONObject unit = units.optJSONObject(unitId);
        String key = newKey();
        if (unit == null) {
            return reply("EMPTY", key).put("message", "unknown ad unit " + unitId);
        }
        keys.put(key, unitId);
        JSONObject reply = reply("OK", key).put("endpoint", baseUrl + "/units/" + unitId + "/");
        JSONObject settings = unit.optJSONObject("settings");
        if (settings != null) {
            reply.put("settings", settings);
        }
        return reply;
    }

    private JSONObject unitCall(String unitId, String call, JSONObject body) throws JSONException {
        JSONObject handshake = body.optJSONObject("handshake");
        String key = handshake == null ? null : handshake.optString("key", null);
        if (key == null || !unitId.equals(keys.get(key))) {
            record("rejected " + call + " " + unitId + " key=" + key);
            return error(key == null ? "handshake key missing" : "unknown handshake key");
        }
        JSONObject unit = units.optJSONObject(unitId);
        if (unit == null) {
            return reply("EMPTY", key).put("message", "unknown ad unit " + unitId);
        }
        String adNetworkId = body.optString("adNetworkId", "-");
        String token = body.optString("mediationToken", "-");
        if ("mediation".equals(call)) {
            record("mediation " + unitId + " " + body);
            JSONArray commands = unit.optJSONArray("commands");
            if (commands == null || commands.length() == 0) {
                return reply("EMPTY", key);
            }
            JSONObject reply = reply("OK", key)
                    .put("mediationToken", "mt-" + unitId + "-" + tokenCounter.incrementAndGet())
                    .put("commands", resolve(commands));
            JSONObject adPlaceSettings = unit.optJSONObject("adPlaceSettings");
            if (adPlaceSettings != null) {
                reply.put("adPlaceSettings", adPlaceSettings);
            }
            return reply;
        }
        if ("getAd".equals(call)) {
            String requestData = body.optString("requestData", "");
            record("getAd " + unitId + " " + requestData + " " + token + " " + body);
            JSONObject params = serverAds.optJSONObject(requestData);
            if (params == null) {
                return reply("EMPTY", key);
            }
            return reply("OK", key).put("ad",
                    new JSONObject().put("command", "SHOW_AD").put("params", resolve(params)));
        }
        if ("impression".equals(call) || "click".equals(call) || "videoCompleted".equals(call)) {
            record(call + " " + unitId + " " + adNetworkId + " " + token + " " + body);
            return reply("OK", key);
        }
        if ("reportClientAd".equals(call)) {
            record(call + " " + unitId + " " + adNetworkId + " " + token + " "
                    + body.optString("adapterStatus", "-") + " " + body);
            return reply("OK", key);
        }
        record("rejected " + call + " " + unitId + " unknown call");
        return error("unknown call " + call);
    }

    // ---------------------------------------------------------------- replies

    /** {"status": status, "handshake": {"key": key, "ttl": KEY_TTL_MINUTES}}. */
    private static JSONObject reply(String status, String key) throws JSONException {
        return new JSONObject()
                .put("status", status)
                .put("handshake", new JSONObject().put("key", key).put("ttl", KEY_TTL_MINUTES));
    }

    private static JSONObject error(String message) throws JSONException {
        return new JSONObject().put("status", "ERROR").put("message", message);
    }

    private String newKey() {
        byte[] bytes = new byte[12];
        random.nextBytes(bytes);
        StringBuilder key = new StringBuilder("key-");
        for (byte b : bytes) {
            key.append(String.format("%02x", b & 0xff));
        }
        return key.toString();
    }

    /** A copy of the value with each {"file": name} replaced by that media file's text. */
    private Object resolve(Object value) throws JSONException {
        if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            if (object.length() == 1 && object.opt("file") instanceof String) {
                return readMediaText(object.getString("file"));
            }
            JSONObject copy = new JSONObject();
            for (Iterator<String> it = object.keys(); it.hasNext(); ) {
                String name = it.next();
                copy.put(name, resolve(object.get(name)));
            }
            return copy;
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            JSONArray copy = new JSONArray();
            for (int i = 0; i < array.length(); i++) {
                copy.put(resolve(array.get(i)));
            }
            return copy;
        }
        return value;
    }

    // ---------------------------------------------------------------- files and HTTP plumbing

    private void serveMedia(HttpExchange exchange, String name) throws IOException {
        byte[] data = isSafeName(name) ? readResourceBytes("media/" + name) : null;
        if (data == null) {
            send(exchange, 404, "text/plain", "not found".getBytes(UTF8));
            return;
        }
        String type;
        if (name.endsWith(".png")) {
            type = "image/png";
        } else if (name.endsWith(".mp4")) {
            type = "video/mp4";
        } else if (name.endsWith(".xml")) {
            type = "application/xml; charset=utf-8";
            data = withBase(new String(data, UTF8)).getBytes(UTF8);
        } else if (name.endsWith(".html")) {
            type = "text/html; charset=utf-8";
            data = withBase(new String(data, UTF8)).getBytes(UTF8);
        } else {
            type = "application/octet-stream";
        }
        send(exchange, 200, type, data);
    }

    private String readMediaText(String name) {
        byte[] data = isSafeName(name) ? readResourceBytes("media/" + name) : null;
        if (data == null) {
            throw new IllegalStateException("inventory names a missing media file: " + name);
        }
        return withBase(new String(data, UTF8));
    }

    private String readResource(String name) throws IOException {
        byte[] data = readResourceBytes(name);
        if (data == null) {
            throw new IOException("missing resource " + name + " beside " + AdServerStub.class.getName());
        }
        return withBase(new String(data, UTF8));
    }

    private static byte[] readResourceBytes(String name) {
        InputStream in = AdServerStub.class.getResourceAsStream(name);
        if (in == null) {
            return null;
        }
        try {
            return readAll(in);
        } catch (IOException e) {
            return null;
        } finally {
            try {
                in.close();
            } catch (IOException ignored) {
                // nothing to do
            }
        }
    }

    private String withBase(String text) {
        return text.replace(BASE_PLACEHOLDER, baseUrl);
    }

    private static boolean isSafeName(String name) {
        return name.matches("[A-Za-z0-9._-]+") && !name.contains("..");
    }

    private static String queryParam(URI uri, String name) {
        String query = uri.getQuery();
        if (query == null) {
            return null;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equals(name)) {
                return pair.substring(eq + 1);
            }
        }
        return null;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void sendJson(HttpExchange exchange, JSONObject json) throws IOException {
        send(exchange, 200, "application/json; charset=utf-8", json.toString().getBytes(UTF8));
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] data) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
        if (data.length > 0) {
            OutputStream out = exchange.getResponseBody();
            out.write(data);
            out.close();
        }
    }

    /** Runs the stand-in on its own: {@code AdServerStub [port] [host]}, default port 8089. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        String host = args.length > 1 ? args[1] : "127.0.0.1";
        AdServerStub stub = new AdServerStub(port, host);
        stub.start();
        System.out.println(stub.baseUrl());
    }
}
