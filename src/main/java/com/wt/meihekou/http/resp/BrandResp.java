/*
 * A titled item with an id, image and hot name; only id and title are writable.
 */
package com.wt.meihekou.http.resp;

import com.contrarywind.interfaces.IPickerViewData;
import com.wt.meihekou.pro.ProBean;

/**
 * A category, hot word, reason or courier: a titled item that the pickers can show.
 */
public class BrandResp extends ProBean implements IPickerViewData {

    private int id;
    private String title = "";
    private String imgurl = "";
    private String hot_name = "";

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImgurl() {
        return imgurl;
    }

    public String getHot_name() {
        return hot_name;
    }

    @Override
    public String getPickerViewText() {
        // The picker shows this text for each entry, so the title is what appears; hot_name and
        // imgurl play no part in it.
        return title;
    }
}
