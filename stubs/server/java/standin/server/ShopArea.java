// Stand-in of the app's server (not the real one): the shop, cart, order, payment and refund requests.
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

final class ShopArea extends Area {

    ShopArea(Db db) {
        super(db);
    }

    @Override
    void routes() {
        products();
        cart();
        orders();
        refunds();
    }

    private JsonObject product(int id) {
        JsonObject p = db.find("products", "id", id);
        if (p == null) {
            throw Res.refuse("商品不存在");
        }
        return p;
    }

    private List<JsonObject> cards(List<JsonObject> products, int viewer) {
        List<JsonObject> cards = new ArrayList<>();
        for (JsonObject p : products) {
            cards.add(productCard(p, viewer));
        }
        return cards;
    }

    private void products() {
        on("/Product/product_index", r -> {
            int viewer = r.viewer();
            return Res.ok(obj("timeout", i(db.cfg(), "banner_timeout"),
                    "banner", arr(where("banners", b -> s(b, "place").equals("shop"))),
                    "spike_product", arr(cards(where("products", p -> i(p, "type_pro") == 3 && i(p, "on_sale") == 1), viewer)),
                    "spell_product", arr(cards(where("products", p -> i(p, "type_pro") == 2 && i(p, "on_sale") == 1), viewer))));
        });
        on("/Product/product_type", r -> Res.ok(arr(db.list("product_types"))));
        on("/Product/product", r -> {
            int viewer = r.viewer();
            String kind = r.s("product_types");
            String keywords = r.s("keywords");
            List<JsonObject> found = where("products", p -> i(p, "on_sale") == 1
                    && (!r.has("type1") || i(p, "type1") == r.i("type1"))
                    && (!kind.equals("spike") || i(p, "type_pro") == 3)
                    && (!kind.equals("spell") || i(p, "type_pro") == 2)
                    && contains(p, "title", keywords));
            int carNums = viewer > 0 ? where("cart", c -> i(c, "uid") == viewer).size() : 0;
            return Res.ok(obj("product_list", page(cards(found, viewer), r), "my_car_nums", carNums));
        });
        on("/product/product_details", r -> {
            int viewer = r.viewer();
            JsonObject p = product(r.i("product_id"));
            int id = i(p, "id");
            JsonObject details = copy(p);
            details.addProperty("is_collect", isCollected(viewer, 1, id) ? 1 : 0);
            details.addProperty("collect_num", collectCount(1, id));
            details.add("spike_info", obj("leave_time", i(p, "spike_leave_time")));
            JsonArray spell = new JsonArray();
            for (JsonObject g : where("spells", g -> i(g, "product_id") == id)) {
                JsonObject u = userOf(i(g, "uid"));
                spell.add(obj("id", i(g, "id"), "product_id", id, "join_num", i(g, "join_num"), "spell_num", i(p, "spell_num"),
                        "user", obj("uid", i(u, "uid"), "head_icon_url", s(u, "head_img"), "username", s(u, "username"))));
            }
            List<JsonObject> comments = where("comments", c -> i(c, "type") == 1 && i(c, "return_id") == id && i(c, "pid") == 0);
            JsonArray list = new JsonArray();
            for (int k = comments.size() - 1; k >= 0 && list.size() < 3; k--) {
                list.add(commentView(comments.get(k), viewer));
            }
            return Res.ok(obj("details", details, "spell", spell,
                    "comment", obj("count", obj("counts", comments.size()), "comment_list", list)));
        });
        on("/Product/same_product", r -> {
            List<String> types = Arrays.asList(r.s("type_arr").split(","));
            return Res.ok(page(cards(where("products", p -> i(p, "on_sale") == 1
                    && (r.s("type_arr").isEmpty() || types.contains(s(p, "type1")))), r.viewer()), r));
        });
    }

    // ------------------------------------------------------------------ cart

