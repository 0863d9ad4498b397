// Stand-in of the app's server (not the real one): the merchant area requests (application to become a
// merchant, its state and withdrawal, redeeming bookings, spend records, coupon reimbursement, reply templates).
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Collections;
import java.util.List;

final class MerchantArea extends Area {

    MerchantArea(Db db) {
        super(db);
    }

    /** The store of an approved merchant (check_status 1 or 3), else a refusal. */
    static int shopOf(Db db, int uid) {
        for (JsonElement e : db.list("applies")) {
            JsonObject a = e.getAsJsonObject();
            if (i(a, "uid") == uid && (i(a, "check_status") == 1 || i(a, "check_status") == 3)) {
                return i(a, "shop_id");
            }
        }
        throw Res.refuse("您还不是入驻商家");
    }

    private JsonObject application(int uid) {
        JsonObject found = null;
        for (JsonObject a : where("applies", a -> i(a, "uid") == uid)) {
            found = a;
        }
        return found;
    }

    @Override
    void routes() {
        on("/Shop/apply_details", r -> Res.ok(copy(application(r.user()))));
        on("/Shop/ruzhu_ad", r -> Res.ok(obj("ruzhu_ad", copy(db.cfg().getAsJsonObject("supplier_ad")))));
        on("/Shop/ruzhu_add", r -> {
            int uid = r.user();
            JsonObject old = application(uid);
            if (old != null && i(old, "check_status") != 2) {
                throw Res.refuse("您已提交过入驻申请");
            }
            if (r.s("names").isEmpty() || r.s("tel").isEmpty()) {
                throw Res.refuse("请填写姓名和联系电话");
            }
            String codeA = db.imageUrl(r.s("code_a"));
            String codeB = db.imageUrl(r.s("code_b"));
            String licence = db.imageUrl(r.s("yyzz_img"));
            if (codeA.isEmpty() || codeB.isEmpty() || licence.isEmpty()) {
                throw Res.refuse("请上传身份证正反面和营业执照");
            }
            if (old != null) {
                db.remove("applies", old);
            }
            db.list("applies").add(obj("id", db.nextId("applies", "id"), "uid", uid, "names", r.s("names"), "tel", r.s("tel"),
                    "code_a", codeA, "code_b", codeB, "yyzz_img", licence, "check_status", 0, "check_reason", "",
                    "shop_id", 0, "need_order", 0, "create_time", Db.now()));
            return Res.done("提交成功，请等待审核");
        });
        on("/Shop/cancel_apply", r -> {
            JsonObject a = application(r.user());
            if (a == null || i(a, "check_status") == 1 || i(a, "check_status") == 3) {
                throw Res.refuse("没有可撤销的申请");
            }
            db.remove("applies", a);
            return Res.done("已撤销申请");
        });
        on("/Shoporder/sure_hexiao", r -> {
            int shopId = shopOf(db, r.user());
            JsonObject b = db.find("store_orders", "id", r.i("order_id"));
            if (b == null || i(b, "shop_id") != shopId) {
                throw Res.refuse("预约不存在");
            }
            if (i(b, "status") != 2) {
                throw Res.refuse("该预约不能核销");
            }
            b.addProperty("status", 6);
            b.addProperty("hexiao_time", Db.now());
            db.list("consume_records").add(obj("id", db.nextId("consume_records", "id"), "shop_id", shopId, "m_uid", i(b, "uid"),
                    "order_id", i(b, "id"), "hexiao_time", Db.now(), "is_end", 0, "total_price", 0, "zhe_kou", d(b, "zhe_kou"),
                    "zhe_kou_price", 0, "pay_price", 0));
            return Res.done("核销成功");
        });
        on("/Shoporder/add_price_recode", r -> {
            int shopId = shopOf(db, r.user());
            JsonObject b = db.find("store_orders", "id", r.i("order_id"));
            if (b == null || i(b, "shop_id") != shopId) {
                throw Res.refuse("预约不存在");
            }
            if (r.d("total_price") <= 0) {
                throw Res.refuse("请输入消费金额");
            }
            JsonObject rec = db.find("consume_records", "order_id", i(b, "id"));
            if (rec == null) {
                rec = obj("id", db.nextId("consume_records", "id"), "shop_id", shopId, "m_uid", i(b, "uid"), "order_id", i(b, "id"),
                        "hexiao_time", Db.now());
                db.list("consume_records").add(rec);
            }
            put(rec, "is_end", 1);
            put(rec, "total_price", r.d("total_price"));
            put(rec, "zhe_kou", r.d("zhe_kou"));
            put(rec, "pay_price", r.d("pay_price"));
            put(rec, "zhe_kou_price", Math.round(r.d("total_price") * r.d("zhe_kou") * 10) / 100.0);
            return Res.done("提交成功");
        });
        on("/Shoporder/sale_recode", r -> {
            int shopId = shopOf(db, r.user());
            List<JsonObject> list = where("consume_records", c -> i(c, "shop_id") == shopId && i(c, "m_uid") == r.i("m_uid"));
            Collections.reverse(list);
            return Res.ok(obj("count", list.size(), "list", page(list, r)));
        });
        on("/coupon/baoxiao", r -> {
            int shopId = shopOf(db, r.user());
            String[] ym = r.s("use_date").split("-");
            JsonArray list = new JsonArray();
            double total = 0;
            boolean allPaid = true;
            for (JsonObject m : where("user_coupons", m -> i(m, "is_use") == 1 && i(m, "shop_id") == shopId)) {
                String[] used = s(m, "use_time").split("[- ]");
                if (ym.length >= 2 && used.length >= 2 && !(ym[0].equals(used[0]) && Integer.parseInt(ym[1]) == Integer.parseInt(used[1]))) {
                    continue;
                }
                JsonObject c = db.find("coupons", "id", i(m, "coupon_id"));
                JsonObject v = copy(c);
                v.addProperty("id", i(m, "id"));
                v.addProperty("use_time", s(m, "use_time"));
                v.addProperty("baoxiao_status", i(m, "baoxiao_status"));
                v.addProperty("pull_status", 1);
                list.add(v);
                total += d(c, "val");
                allPaid &= i(m, "baoxiao_status") == 1;
            }
            return Res.ok(obj("curr_date", r.s("use_date"), "total_money", total,
                    "status", list.size() == 0 ? "" : allPaid ? "已报销" : "待报销", "list", list));
        });
        on("/shop/get_reply_list", r -> {
            int shopId = shopOf(db, r.user());
            return Res.ok(arr(where("supplier_replies", x -> i(x, "shop_id") == shopId)));
        });
        on("/shop/edit_reply", r -> {
            int shopId = shopOf(db, r.user());
            if (r.s("content").isEmpty()) {
                throw Res.refuse("请输入回复内容");
            }
            JsonObject x = r.has("reply_id") ? db.find("supplier_replies", "id", r.i("reply_id")) : null;
            if (r.has("reply_id") && (x == null || i(x, "shop_id") != shopId)) {
                throw Res.refuse("模板不存在");
            }
            if (x == null) {
                x = obj("id", db.nextId("supplier_replies", "id"), "shop_id", shopId);
                db.list("supplier_replies").add(x);
            }
            x.addProperty("content", r.s("content"));
            return Res.done("保存成功");
        });
        on("/shop/del_reply", r -> {
            int shopId = shopOf(db, r.user());
            JsonObject x = db.find("supplier_replies", "id", r.i("reply_id"));
            if (x == null || i(x, "shop_id") != shopId) {
                throw Res.refuse("模板不存在");
            }
            db.remove("supplier_replies", x);
            return Res.done("删除成功");
        });
    }
}
