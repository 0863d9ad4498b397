/*
 * Base fragment for the app's screens. It reads the signed-in user's id, token and
 * customer-service phone from SPUtils, writes profile fields back, and guards actions with a login
 * check that can open a prompt. Network calls go through onRequestAction and
 * onRequestUploadFileAction. Each posts with OkGo, tags the request with this fragment, parses a
 * JSON body with "code" and "msg", and routes the result to an IRequestCallback. Because every
 * request carries the fragment as its tag, onDestroy can cancel them all through onCancelRequest.
 * Permission results are forwarded to EasyPermissions, which reports back to this fragment's
 * callbacks.
 */
package com.wt.meihekou.pro

import android.os.Handler
import android.view.View

import com.lzy.okgo.OkGo
import com.lzy.okgo.model.HttpParams
import com.lzy.okgo.model.Response
import com.valtavia.library.base.BaseCallback
import com.valtavia.library.base.BaseFragment
import com.valtavia.library.utils.SPUtils
import com.valtavia.library.utils.log.HHLog
import com.wt.meihekou.R
import com.wt.meihekou.config.Configs
import com.wt.meihekou.http.HttpUrls
import com.wt.meihekou.ui.act.user.UserLoginAct
import com.wt.meihekou.utils.dialog.TipsDialog

import java.io.File
import java.text.DecimalFormat

import okhttp3.RequestBody

import org.json.JSONException
import org.json.JSONObject

import pub.devrel.easypermissions.EasyPermissions

abstract class ProFragment : BaseFragment(), EasyPermissions.PermissionCallbacks {

    /**
     * Read on every access, so a value stored elsewhere is seen at once; -1 means no id is stored.
     */
    val uId: Int
        get() = SPUtils.get(Configs.BaseKey.UID, -1) as Int

    /**
     * Empty string when no token is stored; isValidaLogin treats that as signed out.
     */
    val token: String
        get() = SPUtils.get(Configs.BaseKey.TOKEN, "") as String

    val kefuMobile: String
        get() = SPUtils.get(Configs.BaseKey.KEFU_PHONE, "") as String

    fun setNickName(nickName: String) {
        SPUtils.put(Configs.BaseKey.USER_NAME, nickName)
    }

    fun setUserHeader(headerUrl: String) {
        SPUtils.put(Configs.BaseKey.USER_HEADER, headerUrl)
    }

    fun setKefuMobile(mobile: String) {
        SPUtils.put(Configs.BaseKey.KEFU_PHONE, mobile)
    }

    /**
     * Returns true only when a non-empty token and an id other than -1 are both stored. Otherwise
     * it shows a TipsDialog, whose confirm button opens UserLoginAct, and returns false at once
     * without waiting for the user.
     */
    fun isValidaLogin(): Boolean {
        if (token.isNotEmpty() && uId != -1) {
            return true
        } else {
            val dialog =
                TipsDialog(context, object : TipsDialog.OnClick {
                    override fun click(view: View?) {
                        if (view!!.id == R.id.tv_confirm) {
                            onIntent(UserLoginAct::class.java)
                        }
                    }
                })
            dialog.show()
            dialog.setTips("您尚未登录，请前往登录")
            dialog.setConfirmText("去登录")
            return false
        }
    }

    fun stringToFormat(s: String): String {
        if (s == "") {
            return "0.00"
        }
        val decimalFormat = DecimalFormat("#0.00")
        return decimalFormat.format(s.toDouble())
    }

    fun hasLocationAndContactsPermission(permission: String): Boolean {
        // checkNotNull throws IllegalStateException when the fragment has no context.
        return EasyPermissions.hasPermissions(checkNotNull(context), permission)
    }

