/*
 * Holds an image link and its width and height as ints; a new instance has an empty imgurl and a
 * size of zero, so a height of 0 must be handled before dividing.
 */
package com.wt.meihekou.http.resp;

import com.wt.meihekou.pro.ProBean;

/**
 * An image with its size.
 */
public class ImgResp extends ProBean {

    private String imgurl = "";
    private int icon_width;
    private int icon_height;

    public String getImgurl() {
        return imgurl;
    }

    public int getIcon_width() {
        return icon_width;
    }

    public int getIcon_height() {
        return icon_height;
    }
}
