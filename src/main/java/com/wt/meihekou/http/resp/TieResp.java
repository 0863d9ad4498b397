/*
 * Holds one post: author data, text, a cover picture with its width and height, type, like and
 * follow states, category, the linked store id, video fields and a picture list. shop_info,
 * comment and comment_num are the only fields with setters, and they start as an empty ShopResp,
 * an empty list and zero. getShop_info and getShopInfo return the same field.
 */
package com.wt.meihekou.http.resp;

import com.wt.meihekou.pro.ProBean;
import java.util.ArrayList;
import java.util.List;

/**
 * A post (image or video). shop_info, comment and comment_num are filled in by the app from the keys
 * next to the post.
 */
public class TieResp extends ProBean {

    private int id;
    private int uid;
    private String title = "";
    private String content = "";
    private String username = "";
    private String head_icon_url = "";
    private String icon = "";
    private String icon_url = "";
    /**
     * Both sizes start at 0, so a caller that works out an aspect ratio from them has to handle a
     * zero height.
     */
    private int icon_width;
    private int icon_height;
    private int invitation_type;
    private int click_num;
    private int click_status;
    private int is_self;
    private int member_follow_status;
    private String create_date = "";
    private int category_id;
    private String category_title = "";
    private int shop_id;
    private String video = "";
    private String video_url = "";
    /**
     * getImgarr_url returns this list itself, not a copy.
     */
    private List<BannerResp> imgarr_url = new ArrayList<>();
    /**
     * Starts as an empty ShopResp, so getShopInfo().getTitle() reads an empty string until
     * setShop_info replaces it. setShop_info stores whatever it is given, null included.
     */
    private ShopResp shop_info = new ShopResp();
    private List<CommentResp> comment = new ArrayList<>();
    private int comment_num;

    public int getId() {
        return id;
    }

    public int getUid() {
        return uid;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getUsername() {
        return username;
    }

    public String getHead_icon_url() {
        return head_icon_url;
    }

    public String getIcon() {
        return icon;
    }

    public String getIcon_url() {
        return icon_url;
    }

    public int getIcon_width() {
        return icon_width;
    }

    public int getIcon_height() {
        return icon_height;
    }

    public int getInvitation_type() {
        return invitation_type;
    }

    public int getClick_num() {
        return click_num;
    }

    public int getClick_status() {
        return click_status;
    }

    public int getIs_self() {
        return is_self;
    }

    public int getMember_follow_status() {
        return member_follow_status;
    }

    public String getCreate_date() {
        return create_date;
    }

    public int getCategory_id() {
        return category_id;
    }

    public String getCategory_title() {
        return category_title;
    }

    public int getShop_id() {
        return shop_id;
    }

    public String getVideo() {
        return video;
    }

    public String getVideo_url() {
        return video_url;
    }

    public List<BannerResp> getImgarr_url() {
        return imgarr_url;
    }

    public ShopResp getShop_info() {
        return shop_info;
    }

    public void setShop_info(ShopResp shop_info) {
        this.shop_info = shop_info;
    }

    public List<CommentResp> getComment() {
        return comment;
    }

    public void setComment(List<CommentResp> comment) {
        this.comment = comment;
    }

    public int getComment_num() {
        return comment_num;
    }

    public void setComment_num(int comment_num) {
        this.comment_num = comment_num;
    }

    /**
     * The store that the post is about.
     */
    public ShopResp getShopInfo() {
        // Reads the same field as getShop_info, so a call to setShop_info shows through both
        // getters.
        return shop_info;
    }
}
