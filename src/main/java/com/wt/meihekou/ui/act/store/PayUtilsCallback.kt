/*
 * Reacts to Alipay results for the booking screen. Success opens WXPayEntryActivity with payType
 * 1, the same extras used on the pay type 3 path, and failure toasts the result memo.
 */
package com.wt.meihekou.ui.act.store

import android.os.Bundle

import com.wt.meihekou.utils.pay.alipay.AliPayResult
import com.wt.meihekou.utils.pay.alipay.IAliPayCallback
import com.wt.meihekou.wxapi.WXPayEntryActivity

//支付结果回调
internal class PayUtilsCallback(val callback: PayOrderCallback) : IAliPayCallback {

    override fun aliPaySuccess() {
        val extras = Bundle()
        extras.putInt("payType", 1)
        callback.act.onIntent(WXPayEntryActivity::class.java, extras)
    }

    override fun aliPayFail(result: AliPayResult) {
        callback.act.showToast(result.memo)
    }
}
