/*
 * Holds one refund application, all read-only: its ids, amounts, dates, courier number, images and
 * an OrderStatusBean status. Fields start as 0, as empty strings, as an empty list and as a fresh
 * status object.
 */
package com.wt.meihekou.http.resp;

import com.wt.meihekou.pro.ProBean;
import java.util.ArrayList;

/**
 * A refund application's details.
 */
public class OrderRefundDetailsBean extends ProBean {

    private int id;
    private int order_id;
    private int order_listid;
    private int product_id;
    private String order_number = "";
    private int apply_type;
    /**
     * after_status is an OrderStatusBean, not an int, so the code is read with
     * getAfter_status().getStatus(); its colour helper gives red for status 1.
     */
    private OrderStatusBean after_status = new OrderStatusBean();
    /**
     * apply_price is a string, so it must be parsed before any arithmetic.
     */
    private String apply_price = "";
    private String reason_type = "";
    private String content = "";
    private String create_date = "";
    private String check_date = "";
    private String check_reason = "";
    private String close_time = "";
    private String mail_time = "";
    private String rece_time = "";
    private String kuaidi_hao = "";
    /**
     * Declared as ArrayList rather than List, so the getter returns that concrete type; each call
     * returns the same list object.
     */
    private ArrayList<ImgResp> imgarr = new ArrayList<>();

    public int getId() {
        return id;
    }

    public int getOrder_id() {
        return order_id;
    }

    public int getOrder_listid() {
        return order_listid;
    }

    public int getProduct_id() {
        return product_id;
    }

    public String getOrder_number() {
        return order_number;
    }

    public int getApply_type() {
        return apply_type;
    }

    public OrderStatusBean getAfter_status() {
        return after_status;
    }

    public String getApply_price() {
        return apply_price;
    }

    public String getReason_type() {
        return reason_type;
    }

    public String getContent() {
        return content;
    }

    public String getCreate_date() {
        return create_date;
    }

    public String getCheck_date() {
        return check_date;
    }

    public String getCheck_reason() {
        return check_reason;
    }

    public String getClose_time() {
        return close_time;
    }

    public String getMail_time() {
        return mail_time;
    }

    public String getRece_time() {
        return rece_time;
    }

    public String getKuaidi_hao() {
        return kuaidi_hao;
    }

    public ArrayList<ImgResp> getImgarr() {
        return imgarr;
    }
}
