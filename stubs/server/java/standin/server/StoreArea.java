// Stand-in of the app's server (not the real one): the stores and booking requests (store lists, search, top
// lists, hotel search keywords, details, menus, rooms, tickets, bookings with their payment, cancel and delete,
// booking lists and details).
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

final class StoreArea extends Area {

    StoreArea(Db db) {
        super(db);
    }

    @Override
    void routes() {
        lists();
        details();
        bookings();
    }

    private JsonObject store(int id) {
        JsonObject s = db.find("stores", "id", id);
        if (s == null) {
            throw Res.refuse("商家不存在");
        }
        return s;
    }

    private void lists() {
        on("/shop/shop_list", r -> {
            int viewer = r.viewer();
            String keywords = r.s("keywords");
            List<JsonObject> found = where("stores", s ->
                    (!r.has("type1") || i(s, "type1") == r.i("type1"))
                            && (!r.has("flag") || hasFlag(s, r.i("flag")))
                            && (!r.has("xqtj_type") || i(s, "id") != r.i("shop_id"))
                            && (keywords.isEmpty() || s(s, "title").contains(keywords) || s(s, "type1_title").contains(keywords)
                            || s(s, "xc_bref").contains(keywords)));
            List<JsonObject> cards = new ArrayList<>();
            for (JsonObject s : found) {
                cards.add(shopCard(s, viewer));
            }
            return Res.ok(page(cards, r));
        });
        on("/shop/getShopRankList", r -> {
            int viewer = r.viewer();
            List<JsonObject> found = where("stores", s -> !r.has("shop_type") || i(s, "type1") == r.i("shop_type"));
            Comparator<JsonObject> order = r.i("type") == 1
                    ? Comparator.comparingDouble((JsonObject s) -> -d(s, "comment_score"))
                    : Comparator.comparingDouble((JsonObject s) -> d(s, "min_price"));
            found.sort(order);
            List<JsonObject> cards = new ArrayList<>();
            for (JsonObject s : found) {
                cards.add(shopCard(s, viewer));
            }
            return Res.ok(arr(cards));
        });
        on("/shop/shop_tjlist", r -> Res.ok(page(foods(r.i("shop_id"), f -> i(f, "tj") == 1), r)));
        // the hotel search's keyword groups (HotelBrandResp: title, type 1 hot / 2 brand, list)
        on("/shop/shop_keywords", r -> Res.ok(db.list("hotel_keywords").deepCopy()));
    }

    private List<JsonObject> foods(int shopId, java.util.function.Predicate<JsonObject> test) {
        return where("store_foods", f -> i(f, "shop_id") == shopId && test.test(f));
    }

    /** Menu/other/play types of a store (FoodBrandResp), each with its goods in shop_list. */
    private JsonArray foodTypes(int shopId, String kind) {
        JsonArray a = new JsonArray();
        for (JsonObject t : where("store_menu_types", t -> i(t, "shop_id") == shopId && s(t, "kind").equals(kind))) {
            JsonObject o = copy(t);
            o.add("shop_list", arr(foods(shopId, f -> i(f, "type_id") == i(t, "id"))));
            a.add(o);
        }
        return a;
    }

