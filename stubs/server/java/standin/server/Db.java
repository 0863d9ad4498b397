// Stand-in of the app's server (not the real one): the records, loaded from the data file /standin-server.json
// (where ${server} stands for this server's address and ${today} for today's date) and changed in memory by what
// the app posts; also the sessions, SMS codes and uploaded files.
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

final class Db {

    /** An uploaded file kept in memory and served back at its url. */
    static final class Upload {
        final String type;
        final byte[] bytes;

        Upload(String type, byte[] bytes) {
            this.type = type;
            this.bytes = bytes;
        }
    }

    final String base;
    private final SecureRandom random = new SecureRandom();
    JsonObject root;
    /** token → uid */
    final Map<String, Integer> sessions = new HashMap<>();
    /** mobile → last SMS code issued */
    final Map<String, String> codes = new HashMap<>();
    /** mobile → what a code login of an unregistered number brought (nickname, openids), until it registers */
    final Map<String, JsonObject> verified = new HashMap<>();
    /** "/files/<id>/<name>" → bytes */
    private final Map<String, Upload> files = new HashMap<>();

    Db(String base) {
        this.base = base;
        load();
    }

    void load() {
        try (InputStream in = Db.class.getResourceAsStream("/standin-server.json")) {
            if (in == null) {
                throw new IllegalStateException("resource /standin-server.json is missing");
            }
            String text = new String(in.readAllBytes(), StandardCharsets.UTF_8)
                    .replace("${server}", base).replace("${today}", today());
            root = JsonParser.parseString(text).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        sessions.clear();
        codes.clear();
        verified.clear();
        files.clear();
    }

    // ------------------------------------------------------------------ records

    JsonObject cfg() {
        return root.getAsJsonObject("config");
    }

    JsonArray list(String name) {
        JsonArray a = root.getAsJsonArray(name);
        if (a == null) {
            a = new JsonArray();
            root.add(name, a);
        }
        return a;
    }

    JsonObject find(String name, String key, int id) {
        for (JsonElement e : list(name)) {
            if (Area.i(e.getAsJsonObject(), key) == id) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    JsonObject find(String name, String key, String value) {
        for (JsonElement e : list(name)) {
            if (Area.s(e.getAsJsonObject(), key).equals(value)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    int nextId(String name, String key) {
        int max = 0;
        for (JsonElement e : list(name)) {
            max = Math.max(max, Area.i(e.getAsJsonObject(), key));
        }
        return max + 1;
    }

    void remove(String name, JsonObject o) {
        Iterator<JsonElement> it = list(name).iterator();
        while (it.hasNext()) {
            if (it.next() == o) {
                it.remove();
            }
        }
    }

    JsonObject user(int uid) {
        return find("users", "uid", uid);
    }

    JsonObject userByMobile(String mobile) {
        return mobile.isEmpty() ? null : find("users", "mobile", mobile);
    }

    // ------------------------------------------------------------------ sessions and codes

    String newSession(int uid) {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder token = new StringBuilder();
        for (byte x : b) {
            token.append(String.format("%02x", x));
        }
        sessions.put(token.toString(), uid);
        return token.toString();
    }

    boolean sessionMatches(int uid, String token) {
        Integer owner = sessions.get(token);
        return owner != null && owner == uid;
    }

    String issueCode(String mobile) {
        String code = String.format("%06d", random.nextInt(1_000_000));
        codes.put(mobile, code);
        return code;
    }

    boolean codeMatches(String mobile, String code) {
        return !code.isEmpty() && code.equals(codes.get(mobile));
    }

    // ------------------------------------------------------------------ files

    /** Keeps an upload and records it in "images" so its id resolves to its url; returns {id,url}. */
    JsonObject addUpload(Multipart.Part part) {
        int id = nextId("images", "id");
        String name = part.fileName.replaceAll("[^A-Za-z0-9._-]", "_");
        if (name.isEmpty()) {
            name = "file";
        }
        String path = "/files/" + id + "/" + name;
        files.put(path, new Upload(part.type, part.bytes));
        JsonObject img = Area.obj("id", id, "url", base + path);
        list("images").add(img);
        return img;
    }

    Upload upload(String path) {
        return files.get(path);
    }

    /** The url of an image id (seeded in "images" or uploaded), or "". */
    String imageUrl(String id) {
        if (id == null || id.trim().isEmpty()) {
            return "";
        }
        JsonObject img = find("images", "id", id.trim());
        return img == null ? "" : Area.s(img, "url");
    }

    // ------------------------------------------------------------------ payment

    /** What the payment service would do when a payment succeeds. */
    boolean markPaid(String orderNumber) {
        JsonObject order = find("orders", "order_number", orderNumber);
        if (order != null && Area.i(order, "status") == 1) {
            order.addProperty("status", Area.i(order, "order_type") == 2 ? 7 : 2);
            order.addProperty("pay_status", 1);
            order.addProperty("pay_time", now());
            return true;
        }
        JsonObject booking = find("store_orders", "order_number", orderNumber);
        if (booking != null && Area.i(booking, "status") == 0) {
            booking.addProperty("status", 2);
            booking.addProperty("pay_status", 1);
            return true;
        }
        return false;
    }

    // ------------------------------------------------------------------ time

    static String now() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }

    static String today() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd"));
    }

    /** An 8-digit redemption code no booking has yet. */
    String newHexiaoCode() {
        String code;
        do {
            code = String.valueOf(10_000_000 + random.nextInt(90_000_000));
        } while (find("store_orders", "hexiao_code", code) != null);
        return code;
    }

    String newNumber(String prefix) {
        return prefix + LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss"))
                + String.format("%04d", random.nextInt(10000));
    }
}
