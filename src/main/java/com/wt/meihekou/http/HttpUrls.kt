/*
 * Defines the server addresses the app's HTTP calls go to and turns request parameters into a JSON
 * request body. Every endpoint is an immutable string built once, when the companion object is
 * first used, by joining IP or FILE_IP with a fixed path. Because of that, the meihekou.server
 * property must already be set when the companion is first touched; setting it later changes none
 * of the addresses. getRequestBody copies a string map into a fresh JSONObject, adds the version
 * code and platform fields, and wraps the result as a UTF-8 JSON body for OkHttp. Callers pair one
 * of the address constants with that body.
 */
package com.wt.meihekou.http

import com.valtavia.library.utils.log.HHLog
import com.wt.meihekou.config.Configs
import okhttp3.MediaType
import okhttp3.RequestBody
import org.json.JSONException
import org.json.JSONObject

/**
 * Holds no per-instance state: every member sits in the companion, so callers read
 * HttpUrls.SOME_URL or call HttpUrls.getRequestBody without creating an instance.
 */
class HttpUrls {
    /**
     * Companion properties are initialised in declaration order. isDebug and server therefore have
     * to stay above IP and FILE_IP, and those two above every address built from them, or a
     * constant would be built from a value that is not yet set.
     */
    companion object {

        /**
         * Consulted only when the meihekou.server property is absent, and only by IP. It switches
         * between the test host and the production host. FILE_IP does not read it and falls back
         * to the production host either way.
         */
        private val isDebug = false

        /**
         * The system property meihekou.server (scheme, host and port) points the app at another server,
         * such as the stand-in of stubs/server on this machine; the addresses below stay the defaults.
         */
        private val server: String? = System.getProperty("meihekou.server")
        /**
         * The property takes precedence over isDebug, and the value is used exactly as given, with
         * "/app" appended. For example, a property value S gives S/app, while S with a trailing
         * slash gives S//app, and every endpoint inherits that doubled slash. With no property and
         * isDebug false, the production host plus /app is used.
         */
        val IP = if (server != null) "$server/app" else if (isDebug) "http://test.example/app" else "http://www.app-server.example/app"
        /**
         * Unlike IP, this gets no /app suffix, so it is the bare server root. SHARE_URL is built
         * on it and so points outside the /app path. With the property set, FILE_IP equals the
         * property value verbatim.
         */
        val FILE_IP = server ?: "http://www.app-server.example"

        /**
         * 获取版本号
         */
        val VERSION_URL = IP + "/appindex/check_version"

        /**
         * 图片上传
         */
        val UPLOAD_IMG_URL = IP + "/Upload/upload"

        /**
         * 附件（非图片）上传
         */
        val UPLOAD_FILE_URL = IP + "/Upload/upload_file"

        /**
         * 地图标记
         */
        val MAP_MARKER_URL = IP + "/shop/map_name"

        /**
         * 分享下载页面
         */
        val SHARE_URL = FILE_IP + "/home/index/download"

        /**
         * 得到第三方平台授权信息
         */
        val AUTH_INFO_URL = IP + "/Account/auth_info"

        /**
         * 登录获取验证码
         */
        val CODE_URL = IP + "/Account/yzm"

        /**
         * 验证码登录
         */
        val LOGIN_CODE_URL = IP + "/Account/yzm_login"

        /**
         * 密码登录
         */
        val LOGIN_PWD_URL = IP + "/Account/login"

        /**
         * 第三方登录
         */
        val LOGIN_OTHER_URL = IP + "/Account/three_login"

        /**
         * 注册
         */
        val REGISTER_URL = IP + "/Account/register"

        /**
         * 设置用户密码
         */
        val USER_SETTING_PWD_URL = IP + "/Member/update_pass"

        /**
         * 首页-推荐
         */
        val RECOMMEND_URL = IP + "/Appindex/index"

        /**
         * 首页-首页滚动图上面的那几个选项
         */
        val HOME_URL = IP + "/Appindex/home"

        /**
         * 首页-首页滚动图地址
         */
        val BANNER_LIST_URL = IP + "/Appindex/getBannerByType"

        /**
         * 用户信息接口
         */
        val USER_INFO_URL = IP + "/Member/index"

        /**
         * 编辑用户信息
         */
        val USER_INFO_EDIT_URL = IP + "/Member/edit_user"

        /**
         * 验证验证码 --- 用来修改手机号，先验证老手机号
         */
        val USER_VERIFY_CODE_URL = IP + "/member/editone_mobile"

        /**
         * 修改手机号
         */
        val USER_RESET_PHONE_URL = IP + "/Member/edit_mobile"

        /**
         * 用户绑定第三方信息
         */
        val USER_BIND_PLATFORM_URL = IP + "/Member/three_bang"

        /**
         * 意见反馈
         */
        val USER_FRRDBACK_URL = IP + "/Member/fankui_add"

        /**
         * 反馈类型
         */
        val USER_FRRDBACK_TYPE_URL = IP + "/Member/fankui_type"

        /**
         * 反馈列表
         */
        val USER_FRRDBACK_LIST_URL = IP + "/Member/fankui_list"

        /***
         * 我的客户
         */
        val USER_CUSTOMER_LIST_URL = IP + "/Member/myCustmer"

        /**
         * 我的业绩
         */
        val USER_ACHIEVE_LIST_URL = IP + "/Member/myCustmerOrder"

        /**
         * 我的优惠券
         */
        val COUPON_MINE_URL = IP + "/coupon/my_coupon_list"

        /**
         * 获取优惠券列表
         */
        val COUPON_LIST_URL = IP + "/Coupon/coupon_list"

        /**
         * 领取优惠券
         */
        val COUPON_RECEIVE_URL = IP + "/Coupon/get_coupon"

        /**
         * 领券中心你的代报销订单
         */
        val COUPON_BAOXIAO_LIST_URL = IP + "/coupon/baoxiao"

        /**
         * 省市区县
         */
        val ZONE_LIST_URL = IP + "/Address/all_zone_list"

        /**
         * 收货地址列表
         */
        val ADDRESS_LIST_URL = IP + "/Address/lists"

        /**
         * 添加地址
         */
        val ADDRESS_ADD_URL = IP + "/Address/add_address"

        /**
         * 删除地址
         */
        val ADDRESS_DEL_URL = IP + "/Address/delete_address"

        /**
         * 提现列表
         */
        val MEMBER_WITHDRAWAL_RECORD_URL = IP + "/Member/getprice_list"

        /**
         * 提现
         */
        val MEMBER_WITHDRAWAL_URL = IP + "/Member/withdrawal"

        /**
         * 支付配置
         */
        val PAY_RECHARGE_LIST_URL = IP + "/Payup/rechargeList"

        /**
         * 开始支付
         */
        val PAY_RECHARGE_NOW_URL = IP + "/Payup/add_payup"

        /**
         *  充值明细
         */
        val PAY_RECHARGE_DETAILS_LIST_URL = IP + "/Payup/flowater"

        /**
         * 商城首页
         */
        val SHOP_HOME_URL = IP + "/Product/product_index"

        /**
         * 商品品牌
         */
        val SHOP_PRODUCT_BRAND_URL = IP + "/Product/product_type"

        /**
         * 商品列表(顶部条件筛选)
         */
        val SHOP_PRODUCT_LIST_URL = IP + "/Product/product"

        /**
         * 商品详情
         */
        val SHOP_DETAILS_URL = IP + "/product/product_details"

        /**
         * 商品详情 - 评论列表
         */
        val SHOP_COMMENT_LIST_URL = IP + "/product/comment_list"

        /**
         * 商品收藏
         */
        val SHOP_COLLECT_URL = IP + "/Product/collect"

        /**
         * 商品信息
         */
        val SHOP_PRODUCT_URL = IP + "/product/product"

        /**
         * 商品-商品收藏列表
         */
        val SHOP_PRODUCT_COLLECTION_URL = IP + "/Product/collect_list"

        /**
         * 商品-浏览记录-列表
         */
        val SHOP_PRODUCT_RECORD_URL = IP + "/product/foot_list"

        /**
         * 商品-浏览记录-删除一条或多条
         */
        val SHOP_PRODUCT_DEL_RECORD_URL = IP + "/product/del_foot"

        /**
         * 商品-同一系列商品列表
         */
        val SHOP_PRODUCT_SAME_LIST_URL = IP + "/Product/same_product"

        /**
         * 商城-我的商城-商品收藏-删除收藏
         */
        val SHOP_PRODUCT_DELETE_URL = IP + "/Product/del_collect"

        /**
         * 商户列表
         */
        val STORE_LIST_URL = IP + "/shop/shop_list"

        /**
         * 商户详情
         */
        val STORE_DETAILS_URL = IP + "/shop/details"

        /**
         * 商户推荐列表
         */
        val STORE_RECOMMEND_LIST_URL = IP + "/shop/shop_tjlist"

        /**
         * 商户_菜品品牌
         */
        val STORE_BRAND_LIST_URL = IP + "/shop/menu_type"

        /**
         * 商户_菜列表
         */
        val STORE_MENU_LIST_URL = IP + "/shop/menu_list"

        /**
         * 商户_其他-品牌
         */
        val STORE_OTHER_GOOD_LIST_URL = IP + "/shop/other_type"

        /**
         * 商户_酒店房间列表
         */
        val STORE_HOTEL_ROOM_LIST_URL = IP + "/shop/room_list"

        /**
         * 商户_景区品牌-列表
         */
        val STORE_SCENIC_GOOD_LIST_URL = IP + "/shop/play_type"

        /**
         * 客服品牌
         */
        val STORE_KEFU_BRAND_URL = IP + "/shop/kefu_type"

        /**
         * 客服列表
         */
        val STORE_KEFU_LIST_URL = IP + "/shop/kefu_list"

        /**
         * 商户-团体提交数据
         */
        val STORE_ADD_ORDER_URL = IP + "/shop/add_order"

        /**
         * 商户-景区- 日历
         */
        val STORE_SCENIC_DATE_URL = IP + "/shop/be_play_date"

        /**
         * 商户搜索
         */
        val STORE_SREARCH_KEYWORD_URL = IP + "/shop/shop_keywords"

        /**
         * 商户排行榜
         */
        val STORE_TOP_LIST_URL = IP + "/shop/getShopRankList"

        /**
         * 商户-入驻申请
         */
        val SUPPLIER_APPLY_URL = IP + "/Shop/ruzhu_add"

        /**
         * 商户-获取入住推广广告
         */
        val SUPPLIER_ADVERTISE_URL = IP + "/Shop/ruzhu_ad"

        /**
         * 商户-获取入驻进度
         */
        val SUPPLIER_APPLY_DETAILS_URL = IP + "/Shop/apply_details"

        /**
         * 商户-取消入驻
         */
        val SUPPLIER_APPLY_CANCEL_URL = IP + "/Shop/cancel_apply"

        /**
         * 商户-回复模板列表
         */
        val SUPPLIER_REPLY_LIST_URL = IP + "/shop/get_reply_list"

        /**
         * 商户-编辑回复模板
         */
        val SUPPLIER_ADD_URL = IP + "/shop/edit_reply"

        /**
         * 商户-删除回复模板
         */
        val SUPPLIER_DELETE_URL = IP + "/shop/del_reply"

        /**
         * 商户-取消订单
         */
        val SUPPLIER_CANCEL_ORDER_URL = IP + "/shoporder/cancel_order"

        /**
         * 商户-消费记录
         */
        val SUPPLIER_CONSUME_RECORD_URL = IP + "/Shoporder/sale_recode"

        /**
         * 商户-添加消费记录
         */
        val SUPPLIER_CONSUME_PRICE_URL = IP + "/Shoporder/add_price_recode"

        /**
         * 商户-回复消息
         */
        val SUPPLIER_REPLY_MSG_URL = IP + "/shop/add_reply"

        /**
         * 商户-核销
         */
        val SOPPLIER_CONSUME_ORDER_URL = IP + "/Shoporder/sure_hexiao"

        /**
         * 商家-订单-列表
         */
        val STORE_ORDER_LIST_URL = IP + "/Shoporder/order_list"

        /**
         * 订单-组合菜-详情
         */
        val STORE_ORDER_DETAILS_SUCCESS_URL = IP + "/shop/order_details"

        /**
         * 订单-详情
         */
        val STORE_ORDER_DETAILS_URL = IP + "/Shoporder/order_details"

        /**
         * 商家-订单-取消订单(预约)
         */
        val STORE_ORDER_CANCEL_URL = IP + "/Myorder/cancel_yuyue"

        /**
         * 订单-删除一条记录
         */
        val STORE_ORDER_DELETE_URL = IP + "/Shoporder/del_recode"


        /**
         * 加入购物车
         */
        val CAR_ADD_URL = IP + "/Car/add_car"

        /**
         * 购物车-列表
         */
        val CAR_LIST_URL = IP + "/Car/car_list"

        /**
         * 购物车-删除
         */
        val CAR_DEL_URL = IP + "/Car/delete_car"

        /**
         * 购物车-加入收藏夹
         */
        val CAR_ADD_COLLECT_URL = IP + "/Car/move_collect"

        /**
         * 生成订单-订单信息
         */
        val ORDER_INFO_URL = IP + "/Order/order_info"

        /**
         * 生成订单-提交订单
         */
        val ORDER_ADD_URL = IP + "/Order/add_order"

        /**
         * 获取配送费
         */
        val ORDER_SEND_PRICE_URL = IP + "/Order/get_send_price"

        /**
         * 订单-列表
         */
        val ORDER_LIST_URL = IP + "/Myorder/order_list"

        /**
         * 订单-详情 - 用户
         */
        val ORDER_DETAILS_URL = IP + "/Myorder/orderDetails"

        /**
         * 订单-取消订单
         */
        val ORDER_CANCEL_URL = IP + "/Myorder/deleteOrder"

        /**
         * 订单-删除订单
         */
        val ORDER_DELETE_URL = IP + "/Myorder/delOrder"

        /**
         * 确认收货
         */
        val ORDER_ACCEPT_URL = IP + "/Myorder/sure_accept"

        /**
         * 查看物流
         */
        val ORDER_LOGISTICS_URL = IP + "/Myorder/logistics_info"

        /**
         * 获取可申请售后的商品
         */
        val ORDER_REFUND_LIST_URL = IP + "/Myorder/shproduct_list"

        /**
         * 物流公司列表
         */
        val ORDER_REFUND_COURIER_URL = IP + "/Myorder/logistics_company"

        /**
         * 售后订单详情
         */
        val ORDER_REFUND_DETAILS_URL = IP + "/Buyafter/refund_details"

        /**
         * 申请售后
         */
        val ORDER_REFUND_APPLY_URL = IP + "/Buyafter/add_apply"

        /**
         * 获取申请原因
         */
        val ORDER_REFUND_WHY_URL = IP + "/Buyafter/apply_reason"

        /**
         * 撤销申请
         */
        val ORDER_REFUND_CANCEL_URL = IP + "/Buyafter/return_refund"

        /**
         * 填写快递单号
         */
        val ORDER_REFUND_COURIER_SUBMIT_URL = IP + "/Buyafter/add_kuaidi"

        /**
         * 获取退款金额
         */
        val ORDER_REFUND_GET_PRICE_URL = IP + "/Buyafter/refund_price"

        /**
         * 支付 --- 商城
         */
        val ORDER_PAY_URL = IP + "/Pay/Pay"

        /**
         * 支付 --- 商家
         */
        val STORE_ORDER_PAY_URL = IP + "/Pay/shop_pay"

        /**
         * 单个商品对应的订单商品数据
         */
        val COMMENT_ORDER_ITEM_URL = IP + "/Comment/order_comment"

        /**
         * 对商品进行评论
         */
        val ORDER_COMMENT_ADD_URL = IP + "/Comment/add_comment"

        /**
         * 我的商户评论列表
         */
        val COMMENT_LIST_MINE_URL = IP + "/Comment/myshop_comment"


        /**
         * 品牌
         */
        val TIE_BRAND_URL = IP + "/Product/type_list"

        /**
         * 帖子列表
         */
        val TIE_LIST_URL = IP + "/Invitation/get_invitation"

        /**
         * 帖子详情
         */
        val TIE_DETAILS_URL = IP + "/Invitation/invitation_details"

        /**
         * 帖子列表-发布
         */
        val TIE_RELEASE_URL = IP + "/invitation/set_invitation"

        /**
         * 帖子删除
         */
        val TIE_DELETE_URL = IP + "/invitation/deletes"

        /**
         *  评论-添加一级评论
         */
        val TIE_COMMENT_ADD_URL = IP + "/Comment/add_one_comment"

        /**
         *  评论-添加帖子二级评论
         */
        val TIE_COMMENT_REPLY_URL = IP + "/Comment/add_reply"


        /**
         *  评论-列表
         */
        val TIE_COMMENT_LIST_URL = IP + "/Comment/comment_list"

        /**
         *  评论-删除
         */
        val TIE_COMMENT_DEL_URL = IP + "/Comment/delmy_comment"


        /**
         *  评论-回复列表
         */
        val TIE_COMMENT_REPLY_LIST = IP + "/Comment/comment_details"


        /**
         *  帖子-关注
         */
        val FOLLOW_URL = IP + "/follow/set_follow"

        /**
         *  帖子-点赞
         */
        val TIE_PRAISE_URL = IP + "/Product/add_click_list"

        /**
         *  个人中心页面接口
         */
        val PERSONAL_HOME_URL = IP + "/invitation/home_index"

        /**
         *  个人-粉丝列表
         */
        val PERSONAL_FANS_URL = IP + "/invitation/get_fans"

        /**
         *  消息-系统消息列表
         */
        val MESSAGE_URL = IP + "/sysmsg/get_list"

        /**
         *  消息-评论列表
         */
        val MESSAGE_COMMENT_URL = IP + "/culture/system_msg"

        /**
         * 搜索热点
         */
        val SEARCH_HOT_URL = IP + "/Culture/hot_key"

        /**
         *  消息栏目 -- 评论--查看未读消息列表
         */
        val MESSAGE_NO_SEE_URL = IP + "/comment/my_no_see"

        /**
         * 消息设置为已读
         */
        val MESSAGE_SET_READ_URL = IP + "/sysmsg/set_read"

        /**
         * 回复内容列表
         */
        val MESSAGE_REPLY_LIST_URL = IP + "/replycontent/get_replay_contents"


        /**
         *  停车场列表
         */
        val PARK_LIST_URL = IP + "/Park/parkList"

        /**
         *  停车场列表-条目
         */
        val PARK_ITEM_LIST_URL = IP + "/Park/parkItem"

        /**
         * 日程 --- 列表
         */
        val SCHEDULE_LIST_URL = IP + "/shop/days_list"

        /**
         * 自由旅游 --- 列表
         */
        val CUSTOM_TRAVEL_URL = IP + "/Tourism/list"

        /**
         * 地图信息展示---厕所
         */
        val MAP_TOILET_URL = IP + "/Tourism/find_restroom"

        /**
         * 便民服务
         */
        val SERVE_LIST_URL = IP + "/shop/fuwu_index"

        /**
         * 天气预报
         */
        val WEATHER_URL = IP + "/culture/days_tianqi"

        /**
         *  文化活动列表
         */
        val EXERCISE_LIST_URL = IP + "/Culture/activit_list"

        /**
         *  文化活动详情
         */
        val EXERCISE_DETAILS_URL = IP + "/Culture/activit_detail"

        /**
         * 人文地理 --- 列表
         */
        val CULTURE_ARTICLE_URL = IP + "/Culture/article_list"


        /**
         * 人文地理 --- 文章详情
         */
        val CULTURE_ARTICLE_DETAILS_URL = IP + "/Culture/article_details"


        /**
         * 把参数组装成 JSON 请求体，并附加版本号和平台
         */
        fun getRequestBody(map: Map<String, String>?): RequestBody {
            // A new JSONObject is made on every call, so nothing is shared between requests and
            // calls from different threads do not touch the same object.
            val json = JSONObject()
            // A null map yields a body with only the two fixed fields, {"version_code": ...,
            // "platform": "1"}. This branch returns before the log line, so these requests are
            // never logged. An empty but non-null map produces the same JSON but goes through the
            // loop and the log, printing an empty key list "[]".
            if (map == null) {
                // The value comes from Configs.BaseKey, so every request reports the same version
                // code that the rest of the app uses. It is written under the key version_code,
                // whatever type that constant has.
                json.put("version_code", Configs.BaseKey.VERSION_CODE)
                // The platform is sent as the string "1", so the JSON carries it in quotes rather
                // than as a number. Both branches use this same literal, and a change here must be
                // mirrored in the non-null branch below.
                json.put("platform", "1")
                // The charset in the media type tells OkHttp to encode the JSON text as UTF-8.
                // Non-ASCII parameter values, such as Chinese text, therefore arrive intact when
                // the server decodes UTF-8.
                return RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                        json.toString())
            }
            // Each key is looked up again in the map and its value copied into the JSON object
            // under the same name. The JSON side may order fields differently from the map, so the
            // server must not depend on field order.
            for (s in map.keys) {
                // The try wraps each single put rather than the whole loop. A key that makes put
                // throw is skipped on its own, and the remaining parameters are still copied into
                // the body.
                try {
                    // Values are copied as strings, so numbers or flags the server expects arrive
                    // quoted. For example, {"page": "2"} is sent as "page":"2" and not as a
                    // number.
                    json.put(s, map[s])
                } catch (e: JSONException) {
                    // The exception is only printed to standard error and not rethrown. The caller
                    // still gets a body, silently missing that one parameter, with no sign that
                    // anything was dropped.
                    e.printStackTrace()
                }
            }
            // These two fields are written after the caller's parameters, so they overwrite any
            // entries of the same name from the map. For example, a map {"platform": "2", "id":
            // "5"} yields a body with platform "1", id "5" and the configured version_code. Moving
            // these lines above the loop would let callers override them.
            json.put("version_code", Configs.BaseKey.VERSION_CODE)
            // This is the same constant as the null branch uses, which keeps every body the server
            // receives marked with the same platform value.
            json.put("platform", "1")
            // 只记录参数名，避免把密码等敏感值写进日志
            HHLog.e("jsonBody>>>>>>>>>>>>>>>>" + map.keys)
            // The request body is built from the JSON object's string form at this moment, with
            // the same content type as the null branch. Later changes to the map passed in do not
            // affect the body that was returned.
            return RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                    json.toString())
        }
    }


}