    fun hasLocationAndContactsPermissions(vararg permissions: String?): Boolean {
        return EasyPermissions.hasPermissions(checkNotNull(context), *permissions)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Hands the result to EasyPermissions so it can call onPermissionsGranted or
        // onPermissionsDenied on this fragment.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    /**
     * Both do nothing here; subclasses override them to react to permission results.
     */
    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {}
    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {}

    open fun onRequestAction(url: String, body: RequestBody?, callback: IRequestCallback) {
        OkGo.post<String>(url)
            .tag(this)
            .upRequestBody(body)
            .execute(object : BaseCallback() {
                override fun onSuccess(response: Response<String>) {
                    HHLog.e(url + ">>>result：" + response.body())
                    if (callback != null) {
                        try {
                            val json = JSONObject(response.body())
                            val code = json.getInt("code")
                            val msg = json.getString("msg")
                            // Code 201 ends here with a toast of msg, and the callback's success
                            // method is not called.
                            if (code == 201) {
                                hideLoading()
                                showToast(msg)
                            } else if (code == 501) {
                                hideLoading()
                                showToast(msg)
                                SPUtils.clear()
                                SPUtils.put(Configs.BaseKey.isFirstInstall, false)
                                Handler().postDelayed(
                                    { onIntent(UserLoginAct::class.java) },
                                    500
                                )
                            } else {
                                // Every other code reaches onRequestSuccess with msg and the raw
                                // body for the caller to parse.
                                callback.onRequestSuccess(msg, response.body())
                            }
                        } catch (e: JSONException) {
                            // A body that is not JSON, or that lacks "code" or "msg", ends here.
                            // Neither the callback's success method nor hideLoading runs from this
                            // branch.
                            e.printStackTrace()
                        }
                    }
                }

                override fun onError(response: Response<String>) {
                    HHLog.e(url + ">>>onError：" + response.message())
                    if (callback != null) {
                        // With no body, only a generic network-error toast is shown;
                        // onRequestError is called only when the server returned content.
                        if (response.body() == null) {
                            showToast(resources.getString(R.string.network_error))
                        } else {
                            callback.onRequestError(response.body())
                        }
                    }
                }

                // Runs after success or error, so callers use onRequestFinish for cleanup. Unlike
                // the upload method, this method does not hide loading itself.
                override fun onFinish() {
                    if (callback != null) {
                        callback.onRequestFinish()
                    }
                }
            })
    }

    /**
     * Uploads one local file as a multipart post, with fileType as the form field name. A missing
     * file shows a toast and returns before any request is made, so no callback method runs in
     * that case.
     */
    open fun onRequestUploadFileAction(
        filePath: String, fileType: String,
        callback: IRequestCallback
    ) {
        HHLog.e("上传文件地址：$filePath")
        val file = File(filePath)
        if (!file.exists()) {
            showToast("文件地址有误")
            return
        }
        val files: MutableList<File> = ArrayList<File>()
        files.add(file)
        val params = HttpParams()
        params.putFileParams(fileType, files)
        OkGo.post<String>(HttpUrls.UPLOAD_IMG_URL)
            .params(params)
            .tag(this)
            .isMultipart(true)
            .execute(object : BaseCallback() {
                override fun onSuccess(response: Response<String>) {
                    HHLog.e("上传文件：" + response.body())
                    // As in onRequestAction, a JSONException is caught and only printed; only code
                    // 200 reaches onRequestSuccess.
                    try {
                        val json = JSONObject(response.body())
                        val code = json.getInt("code")
                        val msg = json.getString("msg")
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
                    HHLog.e("上传文件>>>onError：" + response.message())
                    if (callback != null) {
                        if (response.body() == null) {
                            showToast(resources.getString(R.string.network_error))
                        } else {
                            callback.onRequestError(response.body())
                        }
                    }
                }

                override fun onFinish() {
                    // Loading is hidden here for every finished upload, whatever the outcome.
                    hideLoading()
                    if (callback != null) {
                        callback.onRequestFinish()
                    }
                }
            })
    }

    /**
     * Replaces the content of the container with id layout, using this fragment's fragmentManager.
     * checkNotNull throws when that manager is null.
     */
    fun replaceContainerFragement(layout: Int, fragment: BaseFragment) {
        val fragmentManager = checkNotNull(fragmentManager)
        fragmentManager.beginTransaction().replace(layout, fragment).commit()
    }

    /**
     * 取消请求
     */
    open fun onCancelRequest() {
        // Cancels every OkGo request tagged with this fragment, which covers both request methods
        // above.
        OkGo.getInstance().cancelTag(this)
        // Only a request to the runtime to collect garbage; it may not run.
        Runtime.getRuntime().gc()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pending requests tagged with this fragment are cancelled after the base class's own
        // teardown.
        onCancelRequest()
    }
}
