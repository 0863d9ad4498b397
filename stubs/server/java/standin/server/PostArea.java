// Stand-in of the app's server (not the real one): the posts ("tie") requests with their comments, replies,
// likes, follows and personal pages, and the reviews of products and stores (which use the same comment requests).
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

final class PostArea extends Area {

    PostArea(Db db) {
        super(db);
    }

    @Override
    void routes() {
        posts();
        comments();
        people();
    }

    private JsonObject post(int id, int viewer) {
        JsonObject p = db.find("posts", "id", id);
        if (p == null || (i(p, "status") != 1 && i(p, "uid") != viewer)) {
            throw Res.refuse("帖子不存在或已删除");
        }
        return p;
    }

    private List<JsonObject> newestFirst(List<JsonObject> list) {
        list.sort(Comparator.comparing((JsonObject p) -> s(p, "create_date")).thenComparing(p -> i(p, "id")));
        Collections.reverse(list);
        return list;
    }

    private JsonArray views(List<JsonObject> posts, int viewer, Req r) {
        List<JsonObject> v = new ArrayList<>();
        for (JsonObject p : newestFirst(posts)) {
            v.add(postView(p, viewer));
        }
        return page(v, r);
    }

    private void posts() {
        on("/Invitation/get_invitation", r -> {
            int viewer = r.viewer();
            int category = r.i("category_id");
            String keywords = r.s("keywords");
            List<JsonObject> found;
            if (category == -3) {
                found = where("posts", p -> i(p, "status") == 2 && viewer > 0 && i(p, "uid") == viewer);
            } else {
                found = where("posts", p -> i(p, "status") == 1
                        && (category <= 0 || i(p, "category_id") == category)
                        && (category != -1 || follows(viewer, i(p, "uid")))
                        && (!r.has("shop_id") || i(p, "shop_id") == r.i("shop_id"))
                        && (keywords.isEmpty() || s(p, "title").contains(keywords) || s(p, "content").contains(keywords)));
            }
            return Res.ok(views(found, viewer, r));
        });
        on("/Invitation/invitation_details", r -> {
            int viewer = r.viewer();
            JsonObject p = post(r.i("id"), viewer);
            int id = i(p, "id");
            JsonObject details = postView(p, viewer);
            JsonArray list = new JsonArray();
            List<JsonObject> top = where("comments", c -> i(c, "type") == 3 && i(c, "return_id") == id && i(c, "pid") == 0);
            for (int k = top.size() - 1; k >= 0; k--) {
                list.add(commentView(top.get(k), viewer));
            }
            return Res.ok(obj("details", details, "shop_info", details.get("shop_info").deepCopy(),
                    "comment_list", list, "comment_total_count", top.size()));
        });
        on("/invitation/set_invitation", r -> {
            int uid = r.user();
            if (r.s("title").isEmpty()) {
                throw Res.refuse("请输入标题");
            }
            JsonObject category = null;
            for (JsonElement e : db.root.getAsJsonObject("type_list").getAsJsonArray("1")) {
                if (i(e.getAsJsonObject(), "id") == r.i("category_id") && r.i("category_id") > 0) {
                    category = e.getAsJsonObject();
                }
            }
            if (category == null) {
                throw Res.refuse("请选择分类");
            }
            int type = r.i("invitation_type") == 2 ? 2 : 1;
            JsonArray imgs = images(r.s("imgarr"));
            String videoUrl = db.imageUrl(r.s("video"));
            if (type == 1 && imgs.size() == 0) {
                throw Res.refuse("请上传图片");
            }
            if (type == 2 && videoUrl.isEmpty()) {
                throw Res.refuse("请上传视频");
            }
            if (r.has("shop_id") && r.i("shop_id") != 0 && db.find("stores", "id", r.i("shop_id")) == null) {
                throw Res.refuse("商家不存在");
            }
            JsonObject p;
            if (r.has("invitation_id")) {
                p = db.find("posts", "id", r.i("invitation_id"));
                if (p == null || i(p, "uid") != uid) {
                    throw Res.refuse("帖子不存在");
                }
            } else {
                p = obj("id", db.nextId("posts", "id"), "uid", uid);
                db.list("posts").add(p);
            }
            String icon = r.has("icon") ? r.s("icon") : imgs.size() > 0 ? s(imgs.get(0).getAsJsonObject(), "img_id") : "";
            put(p, "title", r.s("title"));
            put(p, "content", r.s("content"));
            put(p, "invitation_type", type);
            put(p, "category_id", r.i("category_id"));
            put(p, "icon", icon);
            put(p, "icon_url", db.imageUrl(icon));
            put(p, "icon_width", 400);
            put(p, "icon_height", 400);
            put(p, "shop_id", r.has("shop_id") ? r.i("shop_id") : 0);
            put(p, "video", type == 2 ? r.i("video") : 0);
            put(p, "video_url", type == 2 ? videoUrl : "");
            put(p, "imgarr_url", imgs);
            put(p, "status", r.i("status") == 2 ? 2 : 1);
            put(p, "create_date", Db.now());
            return Res.ok(r.i("status") == 2 ? "已保存到草稿箱" : "发布成功", new JsonPrimitive(i(p, "id")));
        });
        on("/invitation/deletes", r -> {
            int uid = r.user();
            JsonObject p = db.find("posts", "id", r.i("id"));
            if (p == null || i(p, "uid") != uid) {
                throw Res.refuse("帖子不存在或无权删除");
            }
            db.remove("posts", p);
            for (JsonObject c : where("comments", c -> i(c, "type") == 3 && i(c, "return_id") == i(p, "id"))) {
                db.remove("comments", c);
            }
            return Res.done("删除成功");
        });
        on("/Product/add_click_list", r -> {
            int uid = r.user();
            int type = r.i("collect_type");
            int id = r.i("return_id");
            if (db.find(type == 1 ? "posts" : "comments", "id", id) == null) {
                throw Res.refuse("内容不存在");
            }
            List<JsonObject> mine = where("likes", l -> i(l, "uid") == uid && i(l, "collect_type") == type && i(l, "return_id") == id);
            if (!mine.isEmpty()) {
                db.remove("likes", mine.get(0));
                return Res.done("取消点赞");
            }
            db.list("likes").add(obj("uid", uid, "collect_type", type, "return_id", id, "clicked_uid", r.i("clicked_uid"),
                    "create_date", Db.now()));
            return Res.done("点赞成功");
        });
    }

