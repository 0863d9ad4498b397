/*
 * Carries the details one review screen needs, as paired getters and setters over private fields;
 * nothing is computed here.
 */
package com.wt.meihekou.http.resp;

import com.wt.meihekou.pro.ProBean;

/**
 * What a review screen is about (set by the app only).
 */
public class CommentItemResp extends ProBean {

    /**
     * The three ids read 0 until their setters are called.
     */
    private int commentType;
    private int commentReturnId;
    private int commentOrderId;
    /**
     * Text starts empty, so the getters give "" rather than null before it is set; the price is
     * kept as text, so no arithmetic is done on it here.
     */
    private String itemTitle = "";
    private String itemImgUrl = "";
    private String itemPrice = "";
    /**
     * itemNum reads 0 until set.
     */
    private int itemNum;

    public int getCommentType() {
        return commentType;
    }

    public void setCommentType(int commentType) {
        this.commentType = commentType;
    }

    public int getCommentReturnId() {
        return commentReturnId;
    }

    public void setCommentReturnId(int commentReturnId) {
        this.commentReturnId = commentReturnId;
    }

    public int getCommentOrderId() {
        return commentOrderId;
    }

    public void setCommentOrderId(int commentOrderId) {
        this.commentOrderId = commentOrderId;
    }

    public String getItemTitle() {
        return itemTitle;
    }

    public void setItemTitle(String itemTitle) {
        this.itemTitle = itemTitle;
    }

    public String getItemImgUrl() {
        return itemImgUrl;
    }

    public void setItemImgUrl(String itemImgUrl) {
        this.itemImgUrl = itemImgUrl;
    }

    public String getItemPrice() {
        return itemPrice;
    }

    public void setItemPrice(String itemPrice) {
        this.itemPrice = itemPrice;
    }

    public int getItemNum() {
        return itemNum;
    }

    public void setItemNum(int itemNum) {
        this.itemNum = itemNum;
    }
}