    private void cart() {
        on("/Car/car_list", r -> {
            int uid = r.user();
            JsonArray list = new JsonArray();
            for (JsonObject c : where("cart", c -> i(c, "uid") == uid)) {
                JsonObject p = db.find("products", "id", i(c, "product_id"));
                if (p != null) {
                    list.add(obj("id", i(p, "id"), "car_id", i(c, "car_id"), "title", s(p, "title"), "imgurl", s(p, "imgurl"),
                            "new_price", d(p, "new_price"), "spell_price", d(p, "spell_price"), "spike_price", d(p, "spike_price"),
                            "type_pro", i(p, "type_pro"), "num", i(c, "num"), "stock", i(p, "stock"),
                            "kc_status", i(p, "on_sale") == 1 && i(p, "stock") > 0 ? 0 : 1));
                }
            }
            return Res.ok(obj("counts", list.size(), "product_list", list));
        });
        on("/Car/add_car", r -> {
            int uid = r.user();
            JsonObject p = product(r.i("product_id"));
            if (i(p, "on_sale") != 1) {
                throw Res.refuse("商品已下架");
            }
            int num = Math.max(1, r.i("num"));
            List<JsonObject> rows = where("cart", c -> i(c, "uid") == uid && i(c, "product_id") == i(p, "id"));
            JsonObject row = rows.isEmpty() ? null : rows.get(0);
            if (r.i("addtype") == 2) {
                if (row == null || i(row, "num") - num < 1) {
                    throw Res.refuse("至少保留一件商品");
                }
                row.addProperty("num", i(row, "num") - num);
                return Res.done("修改成功");
            }
            int total = (row == null ? 0 : i(row, "num")) + num;
            if (total > i(p, "stock")) {
                throw Res.refuse("库存不足");
            }
            if (row == null) {
                db.list("cart").add(obj("car_id", db.nextId("cart", "car_id"), "uid", uid, "product_id", i(p, "id"), "num", num));
            } else {
                row.addProperty("num", total);
            }
            return Res.done("加入购物车成功");
        });
        on("/Car/delete_car", r -> {
            int uid = r.user();
            for (JsonObject row : cartRows(uid, r.s("car_id"))) {
                db.remove("cart", row);
            }
            return Res.done("删除成功");
        });
        on("/Car/move_collect", r -> {
            int uid = r.user();
            for (JsonObject row : cartRows(uid, r.s("car_id"))) {
                if (!isCollected(uid, 1, i(row, "product_id"))) {
                    db.list("collects").add(obj("uid", uid, "collect_type", 1, "return_id", i(row, "product_id"), "create_time", Db.now()));
                }
                db.remove("cart", row);
            }
            return Res.done("已移入收藏夹");
        });
    }

    private List<JsonObject> cartRows(int uid, String ids) {
        List<String> wanted = Arrays.asList(ids.replace(" ", "").split(","));
        List<JsonObject> rows = where("cart", c -> i(c, "uid") == uid && wanted.contains(s(c, "car_id")));
        if (rows.isEmpty()) {
            throw Res.refuse("请选择商品");
        }
        return rows;
    }

    // ------------------------------------------------------------------ orders

    private static double priceFor(JsonObject p, int buyType) {
        return buyType == 2 ? d(p, "spell_price") : buyType == 3 ? d(p, "spike_price") : d(p, "new_price");
    }

    private double sendPrice(double total) {
        return total >= d(db.cfg(), "free_send_over") ? 0 : d(db.cfg(), "send_price");
    }

    private static double money(double v) {
        return Math.round(v * 100) / 100.0;
    }

