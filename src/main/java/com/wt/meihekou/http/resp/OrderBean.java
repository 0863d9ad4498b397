/*
 * Holds one order with its amounts, times, status, product lines, shipment steps and group-buy
 * members. Every nested object and list starts as an empty instance. On a new order, a chain such
 * as getSpell_user().getUser() therefore yields an empty list, not a NullPointerException. The
 * status colour comes from OrderStatusBean; for status 3 it gives #2B56D9.
 */
package com.wt.meihekou.http.resp;

import com.wt.meihekou.pro.ProBean;
import java.util.ArrayList;
import java.util.List;

/**
 * A product order of the list and of the details.
 */
public class OrderBean extends ProBean {

    private int id;
    private int uid;
    private String order_number = "";
    private int order_type;
    private String order_user = "";
    private String order_mobile = "";
    private String address = "";
    private String create_date = "";
    private String pay_time = "";
    private String close_time = "";
    private String end_time = "";
    private int pay_status;
    /**
     * All six amounts are strings, so totals must be parsed before any sum. An unfilled amount is
     * an empty string, which Double.parseDouble rejects with a NumberFormatException.
     */
    private String pay_price = "";
    private String total_price = "";
    private String coupon_price = "";
    private String yue_price = "";
    private String send_price = "";
    /**
     * zfend_time is a long, unlike the string times above, and defaults to 0.
     */
    private long zfend_time;
    private String type_arr = "";
    private OrderStatusBean order_status_info = new OrderStatusBean();
    /**
     * son_list and product_list share an element type but are separate lists with separate
     * getters; nothing here merges them.
     */
    private List<OrderProductBean> son_list = new ArrayList<>();
    private List<OrderProductBean> product_list = new ArrayList<>();
    /**
     * Shipment steps as LogisticsResp items; the list is empty when there are none.
     */
    private List<LogisticsResp> wuliu_info = new ArrayList<>();
    private SpellUser spell_user = new SpellUser();

    public int getId() {
        return id;
    }

    public int getUid() {
        return uid;
    }

    public String getOrder_number() {
        return order_number;
    }

    public int getOrder_type() {
        return order_type;
    }

    public String getOrder_user() {
        return order_user;
    }

    public String getOrder_mobile() {
        return order_mobile;
    }

    public String getAddress() {
        return address;
    }

    public String getCreate_date() {
        return create_date;
    }

    public String getPay_time() {
        return pay_time;
    }

    public String getClose_time() {
        return close_time;
    }

    public String getEnd_time() {
        return end_time;
    }

    public int getPay_status() {
        return pay_status;
    }

    public String getPay_price() {
        return pay_price;
    }

    public String getTotal_price() {
        return total_price;
    }

    public String getCoupon_price() {
        return coupon_price;
    }

    public String getYue_price() {
        return yue_price;
    }

    public String getSend_price() {
        return send_price;
    }

    public long getZfend_time() {
        return zfend_time;
    }

    public String getType_arr() {
        return type_arr;
    }

    public OrderStatusBean getOrder_status_info() {
        return order_status_info;
    }

    public List<OrderProductBean> getSon_list() {
        return son_list;
    }

    public List<OrderProductBean> getProduct_list() {
        return product_list;
    }

    public List<LogisticsResp> getWuliu_info() {
        return wuliu_info;
    }

    public SpellUser getSpell_user() {
        return spell_user;
    }

    /**
     * The members of the order's group buy.
     */
    public static class SpellUser extends ProBean {

        /**
         * Starts empty, so an order with no group buy returns an empty member list.
         */
        private List<User> user = new ArrayList<>();

        public List<User> getUser() {
            return user;
        }
    }

    /**
     * A member of the group buy.
     */
    public static class User extends ProBean {

        /**
         * Each member carries only head_icon_url, which is empty by default.
         */
        private String head_icon_url = "";

        public String getHead_icon_url() {
            return head_icon_url;
        }
    }
}
