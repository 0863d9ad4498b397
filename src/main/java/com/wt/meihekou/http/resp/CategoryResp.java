package com.wt.meihekou.http.resp;

import com.wt.meihekou.pro.ProBean;

/**
 * An icon entry of the home rows (nav_one, nav_two, nav_three, service_list).
 */
public class CategoryResp extends ProBean {

    private int id;
    private String title = "";
    private String imgurl = "";
    /**
     * Order key of the row; nothing in this class sorts by it.
     */
    private int sort;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getImgurl() {
        return imgurl;
    }

    public int getSort() {
        return sort;
    }
}