    private void orders() {
        on("/Order/order_info", r -> {
            int uid = r.user();
            JsonArray list = new JsonArray();
            double total = 0;
            if (r.i("enter_type") == 2) {
                for (JsonObject row : cartRows(uid, r.s("car_id"))) {
                    JsonObject p = product(i(row, "product_id"));
                    list.add(productLine(p, i(row, "num"), i(row, "car_id")));
                    total += d(p, "new_price") * i(row, "num");
                }
            } else {
                JsonObject p = product(r.i("product_id"));
                int num = Math.max(1, r.i("num"));
                list.add(productLine(p, num, 0));
                total += priceFor(p, r.i("buy_type")) * num;
            }
            List<JsonObject> addresses = where("addresses", a -> i(a, "uid") == uid && i(a, "is_default") == 1);
            return Res.ok(obj("default_address", addresses.isEmpty() ? null : addresses.get(0), "list", list,
                    "total_price", money(total), "send_price", sendPrice(total)));
        });
        on("/Order/get_send_price", r -> Res.ok(new JsonPrimitive(sendPrice(r.d("total_price")))));
        on("/Order/add_order", r -> {
            int uid = r.user();
            JsonObject address = r.s("address_json").isEmpty() ? null : JsonParser.parseString(r.s("address_json")).getAsJsonObject();
            if (address == null || s(address, "address").isEmpty()) {
                throw Res.refuse("请选择收货地址");
            }
            int buyType = r.i("order_type") > 0 ? r.i("order_type") : 1;
            boolean fromCart = r.i("enter_type") == 2;
            JsonArray items = r.s("product_info").isEmpty() ? new JsonArray() : JsonParser.parseString(r.s("product_info")).getAsJsonArray();
            if (items.size() == 0) {
                throw Res.refuse("请选择商品");
            }
            int orderId = db.nextId("orders", "id");
            int lineId = 1;
            for (JsonElement o : db.list("orders")) {
                for (JsonElement l : o.getAsJsonObject().getAsJsonArray("lines")) {
                    lineId = Math.max(lineId, i(l.getAsJsonObject(), "id") + 1);
                }
            }
            JsonArray lines = new JsonArray();
            List<String> types = new ArrayList<>();
            double total = 0;
            for (JsonElement e : items) {
                JsonObject item = e.getAsJsonObject();
                JsonObject p = product(i(item, "product_id"));
                int num = Math.max(1, i(item, "num"));
                if (i(p, "on_sale") != 1) {
                    throw Res.refuse(s(p, "title") + "已下架");
                }
                if (i(p, "stock") < num) {
                    throw Res.refuse(s(p, "title") + "库存不足");
                }
                double price = fromCart ? d(p, "new_price") : priceFor(p, buyType);
                lines.add(obj("id", lineId++, "order_id", orderId, "product_id", i(p, "id"), "num", num, "new_price", price,
                        "pay_price", money(price * num), "is_comment", 0));
                total += price * num;
                if (!types.contains(s(p, "type1"))) {
                    types.add(s(p, "type1"));
                }
            }
            double couponPrice = 0;
            if (r.i("coupon_id") > 0) {
                JsonObject mine = db.find("user_coupons", "id", r.i("coupon_id"));
                JsonObject c = mine == null ? null : db.find("coupons", "id", i(mine, "coupon_id"));
                if (c == null || i(mine, "uid") != uid || i(mine, "is_use") == 1 || d(c, "manzu") > total) {
                    throw Res.refuse("优惠券不可用");
                }
                mine.addProperty("is_use", 1);
                mine.addProperty("use_time", Db.now());
                couponPrice = d(c, "val");
            }
            for (JsonElement e : lines) {
                JsonObject p = product(i(e.getAsJsonObject(), "product_id"));
                p.addProperty("stock", i(p, "stock") - i(e.getAsJsonObject(), "num"));
                p.addProperty("sale_num", i(p, "sale_num") + i(e.getAsJsonObject(), "num"));
            }
            if (fromCart && r.has("car_id")) {
                for (JsonObject row : cartRows(uid, r.s("car_id"))) {
                    db.remove("cart", row);
                }
            }
            if (buyType == 2 && r.i("order_spell_id") > 0) {
                JsonObject spell = db.find("spells", "id", r.i("order_spell_id"));
                if (spell != null) {
                    spell.addProperty("join_num", i(spell, "join_num") + 1);
                }
            }
            double send = sendPrice(total);
            double pay = money(Math.max(0, total + send - couponPrice));
            String zone = s(address, "pro_zone").replace(" ", "");
            JsonObject order = obj("id", orderId, "uid", uid, "order_number", db.newNumber("SO"), "order_type", buyType,
                    "status", 1, "create_date", Db.now(), "pay_time", "", "close_time", "", "end_time", "",
                    "total_price", money(total), "send_price", send, "coupon_price", couponPrice, "yue_price", 0, "pay_price", pay,
                    "type_arr", String.join(",", types), "deleted", 0, "lines", lines, "wuliu_company", "", "wuliu_number", "",
                    "wuliu_info", new JsonArray(), "order_user", s(address, "username"), "order_mobile", s(address, "mobile"),
                    "city_id", i(address, "city_id"),
                    "address", s(address, "xx_address").isEmpty() ? zone + s(address, "address") : s(address, "xx_address"),
                    "order_spell_id", r.i("order_spell_id"));
            db.list("orders").add(order);
            return Res.ok("下单成功", obj("order_id", orderId, "order_number", s(order, "order_number"), "uid", uid,
                    "pay_price", pay, "type_arr", s(order, "type_arr"))).with("zfend_time", i(db.cfg(), "pay_seconds"));
        });
        on("/Pay/Pay", r -> {
            int uid = r.user();
            JsonObject o = db.find("orders", "order_number", r.s("order_number"));
            if (o == null || i(o, "uid") != uid || i(o, "deleted") == 1) {
                throw Res.refuse("订单不存在");
            }
            if (i(o, "status") != 1) {
                throw Res.refuse("该订单无需支付");
            }
            // The payload carries placeholder app ids and a fixed "standin" signature, so neither
            // the Alipay nor the WeChat Pay SDK will accept it as a real payment order.
            return Res.ok(Payments.payload(r.i("pay_type"), s(o, "order_number"), d(o, "pay_price")));
        });
        on("/Myorder/order_list", r -> {
            int uid = r.user();
            int type = r.i("type");
            List<JsonObject> found = where("orders", o -> i(o, "uid") == uid && i(o, "deleted") == 0 && listTab(type, i(o, "status")));
            Collections.reverse(found);
            List<JsonObject> views = new ArrayList<>();
            for (JsonObject o : found) {
                views.add(orderView(o));
            }
            return Res.ok(page(views, r));
        });
        on("/Myorder/orderDetails", r -> Res.ok(orderView(order(r, r.user()))));
        on("/Myorder/deleteOrder", r -> {
            JsonObject o = order(r, r.user());
            if (i(o, "status") != 1) {
                throw Res.refuse("已支付的订单请申请退款");
            }
            o.addProperty("status", -1);
            o.addProperty("close_time", Db.now());
            for (JsonElement e : o.getAsJsonArray("lines")) {
                JsonObject p = db.find("products", "id", i(e.getAsJsonObject(), "product_id"));
                if (p != null) {
                    p.addProperty("stock", i(p, "stock") + i(e.getAsJsonObject(), "num"));
                }
            }
            return Res.done("取消成功");
        });
        on("/Myorder/delOrder", r -> {
            JsonObject o = order(r, r.user());
            int st = i(o, "status");
            if (st != -1 && st != 4 && st != 5 && st != 6) {
                throw Res.refuse("该订单不能删除");
            }
            o.addProperty("deleted", 1);
            return Res.done("删除成功");
        });
        on("/Myorder/sure_accept", r -> {
            JsonObject o = order(r, r.user());
            if (i(o, "status") != 3) {
                throw Res.refuse("该订单不能确认收货");
            }
            o.addProperty("status", 4);
            o.addProperty("end_time", Db.now());
            return Res.done("确认收货成功");
        });
        on("/Myorder/logistics_info", r -> {
            JsonObject o = order(r, r.user());
            return Res.ok(obj("wuliu_company", s(o, "wuliu_company"),
                    "order", obj("id", i(o, "id"), "order_number", s(o, "order_number"), "wuliu_number", s(o, "wuliu_number")),
                    "wuliu_info", o.get("wuliu_info").deepCopy()));
        });
    }

