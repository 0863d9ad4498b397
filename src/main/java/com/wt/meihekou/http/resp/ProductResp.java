/*
 * Holds one product line of a checkout: product id, cart line id, quantity, picture, three prices
 * and type_pro. Only type_pro has a setter, so it is the one field a caller can change once the
 * bean is filled.
 */
package com.wt.meihekou.http.resp;

import com.wt.meihekou.pro.ProBean;

/**
 * A product line of the checkout.
 */
public class ProductResp extends ProBean {

    private int id;
    private String title = "";
    private String imgurl = "";
    private int num;
    private int car_id;
    private double new_price;
    private double spell_price;
    private double spike_price;
    private int type_pro;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getImgurl() {
        return imgurl;
    }

    public int getNum() {
        return num;
    }

    public int getCar_id() {
        return car_id;
    }

    public double getNew_price() {
        return new_price;
    }

    public double getSpell_price() {
        return spell_price;
    }

    public double getSpike_price() {
        return spike_price;
    }

    public int getType_pro() {
        return type_pro;
    }

    public void setType_pro(int type_pro) {
        this.type_pro = type_pro;
    }
}
