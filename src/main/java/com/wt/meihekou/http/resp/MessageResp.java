package com.wt.meihekou.http.resp;

import com.wt.meihekou.pro.ProBean;

/**
 * A system message.
 */
public class MessageResp extends ProBean {

    private int id;
    private String title = "";
    private String send_time = "";
    private int is_read;

    public int getId() {
        return id;
    }

    /**
     * The only setter, so the read flag can be changed in place without reloading the message.
     */
    public void setIs_read(int is_read) {
        this.is_read = is_read;
    }

    public String getTitle() {
        return title;
    }

    public String getSend_time() {
        return send_time;
    }

    public int getIs_read() {
        return is_read;
    }
}
