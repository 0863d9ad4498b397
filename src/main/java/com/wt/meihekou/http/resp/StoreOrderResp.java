/*
 * Holds one store order's data: identifiers, prices kept as strings, many numeric status and time
 * fields, nested shop and user status objects and an optional coupon. Every class here extends
 * ProBean, so the whole object graph is Serializable and can format its price strings through
 * stringToFormat. The two status classes turn their numeric status into a display color int with
 * Color.parseColor. getCoupon_info hides a coupon whose val is null, so callers get either a
 * coupon with a val or null.
 */
package com.wt.meihekou.http.resp;

import android.graphics.Color;

import com.wt.meihekou.pro.ProBean;

/**
 * Plain data holder: every getter and setter reads or writes its field as is, except
 * getCoupon_info, which can return null even when a coupon is stored.
 */
public class StoreOrderResp extends ProBean {

    private int id;
    private String order_number;
    private String hexiao_code;
    private int uid;
    private int shop_id;
    private String order_user;
    private String order_mobile;
    private String order_date;
    private String person_num;
    private String remark;
    private int order_type;
    /**
     * Money values such as this, zhe_kou_price, pay_price and refund_money are strings, not
     * numbers; stringToFormat, inherited from ProBean, renders them with two decimals and turns
     * null or empty into 0.00, e.g. "8" becomes "8.00".
     */
    private String total_price;
    /**
     * The only float field; the price strings around it need parsing, for example through
     * Double.valueOf as stringToFormat does, before any arithmetic with this value.
     */
    private float zhe_kou;
    private String zhe_kou_price;
    private String pay_price;
    private int hexiao_status;
    private String hexiao_time;
    private int is_comment;
    private int is_end;
    /**
     * Time values are split by type: create_time, update_time and pay_time are ints, while
     * order_date, hexiao_time, refund_date and create_date are strings, and no method here
     * converts between the two forms.
     */
    private int create_time;
    private int update_time;
    /**
     * One of several independent status ints, alongside user_status, after_status, pay_status,
     * out_status and order_status, plus the two status objects; no code here keeps them consistent
     * with one another.
     */
    private int status;
    private int user_status;
    private int after_status;
    private int pay_status;
    private String refund_money;
    private String refund_date;
    private int screen_type;
    private int pay_type;
    private int pay_time;
    /**
     * Typed as Object, so any value is stored unchecked and readers must cast it; for Java
     * serialization of the order to succeed, the runtime value here, as in trade_no and user_info,
     * must itself be Serializable.
     */
    private Object trade_log;
    private Object trade_no;
    private CouponInfoDTO coupon_info;
    private String shop_imgs;
    private String shop_title;
    private String create_date;
    private ShopOrderStatusDTO shop_order_status;
    private UserOrderStatusDTO user_order_status;
    /**
     * Public as well as wrapped by getNum and setNum, so code can change it directly without
     * passing through the setter.
     */
    public int num;
    private int out_status;

    private int order_status;

    private Object user_info;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getOrder_number() {
        return order_number;
    }

    public void setOrder_number(String order_number) {
        this.order_number = order_number;
    }

    public String getHexiao_code() {
        return hexiao_code;
    }

