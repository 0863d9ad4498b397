/*
 * Base screen for this app's activities. It keeps each screen in portrait, reads the signed-in
 * user's id, token and support number from SPUtils, and offers permission, date, money-format and
 * login-check helpers. Its three request methods post through OkGo tagged with the activity. Each
 * one parses the JSON reply's code and msg, then either shows msg as a toast or hands the raw body
 * to an IRequestCallback, with onRequestFinish following from onFinish. A 501 reply to
 * onRequestAction wipes stored data and sends the user to UserLoginAct, and onDestroy cancels
 * every request carrying this activity's tag.
 */
package com.wt.meihekou.pro

import android.Manifest
import android.annotation.SuppressLint
import android.content.pm.ActivityInfo
import android.os.Handler
import android.view.View
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.HttpParams
import com.lzy.okgo.model.Response
import com.valtavia.library.base.BaseActivity
import com.valtavia.library.base.BaseCallback
import com.valtavia.library.utils.SPUtils
import com.valtavia.library.utils.log.HHLog
import com.wt.meihekou.R
import com.wt.meihekou.config.Configs
import com.wt.meihekou.http.HttpUrls
import com.wt.meihekou.ui.act.user.UserLoginAct
import com.wt.meihekou.utils.dialog.TipsDialog
import com.wt.meihekou.utils.pay.PayContact
import okhttp3.RequestBody
import org.json.JSONException
import org.json.JSONObject
import pub.devrel.easypermissions.AfterPermissionGranted
import pub.devrel.easypermissions.EasyPermissions
import java.io.File
import java.text.DecimalFormat
import java.util.Calendar

/**
 * Project 适用于某一个项目必要的几个业务序列的Activity
 */

abstract class ProAct : BaseActivity(), EasyPermissions.PermissionCallbacks {

    //获取手机权限
    @SuppressLint("InlinedApi")
    private val permissionsGroup = arrayOf(
        Manifest.permission.RECORD_AUDIO,
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.READ_PHONE_STATE,
        Manifest.permission.MANAGE_EXTERNAL_STORAGE
    )

    /**
     * Runs on every resume, so a screen whose orientation was changed is set back to portrait each
     * time it returns to the foreground; the check only skips the setter when it is already
     * portrait.
     */
    override fun onResume() {
        super.onResume()
        if (requestedOrientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
    }

    /**
     * 是否登录
     */
    fun isLogin(): Boolean {
        // Reads the stored login flag, false if it was never written; isValidaLogin below does not
        // use this flag and decides from token and id instead.
        return SPUtils.get(Configs.BaseKey.isLogin, false) as Boolean
    }

    /**
     * -1 is the default when no id is stored and is the value isValidaLogin treats as signed out;
     * the cast expects the value to have been stored as an Int.
     */
    fun getUId() = SPUtils.get(Configs.BaseKey.UID, -1) as Int

    /**
     * Gives the empty string when no token is stored, which isValidaLogin treats as signed out.
     */
    fun getToken() = SPUtils.get(Configs.BaseKey.TOKEN, "") as String

    fun getKefuMobile() = SPUtils.get(Configs.BaseKey.KEFU_PHONE, "") as String

    fun getWXAppID() = PayContact.WEIXIN_APPID

    //——————————————————————————————————————————————————————————————动态权限申请StL

    fun hasLocationAndContactsPermission(permission: String): Boolean {
        // All three checks delegate to EasyPermissions.hasPermissions, which is true only if every
        // listed permission is currently granted.
        return EasyPermissions.hasPermissions(this, permission)
    }

    fun hasLocationAndContactsPermissions(vararg permissions: String): Boolean {
        return EasyPermissions.hasPermissions(this, *permissions)
    }

    fun hasLocationAndContactsPermissions(): Boolean {
        // Checks the whole permissionsGroup, so it is true only when all five are granted.
        return EasyPermissions.hasPermissions(this, *permissionsGroup)
    }

    /**
     * The 9999 here must match the request code passed below: EasyPermissions calls this method
     * again once every permission asked with that code is granted, and the request is made only
     * while something is still missing.
     */
    @AfterPermissionGranted(9999)
    private fun getPermissions() {
        if (!hasLocationAndContactsPermissions()) {
            EasyPermissions.requestPermissions(
                this, "申请权限", 9999,
                *permissionsGroup
            )
        }
    }

    /**
     * 动态申请权限后的回调处理global
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Hands the system result to EasyPermissions, which then calls onPermissionsGranted or
        // onPermissionsDenied on this activity and reruns the method annotated with the matching
        // code.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    /**
     * Left empty, so a grant triggers nothing here beyond the annotated method being rerun;
     * subclasses may override it.
     */
    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {

    }

    /**
     * Denials are ignored here, and nothing is shown to the user unless a subclass overrides this.
     */
    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
    }

