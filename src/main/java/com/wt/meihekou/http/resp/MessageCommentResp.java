/*
 * Holds one notification or reply, with the answered comment in CommentInfo and the post in
 * TieInfo. Both nested objects are created along with the outer one. When nothing was filled,
 * their getters therefore return an object with empty fields, not null.
 */
package com.wt.meihekou.http.resp;

import com.wt.meihekou.pro.ProBean;

/**
 * A comment notification, or a reply of an order's reply list.
 */
public class MessageCommentResp extends ProBean {

    private int id;
    private int uid;
    private int return_id;
    private String username = "";
    /**
     * headimg and head_img are separate fields with separate getters, and neither falls back to
     * the other, so a caller must read the one that is filled.
     */
    private String headimg = "";
    private String head_img = "";
    private String content = "";
    private String title = "";
    private String create_date = "";
    /**
     * create_date and create_time are likewise independent strings, each empty unless filled.
     */
    private String create_time = "";
    private int collect_type;
    private CommentInfo comment_info = new CommentInfo();
    private TieInfo tie_info = new TieInfo();

    public int getId() {
        return id;
    }

    public int getUid() {
        return uid;
    }

    public int getReturn_id() {
        return return_id;
    }

    public String getUsername() {
        return username;
    }

    public String getHeadimg() {
        return headimg;
    }

    public String getHead_img() {
        return head_img;
    }

    public String getContent() {
        return content;
    }

    public String getTitle() {
        return title;
    }

    public String getCreate_date() {
        return create_date;
    }

    public String getCreate_time() {
        return create_time;
    }

    public int getCollect_type() {
        return collect_type;
    }

    public CommentInfo getComment_info() {
        return comment_info;
    }

    public TieInfo getTie_info() {
        return tie_info;
    }

    /**
     * The comment that was answered.
     */
    public static class CommentInfo extends ProBean {

        private String name = "";
        private String content = "";

        public String getName() {
            return name;
        }

        public String getContent() {
            return content;
        }
    }

    /**
     * The post that was commented.
     */
    public static class TieInfo extends ProBean {

        /**
         * TieInfo has its own id, separate from the outer id, so the post and the notification are
         * identified by different fields.
         */
        private int id;
        private String icon_url = "";
        private String name = "";
        private String title = "";

        public int getId() {
            return id;
        }

        public String getIcon_url() {
            return icon_url;
        }

        public String getName() {
            return name;
        }

        public String getTitle() {
            return title;
        }
    }
}
