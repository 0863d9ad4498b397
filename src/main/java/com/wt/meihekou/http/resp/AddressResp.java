/*
 * Holds one address record whose fields are all read-only except isSelect, whose setter lets a
 * list mark its chosen row.
 */
package com.wt.meihekou.http.resp;

import com.wt.meihekou.pro.ProBean;

/**
 * A delivery address. isSelect is set by the app only.
 */
public class AddressResp extends ProBean {

    private int id;
    private int uid;
    /**
     * Text fields start as empty strings and number fields at 0, so a freshly built object returns
     * "" rather than null from these getters.
     */
    private String username = "";
    private String mobile = "";
    private int province_id;
    private int city_id;
    private int county_id;
    private String pro_zone = "";
    private String address = "";
    private String xx_address = "";
    private int is_default;
    private int status;
    private String create_time = "";
    private String update_time = "";
    /**
     * Starts false on every new object; as no other field has a setter, it is the only state that
     * can change after construction.
     */
    private boolean isSelect;

    public int getId() {
        return id;
    }

    public int getUid() {
        return uid;
    }

    public String getUsername() {
        return username;
    }

    public String getMobile() {
        return mobile;
    }

    public int getProvince_id() {
        return province_id;
    }

    public int getCity_id() {
        return city_id;
    }

    public int getCounty_id() {
        return county_id;
    }

    public String getPro_zone() {
        return pro_zone;
    }

    public String getAddress() {
        return address;
    }

    public String getXx_address() {
        return xx_address;
    }

    public int getIs_default() {
        return is_default;
    }

    public int getStatus() {
        return status;
    }

    public String getCreate_time() {
        return create_time;
    }

    public String getUpdate_time() {
        return update_time;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean isSelect) {
        this.isSelect = isSelect;
    }
}
