/*
 * Holds the display fields of one entry and a trip list of strings, all read-only. Every string
 * and the list start empty, so missing parts show as blanks, not nulls.
 */
package com.wt.meihekou.http.resp;

import com.wt.meihekou.pro.ProBean;
import java.util.ArrayList;
import java.util.List;

/**
 * A park, park project, schedule or custom travel route.
 */
public class ParkResp extends ProBean {

    private int id;
    private String title = "";
    private String imgurl = "";
    private String bref = "";
    private String tab = "";
    private String colors = "";
    /**
     * area, visitors and item_count are strings, not numbers, so any count or sum needs parsing
     * first.
     */
    private String area = "";
    private String visitors = "";
    private String item_count = "";
    private String content = "";
    private String bg_icon = "";
    /**
     * getTrip returns this same list, so changes made through it stay on the object.
     */
    private List<String> trip = new ArrayList<>();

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

    public String getTab() {
        return tab;
    }

    public String getColors() {
        return colors;
    }

    public String getArea() {
        return area;
    }

    public String getVisitors() {
        return visitors;
    }

    public String getItem_count() {
        return item_count;
    }

    public String getContent() {
        return content;
    }

    public String getBg_icon() {
        return bg_icon;
    }

    public List<String> getTrip() {
        return trip;
    }
}
