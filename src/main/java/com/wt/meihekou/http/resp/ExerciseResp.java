/*
 * Holds an activity's display fields. All of them are read-only except is_guanzhu, and id and
 * is_guanzhu default to 0.
 */
package com.wt.meihekou.http.resp;

import com.wt.meihekou.pro.ProBean;

/**
 * A culture activity.
 */
public class ExerciseResp extends ProBean {

    private int id;
    private String title = "";
    private String imgurl = "";
    private String times = "";
    private String address = "";
    private int is_guanzhu;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getImgurl() {
        return imgurl;
    }

    public String getTimes() {
        return times;
    }

    public String getAddress() {
        return address;
    }

    public int getIs_guanzhu() {
        return is_guanzhu;
    }

    /**
     * This is the one setter, so a screen can change is_guanzhu on the held object in place; any
     * int is stored without a check.
     */
    public void setIs_guanzhu(int is_guanzhu) {
        this.is_guanzhu = is_guanzhu;
    }
}
