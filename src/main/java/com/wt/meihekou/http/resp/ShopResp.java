/*
 * Holds one store or product row, with fields for both kinds. Text fields start empty and numbers
 * start at zero, so a field that is never filled reads as empty rather than null. id, title,
 * imgurl, comment_score and address also have setters, so a caller can build or adjust a row by
 * hand.
 */
package com.wt.meihekou.http.resp;

import com.wt.meihekou.pro.ProBean;

/**
 * A store or a product as the lists send it (store lists, favourites, shop lists, top lists, a post's
 * store). brandId and brandTitle are set by the app only.
 */
public class ShopResp extends ProBean {

    private int id;
    private String title = "";
    private String imgurl = "";
    private String xc_bref = "";
    private float comment_score;
    private int comment_count;
    private String cate_title = "";
    /**
     * ju_li and collect_num are strings, not numbers, so they are shown as given and nothing here
     * formats them or does arithmetic on them.
     */
    private String ju_li = "";
    /**
     * The five price fields are separate values, and nothing here chooses between them; the caller
     * decides which price to show.
     */
    private double min_price;
    private double new_price;
    private double spike_price;
    private double spell_price;
    private int spell_num;
    private double show_price;
    private String address = "";
    private String icon_url = "";
    private String collect_num = "";
    /**
     * Unlike in StoreResp and ProductDetailsBean, is_collect has no setter here, so a changed
     * favourite state cannot be stored back on this bean.
     */
    private int is_collect;
    private int brandId;
    private String brandTitle = "";

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImgurl() {
        return imgurl;
    }

    public void setImgurl(String imgurl) {
        this.imgurl = imgurl;
    }

    public String getXc_bref() {
        return xc_bref;
    }

    public float getComment_score() {
        return comment_score;
    }

    public void setComment_score(float comment_score) {
        this.comment_score = comment_score;
    }

    public int getComment_count() {
        return comment_count;
    }

    public String getCate_title() {
        return cate_title;
    }

    public String getJu_li() {
        return ju_li;
    }

    public double getMin_price() {
        return min_price;
    }

    public double getNew_price() {
        return new_price;
    }

    public double getSpike_price() {
        return spike_price;
    }

    public double getSpell_price() {
        return spell_price;
    }

    public int getSpell_num() {
        return spell_num;
    }

    public double getShow_price() {
        return show_price;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getIcon_url() {
        return icon_url;
    }

    public String getCollect_num() {
        return collect_num;
    }

    public int getIs_collect() {
        return is_collect;
    }

    public int getBrandId() {
        return brandId;
    }

    public void setBrandId(int brandId) {
        this.brandId = brandId;
    }

    public String getBrandTitle() {
        return brandTitle;
    }

    public void setBrandTitle(String brandTitle) {
        this.brandTitle = brandTitle;
    }
}