    private void details() {
        on("/shop/details", r -> {
            int viewer = r.viewer();
            JsonObject s = store(r.i("shop_id"));
            int id = i(s, "id");
            JsonObject details = copy(s);
            details.remove("flags");
            details.remove("yy_times");
            details.addProperty("is_collect", isCollected(viewer, 2, id) ? 1 : 2);
            details.addProperty("collect_num", collectCount(2, id));
            List<JsonObject> tj = foods(id, f -> i(f, "tj") == 1);
            List<JsonObject> comments = where("comments", c -> i(c, "type") == 2 && i(c, "return_id") == id && i(c, "pid") == 0);
            JsonArray commentList = new JsonArray();
            for (int k = comments.size() - 1; k >= 0 && commentList.size() < 3; k--) {
                commentList.add(commentView(comments.get(k), viewer));
            }
            JsonArray daka = new JsonArray();
            for (JsonObject p : where("posts", p -> i(p, "shop_id") == id && i(p, "status") == 1)) {
                daka.add(postView(p, viewer));
            }
            return Res.ok(obj("yy_times", s.get("yy_times").deepCopy(), "details", details,
                    "rq_counts", i(s, "rq_counts"), "hppm_counts", i(s, "hppm_counts"),
                    "tj_list_count", tj.size(), "tj_list", arr(tj.subList(0, Math.min(3, tj.size()))),
                    "comment", obj("count", obj("counts", comments.size()), "comment_list", commentList),
                    "daka_list", daka));
        });
        on("/shop/menu_type", r -> Res.ok(foodTypes(r.i("shop_id"), "menu")));
        on("/shop/menu_list", r -> {
            int shopId = r.i("shop_id");
            String keywords = r.s("keywords");
            return Res.ok(arr(foods(shopId, f -> (r.i("type1") == 0 || i(f, "type_id") == r.i("type1"))
                    && contains(f, "title", keywords)
                    && s(db.find("store_menu_types", "id", i(f, "type_id")), "kind").equals("menu"))));
        });
        on("/shop/other_type", r -> Res.ok(foodTypes(r.i("shop_id"), "other")));
        on("/shop/play_type", r -> Res.ok(foodTypes(r.i("shop_id"), "play")));
        on("/shop/room_list", r -> {
            LocalDate in = date(r.s("in_date"));
            LocalDate out = date(r.s("out_date"));
            if (!out.isAfter(in)) {
                throw Res.refuse("离店日期须晚于入住日期");
            }
            return Res.ok(arr(where("rooms", m -> i(m, "shop_id") == r.i("shop_id"))));
        });
        on("/shop/be_play_date", r -> {
            JsonArray a = new JsonArray();
            LocalDate day = LocalDate.now();
            String[] weeks = {"周一", "周二", "周三", "周四", "周五", "周六", "周日"};
            for (int k = 0; k < 7; k++, day = day.plusDays(1)) {
                a.add(obj("month_day", day.format(DateTimeFormatter.ofPattern("MM-dd")),
                        "year_month_day", day.toString(), "week", k == 0 ? "今天" : weeks[day.getDayOfWeek().getValue() - 1]));
            }
            return Res.ok(a);
        });
    }

    private static LocalDate date(String text) {
        try {
            return LocalDate.parse(text);
        } catch (DateTimeParseException e) {
            throw Res.refuse("日期格式有误");
        }
    }

    // ------------------------------------------------------------------ bookings

