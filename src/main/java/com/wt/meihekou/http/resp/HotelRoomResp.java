/*
 * Holds a room's details, its pictures and its extra MoreInfo lines, together with the stay dates
 * that the app sets. Two helpers turn the window and wifi ints into display text. The Calendar
 * pair is the only writable state.
 */
package com.wt.meihekou.http.resp;

import com.wt.meihekou.pro.ProBean;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * A hotel room. inDate and outDate are set by the app only (the chosen stay).
 */
public class HotelRoomResp extends ProBean {

    private int id;
    private String title = "";
    private String imgurl = "";
    /**
     * price is a double and lave_stock an int, while area, floor and bed_width are strings, so
     * only the first two can go into arithmetic without parsing.
     */
    private double price;
    private int lave_stock;
    private String room_type = "";
    private String bed = "";
    private String people = "";
    private String area = "";
    private String floor = "";
    private String bed_width = "";
    private String prnotice = "";
    private String renotice = "";
    private List<String> picture_arr = new ArrayList<>();
    private List<MoreInfo> more = new ArrayList<>();
    private int window;
    private int wifi;
    /**
     * Both Calendars are created when the room is built, so until the setters run each holds that
     * moment's date and time, and the two differ only by the time between the two calls.
     */
    private Calendar inDate = Calendar.getInstance();
    private Calendar outDate = Calendar.getInstance();

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getImgurl() {
        return imgurl;
    }

    public double getPrice() {
        return price;
    }

    public int getLave_stock() {
        return lave_stock;
    }

    public String getRoom_type() {
        return room_type;
    }

    public String getBed() {
        return bed;
    }

    public String getPeople() {
        return people;
    }

    public String getArea() {
        return area;
    }

    public String getFloor() {
        return floor;
    }

    public String getBed_width() {
        return bed_width;
    }

    public String getPrnotice() {
        return prnotice;
    }

    public String getRenotice() {
        return renotice;
    }

    public List<String> getPicture_arr() {
        return picture_arr;
    }

    public List<MoreInfo> getMore() {
        return more;
    }

    public int getWindow() {
        return window;
    }

    public int getWifi() {
        return wifi;
    }

    /**
     * Returns the held Calendar itself, and Calendar is mutable, so calling add or set on the
     * result changes this room's stay.
     */
    public Calendar getInDate() {
        return inDate;
    }

    /**
     * Stores the caller's reference without copying it, so the caller and the room then share one
     * Calendar.
     */
    public void setInDate(Calendar inDate) {
        this.inDate = inDate;
    }

    public Calendar getOutDate() {
        return outDate;
    }

    public void setOutDate(Calendar outDate) {
        this.outDate = outDate;
    }

    /**
     * Whether the room has a window, as the room lists show it (window 1 = yes).
     */
    public String getWindowStr() {
        // Any value other than 1, such as 0 or 2, gives the no-window text.
        return window == 1 ? "有窗" : "无窗";
    }

    /**
     * Whether the room has WiFi, as the room dialog shows it (wifi 1 = yes).
     */
    public String getWifiStr() {
        return wifi == 1 ? "有WiFi" : "无WiFi";
    }

    /**
     * One extra line of the room's details.
     */
    public static class MoreInfo extends ProBean {

        private String name = "";
        private String desc = "";

        public String getName() {
            return name;
        }

        public String getDesc() {
            return desc;
        }
    }
}
