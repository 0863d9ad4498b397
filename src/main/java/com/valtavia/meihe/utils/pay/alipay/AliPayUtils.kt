/*
 * Runs a payment through the Alipay SDK on a background thread and reports the outcome on the main
 * thread. onAliPayAction starts a thread that calls PayTask.payV2, wraps the returned map in a
 * Message tagged with PAY_MESSAGE_CODE and sends it to handler. The handler parses the map into an
 * AliPayResult and calls either aliPaySuccess or aliPayFail on ICallback.
 */
package com.valtavia.meihe.utils.pay.alipay

import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import com.alipay.sdk.app.PayTask
import com.valtavia.library.utils.log.HHLog
import com.wt.meihekou.pro.ProAct
import com.wt.meihekou.utils.pay.alipay.AliPayResult
import com.wt.meihekou.utils.pay.alipay.IAliPayCallback

class AliPayUtils(activity: ProAct, callBack: IAliPayCallback) {
    var ICallback: IAliPayCallback
    /**
     * Only tags the result message; the handler ignores messages whose what differs from this
     * value.
     */
    var PAY_MESSAGE_CODE = 10000

    var mCurtActivity: ProAct

    init {
        mCurtActivity = activity
        ICallback = callBack
    }

    /**
     * Bound to the main looper, so ICallback runs on the UI thread even though the payment runs on
     * a worker thread.
     */
    var handler: Handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            HHLog.w("支付宝支付结果：" + msg.toString())
            if (msg.what == PAY_MESSAGE_CODE) {
                val result: Map<String?, String?> = msg.obj as Map<String?, String?>
                val payResult = AliPayResult(result)
                val resultStatus: String = payResult.resultStatus
                // Only the status string "9000" counts as success; any other status, including a
                // null one, goes to aliPayFail with the parsed result.
                if (TextUtils.equals(resultStatus, "9000")) {
                    if (ICallback != null) {
                        ICallback.aliPaySuccess()
                    }
                } else {
                    if (ICallback != null) {
                        ICallback.aliPayFail(payResult)
                    }
                }
            }
        }
    }

    fun onAliPayAction(orderInfo: String) {
        val runnable1 = Runnable {
            val aliPayTask = PayTask(mCurtActivity)
            // payV2 blocks until the payment flow returns, which is why it runs off the main
            // thread.
            val result: MutableMap<String, String> = aliPayTask.payV2(orderInfo, true)
            val msg = Message()
            msg.what = PAY_MESSAGE_CODE
            msg.obj = result
            handler.sendMessage(msg)
        }
        val thread = Thread(runnable1)
        thread.start()
    }

}