    private void bookings() {
        on("/shop/add_order", r -> {
            int uid = r.user();
            JsonObject s = store(r.i("shop_id"));
            int type = r.i("order_type");
            if (r.s("order_user").isEmpty() || r.s("order_mobile").isEmpty()) {
                throw Res.refuse("请填写联系人和手机号");
            }
            int payType = r.i("pay_type");
            if (payType < 1 || payType > 3) {
                throw Res.refuse("请选择支付方式");
            }
            JsonObject b = obj("id", db.nextId("store_orders", "id"), "order_number", db.newNumber("BK"),
                    "hexiao_code", db.newHexiaoCode(),
                    "uid", uid, "shop_id", i(s, "id"), "order_user", r.s("order_user"), "order_mobile", r.s("order_mobile"),
                    "order_date", r.s("order_date"), "person_num", r.s("person_num"), "remark", r.s("remark"),
                    "order_type", type, "zhe_kou", 9.5, "zhe_kou_price", "", "pay_type", payType,
                    "hexiao_time", "", "is_comment", 0, "is_end", 0, "in_date", "", "out_date", "", "num", 0, "room_id", 0,
                    "refund_money", "", "refund_date", "", "create_date", Db.now(), "user_deleted", 0, "shop_deleted", 0);
            double total = 0;
            JsonArray products = new JsonArray();
            if (type == 4) {
                JsonObject room = db.find("rooms", "id", r.i("room_id"));
                if (room == null || i(room, "shop_id") != i(s, "id")) {
                    throw Res.refuse("房间不存在");
                }
                int num = Math.max(1, r.i("num"));
                if (i(room, "lave_stock") < num) {
                    throw Res.refuse("房间已订满");
                }
                LocalDate in = date(r.s("in_date"));
                LocalDate out = date(r.s("out_date"));
                long nights = ChronoUnit.DAYS.between(in, out);
                if (nights < 1) {
                    throw Res.refuse("离店日期须晚于入住日期");
                }
                room.addProperty("lave_stock", i(room, "lave_stock") - num);
                total = d(room, "price") * num;
                put(b, "in_date", in.toString());
                put(b, "out_date", out.toString());
                put(b, "order_date", in.toString());
                put(b, "num", num);
                put(b, "room_id", i(room, "id"));
            } else if (!r.s("product_info").isEmpty()) {
                for (JsonElement e : JsonParser.parseString(r.s("product_info")).getAsJsonArray()) {
                    JsonObject item = e.getAsJsonObject();
                    JsonObject f = db.find("store_foods", "id", i(item, "product_id"));
                    if (f == null || i(f, "shop_id") != i(s, "id")) {
                        throw Res.refuse("商品不存在");
                    }
                    int num = Math.max(1, i(item, "num"));
                    total += d(f, "new_price") * num;
                    products.add(obj("product_id", i(f, "id"), "num", num));
                }
            } else if (type == 5) {
                throw Res.refuse("请选择门票");
            }
            double couponVal = 0;
            if (r.i("coupon_id") > 0) {
                JsonObject mine = db.find("user_coupons", "id", r.i("coupon_id"));
                JsonObject c = mine == null ? null : db.find("coupons", "id", i(mine, "coupon_id"));
                if (c == null || i(mine, "uid") != uid || i(mine, "is_use") == 1 || d(c, "manzu") > total) {
                    throw Res.refuse("优惠券不可用");
                }
                mine.addProperty("is_use", 1);
                mine.addProperty("use_time", Db.now());
                mine.addProperty("shop_id", i(s, "id"));
                couponVal = d(c, "val");
            }
            total = Math.max(0, Math.round((total - couponVal) * 100) / 100.0);
            put(b, "total_price", total);
            put(b, "pay_price", total);
            put(b, "coupon_id", r.i("coupon_id"));
            put(b, "coupon_val", couponVal);
            put(b, "products", products);
            // offline payment books at once; online payment waits for the payment service (markPaid)
            put(b, "status", payType == 3 ? 2 : 0);
            put(b, "pay_status", 0);
            db.list("store_orders").add(b);
            return Res.ok(payType == 3 ? "预约成功" : "下单成功", obj("order_id", i(b, "id"), "order_number", s(b, "order_number"),
                    "uid", uid, "pay_price", total, "type_arr", "", "zfend_time", i(db.cfg(), "pay_seconds")));
        });
        on("/Pay/shop_pay", r -> {
            int uid = r.user();
            JsonObject b = db.find("store_orders", "order_number", r.s("order_number"));
            if (b == null || i(b, "uid") != uid) {
                throw Res.refuse("订单不存在");
            }
            if (i(b, "status") != 0) {
                throw Res.refuse("该订单无需支付");
            }
            return Res.ok(Payments.payload(r.i("pay_type"), s(b, "order_number"), d(b, "pay_price")));
        });
        on("/shop/order_details", r -> {
            JsonObject b = db.find("store_orders", "id", r.i("order_id"));
            if (b == null && r.has("order_number")) {
                b = db.find("store_orders", "order_number", r.s("order_number"));
            }
            if (b == null) {
                throw Res.refuse("订单不存在");
            }
            JsonObject s = db.find("stores", "id", i(b, "shop_id"));
            JsonObject shop = obj("shop_id", i(s, "id"), "title", s(s, "title"), "imgurl", s(s, "imgurl"),
                    "address", s(s, "address"), "mobile", s(s, "mobile"));
            return Res.ok(obj("hexiao_tishi", s(db.cfg(), "hexiao_tishi"), "hexiao_rule", s(db.cfg(), "hexiao_rule"),
                    "order_info", bookingView(b), "shop", shop, "order_list", bookingLines(b)));
        });
        on("/Shoporder/order_list", r -> {
            int uid = r.user();
            int saoma = r.i("saoma_type");
            int type = r.i("type");
            List<JsonObject> found;
            if (saoma == 2) {
                found = where("store_orders", b -> i(b, "uid") == uid && i(b, "user_deleted") == 0 && userTab(type, i(b, "status")));
            } else {
                int shopId = MerchantArea.shopOf(db, uid);
                String keywords = r.s("keywords");
                found = where("store_orders", b -> i(b, "shop_id") == shopId && i(b, "shop_deleted") == 0 && i(b, "status") != 0
                        && (saoma != 1 || i(b, "uid") == r.i("m_uid"))
                        && (saoma != 3 || shopTab(type, i(b, "status")))
                        && (keywords.isEmpty() || s(b, "order_user").contains(keywords) || s(b, "order_mobile").contains(keywords)
                        || s(b, "hexiao_code").contains(keywords) || s(b, "order_number").contains(keywords)));
            }
            java.util.Collections.reverse(found);
            List<JsonObject> views = new ArrayList<>();
            for (JsonObject b : found) {
                views.add(bookingView(b));
            }
            return Res.ok(obj("count", views.size(), "list", page(views, r)));
        });
        on("/Shoporder/order_details", r -> {
            JsonObject b;
            if (r.i("see_type") == 2) {
                int shopId = MerchantArea.shopOf(db, r.user());
                b = r.has("hexiao_code") ? db.find("store_orders", "hexiao_code", r.s("hexiao_code"))
                        : db.find("store_orders", "id", r.i("order_id"));
                if (b == null || i(b, "shop_id") != shopId || i(b, "status") == 0) {
                    throw Res.refuse("核销码无效");
                }
            } else {
                int uid = r.user();
                b = db.find("store_orders", "id", r.i("order_id"));
                if (b == null || i(b, "uid") != uid) {
                    throw Res.refuse("订单不存在");
                }
            }
            return Res.ok(obj("order_info", bookingView(b), "product_list", bookingLines(b),
                    "hexiao_rule", s(db.cfg(), "hexiao_rule"), "hexiao_tishi", s(db.cfg(), "hexiao_tishi")));
        });
        on("/Myorder/cancel_yuyue", r -> {
            int uid = r.user();
            JsonObject b = db.find("store_orders", "id", r.i("order_id"));
            if (b == null || i(b, "uid") != uid) {
                throw Res.refuse("订单不存在");
            }
            int st = i(b, "status");
            if (st != 0 && st != 2) {
                throw Res.refuse("该预约不能取消");
            }
            if (st == 2 && i(b, "pay_type") != 3) {
                b.addProperty("refund_money", String.format("%.2f", d(b, "total_price")));
                b.addProperty("refund_date", Db.now());
            }
            b.addProperty("status", 4);
            JsonObject room = db.find("rooms", "id", i(b, "room_id"));
            if (room != null) {
                room.addProperty("lave_stock", i(room, "lave_stock") + i(b, "num"));
            }
            return Res.done("取消成功");
        });
        on("/Shoporder/del_recode", r -> {
            int uid = r.user();
            JsonObject b = db.find("store_orders", "id", r.i("order_id"));
            boolean asUser = r.i("user_type") == 1;
            if (b == null || (asUser ? i(b, "uid") != uid : i(b, "shop_id") != MerchantArea.shopOf(db, uid))) {
                throw Res.refuse("订单不存在");
            }
            int st = i(b, "status");
            if (st == 0 || st == 2) {
                throw Res.refuse("进行中的预约不能删除");
            }
            b.addProperty(asUser ? "user_deleted" : "shop_deleted", 1);
            return Res.done("删除成功");
        });
    }