    private JsonObject order(Req r, int uid) {
        JsonObject o = db.find("orders", "id", r.i("order_id"));
        if (o == null || i(o, "uid") != uid || i(o, "deleted") == 1) {
            throw Res.refuse("订单不存在");
        }
        return o;
    }

    /** Order tabs: 0 all, 1 to pay, 2 to ship, 3 to receive, 4 to review. */
    private static boolean listTab(int type, int status) {
        switch (type) {
            case 1: return status == 1;
            case 2: return status == 2 || status == 7;
            case 3: return status == 3;
            case 4: return status == 4;
            default: return true;
        }
    }

    private static String orderMsg(int status) {
        switch (status) {
            case 1: return "待付款";
            case 2: return "待发货";
            case 3: return "待收货";
            case 4: return "待评价";
            case 5: return "交易成功";
            case 6: return "退款成功";
            case 7: return "待成团";
            default: return "交易关闭";
        }
    }

    private JsonObject productLine(JsonObject p, int num, int carId) {
        return obj("id", i(p, "id"), "title", s(p, "title"), "imgurl", s(p, "imgurl"), "num", num, "car_id", carId,
                "new_price", d(p, "new_price"), "spell_price", d(p, "spell_price"), "spike_price", d(p, "spike_price"),
                "type_pro", i(p, "type_pro"));
    }

