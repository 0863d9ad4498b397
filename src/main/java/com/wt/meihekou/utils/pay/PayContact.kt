/*
 * Holds the WeChat app ID and mutable order fields in a companion object. Every caller shares one
 * copy for the whole process. PayUtils writes ORDER_TYPE before each payment.
 */
package com.wt.meihekou.utils.pay

import com.wt.meihekou.config.Configs

/**
 * @function: 支付 常量
 */
class PayContact {
    companion object {
        /**
         * 微信支付 常量
         */
        val WEIXIN_APPID: String = Configs.BaseKey.WX_APPID

        /**
         * 支付订单类型
         */
        var ORDER_TYPE = 1

        /**
         * 订单ID
         */
        var ORDER_ID = -1

        /**
         * 支付时的类型
         */
        var ORDER_TYPE_AAR : String = ""

        /**
         * 订单编号
         */
        var ORDER_NUMBER = ""

    }

}