    /** User tabs: 0 all, 1 booked, 2 done, 4 closed. */
    private static boolean userTab(int type, int status) {
        switch (type) {
            case 1: return status == 2;
            case 2: return status == 1 || status == 6 || status == 7;
            case 3:
            case 4: return status == 3 || status == 4 || status == 5 || status == 10;
            default: return true;
        }
    }

    /** Merchant tabs: 0 all, 1 booked, 2 to review, 3 reviewed, 4 closed. */
    private static boolean shopTab(int type, int status) {
        switch (type) {
            case 1: return status == 2;
            case 2: return status == 6 || status == 1;
            case 3: return status == 7;
            case 4: return status == 3 || status == 4 || status == 5 || status == 10;
            default: return true;
        }
    }

    private static String userMsg(int st) {
        switch (st) {
            case 0: return "待支付";
            case 2: return "预约成功";
            case 1: return "已核销";
            case 6: return "待评价";
            case 7: return "已评价";
            case 4: return "已取消";
            case 5: return "商家已拒绝";
            default: return "已过期";
        }
    }

    private static String shopMsg(int st) {
        switch (st) {
            case 0: return "待支付";
            case 2: return "待核销";
            case 1: return "已核销";
            case 6: return "待评价";
            case 7: return "已评价";
            case 4: return "用户已取消";
            case 5: return "已拒绝";
            default: return "已过期";
        }
    }