    /** A shop order (OrderBean): its lines are in both son_list (lists) and product_list (details). */
    private JsonObject orderView(JsonObject o) {
        int st = i(o, "status");
        JsonObject v = copy(o);
        v.remove("lines");
        v.remove("deleted");
        v.remove("status");
        v.addProperty("pay_status", st == 1 || (st == -1 && s(o, "pay_time").isEmpty()) ? 0 : 1);
        v.addProperty("zfend_time", st == 1 ? i(db.cfg(), "pay_seconds") : 0);
        v.add("order_status_info", obj("status", st, "msg", orderMsg(st), "msg2", orderMsg(st)));
        JsonArray lines = new JsonArray();
        for (JsonElement e : o.getAsJsonArray("lines")) {
            lines.add(lineView(o, e.getAsJsonObject()));
        }
        v.add("son_list", lines);
        v.add("product_list", lines.deepCopy());
        JsonArray users = new JsonArray();
        if (st == 7) {
            users.add(obj("head_icon_url", s(userOf(i(o, "uid")), "head_img")));
            JsonObject spell = db.find("spells", "id", i(o, "order_spell_id"));
            if (spell != null) {
                users.add(obj("head_icon_url", s(userOf(i(spell, "uid")), "head_img")));
            }
        }
        v.add("spell_user", obj("user", users));
        return v;
    }

    private JsonObject lineView(JsonObject o, JsonObject l) {
        JsonObject p = db.find("products", "id", i(l, "product_id"));
        JsonObject refund = activeRefund(i(o, "id"), i(l, "id"));
        JsonObject after = afterInfo(refund);
        return obj("id", i(l, "id"), "order_id", i(o, "id"), "product_id", i(l, "product_id"), "num", i(l, "num"),
                "new_price", d(l, "new_price"), "pay_price", d(l, "pay_price"), "is_comment", i(l, "is_comment"),
                "info_json", obj("id", i(p, "id"), "title", s(p, "title"), "imgurl", s(p, "imgurl"), "num", i(l, "num"),
                        "onesum_price", d(l, "pay_price"), "new_price", d(l, "new_price")),
                "buyafter_info", after, "after_info", after.deepCopy());
    }

    // ------------------------------------------------------------------ refunds

    /** The latest refund application of an order line that was not withdrawn, or null. */
    private JsonObject activeRefund(int orderId, int lineId) {
        JsonObject found = null;
        for (JsonObject x : where("refunds", x -> i(x, "order_id") == orderId && i(x, "order_listid") == lineId)) {
            found = i(x, "status") == -2 ? null : x;
        }
        return found;
    }

