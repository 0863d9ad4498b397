// Stand-in of the app's server (not the real one): the message requests (system messages with their read state,
// comment-reply and like notifications, the count of those not yet seen, merchant replies to a booking).
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class MessageArea extends Area {

    MessageArea(Db db) {
        super(db);
    }

    @Override
    void routes() {
        on("/sysmsg/get_list", r -> {
            int uid = r.user();
            List<JsonObject> mine = where("messages", m -> i(m, "uid") == uid);
            Collections.reverse(mine);
            return Res.ok(page(mine, r));
        });
        on("/comment/my_no_see", r -> {
            int uid = r.user();
            List<JsonObject> unseen = new ArrayList<>();
            for (JsonObject n : replies(uid)) {
                if (i(db.find("comments", "id", i(n, "id")), "is_see") == 0) {
                    unseen.add(n);
                }
            }
            return Res.ok(obj("count", unseen.size(), "list", arr(unseen)));
        });
        on("/sysmsg/set_read", r -> {
            int uid = r.user();
            for (JsonObject m : where("messages", m -> i(m, "uid") == uid && (!r.has("id") || i(m, "id") == r.i("id")))) {
                m.addProperty("is_read", 1);
            }
            return Res.done("设置成功");
        });
        on("/culture/system_msg", r -> {
            int uid = r.user();
            List<JsonObject> items = r.i("type") == 2 ? likes(uid) : replies(uid);
            if (r.i("type") != 2) {
                for (JsonObject n : items) {
                    db.find("comments", "id", i(n, "id")).addProperty("is_see", 1);
                }
            }
            Collections.reverse(items);
            return Res.ok(page(items, r));
        });
        on("/replycontent/get_replay_contents", r -> {
            int uid = r.user();
            JsonObject b = db.find("store_orders", "id", r.i("order_id"));
            if (b == null || i(b, "uid") != uid) {
                throw Res.refuse("订单不存在");
            }
            JsonObject s = db.find("stores", "id", i(b, "shop_id"));
            JsonArray a = new JsonArray();
            for (JsonObject x : where("booking_replies", x -> i(x, "order_id") == i(b, "id"))) {
                a.add(obj("id", i(x, "id"), "uid", 0, "return_id", i(b, "id"), "username", s(s, "title"), "title", s(s, "title"),
                        "headimg", s(s, "imgurl"), "head_img", s(s, "imgurl"), "content", s(x, "content"),
                        "create_date", s(x, "create_time"), "create_time", s(x, "create_time"), "collect_type", 0,
                        "comment_info", null, "tie_info", null));
            }
            return Res.ok(a);
        });
    }

    /** The post a comment belongs to, as tie_info. */
    private JsonObject tieInfo(int postId) {
        JsonObject p = db.find("posts", "id", postId);
        return obj("id", postId, "icon_url", s(p, "icon_url"), "name", s(userOf(i(p, "uid")), "username"), "title", s(p, "title"));
    }

    private JsonObject notice(int id, int from, String content, String date, int collectType, JsonObject commentInfo, int postId) {
        JsonObject u = userOf(from);
        return obj("id", id, "uid", from, "return_id", postId, "username", s(u, "username"), "headimg", s(u, "head_img"),
                "head_img", s(u, "head_img"), "content", content, "title", s(db.find("posts", "id", postId), "title"),
                "create_date", date, "create_time", date, "collect_type", collectType, "comment_info", commentInfo,
                "tie_info", tieInfo(postId));
    }

    /** Comments on my posts and replies to my comments (type 3). */
    private List<JsonObject> replies(int uid) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject c : where("comments", c -> i(c, "type") == 3 && i(c, "reply_uid") == uid && i(c, "uid") != uid)) {
            JsonObject parent = db.find("comments", "id", i(c, "pid"));
            JsonObject info = parent == null ? null : obj("name", s(userOf(i(parent, "uid")), "username"), "content", s(parent, "content"));
            out.add(notice(i(c, "id"), i(c, "uid"), s(c, "content"), s(c, "create_date"), 0, info, i(c, "return_id")));
        }
        return out;
    }

    /** Likes of my posts and comments (type 2). */
    private List<JsonObject> likes(int uid) {
        List<JsonObject> out = new ArrayList<>();
        int n = 0;
        for (JsonElement e : db.list("likes")) {
            JsonObject l = e.getAsJsonObject();
            n++;
            if (i(l, "uid") == uid) {
                continue;
            }
            if (i(l, "collect_type") == 1) {
                JsonObject p = db.find("posts", "id", i(l, "return_id"));
                if (p != null && i(p, "uid") == uid) {
                    out.add(notice(n, i(l, "uid"), "赞了你的帖子", s(l, "create_date"), 1, null, i(p, "id")));
                }
            } else {
                JsonObject c = db.find("comments", "id", i(l, "return_id"));
                if (c != null && i(c, "uid") == uid && i(c, "type") == 3) {
                    out.add(notice(n, i(l, "uid"), "赞了你的评论", s(l, "create_date"), 2,
                            obj("name", s(userOf(uid), "username"), "content", s(c, "content")), i(c, "return_id")));
                }
            }
        }
        return out;
    }
}
