package com.wt.meihekou.http.resp;

import com.wt.meihekou.pro.ProBean;
import java.util.ArrayList;
import java.util.List;

/**
 * A group of my coupons under one start time.
 */
public class CouponMineResp extends ProBean {

    private String start_time = "";
    /**
     * The coupons that share start_time; empty, not null, by default.
     */
    private List<CouponResp> list = new ArrayList<>();

    public String getStart_time() {
        return start_time;
    }

    public List<CouponResp> getList() {
        return list;
    }
}
