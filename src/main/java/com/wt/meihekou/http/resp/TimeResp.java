package com.wt.meihekou.http.resp;

import com.wt.meihekou.pro.ProBean;

/**
 * A choice of the booking time and amount dialogs (set by the app only).
 */
public class TimeResp extends ProBean {

    private int id;
    private int hour;
    private int minute;
    private String date = "";
    /**
     * Starts false. Only setSelect changes it.
     */
    private boolean isSelect;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getHour() {
        return hour;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public int getMinute() {
        return minute;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    /** The hour as the time dialog shows it, two digits ("09"). */
    public String getShowHour() {
        // Pads to at least two digits: 9 gives "09" and 14 gives "14". Larger values are not cut,
        // so 123 stays "123". The default locale is used.
        return String.format("%02d", hour);
    }

    /** The minute as the time dialog shows it, two digits ("05"). */
    public String getShowMinute() {
        return String.format("%02d", minute);
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean isSelect) {
        this.isSelect = isSelect;
    }
}
