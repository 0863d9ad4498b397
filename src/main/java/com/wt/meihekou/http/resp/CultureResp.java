/*
 * Holds an article's fields and gives its content either as stored or with its tags stripped.
 */
package com.wt.meihekou.http.resp;

import com.wt.meihekou.pro.ProBean;

/**
 * An article (wonderful, help, usage notes).
 */
public class CultureResp extends ProBean {

    private int id;
    private String title = "";
    private String imgurl = "";
    private String bref = "";
    private String create_date = "";
    private String content = "";

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getImgurl() {
        return imgurl;
    }

    public String getBref() {
        return bref;
    }

    public String getCreate_date() {
        return create_date;
    }

    public String getContent() {
        return content;
    }

    /**
     * The content without its HTML tags.
     */
    public String getContentNoHtml() {
        // Deletes each run from a '<' to the next '>', so "<p>Hi</p>" becomes "Hi". A '<' with no
        // later '>' stays, and entities such as &amp; are left as written.
        return content.replaceAll("<[^>]*>", "");
    }
}
