// Stand-in of the app's server (not the real one): the start and home requests (agreements, version, home
// blocks, banners, hot words, category lists, local services), uploads, and the help/article and customer-service
// lists.
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;

final class StartArea extends Area {

    StartArea(Db db) {
        super(db);
    }

    @Override
    void routes() {
        on("/Account/auth_info", r -> {
            JsonObject texts = db.cfg().getAsJsonObject("auth_info");
            return Res.ok(obj("type", r.i("type"), "content", s(texts, r.s("type"))));
        });
        on("/appindex/check_version", r -> Res.ok(copy(db.cfg().getAsJsonObject("version"))));
        on("/Appindex/home", r -> {
            JsonObject d = copy(db.cfg().getAsJsonObject("home"));
            d.add("hot_search", hotWords(2));
            d.add("banner", banners("home"));
            d.add("activit_list", activities(r.viewer()));
            d.add("shop_list", stores(s -> true, r.viewer(), 4));
            return Res.ok(d);
        });
        on("/Appindex/index", r -> {
            JsonObject home = db.cfg().getAsJsonObject("home");
            return Res.ok(obj("timeout", i(home, "timeout"), "banner", banners("home"), "nav_list", home.get("nav_one"),
                    "service_list", home.get("service_list"), "activit_list", activities(r.viewer()),
                    "shop_list", stores(s -> true, r.viewer(), 4)));
        });
        on("/Appindex/getBannerByType", r ->
                Res.ok(banners(r.s("type"))).with("timeout", i(db.cfg(), "banner_timeout")));
        on("/Culture/hot_key", r -> Res.ok(hotWords(r.i("type"))));
        on("/Product/type_list", r -> {
            JsonElement list = db.root.getAsJsonObject("type_list").get(r.s("type"));
            return Res.ok(list == null ? new JsonArray() : list.deepCopy());
        });
        on("/shop/fuwu_index", r -> {
            int viewer = r.viewer();
            return Res.ok(obj("timeout", i(db.cfg(), "banner_timeout"), "banner", banners("serve"),
                    "xdcx_info", stores(s -> hasFlag(s, 1), viewer, 4), "hdtj_info", stores(s -> hasFlag(s, 2), viewer, 4),
                    "sjdc_info", stores(s -> hasFlag(s, 3), viewer, 4), "bzrq_info", stores(s -> hasFlag(s, 4), viewer, 4)));
        });
        on("/Culture/article_list", r -> {
            int type = r.i("type");
            List<JsonObject> list = where("articles", a -> i(a, "type") == type
                    && (!r.has("typeid") || i(a, "typeid") == r.i("typeid")));
            JsonObject d = obj("list", page(list, r), "count", list.size());
            d.add("info", list.isEmpty() ? obj("content", "") : list.get(0));
            return Res.ok(d);
        });
        on("/Culture/article_details", r -> {
            JsonObject a = db.find("articles", "id", r.i("article_id"));
            if (a == null) {
                throw Res.refuse("文章不存在");
            }
            return Res.ok(obj("details", a));
        });
        on("/Upload/upload", this::upload);
        on("/Upload/upload_file", this::upload);
        on("/shop/kefu_type", r -> Res.ok(arr(db.list("kefu_types"))));
        on("/shop/kefu_list", r -> Res.ok(arr(where("kefus", k -> i(k, "type1") == r.i("type1")))));
    }

    /** Multipart field "file": kept in memory and served back at its url. */
    private Res upload(Req r) {
        if (r.file == null || r.file.bytes.length == 0) {
            throw Res.refuse("请选择要上传的文件");
        }
        return Res.ok("上传成功", db.addUpload(r.file));
    }

    JsonArray hotWords(int type) {
        return arr(where("hot_words", h -> i(h, "type") == type));
    }

    JsonArray banners(String place) {
        return arr(where("banners", b -> s(b, "place").equals(place)));
    }

    JsonArray activities(int viewer) {
        JsonArray a = new JsonArray();
        for (JsonElement e : db.list("activities")) {
            JsonObject x = copy(e.getAsJsonObject());
            x.addProperty("is_guanzhu", isCollected(viewer, 3, i(x, "id")) ? 1 : 0);
            a.add(x);
        }
        return a;
    }
}
