/*
 * Holds one calendar day's labels and a have_status int, plus a selection flag that the app flips
 * with setSelect; a new day starts unselected.
 */
package com.wt.meihekou.http.resp;

import com.wt.meihekou.pro.ProBean;

/**
 * A day of the activity calendar. isSelect is set by the app only.
 */
public class ExerciseDateResp extends ProBean {

    private String dates = "";
    private String days = "";
    private String week = "";
    private int have_status;
    /**
     * Only this flag can change after construction; the three strings are read-only and default to
     * empty.
     */
    private boolean isSelect;

    public String getDates() {
        return dates;
    }

    public String getDays() {
        return days;
    }

    public String getWeek() {
        return week;
    }

    public int getHave_status() {
        return have_status;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean isSelect) {
        this.isSelect = isSelect;
    }
}
