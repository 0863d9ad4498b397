/*
 * Base dialog that gives subclasses the stored user id and token, money formatting, a loading
 * indicator and a JSON POST helper. onRequestAction tags its OkGo call with the dialog and passes
 * the raw body to onRequestSuccess only when the reply's code is 200, showing msg otherwise. It
 * ends with onRequestFinish, and onCancelRequest cancels everything carrying that tag. Unlike
 * ProAct, it has no 501 logout branch.
 */
package com.wt.meihekou.pro

import android.content.Context
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import com.valtavia.library.base.BaseCallback
import com.valtavia.library.utils.SPUtils
import com.valtavia.library.utils.dialog.BaseDialog
import com.valtavia.library.utils.log.HHLog
import com.valtavia.library.weight.loading.LoadingDialog
import com.wt.meihekou.R
import com.wt.meihekou.config.Configs
import okhttp3.RequestBody
import org.json.JSONException
import org.json.JSONObject
import java.text.DecimalFormat

/**
 * Project 适用于某一个项目必要的几个业务序列的Dialog
 */

abstract class ProDialog(context: Context?) : BaseDialog(context) {

    /**
     * -1 and the empty string are the defaults when nothing is stored, matching the values ProAct
     * treats as signed out.
     */
    fun getUId() = SPUtils.get(Configs.BaseKey.UID, -1) as Int

    fun getToken() = SPUtils.get(Configs.BaseKey.TOKEN, "") as String

    /**
     * 格式今钱格式
     */
    fun stringToFormat(s: String): String {
        // Same rule as ProAct: empty input gives "0.00", otherwise two decimals, so "3" becomes
        // "3.00".
        if (s.isEmpty()) {
            return "0.00"
        }
        val decimalFormat = DecimalFormat("#0.00")
        return decimalFormat.format(s.toDouble())
    }

    open fun showLoading(msg: String?) {
        // Passes true for both of the flags that the three-argument form exposes as isTOuchOut and
        // isCancel.
        LoadingDialog.show(context, msg, true, true)
    }

    open fun showLoading(msg: String?, isTOuchOut: Boolean, isCancel: Boolean) {
        LoadingDialog.show(context, msg, isTOuchOut, isCancel)
    }

    open fun hideLoading() {
        // Dismisses the loading indicator shown for this dialog's context.
        LoadingDialog.dismiss(context)
    }

    /**
     * 网络请求体
     * @param url 请求路径
     * @param body 请求参数
     * @param callback 数据回调
     */
    open fun onRequestAction(url: String, body: RequestBody?, callback: IRequestCallback?) {
        // Tagging with the dialog lets onCancelRequest cancel only this dialog's requests.
        OkGo.post<String>(url)                         // 请求方式和请求url
            .tag(this)                       // 请求的 tag, 主要用于取消对应的请求
            .upRequestBody(body)
            .execute(object : BaseCallback() {

                override fun onSuccess(response: Response<String>) {
                    HHLog.e("$url>>>result：${response.body()}")
                    // With a null callback the reply is ignored entirely, including non-200
                    // messages. With a callback, a non-JSON body or a missing code or msg is only
                    // printed.
                    if (callback != null) {
                        try {
                            val jsonObject = JSONObject(response.body())
                            val code = jsonObject.getInt("code")
                            val msg = jsonObject.getString("msg")
                            when (code) {
                                200 -> {
                                    callback.onRequestSuccess(msg, response.body())
                                }
                                else -> {
                                    showToast(msg)
                                }
                            }
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }
                    }
                }

                override fun onError(response: Response<String>) {
                    HHLog.e("$url>>>onError：${response.message()}")
                    if (callback != null) {
                        // A null body is treated as a network failure and shown as a toast;
                        // otherwise the raw body goes to onRequestError.
                        if (null == response.body()) {
                            showToast(context.resources.getString(R.string.network_error))
                        } else {
                            callback.onRequestError(response.body())
                        }
                    }
                }

                // Runs after success or error, so onRequestFinish marks the end of every request
                // that was started.
                override fun onFinish() {
                    if (callback != null) {
                        callback.onRequestFinish()
                    }
                }
            })
    }

    /**
     * 取消所有请求
     */
    open fun onCancelRequest() {
        // Cancels all requests tagged with this dialog; unlike ProAct, it does not request garbage
        // collection.
        OkGo.getInstance().cancelTag(this)
    }

}
