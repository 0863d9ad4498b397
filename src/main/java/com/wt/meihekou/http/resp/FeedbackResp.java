/*
 * Holds one feedback entry: its text fields, a check_status int with check_reason, and the
 * attached images as ImgResp items.
 */
package com.wt.meihekou.http.resp;

import com.wt.meihekou.pro.ProBean;
import java.util.ArrayList;
import java.util.List;

/**
 * One of my feedbacks.
 */
public class FeedbackResp extends ProBean {

    private String type_title = "";
    private String create_time = "";
    private String content = "";
    private int check_status;
    private String check_reason = "";
    /**
     * Starts as an empty list, so a feedback with no images returns an empty list, not null.
     * getImgarr hands back this same list, so changes made through it show here.
     */
    private List<ImgResp> imgarr = new ArrayList<>();

    public String getType_title() {
        return type_title;
    }

    public String getCreate_time() {
        return create_time;
    }

    public String getContent() {
        return content;
    }

    public int getCheck_status() {
        return check_status;
    }

    public String getCheck_reason() {
        return check_reason;
    }

    public List<ImgResp> getImgarr() {
        return imgarr;
    }
}
