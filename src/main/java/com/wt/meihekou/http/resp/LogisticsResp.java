/*
 * Holds a step's context and ftime as two read-only strings, both empty by default.
 */
package com.wt.meihekou.http.resp;

import com.wt.meihekou.pro.ProBean;

/**
 * One step of a shipment.
 */
public class LogisticsResp extends ProBean {

    private String context = "";
    private String ftime = "";

    public String getContext() {
        return context;
    }

    public String getFtime() {
        return ftime;
    }
}
