/*
 * Holds one reply template as an id and its text; both are read only, and the text starts empty.
 */
package com.wt.meihekou.http.resp;

import com.wt.meihekou.pro.ProBean;

/**
 * A merchant's reply template.
 */
public class SupplierReplyResp extends ProBean {

    private int id;
    private String content = "";

    public int getId() {
        return id;
    }

    public String getContent() {
        return content;
    }
}
