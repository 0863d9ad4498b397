/*
 * Holds one open group buy: its id, the number of people who have joined and the user who opened
 * it, with a head picture and a name. User starts as an empty instance, so on a fresh bean
 * getUser().getUsername() reads an empty string.
 */
package com.wt.meihekou.http.resp;

import com.wt.meihekou.pro.ProBean;

/**
 * An open group buy of a product.
 */
public class ShopSpellResp extends ProBean {

    private int id;
    private int join_num;
    private User user = new User();

    public int getId() {
        return id;
    }

    public int getJoin_num() {
        return join_num;
    }

    public User getUser() {
        return user;
    }

    /**
     * The user who opened the group.
     */
    public static class User extends ProBean {

        private String head_icon_url = "";
        private String username = "";

        public String getHead_icon_url() {
            return head_icon_url;
        }

        public String getUsername() {
            return username;
        }
    }
}
