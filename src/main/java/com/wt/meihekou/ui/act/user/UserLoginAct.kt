/*
 * Runs the login screen. If a login is already stored it opens HomeTabAct; otherwise it hosts
 * LoginCodeFragment in content_container, and fragments can swap that out through
 * onReplaceContainerFragement. Third-party login goes from onLoginOtherAction to a per-platform
 * getPlatformInfo call, whose result arrives in authListener. onComplete turns the platform into
 * type 1, 2 or 3 and hands the openid and name to onOtherLoginAction, which posts them to the
 * server. A 200 reply stores the user through onLoginSuccess; a 202 reply swaps in
 * LoginBindPhoneFragment built from the saved mType, mOpenId and mNickName.
 */
package com.wt.meihekou.ui.act.user

import android.content.Intent
import android.os.Bundle
import android.os.Handler

import com.google.gson.Gson
import com.valtavia.library.utils.SPUtils
import com.valtavia.library.utils.log.HHLog
import com.umeng.socialize.UMAuthListener
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.UMShareConfig
import com.umeng.socialize.bean.SHARE_MEDIA
import com.wt.meihekou.R
import com.wt.meihekou.config.Configs
import com.wt.meihekou.http.HttpUrls
import com.wt.meihekou.http.resp.UserInfoResp
import com.wt.meihekou.pro.IRequestCallback
import com.wt.meihekou.pro.ProAct
import com.wt.meihekou.pro.ProFragment
import com.wt.meihekou.ui.act.WebViewAct
import com.wt.meihekou.ui.act.tab.HomeTabAct
import com.wt.meihekou.ui.fragment.user.LoginBindPhoneFragment
import com.wt.meihekou.ui.fragment.user.LoginCodeFragment

import org.json.JSONObject

/**
 * 登录界面
 */
class UserLoginAct : ProAct() {
    //返回登录类型：1=微信登录，2=QQ登陆，3=微博登录
    var mType = 0
    /**
     * Both fields keep the last third-party identity so the 202 branch of onOtherLoginAction can
     * pass it to LoginBindPhoneFragment; both start empty.
     */
    var mOpenId = ""
    var mNickName = ""

    //授权回调监听
    var authListener: UMAuthListener = object : UMAuthListener {
        override fun onStart(share_media: SHARE_MEDIA) {}

        // The openid comes from the map's uid entry, except for WEIXIN, which uses the openid
        // entry instead. Any platform other than WEIXIN and QQ counts as type 3. Calling
        // toString() on a missing entry gives the text "null" rather than throwing.
        override fun onComplete(share_media: SHARE_MEDIA, i: Int, map: Map<String, String>) {
            hideLoading()
            var openid = map["uid"].toString()
            val name = map["name"].toString()
            HHLog.w("授权成功：$openid")
            if (share_media == SHARE_MEDIA.WEIXIN) {
                mType = 1
                openid = map["openid"].toString()
            } else if (share_media == SHARE_MEDIA.QQ)
                mType = 2
            else
                mType = 3
            onOtherLoginAction(mType, openid, name)
        }

        // Hides the loading indicator shown before getPlatformInfo; no request is sent.
        override fun onError(share_media: SHARE_MEDIA, i: Int, throwable: Throwable) {
            HHLog.w("授权失败：${throwable.message}")
            showToast("授权失败")
            hideLoading()
        }

        override fun onCancel(share_media: SHARE_MEDIA, i: Int) {
            showToast("取消授权")
            hideLoading()
        }
    }

    override fun initView() {
        getStatusBarHeight()
        hideToolbar()
        // With a stored login the screen is skipped: the home tab is started and this activity
        // finishes 500 ms later without loading any fragment.
        if (isLogin()) {
            onIntent(HomeTabAct::class.java)
            Handler().postDelayed({ finish() }, 500)
            return
        }
        addContainerFragement(R.id.content_container, LoginCodeFragment(false))
    }

    override fun initData() {}

    override fun getLayoutId(): Int {
        return R.layout.act_login
    }

