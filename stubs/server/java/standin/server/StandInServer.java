// Stand-in of the app's server (not the real one). The real server can't be had, so this small HTTP server on
// 127.0.0.1 answers every request the app makes, in-process, for the tests and the app's start. Its records come
// from the data file stubs/server/data/standin-server.json (classpath resource /standin-server.json); what the
// app posts is kept in memory until reset().
package standin.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public final class StandInServer {

    private static StandInServer instance;

    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    /** A 16x16 grey PNG served for every seeded picture (paths under /img/). */
    private static final byte[] PLACEHOLDER_PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAABAAAAAQCAIAAACQkWg2AAAAFElEQVR4nGM4QyJgGNUwqmH4agAAWfdkH59x6WsAAAAASUVORK5CYII=");

    private final HttpServer http;
    private final String base;
    final Db db;
    private final Map<String, Route> routes = new HashMap<>();
    private final Map<String, Integer> dropped = new java.util.concurrent.ConcurrentHashMap<>();
    private final Map<String, Map<String, String>> lastParams = new java.util.concurrent.ConcurrentHashMap<>();

    private StandInServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        base = "http://127.0.0.1:" + http.getAddress().getPort();
        db = new Db(base);
        Area[] areas = {new StartArea(db), new AccountArea(db), new StoreArea(db), new ShopArea(db),
                new PostArea(db), new MerchantArea(db), new ParkArea(db), new MessageArea(db)};
        for (Area area : areas) {
            area.register(routes);
        }
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "standin-server");
            t.setDaemon(true);
            return t;
        }));
        // The dispatcher thread takes its daemon state from the thread that starts it: a daemon starter lets the
        // JVM end when the tests or the app are done.
        Thread starter = new Thread(http::start, "standin-server-start");
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Starts the server once per class loader (later calls return the same one) and points the app at it by
     * setting the system property meihekou.server, which HttpUrls reads when it is first used.
     */
    public static synchronized StandInServer start() {
        if (instance == null) {
            try {
                instance = new StandInServer();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        System.setProperty("meihekou.server", instance.base);
        return instance;
    }

    /** The running server (started on first use). */
    public static StandInServer get() {
        return start();
    }

    /** Scheme, host and port, e.g. http://127.0.0.1:40123 (the value of meihekou.server). */
    public String url() {
        return base;
    }

    /** Reloads the data file and forgets all that was posted, the sessions, SMS codes and uploads. */
    public void reset() {
        synchronized (db) {
            db.load();
        }
        dropped.clear();
        lastParams.clear();
    }

    /** The last SMS code issued by CODE_URL for this mobile, or null if none was asked for. */
    public String issuedCode(String mobile) {
        synchronized (db) {
            return db.codes.get(mobile);
        }
    }

    /**
     * Marks a shop order or a store booking as paid, as the payment service would (the stand-in never does it
     * by itself). Returns false when no unpaid order has that number.
     */
    public boolean markPaid(String orderNumber) {
        synchronized (db) {
            return db.markPaid(orderNumber);
        }
    }

    /**
     * For a test: the next request to this path (e.g. "/Account/login") gets no answer, the connection is
     * cut off before its body, as when the network fails on the way.
     */
    public void dropNext(String path) {
        dropped.put(path, 1);
    }

    private synchronized boolean drop(String path) {
        Integer n = dropped.get(path);
        if (n == null) {
            return false;
        }
        if (n <= 1) {
            dropped.remove(path);
        } else {
            dropped.put(path, n - 1);
        }
        return true;
    }

    /** For a test: the parameters of the last request to this path (e.g. "/shop/map_name"), or null if none came since reset(). */
    public Map<String, String> lastParams(String path) {
        return lastParams.get(path);
    }

    /** Opens a session for a user of the data file, as a login would; returns the token to store with the uid. */
    public String login(int uid) {
        synchronized (db) {
            if (db.user(uid) == null) {
                throw new IllegalArgumentException("no user " + uid);
            }
            return db.newSession(uid);
        }
    }

    // ------------------------------------------------------------------ HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String method = ex.getRequestMethod();
            if ("GET".equals(method) && path.equals("/home/index/download")) {
                send(ex, 200, "text/html; charset=utf-8", "<html><body><p>下载应用</p></body></html>".getBytes(StandardCharsets.UTF_8));
            } else if ("GET".equals(method) && path.startsWith("/img/")) {
                String name = path.substring(5);
                byte[] bytes = name.endsWith(".mp4") ? new byte[0] : PLACEHOLDER_PNG;
                send(ex, 200, name.endsWith(".mp4") ? "video/mp4" : "image/png", bytes);
            } else if ("GET".equals(method) && path.startsWith("/files/")) {
                Db.Upload up;
                synchronized (db) {
                    up = db.upload(path);
                }
                if (up == null) {
                    send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(ex, 200, up.type, up.bytes);
                }
            } else if ("POST".equals(method) && path.startsWith("/app/") && drop(path.substring(4))) {
                // the body that is promised never comes: closing the exchange short of it closes the connection
                ex.sendResponseHeaders(200, 64);
                return;
            } else if ("POST".equals(method) && path.startsWith("/app/") && routes.containsKey(path.substring(4))) {
                Route route = routes.get(path.substring(4));
                byte[] body = ex.getRequestBody().readAllBytes();
                String type = ex.getRequestHeaders().getFirst("Content-Type");
                Map<String, String> params = params(type, body);
                lastParams.put(path.substring(4), params);
                Req req = new Req(db, params, Multipart.file(type, body, "file"));
                Res res;
                synchronized (db) {
                    try {
                        res = route.handle(req);
                    } catch (Res.Refusal r) {
                        res = r.res;
                    }
                }
                send(ex, 200, "application/json; charset=utf-8", GSON.toJson(res.toJson()).getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            JsonObject err = new JsonObject();
            err.addProperty("code", 500);
            err.addProperty("msg", String.valueOf(e));
            err.add("data", null);
            send(ex, 500, "application/json; charset=utf-8", GSON.toJson(err).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    /** The JSON body's values as strings (an upload's multipart body gives none). */
    private static Map<String, String> params(String type, byte[] body) {
        Map<String, String> p = new HashMap<>();
        String text = new String(body, StandardCharsets.UTF_8);
        if (type != null && type.startsWith("multipart/") || text.isBlank()) {
            return p;
        }
        JsonElement json = JsonParser.parseString(text);
        if (json.isJsonObject()) {
            for (Map.Entry<String, JsonElement> e : json.getAsJsonObject().entrySet()) {
                JsonElement v = e.getValue();
                p.put(e.getKey(), v.isJsonNull() ? "" : v.isJsonPrimitive() ? v.getAsString() : v.toString());
            }
        }
        return p;
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        }
    }

    /** One request path's answer. */
    interface Route {
        Res handle(Req req);
    }
}
