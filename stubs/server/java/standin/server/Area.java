// Stand-in of the app's server (not the real one): base of the handler groups, one per area of the app, with
// the small JSON helpers they share.
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

abstract class Area {

    final Db db;
    private Map<String, StandInServer.Route> routes;

    Area(Db db) {
        this.db = db;
    }

    void register(Map<String, StandInServer.Route> routes) {
        this.routes = routes;
        routes();
    }

    /** Registers this area's paths (the part after "/app", as in HttpUrls). */
    abstract void routes();

    void on(String path, StandInServer.Route route) {
        routes.put(path, route);
    }

    // ------------------------------------------------------------------ JSON helpers

    static String s(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        if (e == null || e.isJsonNull()) {
            return "";
        }
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static int i(JsonObject o, String key) {
        return (int) d(o, key);
    }

    static double d(JsonObject o, String key) {
        try {
            return Double.parseDouble(s(o, key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int k = 0; k + 1 < kv.length; k += 2) {
            put(o, (String) kv[k], kv[k + 1]);
        }
        return o;
    }

    static void put(JsonObject o, String key, Object v) {
        if (v == null) {
            o.add(key, JsonNull.INSTANCE);
        } else if (v instanceof JsonElement) {
            o.add(key, (JsonElement) v);
        } else if (v instanceof Number) {
            o.addProperty(key, (Number) v);
        } else if (v instanceof Boolean) {
            o.addProperty(key, (Boolean) v);
        } else {
            o.addProperty(key, v.toString());
        }
    }

    static JsonArray arr(Iterable<? extends JsonElement> items) {
        JsonArray a = new JsonArray();
        for (JsonElement e : items) {
            a.add(e);
        }
        return a;
    }

    static JsonObject copy(JsonObject o) {
        return o == null ? null : o.deepCopy();
    }

    /** The records of a list that pass the test. */
    List<JsonObject> where(String list, Predicate<JsonObject> test) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : db.list(list)) {
            if (test.test(e.getAsJsonObject())) {
                out.add(e.getAsJsonObject());
            }
        }
        return out;
    }

    /** One page of items; num comes from the request (default 10); a page past the end is empty. */
    static <T extends JsonElement> JsonArray page(List<T> items, Req r) {
        int num = r.i("num") > 0 ? r.i("num") : 10;
        int from = (r.page() - 1) * num;
        JsonArray a = new JsonArray();
        for (int k = from; k < Math.min(items.size(), from + num); k++) {
            a.add(items.get(k));
        }
        return a;
    }

    /** Image urls of a list of ids ("12,13," as the app sends them) as [{img_id, imgurl}]. */
    JsonArray images(String ids) {
        JsonArray a = new JsonArray();
        for (String id : ids.split(",")) {
            String url = db.imageUrl(id);
            if (!url.isEmpty()) {
                a.add(obj("id", Integer.parseInt(id.trim()), "img_id", id.trim(), "imgurl", url,
                        "icon_width", 400, "icon_height", 400));
            }
        }
        return a;
    }

    /** A user's public name and picture. */
    JsonObject userOf(int uid) {
        JsonObject u = db.user(uid);
        return u == null ? obj("uid", uid, "username", "", "head_img", "") : u;
    }

    static boolean contains(JsonObject o, String key, String keywords) {
        return keywords.isEmpty() || s(o, key).contains(keywords);
    }

    // ------------------------------------------------------------------ shared shapes

    /** Favourites: collect_type 1 product, 2 store, 3 activity. */
    boolean isCollected(int uid, int type, int id) {
        return uid > 0 && !where("collects", c -> i(c, "uid") == uid && i(c, "collect_type") == type
                && i(c, "return_id") == id).isEmpty();
    }

    int collectCount(int type, int id) {
        return where("collects", c -> i(c, "collect_type") == type && i(c, "return_id") == id).size();
    }

    static boolean hasFlag(JsonObject store, int flag) {
        JsonArray flags = store.getAsJsonArray("flags");
        if (flags != null) {
            for (JsonElement f : flags) {
                if (f.getAsInt() == flag) {
                    return true;
                }
            }
        }
        return false;
    }

    /** A store as the lists show it (ShopResp). */
    JsonObject shopCard(JsonObject store, int viewer) {
        int id = i(store, "id");
        return obj("id", id, "title", s(store, "title"), "imgurl", s(store, "imgurl"), "icon_url", s(store, "imgurl"),
                "xc_bref", s(store, "xc_bref"), "comment_score", d(store, "comment_score"), "ju_li", d(store, "ju_li"),
                "min_price", d(store, "min_price"), "new_price", d(store, "min_price"), "show_price", s(store, "min_price"),
                "spike_price", 0, "spell_price", 0, "spell_num", 0, "address", s(store, "address"),
                "collect_num", collectCount(2, id), "is_collect", isCollected(viewer, 2, id) ? 1 : 0,
                "cate_title", s(store, "type1_title"), "comment_count", commentCount(2, id),
                "type1", i(store, "type1"), "type1_title", s(store, "type1_title"), "is_food", i(store, "is_food"),
                "lat", d(store, "lat"), "lon", d(store, "lon"), "mobile", s(store, "mobile"));
    }

    /** A product as the shop lists show it (ShopResp). */
    JsonObject productCard(JsonObject p, int viewer) {
        int id = i(p, "id");
        int typePro = i(p, "type_pro");
        double show = typePro == 2 ? d(p, "spell_price") : typePro == 3 ? d(p, "spike_price") : d(p, "new_price");
        return obj("id", id, "title", s(p, "title"), "imgurl", s(p, "imgurl"), "icon_url", s(p, "imgurl"),
                "xc_bref", s(p, "xc_bref"), "new_price", d(p, "new_price"), "spike_price", d(p, "spike_price"),
                "spell_price", d(p, "spell_price"), "spell_num", i(p, "spell_num"), "show_price", String.format("%.2f", show),
                "min_price", show, "sale_num", i(p, "sale_num"), "type_pro", typePro, "type1", i(p, "type1"),
                "collect_num", collectCount(1, id), "is_collect", isCollected(viewer, 1, id) ? 1 : 0,
                "comment_score", 0, "ju_li", 0, "address", "", "cate_title", "", "comment_count", commentCount(1, id),
                "type_arr", s(p, "type_arr"));
    }

    /** No store (posts without one): every field present, id 0. */
    JsonObject noShop() {
        return obj("id", 0, "title", "", "imgurl", "", "icon_url", "", "xc_bref", "", "comment_score", 0, "ju_li", 0,
                "min_price", 0, "new_price", 0, "show_price", 0, "spike_price", 0, "spell_price", 0, "spell_num", 0,
                "address", "", "collect_num", 0, "is_collect", 0, "cate_title", "", "comment_count", 0,
                "type1", 0, "type1_title", "", "is_food", 0, "lat", 0, "lon", 0, "mobile", "");
    }

    JsonArray stores(Predicate<JsonObject> test, int viewer, int limit) {
        JsonArray a = new JsonArray();
        for (JsonObject s : where("stores", test)) {
            if (a.size() < limit) {
                a.add(shopCard(s, viewer));
            }
        }
        return a;
    }

    /** Comments (type 1 product, 2 store, 3 post) on one record, top level only. */
    int commentCount(int type, int returnId) {
        return where("comments", c -> i(c, "type") == type && i(c, "return_id") == returnId && i(c, "pid") == 0).size();
    }

    boolean follows(int uid, int target) {
        return uid > 0 && !where("follows", f -> i(f, "uid") == uid && i(f, "target_id") == target).isEmpty();
    }

    /** follow_status as the personal pages read it: 1 followed, 2 not, 3 mutual. */
    int followStatus(int viewer, int target) {
        if (!follows(viewer, target)) {
            return 2;
        }
        return follows(target, viewer) ? 3 : 1;
    }

    boolean liked(int uid, int type, int id) {
        return uid > 0 && !where("likes", l -> i(l, "uid") == uid && i(l, "collect_type") == type && i(l, "return_id") == id).isEmpty();
    }

    int likeCount(int type, int id) {
        return where("likes", l -> i(l, "collect_type") == type && i(l, "return_id") == id).size();
    }

    /** A comment or reply (CommentResp); store reviews carry their store in shop. */
    JsonObject commentView(JsonObject c, int viewer) {
        int id = i(c, "id");
        JsonObject u = userOf(i(c, "uid"));
        JsonObject v = obj("id", id, "uid", i(c, "uid"), "type", i(c, "type"), "return_id", i(c, "return_id"),
                "pid", i(c, "pid"), "xt_pid", i(c, "xt_pid"), "order_id", i(c, "order_id"), "reply_uid", i(c, "reply_uid"),
                "username", s(u, "username"), "head_img", s(u, "head_img"), "head_icon_url", s(u, "head_img"),
                "content", s(c, "content"), "create_date", s(c, "create_date"), "star", d(c, "star"),
                "click_count", likeCount(2, id), "click_status", liked(viewer, 2, id) ? 1 : 2,
                "is_self", viewer > 0 && viewer == i(c, "uid") ? 1 : 0,
                "recomment_count", where("comments", x -> i(x, "xt_pid") == id && id != 0 && i(x, "id") != id).size(),
                "reply_name", i(c, "pid") == 0 ? "" : s(userOf(i(c, "reply_uid")), "username"),
                "imgarr", c.has("imgarr") ? c.get("imgarr").deepCopy() : new JsonArray());
        if (i(c, "type") == 2) {
            JsonObject store = db.find("stores", "id", i(c, "return_id"));
            v.add("shop", store == null ? noShop() : shopCard(store, viewer));
        }
        return v;
    }

    /** A post (TieResp). */
    JsonObject postView(JsonObject p, int viewer) {
        int id = i(p, "id");
        int author = i(p, "uid");
        JsonObject u = userOf(author);
        JsonObject v = copy(p);
        JsonObject category = null;
        for (JsonElement e : db.root.getAsJsonObject("type_list").getAsJsonArray("1")) {
            if (i(e.getAsJsonObject(), "id") == i(p, "category_id")) {
                category = e.getAsJsonObject();
            }
        }
        JsonObject store = db.find("stores", "id", i(p, "shop_id"));
        put(v, "username", s(u, "username"));
        put(v, "head_icon_url", s(u, "head_img"));
        put(v, "head_img", s(u, "head_img"));
        put(v, "category_title", s(category, "title"));
        put(v, "click_num", likeCount(1, id));
        put(v, "click_status", liked(viewer, 1, id) ? 1 : 2);
        put(v, "is_self", viewer > 0 && viewer == author ? 1 : 0);
        put(v, "member_follow_status", follows(viewer, author) ? 1 : 2);
        put(v, "comment_num", commentCount(3, id));
        put(v, "product_id", 0);
        put(v, "shop_info", store == null ? noShop() : shopCard(store, viewer));
        return v;
    }
}
