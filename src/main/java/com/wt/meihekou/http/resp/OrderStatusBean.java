package com.wt.meihekou.http.resp;

import android.graphics.Color;
import com.wt.meihekou.pro.ProBean;

/**
 * A status with its text.
 */
public class OrderStatusBean extends ProBean {

    private int status;
    private String msg2 = "";

    public int getStatus() {
        return status;
    }

    public String getMsg2() {
        return msg2;
    }

    /**
     * The colour of the status text in the order list: the colours of the order details' status
     * heading (to pay red, paid to done blue, others black).
     */
    public int getProductTextColorByStatus() {
        if (status == 1) {
            return Color.parseColor("#E54535");
        }
        // Both ends are inclusive: 2, 3, 4 and 5 are blue. 0, negatives and anything above 5 fall
        // through to black.
        if (status >= 2 && status <= 5) {
            return Color.parseColor("#2B56D9");
        }
        return Color.parseColor("#000000");
    }
}
