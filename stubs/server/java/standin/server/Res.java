// Stand-in of the app's server (not the real one): the answer envelope {"code","msg","data"} the app reads.
package standin.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.Map;

final class Res {
    final int code;
    final String msg;
    final JsonElement data;
    /** Keys next to data (timeout, zfend_time). */
    final JsonObject root = new JsonObject();

    Res(int code, String msg, JsonElement data) {
        this.code = code;
        this.msg = msg;
        this.data = data == null ? JsonNull.INSTANCE : data;
    }

    static Res ok(JsonElement data) {
        return new Res(200, "请求成功", data);
    }

    static Res ok(String msg, JsonElement data) {
        return new Res(200, msg, data);
    }

    static Res done(String msg) {
        return new Res(200, msg, null);
    }

    /** A refusal whose msg the app shows (code 201). */
    static Refusal refuse(String msg) {
        return new Refusal(new Res(201, msg, null));
    }

    Res with(String key, Number value) {
        root.addProperty(key, value);
        return this;
    }

    JsonObject toJson() {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        o.add("data", data);
        for (Map.Entry<String, JsonElement> e : root.entrySet()) {
            o.add(e.getKey(), e.getValue());
        }
        return o;
    }

    /** Thrown by a handler to answer at once (201 refusals, 501 invalid session). */
    static final class Refusal extends RuntimeException {
        final Res res;

        Refusal(Res res) {
            super(res.msg, null, false, false);
            this.res = res;
        }
    }
}
