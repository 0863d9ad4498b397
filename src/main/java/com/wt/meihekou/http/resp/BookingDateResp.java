package com.wt.meihekou.http.resp;

import com.wt.meihekou.pro.ProBean;

/**
 * A day that scenic tickets can be booked for.
 */
public class BookingDateResp extends ProBean {

    private String month_day = "";
    /**
     * The full date; month_day holds only the shorter month-and-day form.
     */
    private String year_month_day = "";

    public String getMonth_day() {
        return month_day;
    }

    public void setMonth_day(String month_day) {
        this.month_day = month_day;
    }

    public String getYear_month_day() {
        return year_month_day;
    }
}