    override fun initListener() {}

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Auth results come back through onActivityResult; without this forwarding the
        // authListener callbacks are not delivered.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data)
    }

    /**
     * 替换默认Fragment
     */
    fun onReplaceContainerFragement(fragment: ProFragment) {
        replaceContainerFragement(R.id.content_container, fragment)
    }

    /**
     * 登录成功
     */
    fun onLoginSuccess(userInfo: UserInfoResp) {
        // The reply's user fields are saved before navigation, including the isLogin flag that
        // decides whether later launches skip this screen.
        SPUtils.put(Configs.BaseKey.isLogin, true)
        SPUtils.put(Configs.BaseKey.USER_PHONE, userInfo.mobile)
        SPUtils.put(Configs.BaseKey.UID, userInfo.uid)
        SPUtils.put(Configs.BaseKey.TOKEN, userInfo.token)
        SPUtils.put(Configs.BaseKey.USER_NAME, userInfo.username)
        SPUtils.put(Configs.BaseKey.KEFU_PHONE, userInfo.kefu_mobile)
        closeAllactivity(UserLoginAct::class.java)
        onIntent(HomeTabAct::class.java)
        Handler().postDelayed({ finish() }, 500)
    }

    /**
     * Auth-on-get-user-info is configured before every platform call. Any view id other than
     * linear_wei or linear_qq falls through to the SINA path.
     */
    fun onLoginOtherAction(vId: Int) {
        val config = UMShareConfig()
        config.isNeedAuthOnGetUserInfo(true)
        UMShareAPI.get(this).setShareConfig(config)
        if (vId == R.id.linear_wei) {
            onWeChatAuthorizationAction()
        } else if (vId == R.id.linear_qq) {
            onQQAuthorizationAction()
        } else {
            onSinaAuthorizationAction()
        }
    }

    /**
     * 微信登录
     */
    fun onWeChatAuthorizationAction() {
        val isInstall = UMShareAPI.get(this).isInstall(this, SHARE_MEDIA.WEIXIN)
        HHLog.w("是否安装微信：$isInstall")
        // Without the app installed, only a toast is shown; no loading indicator and no auth call
        // are started.
        if (!isInstall) {
            showToast("请下载微信APP")
            return
        }
        showLoading("")
        //微信授权登录
        UMShareAPI.get(this).getPlatformInfo(this, SHARE_MEDIA.WEIXIN, authListener)
    }

    /**
     * QQ授权登录
     */
    fun onQQAuthorizationAction() {
        // Unlike the WEIXIN and SINA paths, this one only logs whether the app is installed and
        // starts the auth call either way.
        HHLog.w("是否安装QQ：" + UMShareAPI.get(this).isInstall(this, SHARE_MEDIA.QQ))
        showLoading("")
        UMShareAPI.get(this).getPlatformInfo(this, SHARE_MEDIA.QQ, authListener)
    }

    /**
     * 微博授权登录
     */
    fun onSinaAuthorizationAction() {
        val isInstall = UMShareAPI.get(this).isInstall(this, SHARE_MEDIA.SINA)
        HHLog.w("是否安装微博：$isInstall")
        if (!isInstall) {
            showToast("请下载微博APP")
            return
        }
        showLoading("")
        UMShareAPI.get(this).getPlatformInfo(this, SHARE_MEDIA.SINA, authListener)
    }

    /**
     * 三方登录
     * @param type   返回登录类型：1=微信登录，2=QQ登陆，3=微博登录
     * @param openId
     * @param nickName
     */
    private fun onOtherLoginAction(type: Int, openId: String, nickName: String) {
        // The identity is stored in fields so the 202 callback can read it. The type picks the
        // openid key: 1 gives wx_openid, 2 gives qq_openid, and anything else gives wb_openid. For
        // example, type 2 with openId "abc" sends three_type=2, username and qq_openid=abc.
        mType = type
        mNickName = nickName
        mOpenId = openId
        showLoading("")
        val hashMap: MutableMap<String, String> = HashMap()
        hashMap["three_type"] = mType.toString()
        hashMap["username"] = nickName
        if (type == 1)
            hashMap["wx_openid"] = openId
        else if (type == 2)
            hashMap["qq_openid"] = openId
        else
            hashMap["wb_openid"] = openId
        onRequestAction(HttpUrls.LOGIN_OTHER_URL, HttpUrls.getRequestBody(hashMap), object : IRequestCallback {
            override fun onRequestSuccess(msg: String, response: String) {
                val jsonObject = JSONObject(response)
                val code = jsonObject.getInt("code")
                // A 200 reply parses data into UserInfoResp and logs in; 202 swaps in the
                // phone-binding fragment; 203 only shows the message; any other code does nothing
                // here.
                if (code == 200) {
                    showToast(msg)
                    val userInfo = Gson().fromJson(jsonObject.getString("data"), UserInfoResp::class.java)
                    (getContext() as UserLoginAct).onLoginSuccess(userInfo)
                } else if (code == 202) {
                    (getContext() as UserLoginAct).onReplaceContainerFragement(LoginBindPhoneFragment(mType, mOpenId, mNickName))
                } else if (code == 203) {
                    showToast(msg)
                }
            }

            override fun onRequestFinish() {
                hideLoading()
            }

            override fun onRequestError(response: String) {}
        })
    }

    //查询协议
    fun onQueryXieYi(type: Int) {
        onLoadAuthInfoAction(type)
    }

    /**
     * 加载用户协议
     */
    private fun onLoadAuthInfoAction(type: Int) {
        // Type selects the agreement. Type 2 is titled privacy policy and type 3 service
        // agreement; any other type opens WebViewAct with content and no title.
        showLoading("")
        val hashMap: MutableMap<String, String> = HashMap()
        hashMap["type"] = type.toString()
        onRequestAction(HttpUrls.AUTH_INFO_URL, HttpUrls.getRequestBody(hashMap), object : IRequestCallback {
            override fun onRequestSuccess(msg: String, response: String) {
                val jsonObject = JSONObject(response)
                // The HTML in data.content is handed to WebViewAct under the "content" key.
                val content = jsonObject.getJSONObject("data").getString("content")
                val bundle = Bundle()
                bundle.putString("content", content)
                if (type == 2) {
                    bundle.putString("title", "隐私政策")
                } else if (type == 3) {
                    bundle.putString("title", "服务协议")
                }
                onIntent(WebViewAct::class.java, bundle)
            }

            override fun onRequestFinish() {
                hideLoading()
            }

            override fun onRequestError(response: String) {}
        })
    }
}
