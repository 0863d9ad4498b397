/*
 * Base fragment that wraps shared preferences for login state, user ID, token, profile, hotline
 * number and city, and sends OkGo requests whose JSON replies are sorted by their "code" field.
 * onRequestAction posts a prepared body, and onRequestUploadFileAction posts one file as multipart
 * to the upload address. Both report to an IRequestCallback and are tagged with this fragment, so
 * onCancelRequest cancels both together. Their success rules differ: plain requests treat every
 * code except 201 as success, while uploads treat only 200 as success.
 */
package com.wt.meihekou.base

import com.lzy.okgo.OkGo
import com.lzy.okgo.model.HttpParams
import com.lzy.okgo.model.Response
import com.valtavia.library.base.BaseCallback
import com.valtavia.library.base.BaseFragment
import com.valtavia.library.utils.log.HHLog
import com.wt.meihekou.R
import com.wt.meihekou.config.Configs
import com.wt.meihekou.http.HttpUrls
import com.wt.meihekou.tie.utils.SPUtils
import java.io.File
import java.text.DecimalFormat
import okhttp3.RequestBody
import org.json.JSONException
import org.json.JSONObject

abstract class ProFragment: BaseFragment() {


    fun isLogin(): Boolean {
        // false is passed as the default, and the cast throws if a non-Boolean value is stored
        // under this key.
        return (SPUtils.get(Configs.BaseKey.isLogin, false) as Boolean)
    }

    /**
     * 获取用户ID
     */
    fun getUId(): Int {
        // -1 is passed as the default ID value, and the cast to Int throws if another type is
        // stored.
        return (SPUtils.get(Configs.BaseKey.UID, -1) as Int)
    }



    /**
     * 获取用户的token
     */
    fun getToken(): String {
        return (SPUtils.get(Configs.BaseKey.TOKEN, "") as String)
    }
    /**
     * 设置用户名
     */
    fun setNickName(nickName: String) {
        SPUtils.put(Configs.BaseKey.USER_NAME, nickName)
    }

    /**
     * 设置用户头像
     */
    fun setUserHeader(headerUrl: String) {
        SPUtils.put(Configs.BaseKey.USER_HEADER, headerUrl)
    }

    /**
     * 获取客服电话
     */
    fun getKefuMobile(): String {
        return SPUtils.get(Configs.BaseKey.KEFU_PHONE, "") as String
    }

    /**
     * 保存城市名称
     */
    fun saveLocationCityName(cityName: String) {
        SPUtils.put(Configs.BaseKey.CITY_NAME, cityName)
    }

    /**
     * 获取城市名
     */
    fun getLocationCityName(): String {
        return SPUtils.get(Configs.BaseKey.CITY_NAME, "") as String
    }
    /**
     * 抽象请求，统一处理返回结果
     * @param url 请求地址
     * @param body 请求RequestBody
     * @param callback 请求回调接口
     */
    open fun onRequestAction(url: String, body: RequestBody?, callback: IRequestCallback) {
        // The fragment is the request tag, which onCancelRequest uses to cancel the request.
        OkGo.post<String>(url)
                .tag(this)
                .upRequestBody(body)
                .execute(object : BaseCallback() {
                    override fun onSuccess(response: Response<String>) {
                        HHLog.e("$url>>>result：${response.body()}")
                        if (callback != null) {
                            try {
                                val jsonObject = JSONObject(response.body())
                                val code: Int = jsonObject.getInt("code")
                                val msg = jsonObject.getString("msg")
                                // Unlike ProDialog, only code 201 is turned into a toast. Every
                                // other code, whether 200 or 500, goes to onRequestSuccess with
                                // the raw body.
                                if (code == 201) {
                                    showToast(msg)
                                } else {
                                    callback.onRequestSuccess(msg, response.body())
                                }
                            } catch (e: JSONException) {
                                // A non-JSON body, a missing "code" or "msg", or a JSONException
                                // thrown by onRequestSuccess itself ends up here and is only
                                // printed.
                                e.printStackTrace()
                            }

                        }

                    }

                    override fun onError(response: Response<String>) {
                        HHLog.e("$url>>>onError：${response.message()}")
                        if (callback != null) {
                            // A null body is treated as a network failure and shown as a toast, so
                            // onRequestError only ever receives non-null error bodies.
                            if (response.body() == null) {
                                showToast(resources.getString(R.string.network_error))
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
     * 保留小数点后两位
     */
    fun stringToFormat(s: String): String {
        // For example, "" gives "0.00", "12.5" gives "12.50" and "0.456" gives "0.46". A
        // non-numeric string throws NumberFormatException.
        if (s.isEmpty()) {
            return "0.00"
        }

        val df = DecimalFormat("#0.00")
        return df.format(s.toDouble())
    }



    /**
     * 上传文件
     * @param filePath 上传文件地址
     * @param fileType 上传文件key
     * @param callback 回调接口
     */
    open fun onRequestUploadFileAction(filePath: String, fileType: String, callback: IRequestCallback) {
        HHLog.e("上传文件地址：$filePath")
        val file = File(filePath)
        // When the file is missing, the method returns after the toast without calling any
        // callback method, not even onRequestFinish.
        if (!file.exists()) {
            showToast("文件地址有误")
            return
        }
        val files = ArrayList<File>()
        files.add(file)
        val params = HttpParams()
        // The single file is sent with fileType as its form field name.
        params.putFileParams(fileType, files)
        OkGo.post<String>(HttpUrls.UPLOAD_IMG_URL)
                .params(params)
                .tag(this)
                .isMultipart(true)
                .execute(object : BaseCallback() {
                    override fun onSuccess(response: Response<String>) {
                        HHLog.e("上传文件：${response.body()}")
                        // A non-JSON body is caught here and its stack trace printed.
                        try {
                            val jsonObject = JSONObject(response.body())
                            val code: Int = jsonObject.getInt("code")
                            val msg = jsonObject.getString("msg")
                            // Only 200 counts as success for uploads. Any other code shows msg as
                            // a toast and the callback hears only onRequestFinish.
                            if (code == 200) {
                                callback.onRequestSuccess(msg, response.body())
                            } else {
                                showToast(msg)
                            }
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }
                    }

                    override fun onError(response: Response<String>) {
                        HHLog.e("上传文件>>>onError：${response.message()}")

                        if (response.body() == null) {
                            showToast(resources.getString(R.string.network_error))
                        } else {
                            callback.onRequestError(response.body())
                        }
                    }

                    override fun onFinish() {
                        // The loading window is hidden before the caller is told that the upload
                        // has finished.
                        hideLoading()
                        callback.onRequestFinish()
                    }
                })
    }
    /**
     * 替换容器布局fragement
     * @param layout 加载fragment的视图容器id
     * @param fragment 加载的fragment
     */
    fun replaceContainerFragement(layout: Int, fragment: BaseFragment) {
        // The !! throws if there is no fragment manager, for example when the fragment is not
        // attached. commit() schedules the replacement rather than running it at once.
        fragmentManager!!.beginTransaction().replace(layout, fragment)
                .commit()
    }

    /**
     * 停止该界面的所有请求
     */
    open fun onCancelRequest() {
        // This cancels every request tagged with this fragment, from both onRequestAction and
        // onRequestUploadFileAction.
        OkGo.getInstance().cancelTag(this)
        // After cancelling, the runtime is asked to run garbage collection, which is only a
        // request.
        Runtime.getRuntime().gc()
    }

}
