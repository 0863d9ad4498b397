/*
 * Holds the figures of one spend as read-only fields. Strings default to empty and is_end to 0, so
 * a new instance never returns null from its getters.
 */
package com.wt.meihekou.http.resp;

import com.wt.meihekou.pro.ProBean;

/**
 * One spend of a member at a merchant.
 */
public class ConsumeRecordResp extends ProBean {

    private String hexiao_time = "";
    private int is_end;
    private String total_price = "";
    private String zhe_kou = "";
    private String zhe_kou_price = "";
    /**
     * All four amounts are strings, so any sum or comparison needs parsing first.
     */
    private String pay_price = "";

    public String getHexiao_time() {
        return hexiao_time;
    }

    public int getIs_end() {
        return is_end;
    }

    public String getTotal_price() {
        return total_price;
    }

    public String getZhe_kou() {
        return zhe_kou;
    }

    public String getZhe_kou_price() {
        return zhe_kou_price;
    }

    public String getPay_price() {
        return pay_price;
    }
}
