/*
 * Holds one line of an order: its ids, quantity, prices and comment flag, the product snapshot in
 * InfoJson, and two after-sale states in AfterInfo. Every nested object exists from construction,
 * so the getters of a new line never return null.
 */
package com.wt.meihekou.http.resp;

import com.wt.meihekou.pro.ProBean;

/**
 * A product line of an order.
 */
public class OrderProductBean extends ProBean {

    private int id;
    private int order_id;
    private int product_id;
    /**
     * This num and the num in InfoJson are separate fields; nothing keeps them equal.
     */
    private int num;
    private String new_price = "";
    private String pay_price = "";
    private int is_comment;
    private InfoJson info_json = new InfoJson();
    /**
     * buyafter_info and after_info are two distinct AfterInfo objects of the same type. Each has
     * its own after_status and msg2, which default to 0 and empty.
     */
    private AfterInfo buyafter_info = new AfterInfo();
    private AfterInfo after_info = new AfterInfo();

    public int getId() {
        return id;
    }

    public int getOrder_id() {
        return order_id;
    }

    public int getProduct_id() {
        return product_id;
    }

    public int getNum() {
        return num;
    }

    public String getNew_price() {
        return new_price;
    }

    public String getPay_price() {
        return pay_price;
    }

    public int getIs_comment() {
        return is_comment;
    }

    public InfoJson getInfo_json() {
        return info_json;
    }

    public AfterInfo getBuyafter_info() {
        return buyafter_info;
    }

    public AfterInfo getAfter_info() {
        return after_info;
    }

    /**
     * The after-sale state of the line.
     */
    public static class AfterInfo extends ProBean {

        private int after_status;
        private String msg2 = "";

        public int getAfter_status() {
            return after_status;
        }

        public String getMsg2() {
            return msg2;
        }
    }

    /**
     * The product as it was bought.
     */
    public static class InfoJson extends ProBean {

        private int id;
        private String title = "";
        private String imgurl = "";
        private int num;
        /**
         * onesum_price is a double while the line's new_price and pay_price are strings, so mixing
         * them in arithmetic needs parsing.
         */
        private double onesum_price;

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

        public double getOnesum_price() {
            return onesum_price;
        }
    }
}
