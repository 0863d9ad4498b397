/*
 * Starts a payment for one order and writes mOrderType into PayContact.ORDER_TYPE before choosing
 * a provider.
 */
package com.wt.meihekou.utils.pay

import com.valtavia.meihe.utils.pay.alipay.AliPayUtils
import com.wt.meihekou.pro.ProAct
import com.wt.meihekou.utils.pay.alipay.IAliPayCallback
import com.wt.meihekou.utils.pay.wxpay.WXPayUtils

class PayUtils(activity: ProAct, orderType: Int, callBack: IAliPayCallback) {

    var mCurtActivity: ProAct
    var mOrderType : Int
    var ICallback: IAliPayCallback

    init {
        this.mCurtActivity = activity
        this.mOrderType = orderType
        this.ICallback = callBack
    }

    fun onPayAction(payType: Int, orderInfo:String) {
        PayContact.ORDER_TYPE = mOrderType            //订单类型
        // A payType of 1 selects Alipay, which gets ICallback. A payType of 2 selects WeChat Pay,
        // which gets no callback here. Any other value only records the order type.
        if (payType == 1 ){                //支付宝
            AliPayUtils(mCurtActivity,ICallback).onAliPayAction(orderInfo)
        }else if (payType == 2){           //微信
            WXPayUtils(mCurtActivity).onWXPayAction(orderInfo)
        }

    }

}
