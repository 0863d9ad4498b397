/*
 * Holds one titled group of choices as a list of strings and a type int; the list starts empty, so
 * a group that is not filled reads as having no choices.
 */
package com.wt.meihekou.http.resp;

import com.wt.meihekou.pro.ProBean;
import java.util.ArrayList;
import java.util.List;

/**
 * A group of the hotel search choices.
 */
public class HotelBrandResp extends ProBean {

    private String title = "";
    private int type;
    private List<String> list = new ArrayList<>();

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public List<String> getList() {
        return list;
    }
}