    // ------------------------------------------------------------------ comments and reviews

    private void comments() {
        on("/Comment/add_one_comment", r -> {
            int uid = r.user();
            int type = r.i("type");
            int returnId = r.i("return_id");
            if (r.s("content").isEmpty()) {
                throw Res.refuse("请输入内容");
            }
            if (type == 3) {
                post(returnId, uid);
            } else if (type == 1) {
                JsonObject o = db.find("orders", "id", r.i("order_id"));
                JsonObject line = null;
                if (o != null && i(o, "uid") == uid && (i(o, "status") == 4 || i(o, "status") == 5)) {
                    for (JsonElement e : o.getAsJsonArray("lines")) {
                        if (i(e.getAsJsonObject(), "product_id") == returnId && i(e.getAsJsonObject(), "is_comment") == 0) {
                            line = e.getAsJsonObject();
                        }
                    }
                }
                if (line == null) {
                    throw Res.refuse("该商品不能评价");
                }
                line.addProperty("is_comment", 1);
                boolean all = true;
                for (JsonElement e : o.getAsJsonArray("lines")) {
                    all &= i(e.getAsJsonObject(), "is_comment") == 1;
                }
                if (all) {
                    o.addProperty("status", 5);
                }
            } else if (type == 2) {
                JsonObject b = db.find("store_orders", "id", r.i("order_id"));
                if (b == null || i(b, "uid") != uid || i(b, "shop_id") != returnId || (i(b, "status") != 6 && i(b, "status") != 1)) {
                    throw Res.refuse("该预约不能评价");
                }
                b.addProperty("status", 7);
                b.addProperty("is_comment", 1);
            } else {
                throw Res.refuse("评论类型有误");
            }
            JsonArray imgs = new JsonArray();
            for (JsonElement e : images(r.s("imgarr"))) {
                JsonObject img = e.getAsJsonObject();
                imgs.add(obj("imgurl", s(img, "imgurl"), "icon_width", i(img, "icon_width"), "icon_height", i(img, "icon_height")));
            }
            JsonObject c = obj("id", db.nextId("comments", "id"), "type", type, "return_id", returnId, "uid", uid, "pid", 0,
                    "xt_pid", 0, "reply_uid", r.i("reply_uid"), "order_id", r.i("order_id"), "star", r.d("star"),
                    "content", r.s("content"), "create_date", Db.now(), "imgarr", imgs);
            db.list("comments").add(c);
            return Res.ok(type == 3 ? "评论成功" : "评价成功", commentView(c, uid));
        });
        on("/Comment/add_reply", r -> {
            int uid = r.user();
            JsonObject parent = db.find("comments", "id", r.i("pid"));
            if (parent == null) {
                throw Res.refuse("评论不存在");
            }
            if (r.s("content").isEmpty()) {
                throw Res.refuse("请输入内容");
            }
            int top = i(parent, "pid") == 0 ? i(parent, "id") : i(parent, "xt_pid");
            JsonObject c = obj("id", db.nextId("comments", "id"), "type", i(parent, "type"), "return_id", i(parent, "return_id"),
                    "uid", uid, "pid", i(parent, "id"), "xt_pid", top,
                    "reply_uid", r.has("reply_uid") ? r.i("reply_uid") : i(parent, "uid"), "order_id", 0, "star", 0,
                    "content", r.s("content"), "create_date", Db.now(), "imgarr", new JsonArray());
            db.list("comments").add(c);
            return Res.ok("回复成功", commentView(c, uid));
        });
        on("/Comment/comment_list", r -> {
            int viewer = r.viewer();
            List<JsonObject> top = where("comments", c -> i(c, "type") == r.i("type") && i(c, "return_id") == r.i("return_id")
                    && i(c, "pid") == 0);
            Collections.reverse(top);
            List<JsonObject> v = new ArrayList<>();
            for (JsonObject c : top) {
                v.add(commentView(c, viewer));
            }
            return Res.ok(obj("count", v.size(), "list", page(v, r)));
        });
        on("/Comment/comment_details", r -> {
            int viewer = r.viewer();
            JsonObject c = db.find("comments", "id", r.i("comment_id"));
            if (c == null) {
                throw Res.refuse("评论不存在");
            }
            JsonArray list = new JsonArray();
            for (JsonObject x : where("comments", x -> i(x, "xt_pid") == i(c, "id") && i(x, "id") != i(c, "id"))) {
                list.add(commentView(x, viewer));
            }
            return Res.ok(obj("info", commentView(c, viewer), "list", list));
        });
        on("/Comment/delmy_comment", r -> {
            int uid = r.user();
            JsonObject c = db.find("comments", "id", r.i("comment_id"));
            if (c == null || i(c, "uid") != uid) {
                throw Res.refuse("评论不存在或无权删除");
            }
            for (JsonObject x : where("comments", x -> i(x, "xt_pid") == i(c, "id") || i(x, "pid") == i(c, "id"))) {
                db.remove("comments", x);
            }
            db.remove("comments", c);
            if (i(c, "type") == 2) {
                JsonObject b = db.find("store_orders", "id", i(c, "order_id"));
                if (b != null && i(b, "status") == 7) {
                    b.addProperty("status", 6);
                    b.addProperty("is_comment", 0);
                }
            } else if (i(c, "type") == 1) {
                JsonObject o = db.find("orders", "id", i(c, "order_id"));
                if (o != null) {
                    for (JsonElement e : o.getAsJsonArray("lines")) {
                        if (i(e.getAsJsonObject(), "product_id") == i(c, "return_id")) {
                            e.getAsJsonObject().addProperty("is_comment", 0);
                        }
                    }
                    if (i(o, "status") == 5) {
                        o.addProperty("status", 4);
                    }
                }
            }
            return Res.done("删除成功");
        });
        on("/Comment/myshop_comment", r -> {
            int uid = r.user();
            List<JsonObject> mine = where("comments", c -> i(c, "type") == 2 && i(c, "uid") == uid && i(c, "pid") == 0);
            Collections.reverse(mine);
            List<JsonObject> v = new ArrayList<>();
            for (JsonObject c : mine) {
                v.add(commentView(c, uid));
            }
            return Res.ok(page(v, r));
        });
        on("/Comment/order_comment", r -> {
            int uid = r.user();
            int type = r.i("type");
            int returnId = r.i("return_id");
            List<JsonObject> found = where("comments", c -> i(c, "type") == type && i(c, "return_id") == returnId
                    && i(c, "order_id") == r.i("order_id") && i(c, "uid") == uid && i(c, "pid") == 0);
            JsonObject info = found.isEmpty() ? null : commentView(found.get(found.size() - 1), uid);
            JsonObject target = db.find(type == 1 ? "products" : "stores", "id", returnId);
            JsonObject returnInfo = obj("id", returnId, "imgurl", s(target, "imgurl"), "title", s(target, "title"),
                    "address", s(target, "address"), "is_collect", isCollected(uid, type == 1 ? 1 : 2, returnId) ? 1 : 0,
                    "collect_num", collectCount(type == 1 ? 1 : 2, returnId));
            return Res.ok(obj("info", info, "return_info", returnInfo));
        });
    }

