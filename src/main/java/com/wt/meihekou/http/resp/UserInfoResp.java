/*
 * Holds the user's account data: uid, token, mobile, profile fields, a service phone number and
 * three openid strings, plus editType and verifyCode. Of the fields that come with the data, only
 * kefu_mobile can be replaced through a setter; strings start empty and uid starts at zero.
 */
package com.wt.meihekou.http.resp;

import com.wt.meihekou.pro.ProBean;

/**
 * The signed-in user. editType and verifyCode are set by the app only.
 */
public class UserInfoResp extends ProBean {

    private int uid;
    private String token = "";
    private String mobile = "";
    private String username = "";
    private String head_img = "";
    private String sex = "";
    private String birthday = "";
    private String area = "";
    private String kefu_mobile = "";
    /**
     * The openid strings start empty, so on a fresh bean a check on one of them gets an empty
     * string, not null.
     */
    private String wx_openid = "";
    private String qq_openid = "";
    private String wb_openid = "";
    /**
     * editType and verifyCode are plain holders: nothing here checks or derives them, and editType
     * stays 0 until setEditType is called.
     */
    private int editType;
    private String verifyCode = "";

    public int getUid() {
        return uid;
    }

    public String getToken() {
        return token;
    }

    public String getMobile() {
        return mobile;
    }

    public String getUsername() {
        return username;
    }

    public String getHead_img() {
        return head_img;
    }

    public String getSex() {
        return sex;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getArea() {
        return area;
    }

    public String getKefu_mobile() {
        return kefu_mobile;
    }

    public void setKefu_mobile(String kefu_mobile) {
        this.kefu_mobile = kefu_mobile;
    }

    public String getWx_openid() {
        return wx_openid;
    }

    public String getQq_openid() {
        return qq_openid;
    }

    public String getWb_openid() {
        return wb_openid;
    }

    public int getEditType() {
        return editType;
    }

    public void setEditType(int editType) {
        this.editType = editType;
    }

    public String getVerifyCode() {
        return verifyCode;
    }

    public void setVerifyCode(String verifyCode) {
        this.verifyCode = verifyCode;
    }
}
