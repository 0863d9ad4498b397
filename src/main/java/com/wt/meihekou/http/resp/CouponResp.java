/*
 * Carries a coupon's data through getters only, plus a selection flag that the app toggles with
 * setSelect. A new instance starts unselected, with id, val and both status ints at 0 and every
 * string empty.
 */
package com.wt.meihekou.http.resp;

import com.wt.meihekou.pro.ProBean;

/**
 * A coupon. isSelect is set by the app only.
 */
public class CouponResp extends ProBean {

    private int id;
    private String title = "";
    /**
     * val is a double, unlike the string amounts of other records, so it can go into arithmetic
     * without parsing.
     */
    private double val;
    private String coupon_type_title = "";
    private String end_date = "";
    private int pull_status;
    private String type_title = "";
    private String use_time = "";
    private int baoxiao_status;
    /**
     * This is the one writable field; it shares its name with the isSelect() getter, which Java
     * allows because methods and fields are kept apart.
     */
    private boolean isSelect;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public double getVal() {
        return val;
    }

    public String getCoupon_type_title() {
        return coupon_type_title;
    }

    public String getEnd_date() {
        return end_date;
    }

    public int getPull_status() {
        return pull_status;
    }

    public String getType_title() {
        return type_title;
    }

    public String getUse_time() {
        return use_time;
    }

    public int getBaoxiao_status() {
        return baoxiao_status;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean isSelect) {
        this.isSelect = isSelect;
    }
}
