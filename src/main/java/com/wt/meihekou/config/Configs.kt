/*
 * Gathers app-wide string constants in one companion object: two placeholder third-party app ids,
 * name strings for user, session, location and search-history values, and a version code. Every
 * member is a var, so any code can reassign it at runtime. The version code is held as the string
 * "20", not as a number.
 */
package com.wt.meihekou.config

class Configs {

    /**
     * Because the companion is named BaseKey, members can be reached either as Configs.X or as
     * Configs.BaseKey.X.
     */
    companion object BaseKey {

        /**
         * 微信key
         */
        var WX_APPID = "YOUR_WX_APPID"

        /**
         * qq key
         */
        var QQ_OPENID = "YOUR_QQ_APPID"

        /**
         * 第一次安装
         */
        var isFirstInstall = "isFirstInstall"

        /**
         * 第一次请求定位
         */
        var isFirstRequestLocation = "isFirstRequestLocation"

        /**
         * 是否登录
         */
        var isLogin = "isLogin"

        /**
         * 用户ID
         */
        var UID = "uid"

        /**
         * token
         */
        var TOKEN = "token"

        /**
         * 用户名
         */
        var USER_NAME = "userName"

        /**
         * 用户电话
         */
        var USER_PHONE = "userPhone"

        /**
         * 用户头像
         */
        var USER_HEADER = "userHeader"

        /**
         * 客服电话
         */
        var KEFU_PHONE = "kefuPhone"

        /**
         * 经度
         */
        var LONGITUDE = "longitude"

        /**
         * 纬度
         */
        var LATITUDE = "latitude"

        /**
         * app版本号
         */
        var VERSION_CODE = "20"

        /**
         * 帖子搜索记录
         */
        var TIE_SEARCH_RECORD = "tieSearchRecord"

        /**
         * 商铺搜索记录
         */
        var STORE_SEARCH_RECORD = "storeSearchRecord"

    }

}
