/*
 * Holds what is needed to pay a new order. Unlike the other records, every field has a setter, so
 * the app can build or adjust it one field at a time.
 */
package com.wt.meihekou.http.resp;

import com.wt.meihekou.pro.ProBean;

/**
 * The order that was just placed, to be paid. zfend_time is copied by the app from next to data.
 */
public class OrderPrepayResp extends ProBean {

    private int order_id;
    private String order_number = "";
    private int uid;
    /**
     * pay_price stays a string, so any sum needs parsing first.
     */
    private String pay_price = "";
    private String type_arr = "";
    /**
     * Defaults to 0 until setZfend_time runs.
     */
    private long zfend_time;

    public int getOrder_id() {
        return order_id;
    }

    public void setOrder_id(int order_id) {
        this.order_id = order_id;
    }

    public String getOrder_number() {
        return order_number;
    }

    public void setOrder_number(String order_number) {
        this.order_number = order_number;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getPay_price() {
        return pay_price;
    }

    public void setPay_price(String pay_price) {
        this.pay_price = pay_price;
    }

    public String getType_arr() {
        return type_arr;
    }

    public void setType_arr(String type_arr) {
        this.type_arr = type_arr;
    }

    public long getZfend_time() {
        return zfend_time;
    }

    /**
     * Stores any long as given, with no range check.
     */
    public void setZfend_time(long zfend_time) {
        this.zfend_time = zfend_time;
    }
}
