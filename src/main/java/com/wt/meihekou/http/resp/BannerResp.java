package com.wt.meihekou.http.resp;

import com.wt.meihekou.pro.ProBean;

/**
 * A banner, or an image of a post or product; url holds the target (a number for linktype 2-4).
 */
public class BannerResp extends ProBean {

    private String id = "";
    private String img_id = "";
    private String imgurl = "";
    /**
     * Kept as text even when linktype 2-4 makes it a number, so it must be parsed before it is
     * used as one.
     */
    private String url = "";
    private int linktype;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getImg_id() {
        return img_id;
    }

    public String getImgurl() {
        return imgurl;
    }

    public void setImgurl(String imgurl) {
        this.imgurl = imgurl;
    }

    public String getUrl() {
        return url;
    }

    public int getLinktype() {
        return linktype;
    }
}