    //——————————————————————————————————————————————————————————————动态权限申请EdL

    fun getCurrentYear(): Int = Calendar.getInstance().get(Calendar.YEAR)

    /**
     * Calendar.MONTH counts from 0, so the +1 gives 1 for January through 12 for December.
     */
    fun getCurrentMonth(): Int = Calendar.getInstance().get(Calendar.MONTH) + 1

    fun getCurrentDay(): Int = Calendar.getInstance().get(Calendar.DAY_OF_MONTH)

    /**
     * HOUR_OF_DAY is 0 to 23 in the device's default time zone, for example 15 at 3 pm.
     */
    fun getCurrentHour(): Int = Calendar.getInstance().get(Calendar.HOUR_OF_DAY)

    fun getCurrentMinute(): Int = Calendar.getInstance().get(Calendar.MINUTE)

    fun getCurrentSecond(): Int = Calendar.getInstance().get(Calendar.SECOND)

    /**
     * 检测是否登录
     */
    fun isValidaLogin(): Boolean {
        // Needs both a non-empty token and a stored id; with a token but an id of -1 the user
        // still counts as signed out.
        if (getToken().isNotEmpty() && getUId() != -1) {
            return true
        }

        // When the user is not signed in, a tips dialog is shown and false is returned at once
        // without waiting for a choice. Only a tap on tv_confirm opens UserLoginAct; any other
        // click in the dialog does nothing here.
        TipsDialog(context, object : TipsDialog.OnClick {
            override fun click(view: View?) {
                when (view!!.id) {
                    R.id.tv_confirm -> onIntent(UserLoginAct::class.java)
                }
            }
        }).apply {
            show()
            setTips("您尚未登录，请前往登录")
            setConfirmText("去登录")
        }
        return false
    }

    /**
     * 格式今钱格式
     */
    fun stringToFormat(s: String): String {
        if (s.isEmpty()) {
            return "0.00"
        }
        val decimalFormat = DecimalFormat("#0.00")
        return decimalFormat.format(s.toDouble())
    }

    //——————————————————————————————————————————————————————————————Request Action StL

    /**
     * 网络请求体
     * @param url 请求路径
     * @param body 请求参数
     * @param callback 数据回调
     */
    open fun onRequestAction(url: String?, body: RequestBody?, callback: IRequestCallback?) {
        // Tagging the request with this activity lets onCancelRequest cancel every outstanding
        // call from this screen in one step.
        OkGo.post<String>(url)                         // 请求方式和请求url
            .tag(this)                       // 请求的 tag, 主要用于取消对应的请求
            .upRequestBody(body)
            .execute(object : BaseCallback() {

                // The reply must be a JSON object with an int code and a string msg. If either is
                // missing or the body is not JSON, the JSONException is printed and the callback
                // gets neither success nor error.
                override fun onSuccess(response: Response<String>) {
                    HHLog.e("$url>>>result：${response.body()}")
                    if (callback != null) {
                        try {
                            val jsonObject = JSONObject(response.body())
                            val code = jsonObject.getInt("code")
                            val msg = jsonObject.getString("msg")
                            // A 201 reply only shows msg and a 501 logs the user out. Every other
                            // code, 200 included, goes to onRequestSuccess with the raw body, so a
                            // callback can receive codes other than 200.
                            when (code) {
                                201 -> {
                                    showToast(msg)
                                }
                                501 -> {
                                    hideLoading()
                                    showToast(msg)
                                    // Clearing wipes every stored key, then isFirstInstall is
                                    // written back as false, so that flag survives the logout
                                    // while the token, id and other keys are gone.
                                    SPUtils.clear()
                                    SPUtils.put(Configs.BaseKey.isFirstInstall, false)
                                    // The login screen opens 500 ms later, after the toast has
                                    // appeared.
                                    val h = Handler()
                                    h.postDelayed({
                                        onIntent(UserLoginAct::class.java)
                                    }, 500)
                                }
                                else -> {
                                    callback.onRequestSuccess(msg, response.body())
                                }
                            }
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }
                    }
                }

                // A null body means no server reply reached the app, so a generic network error
                // toast is shown and the callback is not told. Otherwise the raw error body goes
                // to onRequestError.
                override fun onError(response: Response<String>) {
                    HHLog.e("$url>>>onError：${response.message()}")
                    if (callback != null) {
                        if (null == response.body()) {
                            showToast(resources.getString(R.string.network_error))
                        } else {
                            callback.onRequestError(response.body())
                        }
                    }
                }

                // OkGo calls onFinish after either onSuccess or onError, so the loading indicator
                // is hidden and onRequestFinish runs once per completed request, whatever the
                // outcome.
                override fun onFinish() {
                    hideLoading()
                    if (callback != null) {
                        callback.onRequestFinish()
                    }
                }
            })
    }

