/*
 * Holds one row of the refund list: the order ids and number, an OrderStatusBean status, and the
 * refunded product in its own InfoJson.
 */
package com.wt.meihekou.http.resp;

import com.wt.meihekou.pro.ProBean;

/**
 * A refund application of the list.
 */
public class OrderRefundResp extends ProBean {

    private int order_id;
    private int order_listid;
    private String order_number = "";
    private OrderStatusBean after_status = new OrderStatusBean();
    /**
     * Created along with the row, so getInfo_json() never returns null on a new instance.
     */
    private InfoJson info_json = new InfoJson();

    public int getOrder_id() {
        return order_id;
    }

    public int getOrder_listid() {
        return order_listid;
    }

    public String getOrder_number() {
        return order_number;
    }

    public OrderStatusBean getAfter_status() {
        return after_status;
    }

    public InfoJson getInfo_json() {
        return info_json;
    }

    /**
     * The refunded product.
     */
    public static class InfoJson extends ProBean {

        /**
         * This InfoJson is a different type from OrderProductBean.InfoJson: its new_price is a
         * string and it has no id. Code that uses both must name each one through its outer class.
         */
        private String imgurl = "";
        private String title = "";
        private int num;
        private String new_price = "";

        public String getImgurl() {
            return imgurl;
        }

        public String getTitle() {
            return title;
        }

        public int getNum() {
            return num;
        }

        public String getNew_price() {
            return new_price;
        }
    }
}