    public void setHexiao_code(String hexiao_code) {
        this.hexiao_code = hexiao_code;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public int getShop_id() {
        return shop_id;
    }

    public void setShop_id(int shop_id) {
        this.shop_id = shop_id;
    }

    public String getOrder_user() {
        return order_user;
    }

    public void setOrder_user(String order_user) {
        this.order_user = order_user;
    }

    public String getOrder_mobile() {
        return order_mobile;
    }

    public void setOrder_mobile(String order_mobile) {
        this.order_mobile = order_mobile;
    }

    public String getOrder_date() {
        return order_date;
    }

    public void setOrder_date(String order_date) {
        this.order_date = order_date;
    }

    public String getPerson_num() {
        return person_num;
    }

    public void setPerson_num(String person_num) {
        this.person_num = person_num;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public int getOrder_type() {
        return order_type;
    }

    public void setOrder_type(int order_type) {
        this.order_type = order_type;
    }

    public String getTotal_price() {
        return total_price;
    }

    public void setTotal_price(String total_price) {
        this.total_price = total_price;
    }

    public float getZhe_kou() {
        return zhe_kou;
    }

    public void setZhe_kou(float zhe_kou) {
        this.zhe_kou = zhe_kou;
    }

    public String getZhe_kou_price() {
        return zhe_kou_price;
    }

    public void setZhe_kou_price(String zhe_kou_price) {
        this.zhe_kou_price = zhe_kou_price;
    }

    public String getPay_price() {
        return pay_price;
    }

    public void setPay_price(String pay_price) {
        this.pay_price = pay_price;
    }

    public int getHexiao_status() {
        return hexiao_status;
    }

    public void setHexiao_status(int hexiao_status) {
        this.hexiao_status = hexiao_status;
    }

    public String getHexiao_time() {
        return hexiao_time;
    }

    public void setHexiao_time(String hexiao_time) {
        this.hexiao_time = hexiao_time;
    }

    public int getIs_comment() {
        return is_comment;
    }

    public void setIs_comment(int is_comment) {
        this.is_comment = is_comment;
    }

    public int getIs_end() {
        return is_end;
    }

    public void setIs_end(int is_end) {
        this.is_end = is_end;
    }

    public int getCreate_time() {
        return create_time;
    }

    public void setCreate_time(int create_time) {
        this.create_time = create_time;
    }

    public int getUpdate_time() {
        return update_time;
    }

    public void setUpdate_time(int update_time) {
        this.update_time = update_time;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getUser_status() {
        return user_status;
    }

    public void setUser_status(int user_status) {
        this.user_status = user_status;
    }

    public int getAfter_status() {
        return after_status;
    }

    public void setAfter_status(int after_status) {
        this.after_status = after_status;
    }

    public int getPay_status() {
        return pay_status;
    }

    public void setPay_status(int pay_status) {
        this.pay_status = pay_status;
    }

    public String getRefund_money() {
        return refund_money;
    }

    public void setRefund_money(String refund_money) {
        this.refund_money = refund_money;
    }

    public String getRefund_date() {
        return refund_date;
    }

    public void setRefund_date(String refund_date) {
        this.refund_date = refund_date;
    }

    public int getScreen_type() {
        return screen_type;
    }

    public void setScreen_type(int screen_type) {
        this.screen_type = screen_type;
    }

    public int getPay_type() {
        return pay_type;
    }

    public void setPay_type(int pay_type) {
        this.pay_type = pay_type;
    }

    public int getPay_time() {
        return pay_time;
    }

    public void setPay_time(int pay_time) {
        this.pay_time = pay_time;
    }

    public Object getTrade_log() {
        return trade_log;
    }

    public void setTrade_log(Object trade_log) {
        this.trade_log = trade_log;
    }

    public Object getTrade_no() {
        return trade_no;
    }

    public void setTrade_no(Object trade_no) {
        this.trade_no = trade_no;
    }
    /**
     * Returns null both when no coupon is set and when the coupon's val is null, so a coupon
     * without val counts as absent. For example, setCoupon_info with a CouponInfoDTO whose val is
     * null leaves the field set, yet this getter returns null. Only null is checked, so a coupon
     * whose val is an empty string is still returned.
     */
    public CouponInfoDTO getCoupon_info() {
        if(coupon_info == null) return  null;
        if(coupon_info.getVal() == null) return  null;
        return coupon_info;
    }

    /**
     * Stores the coupon without checking val, so the filtering happens only on read.
     */
    public void setCoupon_info(CouponInfoDTO coupon_info) {
        this.coupon_info = coupon_info;
    }

    public String getShop_imgs() {
        return shop_imgs;
    }

    public void setShop_imgs(String shop_imgs) {
        this.shop_imgs = shop_imgs;
    }

    public String getShop_title() {
        return shop_title;
    }

    public void setShop_title(String shop_title) {
        this.shop_title = shop_title;
    }

    public String getCreate_date() {
        return create_date;
    }

    public void setCreate_date(String create_date) {
        this.create_date = create_date;
    }

    public ShopOrderStatusDTO getShop_order_status() {
        return shop_order_status;
    }

    public void setShop_order_status(ShopOrderStatusDTO shop_order_status) {
        this.shop_order_status = shop_order_status;
    }

    public UserOrderStatusDTO getUser_order_status() {
        return user_order_status;
    }

    public void setUser_order_status(UserOrderStatusDTO user_order_status) {
        this.user_order_status = user_order_status;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public int getOut_status() {
        return out_status;
    }

    public void setOut_status(int out_status) {
        this.out_status = out_status;
    }

    public int getOrder_status() {
        return order_status;
    }

    public void setOrder_status(int order_status) {
        this.order_status = order_status;
    }

    public Object getUser_info() {
        return user_info;
    }

    public void setUser_info(Object user_info) {
        this.user_info = user_info;
    }

    /**
     * Public fields with no accessors, read and written directly; although declared after the
     * methods, they are ordinary instance fields and are serialized with the rest of the order.
     */
    public String in_date;
    public String out_date;
    /**
     * Static, so it can be created without an enclosing StoreOrderResp; pairs a numeric status
     * with a msg text and is held in user_order_status.
     */
    public static class UserOrderStatusDTO extends ProBean {

        private int status;
        private String msg;

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public String getMsg() {
            return msg;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }

        /**
         * Maps status to a display color int: 2 gives the #dc3b40 color, and every other value,
         * including the default 0, gives #999999. The hex string is parsed again on each call.
         */
        public int getShowStatusColor(){
            if(getStatus() == 2){
                // #dc3b40
                return Color.parseColor("#dc3b40");
            }
            return Color.parseColor("#999999");
        }
    }

    /**
     * Same shape as UserOrderStatusDTO, but held in shop_order_status and with a wider highlight
     * rule in its color method.
     */
    public static class ShopOrderStatusDTO extends ProBean {

        private int status;
        private String msg;

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public String getMsg() {
            return msg;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }

        /**
         * Highlights two statuses, not one: 2 or 6 return the #dc3b40 color and anything else
         * #999999; for example, 6 highlights here, while the same value in UserOrderStatusDTO
         * gives #999999.
         */
        public int getShowStatusColor(){
            int status =  getStatus();
            if(status == 2||status == 6){
                // #dc3b40
                return Color.parseColor("#dc3b40");
            }
            return Color.parseColor("#999999");
        }
    }

    /**
     * Coupon attached to an order; its val decides whether StoreOrderResp.getCoupon_info exposes
     * it at all.
     */
    public static class CouponInfoDTO extends ProBean {

        private int id;
        private int coupon_id;
        private int shop_id;
        private int uid;
        private int lingqu_type;
        /**
         * Coupon time values get_time, use_time, start_time and end_time are strings, kept as
         * delivered with no parsing here.
         */
        private String get_time;
        private int is_use;
        private String use_time;
        private int user_status;
        private int baoxiao_status;
        private String start_time;
        private String end_time;
        private int type;
        /**
         * The only field the outer getter checks: null here makes getCoupon_info return null.
         */
        private String val;
        private String title;
        private String manzu;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getCoupon_id() {
            return coupon_id;
        }

        public void setCoupon_id(int coupon_id) {
            this.coupon_id = coupon_id;
        }

        public int getShop_id() {
            return shop_id;
        }

        public void setShop_id(int shop_id) {
            this.shop_id = shop_id;
        }

        public int getUid() {
            return uid;
        }

        public void setUid(int uid) {
            this.uid = uid;
        }

        public int getLingqu_type() {
            return lingqu_type;
        }

        public void setLingqu_type(int lingqu_type) {
            this.lingqu_type = lingqu_type;
        }

        public String getGet_time() {
            return get_time;
        }

        public void setGet_time(String get_time) {
            this.get_time = get_time;
        }

        public int getIs_use() {
            return is_use;
        }

        public void setIs_use(int is_use) {
            this.is_use = is_use;
        }

        public String getUse_time() {
            return use_time;
        }

        public void setUse_time(String use_time) {
            this.use_time = use_time;
        }

        public int getUser_status() {
            return user_status;
        }

        public void setUser_status(int user_status) {
            this.user_status = user_status;
        }

        public int getBaoxiao_status() {
            return baoxiao_status;
        }

        public void setBaoxiao_status(int baoxiao_status) {
            this.baoxiao_status = baoxiao_status;
        }

        public String getStart_time() {
            return start_time;
        }

        public void setStart_time(String start_time) {
            this.start_time = start_time;
        }

        public String getEnd_time() {
            return end_time;
        }

        public void setEnd_time(String end_time) {
            this.end_time = end_time;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public String getVal() {
            return val;
        }

        public void setVal(String val) {
            this.val = val;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getManzu() {
            return manzu;
        }

        public void setManzu(String manzu) {
            this.manzu = manzu;
        }
    }
}