    open fun onRequestUploadIMGAction(filePath: String, fileType: String, callback: IRequestCallback) {
        // A missing file shows a toast and returns before any request is made, so the callback
        // gets no success, error or finish call.
        val file = File(filePath)
        if (!file.exists()) {
            showToast("文件地址有误")
            return
        }

        val fileArray = ArrayList<File>()
        fileArray.add(file)

        val httpParams = HttpParams()
        // fileType becomes the multipart field name under which the single file is sent.
        httpParams.putFileParams(fileType, fileArray)

        OkGo.post<String>(HttpUrls.UPLOAD_IMG_URL)
            .params(httpParams)
            .tag(this)
            .isMultipart(true)
            .execute(object : BaseCallback() {
                override fun onSuccess(response: Response<String>) {
                    HHLog.e("上传文件：${response.body()}")
                    // As in onRequestAction, a non-JSON reply is caught here and only printed.
                    try {
                        val jsonObject = JSONObject(response.body())
                        val code = jsonObject.getInt("code")
                        val msg = jsonObject.getString("msg")
                        // Unlike onRequestAction, only code 200 reaches onRequestSuccess here;
                        // every other code, 201 and 501 included, just shows msg.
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

                override fun onError(response: Response<String>) {
                    HHLog.e("上传文件>>>onError：${response.message()}")
                    if (callback != null) {
                        if (null == response.body()) {
                            showToast(resources.getString(R.string.network_error))
                        } else {
                            callback.onRequestError(response.body())
                        }
                    }
                }

                // Runs after success or error and only notifies the callback.
                override fun onFinish() {
                    if (callback != null) {
                        callback.onRequestFinish()
                    }
                }
            })
    }

    open fun onRequestUploadFileAction(filePath: String, fileType: String, callback: IRequestCallback) {
        // Follows the same flow as onRequestUploadIMGAction, but posts to UPLOAD_FILE_URL and logs
        // the path first.
        HHLog.e("上传文件地址：$filePath")
        val file = File(filePath)
        if (!file.exists()) {
            showToast("文件地址有误")
            return
        }

        val fileArray = ArrayList<File>()
        fileArray.add(file)

        val httpParams = HttpParams()
        httpParams.putFileParams(fileType, fileArray)

        OkGo.post<String>(HttpUrls.UPLOAD_FILE_URL)
            .params(httpParams)
            .tag(this)
            .isMultipart(true)
            .execute(object : BaseCallback() {
                override fun onSuccess(response: Response<String>) {
                    HHLog.e("上传文件：${response.body()}")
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

                override fun onError(response: Response<String>) {
                    HHLog.e("上传文件>>>onError：${response.message()}")
                    if (callback != null) {
                        if (null == response.body()) {
                            showToast(resources.getString(R.string.network_error))
                        } else {
                            callback.onRequestError(response.body())
                        }
                    }
                }

                override fun onFinish() {
                    if (callback != null) {
                        callback.onRequestFinish()
                    }
                }
            })
    }

    //——————————————————————————————————————————————————————————————Request  EdL

    /**
     * 取消所有请求
     */
    open fun onCancelRequest() {
        // cancelTag stops every OkGo request tagged with this activity, which covers all three
        // request methods above; a garbage collection is then requested.
        OkGo.getInstance().cancelTag(this)
        Runtime.getRuntime().gc()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops any requests still running when the screen is destroyed.
        onCancelRequest()
    }

}
