/*
 * Holds one store's details: contact data, coordinates, rating, texts, the opening-hours string,
 * price per person, several flag fields and a type. Of the fields that come with the data, only
 * is_collect has a setter, so the favourite state is the one a screen can flip in place. The four
 * start and end fields begin at zero, so they read as 00:00 to 00:00 until a caller fills them.
 */
package com.wt.meihekou.http.resp;

import com.wt.meihekou.pro.ProBean;

/**
 * A store's details. The opening-hour fields are set by the app only.
 */
public class StoreResp extends ProBean {

    private int id;
    private String title = "";
    private String imgurl = "";
    private String address = "";
    private String mobile = "";
    /**
     * lat and lon are doubles, whereas ToiletBean keeps its coordinates as strings.
     */
    private double lat;
    private double lon;
    private float comment_score;
    private String content = "";
    private String xc_bref = "";
    /**
     * yingye_time is kept as a raw string. Nothing here splits it into the four hour and minute
     * fields, so whatever sets those has to do it separately.
     */
    private String yingye_time = "";
    private double person_money;
    private int is_food;
    private int need_order;
    private int is_collect;
    private int type1;
    private String type1_title = "";
    private int startHour;
    private int startMinute;
    private int endHour;
    private int endMinute;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getImgurl() {
        return imgurl;
    }

    public String getAddress() {
        return address;
    }

    public String getMobile() {
        return mobile;
    }

    public double getLat() {
        return lat;
    }

    public double getLon() {
        return lon;
    }

    public float getComment_score() {
        return comment_score;
    }

    public String getContent() {
        return content;
    }

    public String getXc_bref() {
        return xc_bref;
    }

    public String getYingye_time() {
        return yingye_time;
    }

    public double getPerson_money() {
        return person_money;
    }

    public int getIs_food() {
        return is_food;
    }

    public int getNeed_order() {
        return need_order;
    }

    public int getIs_collect() {
        return is_collect;
    }

    public void setIs_collect(int is_collect) {
        this.is_collect = is_collect;
    }

    public int getType1() {
        return type1;
    }

    public String getType1_title() {
        return type1_title;
    }

    public int getStartHour() {
        return startHour;
    }

    public void setStartHour(int startHour) {
        this.startHour = startHour;
    }

    public int getStartMinute() {
        return startMinute;
    }

    public void setStartMinute(int startMinute) {
        this.startMinute = startMinute;
    }

    public int getEndHour() {
        return endHour;
    }

    public void setEndHour(int endHour) {
        this.endHour = endHour;
    }

    public int getEndMinute() {
        return endMinute;
    }

    public void setEndMinute(int endMinute) {
        this.endMinute = endMinute;
    }
}