    /** after_status of an order line: 0 none, 1 applied, 2 in progress, 3 closed (refunded or refused). */
    private static JsonObject afterInfo(JsonObject refund) {
        if (refund == null) {
            return obj("after_status", 0, "msg2", "");
        }
        switch (i(refund, "status")) {
            case 1: return obj("after_status", 1, "msg2", "退款申请中");
            case 2: return obj("after_status", 2, "msg2", i(refund, "apply_type") == 2 ? "待寄回商品" : "退款处理中");
            case 4: return obj("after_status", 2, "msg2", "商品已寄回");
            case 3: return obj("after_status", 3, "msg2", "退款被拒绝");
            default: return obj("after_status", 3, "msg2", "退款成功");
        }
    }

    private static String refundMsg(int status) {
        switch (status) {
            case 1: return "退款申请中";
            case 2: return "商家已同意";
            case 3: return "商家已拒绝";
            case 4: return "商品已寄回";
            case 5: return "退款成功";
            default: return "已撤销申请";
        }
    }

    private void refunds() {
        on("/Myorder/shproduct_list", r -> {
            int uid = r.user();
            List<JsonObject> views = new ArrayList<>();
            List<JsonObject> mine = where("refunds", x -> i(x, "uid") == uid);
            Collections.reverse(mine);
            for (JsonObject x : mine) {
                JsonObject o = db.find("orders", "id", i(x, "order_id"));
                JsonObject p = db.find("products", "id", i(x, "product_id"));
                JsonObject line = null;
                for (JsonElement e : o.getAsJsonArray("lines")) {
                    if (i(e.getAsJsonObject(), "id") == i(x, "order_listid")) {
                        line = e.getAsJsonObject();
                    }
                }
                views.add(obj("id", i(x, "id"), "order_id", i(x, "order_id"), "order_listid", i(x, "order_listid"),
                        "order_number", s(x, "buyafter_number"), "buyafter_number", s(x, "buyafter_number"),
                        "after_status", obj("status", i(x, "status"), "msg2", refundMsg(i(x, "status"))),
                        "info_json", obj("id", i(p, "id"), "imgurl", s(p, "imgurl"), "title", s(p, "title"),
                                "num", i(line, "num"), "new_price", d(line, "new_price"))));
            }
            return Res.ok(page(views, r));
        });
        on("/Buyafter/refund_price", r -> {
            JsonObject o = order(r, r.user());
            JsonObject line = line(o, r.i("listorder_id"));
            return Res.ok(new JsonPrimitive(String.format("%.2f", d(line, "pay_price"))));
        });
        on("/Buyafter/apply_reason", r -> Res.ok(arr(db.list("refund_reasons"))));
        on("/Buyafter/add_apply", r -> {
            int uid = r.user();
            JsonObject o = order(r, uid);
            JsonObject line = line(o, r.i("order_listid"));
            JsonObject reason = db.find("refund_reasons", "id", r.i("reason_id"));
            if (reason == null) {
                throw Res.refuse("请选择退款原因");
            }
            JsonObject active = activeRefund(i(o, "id"), i(line, "id"));
            JsonObject x;
            if (r.i("submit_type") == 2 && active != null) {
                x = active;
                if (i(x, "status") != 1 && i(x, "status") != 3) {
                    throw Res.refuse("该申请当前不能修改");
                }
            } else {
                int st = i(o, "status");
                if (st != 2 && st != 3 && st != 7) {
                    throw Res.refuse("该订单不能申请退款");
                }
                if (active != null && i(active, "status") != 3) {
                    throw Res.refuse("该商品已在售后中");
                }
                x = obj("id", db.nextId("refunds", "id"), "buyafter_number", db.newNumber("TK"), "uid", uid,
                        "order_id", i(o, "id"), "order_listid", i(line, "id"), "product_id", i(line, "product_id"),
                        "create_date", Db.now());
                db.list("refunds").add(x);
            }
            put(x, "apply_type", r.i("apply_type") == 2 ? 2 : 1);
            put(x, "status", 1);
            put(x, "apply_price", d(line, "pay_price"));
            put(x, "reason_id", i(reason, "id"));
            put(x, "reason_type", s(reason, "title"));
            put(x, "content", r.s("content"));
            put(x, "imgarr", imgRecords(r.s("imgarr")));
            for (String k : new String[]{"check_date", "check_reason", "close_time", "mail_time", "rece_time", "kuaidi_hao", "kuaidi_company"}) {
                put(x, k, "");
            }
            return Res.done("提交成功");
        });
        on("/Buyafter/refund_details", r -> {
            int uid = r.user();
            JsonObject o = order(r, uid);
            JsonObject x = null;
            for (JsonObject y : where("refunds", y -> i(y, "order_id") == i(o, "id") && i(y, "order_listid") == r.i("order_listid"))) {
                x = y;
            }
            if (x == null) {
                throw Res.refuse("售后信息不存在");
            }
            JsonObject details = copy(x);
            details.addProperty("order_number", s(x, "buyafter_number"));
            details.add("after_status", obj("status", i(x, "status"), "msg2", refundMsg(i(x, "status"))));
            long left = i(x, "status") == 2 && i(x, "apply_type") == 2 ? i(db.cfg(), "return_seconds") : 0;
            int st = i(o, "status");
            return Res.ok(obj("details", details, "jhsy_time", left,
                    "order_info", obj("id", i(o, "id"), "order_number", s(o, "order_number"),
                            "status_info", obj("status", st, "msg", orderMsg(st), "msg2", orderMsg(st)))));
        });
        on("/Buyafter/return_refund", r -> {
            JsonObject x = refund(r, r.user());
            if (i(x, "status") != 1 && i(x, "status") != 2) {
                throw Res.refuse("该申请不能撤销");
            }
            x.addProperty("status", -2);
            x.addProperty("close_time", Db.now());
            return Res.done("撤销成功");
        });
        on("/Myorder/logistics_company", r -> {
            r.user();
            return Res.ok(arr(db.list("couriers")));
        });
        on("/Buyafter/add_kuaidi", r -> {
            JsonObject x = refund(r, r.user());
            if (i(x, "status") != 2 || i(x, "apply_type") != 2) {
                throw Res.refuse("当前无需寄回商品");
            }
            if (r.s("kuaidi_hao").isEmpty() || r.s("kuaidi_company").isEmpty()) {
                throw Res.refuse("请填写快递公司和单号");
            }
            x.addProperty("kuaidi_hao", r.s("kuaidi_hao"));
            x.addProperty("kuaidi_company", r.s("kuaidi_company"));
            x.addProperty("mail_time", Db.now());
            x.addProperty("status", 4);
            return Res.done("提交成功");
        });
    }

    private JsonObject refund(Req r, int uid) {
        JsonObject x = db.find("refunds", "id", r.i("buyafter_id"));
        if (x == null || i(x, "uid") != uid) {
            throw Res.refuse("售后信息不存在");
        }
        return x;
    }

    private static JsonObject line(JsonObject o, int lineId) {
        for (JsonElement e : o.getAsJsonArray("lines")) {
            if (i(e.getAsJsonObject(), "id") == lineId) {
                return e.getAsJsonObject();
            }
        }
        throw Res.refuse("订单商品不存在");
    }

    /** Uploaded image ids as the ImgResp records kept on a refund. */
    private JsonArray imgRecords(String ids) {
        JsonArray a = new JsonArray();
        for (JsonElement e : images(ids)) {
            JsonObject img = e.getAsJsonObject();
            a.add(obj("imgurl", s(img, "imgurl"), "icon_width", i(img, "icon_width"), "icon_height", i(img, "icon_height")));
        }
        return a;
    }
}
