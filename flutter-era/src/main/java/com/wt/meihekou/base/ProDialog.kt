/*
 * Base dialog that gives subclasses a loading window, the saved user ID and token, a POST helper
 * that sorts server replies by their JSON "code", and two-decimal formatting. Each request is
 * tagged with the dialog, so onCancelRequest stops every request this dialog started.
 */
package com.wt.meihekou.base

import android.content.Context
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import com.valtavia.library.base.BaseCallback
import com.valtavia.library.utils.dialog.BaseDialog
import com.valtavia.library.utils.log.HHLog
import com.valtavia.library.weight.loading.LoadingDialog
import com.wt.meihekou.R
import com.wt.meihekou.config.Configs
import com.wt.meihekou.tie.utils.SPUtils
import java.text.DecimalFormat
import okhttp3.RequestBody
import org.json.JSONException
import org.json.JSONObject

abstract class ProDialog constructor(context: Context) : BaseDialog(context) {

    /**
     * 显示加载Loading窗
     * @param msg
     */
    open fun showLoading(msg: String) {
        LoadingDialog.show(context, msg, true, true)
    }

    /**
     * 显示加载Loading窗
     * @param msg
     * @param isTOuchOut 是否Center以外的区域可以取消
     * @param isCancel   是否可以点击返回键取消dialog
     */
    open fun showLoading(msg: String, isTOuchOut: Boolean, isCancel: Boolean) {
        LoadingDialog.show(context, msg, isTOuchOut, isCancel)
    }

    /**
     * 隐藏Loading窗
     */
    open fun hideLoading() {
        LoadingDialog.dismiss(context)
    }

    /**
     * 获取用户ID
     */
    fun getUId(): Int {
        // -1 is passed as the default, and the cast throws ClassCastException if another type is
        // stored under this key.
        return (SPUtils.get(Configs.BaseKey.UID, -1) as Int)
    }

    /**
     * 获取用户的token
     */
    fun getToken(): String {
        return (SPUtils.get(Configs.BaseKey.TOKEN, "") as String)
    }

    /**
     * 抽象请求，统一处理返回结果
     * @param url 请求地址
     * @param body 请求RequestBody
     * @param callback 请求回调接口
     */
    open fun onRequestAction(url: String, body: RequestBody?, callback: IRequestCallback?) {
        // Tagging the request with this dialog is what lets onCancelRequest cancel it later.
        OkGo.post<String>(url)
                .tag(this)
                .upRequestBody(body)
                .execute(object : BaseCallback() {
                    override fun onSuccess(response: Response<String>) {
                        HHLog.e("$url>>>result：${response.body()}")
                        if (callback != null) {
                            try {
                                // If the body is not JSON, or has no integer "code" or string
                                // "msg", an exception is thrown here. The catch below only prints
                                // it, so the caller then gets only onRequestFinish.
                                val jsonObject = JSONObject(response.body())
                                val code: Int = jsonObject.getInt("code")
                                val msg = jsonObject.getString("msg")
                                // Only code 200 reaches onRequestSuccess, which receives the whole
                                // raw body. Any other code, such as 401, just shows msg as a
                                // toast.
                                if (code == 200) {
                                    callback.onRequestSuccess(msg, response.body())
                                } else {
                                    showToast(msg)
                                }
                            } catch (e: JSONException) {
                                e.printStackTrace()
                            }

                        }

                    }

                    override fun onError(response: Response<String>) {
                        HHLog.e("$url>>>onError：${response.message()}")
                        if (callback != null) {
                            // A null body means there was no server reply, so a network-error
                            // toast is shown and onRequestError is not called.
                            if (response.body() == null) {
                                showToast(context.resources.getString(R.string.network_error))
                            } else {
                                callback.onRequestError(response.body())
                            }
                        }
                    }

                    override fun onFinish() {
                        callback?.onRequestFinish()
                    }
                })
    }

    /**
     * 停止该界面的所有请求
     */
    open fun onCancelRequest() {
        OkGo.getInstance().cancelTag(this)
    }



    /**
     * 保留小数点后两位
     */
    fun stringToFormat(s: String): String {
        if (s.isEmpty()) {
            return "0.00"
        }

        val df = DecimalFormat("#0.00")
        return df.format(s.toDouble())
    }

}
