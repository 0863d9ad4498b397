/*
 * Holds one service entry's read-only fields; id defaults to 0 and every string to empty.
 */
package com.wt.meihekou.http.resp;

import com.wt.meihekou.pro.ProBean;

/**
 * A customer-service entry.
 */
public class KeFuResp extends ProBean {

    private int id;
    private String title = "";
    private String imgurl = "";
    private String dw_counts = "";
    /**
     * tel is a plain string with no format check, and an empty value means it was not filled.
     */
    private String tel = "";
    private String oneline_time = "";

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getImgurl() {
        return imgurl;
    }

    public String getDw_counts() {
        return dw_counts;
    }

    public String getTel() {
        return tel;
    }

    public String getOneline_time() {
        return oneline_time;
    }
}
