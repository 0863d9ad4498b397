/*
 * Holds one item's display data. Only imgurl and brandTitle can be set after construction; the
 * other fields are read-only.
 */
package com.wt.meihekou.http.resp;

import com.wt.meihekou.pro.ProBean;

/**
 * A dish, package, room good or ticket of a store.
 */
public class FoodResp extends ProBean {

    private int id;
    private String title = "";
    private String c_title = "";
    private String imgurl = "";
    /**
     * new_price is a double while sale_num is a string, so only the price can go into arithmetic
     * as it stands.
     */
    private double new_price;
    private String bref = "";
    private String sale_num = "";
    private String content = "";
    private String prnotice = "";
    /**
     * Unlike the others, brandTitle is camel-cased and has a setter, so code can tag an item with
     * its category's title; it stays empty until set.
     */
    private String brandTitle = "";

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getC_title() {
        return c_title;
    }

    public String getImgurl() {
        return imgurl;
    }

    public void setImgurl(String imgurl) {
        this.imgurl = imgurl;
    }

    public double getNew_price() {
        return new_price;
    }

    public String getBref() {
        return bref;
    }

    public String getSale_num() {
        return sale_num;
    }

    public String getContent() {
        return content;
    }

    public String getPrnotice() {
        return prnotice;
    }

    public String getBrandTitle() {
        return brandTitle;
    }

    public void setBrandTitle(String brandTitle) {
        this.brandTitle = brandTitle;
    }
}
