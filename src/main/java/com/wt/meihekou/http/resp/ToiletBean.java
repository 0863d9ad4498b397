/*
 * Holds one toilet entry: title, address, label strings, coordinates kept as strings and an int
 * distance. Every field is read only and starts empty or zero, and getLabel returns the list
 * itself, not a copy.
 */
package com.wt.meihekou.http.resp;

import com.wt.meihekou.pro.ProBean;
import java.util.ArrayList;
import java.util.List;

/**
 * A toilet on the map.
 */
public class ToiletBean extends ProBean {

    private String title = "";
    private String address = "";
    private List<String> label = new ArrayList<>();
    private String latitude = "";
    private String longitude = "";
    private int distance;

    public String getTitle() {
        return title;
    }

    public String getAddress() {
        return address;
    }

    public List<String> getLabel() {
        return label;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public int getDistance() {
        return distance;
    }
}