    /** A booking as the app reads it (StoreOrderResp). */
    JsonObject bookingView(JsonObject b) {
        JsonObject v = copy(b);
        v.remove("products");
        v.remove("user_deleted");
        v.remove("shop_deleted");
        int st = i(b, "status");
        JsonObject s = db.find("stores", "id", i(b, "shop_id"));
        v.addProperty("shop_title", s(s, "title"));
        v.addProperty("shop_imgs", s(s, "imgurl"));
        v.add("user_order_status", obj("status", st, "msg", userMsg(st)));
        v.add("shop_order_status", obj("status", st, "msg", shopMsg(st)));
        v.addProperty("order_status", st);
        v.addProperty("user_status", st);
        v.addProperty("out_status", st == 2 ? 2 : st == 1 || st == 6 || st == 7 ? 1 : 3);
        v.addProperty("hexiao_status", st == 1 || st == 6 || st == 7 ? 1 : 0);
        v.addProperty("is_comment", st == 7 ? 1 : 0);
        v.addProperty("pay_status", st == 0 ? 0 : 1);
        v.addProperty("screen_type", 2);
        v.addProperty("after_status", 0);
        JsonObject u = userOf(i(b, "uid"));
        v.add("user_info", obj("uid", i(b, "uid"), "username", s(u, "username"), "head_img", s(u, "head_img")));
        if (d(b, "coupon_val") > 0) {
            JsonObject mine = db.find("user_coupons", "id", i(b, "coupon_id"));
            JsonObject c = mine == null ? null : db.find("coupons", "id", i(mine, "coupon_id"));
            v.add("coupon_info", obj("id", i(b, "coupon_id"), "coupon_id", i(c, "id"), "shop_id", i(b, "shop_id"),
                    "uid", i(b, "uid"), "val", String.format("%.2f", d(b, "coupon_val")), "title", s(c, "title"),
                    "manzu", s(c, "manzu"), "is_use", 1, "use_time", s(mine, "use_time"), "get_time", s(mine, "get_time"),
                    "start_time", s(c, "start_time"), "end_time", s(c, "end_date"), "type", i(c, "c_type"),
                    "lingqu_type", 1, "user_status", 1, "baoxiao_status", i(mine, "baoxiao_status")));
        } else {
            v.add("coupon_info", null);
        }
        v.remove("coupon_val");
        return v;
    }

    /** The booked goods (OrderFoodResp): dishes, packages, tickets, or the room. */
    JsonArray bookingLines(JsonObject b) {
        JsonArray a = new JsonArray();
        JsonObject room = db.find("rooms", "id", i(b, "room_id"));
        if (room != null) {
            JsonObject info = obj("id", i(room, "id"), "title", s(room, "title"), "c_title", s(room, "room_type"),
                    "imgurl", s(room, "imgurl"), "new_price", d(room, "price"), "bref", s(room, "bed"), "sale_num", 0,
                    "content", "", "prnotice", s(room, "prnotice"));
            a.add(obj("id", i(room, "id"), "title", s(room, "title"), "imgurl", s(room, "imgurl"),
                    "one_price", d(room, "price"), "num", i(b, "num"), "info_json", info));
            return a;
        }
        JsonArray products = b.getAsJsonArray("products");
        if (products != null) {
            for (JsonElement e : products) {
                JsonObject f = db.find("store_foods", "id", i(e.getAsJsonObject(), "product_id"));
                if (f != null) {
                    a.add(obj("id", i(f, "id"), "title", s(f, "title"), "imgurl", s(f, "imgurl"),
                            "one_price", d(f, "new_price"), "num", i(e.getAsJsonObject(), "num"), "info_json", copy(f)));
                }
            }
        }
        return a;
    }
}
