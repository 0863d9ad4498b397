/*
 * Holds a member's profile fields, all read-only: id, username, headimg, head_icon_path, sex, two
 * counts and two int flags.
 */
package com.wt.meihekou.http.resp;

import com.wt.meihekou.pro.ProBean;

/**
 * A member's profile, or a row of the follows and fans list.
 */
public class PersonalResp extends ProBean {

    private int id;
    private String username = "";
    /**
     * headimg and head_icon_path are separate fields, and neither falls back to the other.
     */
    private String headimg = "";
    private String head_icon_path = "";
    private String sex = "";
    /**
     * fans_number and follow_number are strings, so they need parsing before any arithmetic; both
     * default to empty.
     */
    private String fans_number = "";
    private String follow_number = "";
    private int follow_status;
    private int is_self;

    public int getId() {
        return id;
    }

    public String getUsername() {
        return username;
    }

    public String getHeadimg() {
        return headimg;
    }

    public String getHead_icon_path() {
        return head_icon_path;
    }

    public String getSex() {
        return sex;
    }

    public String getFans_number() {
        return fans_number;
    }

    public String getFollow_number() {
        return follow_number;
    }

    public int getFollow_status() {
        return follow_status;
    }

    public int getIs_self() {
        return is_self;
    }
}
