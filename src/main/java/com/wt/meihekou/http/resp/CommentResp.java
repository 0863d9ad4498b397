/*
 * Holds one comment as read-only fields, apart from click_count and click_status, whose setters
 * let a shown comment be updated in place; its images and shop are nested objects.
 */
package com.wt.meihekou.http.resp;

import com.wt.meihekou.pro.ProBean;
import java.util.ArrayList;
import java.util.List;

/**
 * One comment or review (store, product and post comments, replies, my reviews).
 */
public class CommentResp extends ProBean {

    private int id;
    private int uid;
    private int return_id;
    private String username = "";
    private String head_img = "";
    private String content = "";
    private String create_date = "";
    /**
     * A float, so a rating between whole stars, such as 4.5, can be held.
     */
    private float star;
    private int click_count;
    private int click_status;
    private int is_self;
    private int recomment_count;
    private String reply_name = "";
    /**
     * Both start non-null, an empty list and an empty ShopResp, so a fresh object can be iterated
     * and read without a null check.
     */
    private List<ImgResp> imgarr = new ArrayList<>();
    private ShopResp shop = new ShopResp();

    public int getId() {
        return id;
    }

    public int getUid() {
        return uid;
    }

    public int getReturn_id() {
        return return_id;
    }

    public String getUsername() {
        return username;
    }

    public String getHead_img() {
        return head_img;
    }

    public String getContent() {
        return content;
    }

    public String getCreate_date() {
        return create_date;
    }

    public float getStar() {
        return star;
    }

    public int getClick_count() {
        return click_count;
    }

    public void setClick_count(int click_count) {
        this.click_count = click_count;
    }

    public int getClick_status() {
        return click_status;
    }

    public void setClick_status(int click_status) {
        this.click_status = click_status;
    }

    public int getIs_self() {
        return is_self;
    }

    public int getRecomment_count() {
        return recomment_count;
    }

    public String getReply_name() {
        return reply_name;
    }

    /**
     * Returns the list itself, not a copy, so changes made through it change this comment.
     */
    public List<ImgResp> getImgarr() {
        return imgarr;
    }

    public ShopResp getShop() {
        return shop;
    }
}