    // ------------------------------------------------------------------ follows and personal pages

    /** A person as the personal page and follow lists read it (PersonalResp). */
    private JsonObject person(int uid, int viewer) {
        JsonObject u = userOf(uid);
        return obj("id", uid, "uid", uid, "username", s(u, "username"), "headimg", s(u, "head_img"),
                "head_icon_path", s(u, "head_img"), "head_img", s(u, "head_img"), "sex", s(u, "sex"),
                "fans_number", where("follows", f -> i(f, "target_id") == uid).size(),
                "follow_number", where("follows", f -> i(f, "uid") == uid).size(),
                "follow_status", followStatus(viewer, uid), "is_self", viewer > 0 && viewer == uid ? 1 : 0);
    }

    private void people() {
        on("/follow/set_follow", r -> {
            int uid = r.user();
            int target = r.i("target_id");
            if (db.user(target) == null) {
                throw Res.refuse("用户不存在");
            }
            if (target == uid) {
                throw Res.refuse("不能关注自己");
            }
            List<JsonObject> mine = where("follows", f -> i(f, "uid") == uid && i(f, "target_id") == target);
            if (!mine.isEmpty()) {
                db.remove("follows", mine.get(0));
                return Res.done("取消关注成功");
            }
            db.list("follows").add(obj("uid", uid, "target_id", target));
            return Res.done("关注成功");
        });
        on("/invitation/home_index", r -> {
            int viewer = r.viewer();
            int member = r.i("m_uid");
            if (db.user(member) == null) {
                throw Res.refuse("用户不存在");
            }
            List<JsonObject> found = r.i("type") == 2
                    ? where("posts", p -> i(p, "status") == 1 && liked(member, 1, i(p, "id")))
                    : where("posts", p -> i(p, "status") == 1 && i(p, "uid") == member);
            return Res.ok(obj("member", person(member, viewer), "list", views(found, viewer, r)));
        });
        on("/invitation/get_fans", r -> {
            int viewer = r.viewer();
            int member = r.i("m_uid");
            JsonArray a = new JsonArray();
            for (JsonObject f : where("follows", f -> r.i("type") == 2 ? i(f, "target_id") == member : i(f, "uid") == member)) {
                a.add(person(r.i("type") == 2 ? i(f, "uid") : i(f, "target_id"), viewer));
            }
            return Res.ok(a);
        });
    }
}
