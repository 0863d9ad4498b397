// Stand-in of the app's server (not the real one): login (SMS code, password, register; third-party sign-in
// never reaches here), the account (profile, password, phone, platform binding), zones, addresses, feedback,
// coupons and favourites.
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class AccountArea extends Area {

    private static final String[] OPENIDS = {"wx_openid", "qq_openid", "wb_openid"};

    AccountArea(Db db) {
        super(db);
    }

    @Override
    void routes() {
        login();
        account();
        addresses();
        feedback();
        coupons();
        collects();
    }

    /** The login answer (UserInfoResp) with a new session token. */
    private JsonObject userInfo(JsonObject u, String token) {
        JsonObject o = obj("uid", i(u, "uid"), "token", token, "mobile", s(u, "mobile"), "username", s(u, "username"),
                "head_img", s(u, "head_img"), "sex", s(u, "sex"), "birthday", s(u, "birthday"), "area", s(u, "area"),
                "province_id", i(u, "province_id"), "city_id", i(u, "city_id"), "county_id", i(u, "county_id"),
                "kefu_mobile", s(db.cfg(), "kefu_mobile"));
        for (String k : OPENIDS) {
            o.addProperty(k, s(u, k));
        }
        return o;
    }

    private Res loggedIn(JsonObject u, String msg) {
        return Res.ok(msg, userInfo(u, db.newSession(i(u, "uid"))));
    }

    private void login() {
        on("/Account/yzm", r -> {
            String mobile = r.s("mobile");
            if (!mobile.matches("1\\d{10}")) {
                throw Res.refuse("请输入正确的手机号码");
            }
            if (r.i("type") == 4 && db.userByMobile(mobile) != null) {
                throw Res.refuse("该手机号已被使用");
            }
            db.issueCode(mobile);
            return Res.done("验证码已发送");
        });
        on("/Account/yzm_login", r -> {
            String mobile = r.s("mobile");
            if (!db.codeMatches(mobile, r.s("yzm"))) {
                throw Res.refuse("验证码错误");
            }
            JsonObject social = obj("nickname", r.s("nickname"));
            for (String k : OPENIDS) {
                if (r.has(k)) {
                    social.addProperty(k, r.s(k));
                }
            }
            JsonObject u = db.userByMobile(mobile);
            if (u == null) {
                // a new number: the app goes on to set a password (REGISTER_URL)
                db.verified.put(mobile, social);
                return new Res(202, "请设置登录密码", null);
            }
            for (String k : OPENIDS) {
                if (social.has(k)) {
                    u.addProperty(k, s(social, k));
                }
            }
            return loggedIn(u, "登录成功");
        });
        on("/Account/login", r -> {
            JsonObject u = db.userByMobile(r.s("mobile"));
            if (u == null) {
                throw Res.refuse("该手机号尚未注册");
            }
            if (!s(u, "password").equals(r.s("password"))) {
                throw Res.refuse("密码错误");
            }
            return loggedIn(u, "登录成功");
        });
        on("/Account/three_login", r -> {
            throw Res.refuse("暂不支持第三方登录");
        });
        on("/Account/register", r -> {
            String mobile = r.s("mobile");
            if (db.userByMobile(mobile) != null) {
                throw Res.refuse("该手机号已注册");
            }
            JsonObject social = db.verified.get(mobile);
            if (social == null) {
                throw Res.refuse("请先获取验证码验证手机号");
            }
            String pwd = r.s("password");
            if (pwd.length() < 6) {
                throw Res.refuse("密码至少6位");
            }
            if (!pwd.equals(r.s("repassword"))) {
                throw Res.refuse("两次输入的密码不相同");
            }
            int uid = db.nextId("users", "uid");
            String name = s(social, "nickname").isEmpty() ? "用户" + mobile.substring(mobile.length() - 4) : s(social, "nickname");
            JsonObject u = obj("uid", uid, "mobile", mobile, "password", pwd, "username", name,
                    "head_img", s(db.cfg(), "default_head_img"), "sex", "", "birthday", "", "area", "",
                    "province_id", 0, "city_id", 0, "county_id", 0, "wx_openid", s(social, "wx_openid"),
                    "qq_openid", s(social, "qq_openid"), "wb_openid", s(social, "wb_openid"));
            db.list("users").add(u);
            db.verified.remove(mobile);
            return loggedIn(u, "注册成功");
        });
    }

    private void account() {
        on("/Member/index", r -> {
            int uid = r.user();
            JsonObject counts = obj("dzf_count", orders(uid, 1), "dfh_count", orders(uid, 2), "dsh_count", orders(uid, 3),
                    "dpj_count", orders(uid, 4), "shsp_count", where("refunds", x -> i(x, "uid") == uid
                            && (i(x, "status") == 1 || i(x, "status") == 2 || i(x, "status") == 4)).size());
            int booked = where("store_orders", o -> i(o, "uid") == uid && i(o, "status") == 2 && i(o, "user_deleted") == 0).size();
            return Res.ok(obj("userinfo", userInfo(db.user(uid), r.s("token")), "order_count", counts,
                    "yuyue_count", booked, "kefu_mobile", s(db.cfg(), "kefu_mobile")));
        });
        on("/Member/edit_user", r -> {
            JsonObject u = db.user(r.user());
            if (r.has("head_icon")) {
                String url = db.imageUrl(r.s("head_icon"));
                if (url.isEmpty()) {
                    throw Res.refuse("头像图片不存在");
                }
                u.addProperty("head_img", url);
            }
            for (String k : new String[]{"username", "sex", "birthday"}) {
                if (r.has(k)) {
                    u.addProperty(k, r.s(k));
                }
            }
            if (r.has("province_id")) {
                u.addProperty("province_id", r.i("province_id"));
                u.addProperty("city_id", r.i("city_id"));
                u.addProperty("county_id", r.i("county_id"));
                u.addProperty("area", zoneText(r.i("province_id"), r.i("city_id"), r.i("county_id")));
            }
            return Res.done("修改成功");
        });
        on("/member/editone_mobile", r -> {
            JsonObject u = db.user(r.user());
            if (!s(u, "mobile").equals(r.s("old_mobile"))) {
                throw Res.refuse("手机号与当前账号不符");
            }
            if (!db.codeMatches(r.s("old_mobile"), r.s("yzm"))) {
                throw Res.refuse("验证码错误");
            }
            return Res.done("验证成功");
        });
        on("/Member/update_pass", r -> {
            JsonObject u = db.user(r.user());
            if (!s(u, "mobile").equals(r.s("mobile")) || !db.codeMatches(r.s("mobile"), r.s("yzm"))) {
                throw Res.refuse("验证码错误");
            }
            if (r.s("password").length() < 6) {
                throw Res.refuse("密码至少6位");
            }
            if (!r.s("password").equals(r.s("repassword"))) {
                throw Res.refuse("两次输入的密码不相同");
            }
            u.addProperty("password", r.s("password"));
            return Res.done("密码设置成功");
        });
        on("/Member/edit_mobile", r -> {
            JsonObject u = db.user(r.user());
            String mobile = r.s("new_mobile");
            if (!mobile.matches("1\\d{10}")) {
                throw Res.refuse("请输入正确的手机号码");
            }
            if (db.userByMobile(mobile) != null) {
                throw Res.refuse("该手机号已被使用");
            }
            if (!db.codeMatches(mobile, r.s("yzm"))) {
                throw Res.refuse("验证码错误");
            }
            u.addProperty("mobile", mobile);
            return Res.done("手机号修改成功");
        });
        on("/Member/three_bang", r -> {
            JsonObject u = db.user(r.user());
            int platform = r.i("dx_type");
            if (platform < 1 || platform > 3) {
                throw Res.refuse("平台类型有误");
            }
            String key = OPENIDS[platform - 1];
            if (r.i("type") == 1) {
                u.addProperty(key, "");
                return Res.done("解绑成功");
            }
            if (!r.has(key)) {
                throw Res.refuse("授权信息有误");
            }
            u.addProperty(key, r.s(key));
            return Res.done("绑定成功");
        });
        on("/Address/all_zone_list", r -> Res.ok(db.list("zones").deepCopy()));
    }

    private int orders(int uid, int status) {
        return where("orders", o -> i(o, "uid") == uid && i(o, "status") == status && i(o, "deleted") == 0).size();
    }

    /** "省 市 区" from zone ids. */
    String zoneText(int province, int city, int county) {
        List<String> names = new ArrayList<>();
        for (JsonElement p : db.list("zones")) {
            if (i(p.getAsJsonObject(), "id") != province) {
                continue;
            }
            names.add(s(p.getAsJsonObject(), "title"));
            for (JsonElement c : p.getAsJsonObject().getAsJsonArray("two_list")) {
                if (i(c.getAsJsonObject(), "id") != city) {
                    continue;
                }
                names.add(s(c.getAsJsonObject(), "title"));
                for (JsonElement k : c.getAsJsonObject().getAsJsonArray("three_list")) {
                    if (i(k.getAsJsonObject(), "id") == county) {
                        names.add(s(k.getAsJsonObject(), "title"));
                    }
                }
            }
        }
        return String.join(" ", names);
    }

    private void addresses() {
        on("/Address/lists", r -> {
            int uid = r.user();
            return Res.ok(arr(where("addresses", a -> i(a, "uid") == uid)));
        });
        on("/Address/add_address", r -> {
            int uid = r.user();
            if (r.s("username").isEmpty() || r.s("mobile").isEmpty() || r.s("address").isEmpty()) {
                throw Res.refuse("请填写完整的收货信息");
            }
            String zone = zoneText(r.i("province_id"), r.i("city_id"), r.i("county_id"));
            if (zone.isEmpty()) {
                throw Res.refuse("请选择所在地区");
            }
            JsonObject a;
            if (r.has("id")) {
                a = db.find("addresses", "id", r.i("id"));
                if (a == null || i(a, "uid") != uid) {
                    throw Res.refuse("地址不存在");
                }
            } else {
                a = obj("id", db.nextId("addresses", "id"), "uid", uid, "status", 1, "create_time", System.currentTimeMillis() / 1000);
                db.list("addresses").add(a);
            }
            boolean isDefault = r.i("is_default") == 1 || where("addresses", x -> i(x, "uid") == uid).size() == 1;
            if (isDefault) {
                for (JsonObject x : where("addresses", x -> i(x, "uid") == uid)) {
                    x.addProperty("is_default", 2);
                }
            }
            put(a, "username", r.s("username"));
            put(a, "mobile", r.s("mobile"));
            put(a, "province_id", r.i("province_id"));
            put(a, "city_id", r.i("city_id"));
            put(a, "county_id", r.i("county_id"));
            put(a, "pro_zone", zone);
            put(a, "address", r.s("address"));
            put(a, "xx_address", zone.replace(" ", "") + r.s("address"));
            put(a, "is_default", isDefault ? 1 : 2);
            put(a, "update_time", System.currentTimeMillis() / 1000);
            return Res.done("保存成功");
        });
        on("/Address/delete_address", r -> {
            int uid = r.user();
            JsonObject a = db.find("addresses", "id", r.i("address_id"));
            if (a == null || i(a, "uid") != uid) {
                throw Res.refuse("地址不存在");
            }
            db.remove("addresses", a);
            return Res.done("删除成功");
        });
    }

    private void feedback() {
        on("/Member/fankui_type", r -> {
            r.user();
            return Res.ok(arr(db.list("feedback_types")));
        });
        on("/Member/fankui_add", r -> {
            int uid = r.user();
            JsonObject type = db.find("feedback_types", "id", r.i("typeid"));
            if (type == null) {
                throw Res.refuse("请选择反馈类型");
            }
            if (r.s("content").isEmpty()) {
                throw Res.refuse("请输入反馈内容");
            }
            db.list("feedbacks").add(obj("id", db.nextId("feedbacks", "id"), "uid", uid, "typeid", i(type, "id"),
                    "type_title", s(type, "title"), "content", r.s("content"), "create_time", Db.now(),
                    "check_status", 0, "check_reason", "", "imgarr", images(r.s("imgarr"))));
            return Res.done("提交成功，感谢您的反馈");
        });
        on("/Member/fankui_list", r -> {
            int uid = r.user();
            List<JsonObject> list = where("feedbacks", f -> i(f, "uid") == uid);
            java.util.Collections.reverse(list);
            return Res.ok(arr(list));
        });
    }

    /** A coupon (CouponResp); for the user's own coupons id is the user-coupon id. */
    private JsonObject coupon(JsonObject c, JsonObject mine, int pullStatus) {
        JsonObject o = copy(c);
        if (mine != null) {
            o.addProperty("id", i(mine, "id"));
            o.addProperty("coupon_id", i(c, "id"));
            o.addProperty("is_use", i(mine, "is_use"));
            o.addProperty("use_time", s(mine, "use_time"));
            o.addProperty("baoxiao_status", i(mine, "baoxiao_status"));
            o.addProperty("get_time", s(mine, "get_time"));
        } else {
            o.addProperty("use_time", "");
            o.addProperty("baoxiao_status", 0);
        }
        o.addProperty("pull_status", pullStatus);
        return o;
    }

    private void coupons() {
        on("/Coupon/coupon_list", r -> {
            int uid = r.viewer();
            JsonArray a = new JsonArray();
            for (JsonElement e : db.list("coupons")) {
                JsonObject c = e.getAsJsonObject();
                boolean got = !where("user_coupons", m -> i(m, "uid") == uid && i(m, "coupon_id") == i(c, "id")).isEmpty();
                a.add(coupon(c, null, got ? 1 : 0));
            }
            return Res.ok(a);
        });
        on("/Coupon/get_coupon", r -> {
            int uid = r.user();
            JsonObject c = db.find("coupons", "id", r.i("coupon_id"));
            if (c == null) {
                throw Res.refuse("优惠券不存在");
            }
            if (!where("user_coupons", m -> i(m, "uid") == uid && i(m, "coupon_id") == i(c, "id")).isEmpty()) {
                throw Res.refuse("您已领取过该优惠券");
            }
            db.list("user_coupons").add(obj("id", db.nextId("user_coupons", "id"), "uid", uid, "coupon_id", i(c, "id"),
                    "is_use", 0, "use_time", "", "get_time", Db.now(), "baoxiao_status", 0));
            return Res.done("领取成功");
        });
        on("/coupon/my_coupon_list", r -> {
            int uid = r.user();
            boolean used = r.i("type") == 2;
            if (r.has("c_type") || r.has("manzu")) {
                // the coupons that can pay for this order or booking
                JsonArray a = new JsonArray();
                for (JsonObject m : where("user_coupons", m -> i(m, "uid") == uid && i(m, "is_use") == 0)) {
                    JsonObject c = db.find("coupons", "id", i(m, "coupon_id"));
                    boolean fits = c != null && d(c, "manzu") <= r.d("manzu")
                            && (i(c, "c_type") == 0 || i(c, "c_type") == r.i("c_type"))
                            && (i(c, "shop_id") == 0 || i(c, "shop_id") == r.i("shop_id"));
                    if (fits) {
                        a.add(coupon(c, m, 1));
                    }
                }
                return Res.ok(a);
            }
            Map<String, JsonArray> byStart = new LinkedHashMap<>();
            for (JsonObject m : where("user_coupons", m -> i(m, "uid") == uid && (i(m, "is_use") == 1) == used)) {
                JsonObject c = db.find("coupons", "id", i(m, "coupon_id"));
                if (c != null) {
                    byStart.computeIfAbsent(s(c, "start_time"), k -> new JsonArray()).add(coupon(c, m, 1));
                }
            }
            JsonArray a = new JsonArray();
            for (Map.Entry<String, JsonArray> e : byStart.entrySet()) {
                a.add(obj("start_time", e.getKey(), "list", e.getValue()));
            }
            return Res.ok(a);
        });
    }

    private void collects() {
        on("/Product/collect", r -> {
            int uid = r.user();
            int type = r.i("collect_type");
            int id = r.i("return_id");
            String table = type == 1 ? "products" : type == 2 ? "stores" : type == 3 ? "activities" : null;
            if (table == null || db.find(table, "id", id) == null) {
                throw Res.refuse("收藏对象不存在");
            }
            List<JsonObject> mine = where("collects", c -> i(c, "uid") == uid && i(c, "collect_type") == type
                    && i(c, "return_id") == id);
            if (!mine.isEmpty()) {
                db.remove("collects", mine.get(0));
                return Res.done(type == 3 ? "取消关注成功" : "取消收藏成功");
            }
            db.list("collects").add(obj("uid", uid, "collect_type", type, "return_id", id, "create_time", Db.now()));
            return Res.done(type == 3 ? "关注成功" : "收藏成功");
        });
        on("/Product/collect_list", r -> {
            int uid = r.user();
            int type = r.i("collect_type");
            List<JsonObject> cards = new ArrayList<>();
            List<JsonObject> mine = where("collects", c -> i(c, "uid") == uid && i(c, "collect_type") == type);
            java.util.Collections.reverse(mine);
            for (JsonObject c : mine) {
                JsonObject rec = db.find(type == 1 ? "products" : "stores", "id", i(c, "return_id"));
                if (rec != null) {
                    cards.add(type == 1 ? productCard(rec, uid) : shopCard(rec, uid));
                }
            }
            return Res.ok(page(cards, r));
        });
    }
}
