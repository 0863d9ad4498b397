/*
 * Handles the payment request response for StoreSubmitBookingScenicAct by hiding its loading
 * indicator. For pay types other than 3, it reads the response's data string and passes it, with
 * the activity's mPayType, to PayUtils. PayUtils is given a PayUtilsCallback that reports back to
 * the same activity.
 */
package com.wt.meihekou.ui.act.store

import com.wt.meihekou.pro.IRequestCallback
import com.wt.meihekou.utils.pay.PayUtils

import org.json.JSONObject

//支付订单接口回调
internal class PayOrderCallback(val act: StoreSubmitBookingScenicAct) : IRequestCallback {

    override fun onRequestSuccess(msg: String, response: String) {
        act.hideLoading()
        if (act.mPayType == 3) {
            return
        }
        val json = JSONObject(response)
        val dataInfo = json.getString("data")
        val payUtils = PayUtils(act, 3, PayUtilsCallback(this))
        payUtils.onPayAction(act.mPayType, dataInfo)
    }


    override fun onRequestFinish() {
        act.hideLoading()
    }

    override fun onRequestError(response: String) {

    }
}
