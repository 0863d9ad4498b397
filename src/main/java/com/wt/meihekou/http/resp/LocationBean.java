/*
 * Holds a titled, coloured point whose coordinates exist in two forms: the lng_lat list as read,
 * and the lon and lat doubles that the app sets.
 */
package com.wt.meihekou.http.resp;

import com.wt.meihekou.pro.ProBean;
import java.util.ArrayList;
import java.util.List;

/**
 * A point of the map. lon and lat are set by the app only.
 */
public class LocationBean extends ProBean {

    private String title = "";
    private String colors = "";
    private List<Double> lng_lat = new ArrayList<>();
    private double lon;
    private double lat;

    public String getTitle() {
        return title;
    }

    public String getColors() {
        return colors;
    }

    public List<Double> getLng_lat() {
        return lng_lat;
    }

    public double getLon() {
        return lon;
    }

    /**
     * Each setter touches only its own field. lng_lat is not updated, and lon and lat are not
     * filled from it, so the two forms can disagree until both are set.
     */
    public void setLon(double lon) {
        this.lon = lon;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }
}
