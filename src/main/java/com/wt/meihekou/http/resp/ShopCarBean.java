/*
 * Holds one cart line: ids, title, picture, unit price, quantity, stock and kc_status, plus a
 * selection flag. num and isSelect are the only fields with setters, so quantity changes and
 * ticking are made on the bean in place.
 */
package com.wt.meihekou.http.resp;

import com.wt.meihekou.pro.ProBean;

/**
 * A cart line. isSelect is set by the app only.
 */
public class ShopCarBean extends ProBean {

    private int id;
    private int car_id;
    private String title = "";
    private String imgurl = "";
    private double new_price;
    private int num;
    private int stock;
    private int kc_status;
    /**
     * Starts false, so a line stays unticked until setSelect is called.
     */
    private boolean isSelect;

    public int getId() {
        return id;
    }

    public int getCar_id() {
        return car_id;
    }

    public String getTitle() {
        return title;
    }

    public String getImgurl() {
        return imgurl;
    }

    public double getNew_price() {
        return new_price;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public int getStock() {
        return stock;
    }

    public int getKc_status() {
        return kc_status;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean isSelect) {
        this.isSelect = isSelect;
    }
}
