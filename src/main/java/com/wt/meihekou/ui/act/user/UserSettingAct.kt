/*
 * Shows the logged-in user's settings: the bind state of three social platforms, the service
 * phone, the cache size, the agreement pages, feedback and logout. The user record comes from the
 * "userInfo" intent extra, or from USER_INFO_URL when that extra is absent, and is held in
 * mUserInfo. Binding goes through several steps. A row click sets mPlatform, UMShareAPI authorizes
 * through authListener, onComplete passes the openid to onBindOrUnbundAction, and a successful
 * bind or unbind reloads the user info. Screens opened with request code 9999 also trigger a
 * reload when they return.
 */
package com.wt.meihekou.ui.act.user

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.View
import com.google.gson.Gson
import com.valtavia.library.utils.SPUtils
import com.valtavia.library.utils.log.HHLog
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.umeng.socialize.UMAuthListener
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.bean.SHARE_MEDIA
import com.wt.meihekou.R
import com.wt.meihekou.config.Configs
import com.wt.meihekou.http.HttpUrls.Companion.AUTH_INFO_URL
import com.wt.meihekou.http.HttpUrls.Companion.USER_BIND_PLATFORM_URL
import com.wt.meihekou.http.HttpUrls.Companion.USER_INFO_URL
import com.wt.meihekou.http.HttpUrls.Companion.getRequestBody
import com.wt.meihekou.http.resp.UserInfoResp
import com.wt.meihekou.pro.IRequestCallback
import com.wt.meihekou.pro.ProAct
import com.wt.meihekou.ui.act.WebViewAct
import com.wt.meihekou.utils.CallPhoneUtil
import com.wt.meihekou.utils.dialog.TipsDialog
import com.wt.meihekou.utils.helper.DataCleanHelper
import kotlinx.android.synthetic.main.fragment_user_setting.*
import org.json.JSONObject

class UserSettingAct : ProAct() {
    private var mUserInfo: UserInfoResp? = null
    /**
     * Platform code: 1 for WeChat, 2 for QQ, 3 for Weibo. A row click sets it before authorizing
     * or before the unbind dialog, and onBindOrUnbundAction later sends it as dx_type. It stays 0
     * until a bind row is clicked.
     */
    private var mPlatform = 0
    /**
     * Only WeChat authorization fills this, and only WeChat binds send it. It keeps its last value
     * between authorizations.
     */
    private var unionid = ""
    override fun getLayoutId(): Int {
        return R.layout.fragment_user_setting
    }

    override fun initView() {
        setTitle("设置")
        initRefreshView()
    }

    private fun initRefreshView() {
        smartRefreshLayout.setEnableLoadMore(false)
        // Pulling down reloads the user record. Load-more is turned off, so refresh is this
        // layout's only gesture.
        smartRefreshLayout.setOnRefreshListener(OnRefreshListener { onLoadUserInfoAction() })
    }

    override fun initListener() {
        pwd_layout.setOnClickListener {
            // mUserInfo is only non-null once initData has it from the intent or the load has
            // succeeded; this row and the ones below do nothing before that. editType 1 opens
            // password editing and 2 opens mobile editing, in the same UserAct screen.
            if (mUserInfo == null) return@setOnClickListener
            mUserInfo!!.editType = 1
            val bundle = Bundle()
            bundle.putInt("showType", 10)
            bundle.putSerializable("userInfo", mUserInfo)
            onIntentForResult(UserAct::class.java, bundle, 9999)
        }
        mobile_layout.setOnClickListener {
            if (mUserInfo == null) return@setOnClickListener
            mUserInfo!!.editType = 2
            val bundle = Bundle()
            bundle.putInt("showType", 10)
            bundle.putSerializable("userInfo", mUserInfo)
            onIntentForResult(UserAct::class.java, bundle, 9999)
        }
        // A non-empty wx_openid counts as bound, so the click offers unbind. An empty one starts
        // authorization. The loading shown here is hidden by authListener's onComplete, onError or
        // onCancel.
        bind_wx_layout.setOnClickListener {
            if (mUserInfo == null) return@setOnClickListener
            mPlatform = 1
            val wx_openid = mUserInfo!!.wx_openid
            if (wx_openid.isEmpty()) {
                val isInstall = UMShareAPI.get(this@UserSettingAct).isInstall(this@UserSettingAct, SHARE_MEDIA.WEIXIN)
                HHLog.w("是否安装微信：$isInstall")
                if (isInstall) {
                    showLoading("")
                    UMShareAPI.get(this@UserSettingAct).getPlatformInfo(this@UserSettingAct, SHARE_MEDIA.WEIXIN, authListener)
                } else showToast("请下载微信APP")
            } else {
                unBundTips()
            }
        }
        bind_wb_layout.setOnClickListener {
            if (mUserInfo == null) return@setOnClickListener
            mPlatform = 3
            val wbOpenid = mUserInfo!!.wb_openid
            if (wbOpenid.isEmpty()) {
                val isInstall = UMShareAPI.get(this@UserSettingAct).isInstall(this@UserSettingAct, SHARE_MEDIA.SINA)
                HHLog.w("是否安装微博：$isInstall")
                if (isInstall) {
                    showLoading("")
                    UMShareAPI.get(this@UserSettingAct).getPlatformInfo(this@UserSettingAct, SHARE_MEDIA.SINA, authListener)
                } else showToast("请下载微博APP")
            } else {
                unBundTips()
            }
        }
        // Same pattern as the WeChat and Weibo rows, with platform code 2.
        bind_qq_layout.setOnClickListener {
            if (mUserInfo == null) return@setOnClickListener
            mPlatform = 2
            val qqOpenid = mUserInfo!!.qq_openid
            if (qqOpenid.isEmpty()) {
                showLoading("")
                UMShareAPI.get(this@UserSettingAct).getPlatformInfo(this@UserSettingAct, SHARE_MEDIA.QQ, authListener)
            } else {
                unBundTips()
            }
        }
        // Type 1 loads the service agreement and type 2 the privacy policy; see
        // onLoadAuthInfoAction.
        service_layout.setOnClickListener { onLoadAuthInfoAction(1) }
        policy_layout.setOnClickListener { onLoadAuthInfoAction(2) }
        text_kefu_moblie.setOnClickListener {
            val dialog = TipsDialog(context, object : TipsDialog.OnClick {
                override fun click(view: View?) {
                    // Only the confirm button dials the number shown in the dialog.
                    if (view!!.id == R.id.tv_confirm) {
                        CallPhoneUtil.callPhoneToDial(context, getKefuMobile())
                    }
                }
            })
            dialog.show()
            dialog.setTipsTitle("客服热线")
            dialog.setTips(getKefuMobile())
            dialog.setCancelText("取消")
            dialog.setConfirmText("确认")
        }
        feedback_layout.setOnClickListener { onIntent(UserFeedbackAct::class.java) }
        btn_login_out.setOnClickListener {
            val dialog = TipsDialog(context, object : TipsDialog.OnClick {
                override fun click(view: View?) {
                    if (view!!.id == R.id.tv_cancel) {
                        SPUtils.clear()
                        // This is written back after the clear, so the key reads false rather than
                        // missing.
                        SPUtils.put(Configs.BaseKey.isFirstInstall, false)
                        onIntent(UserLoginAct::class.java)
                        // The login screen is started first, and this activity finishes 500 ms
                        // later.
                        Handler().postDelayed({ finish() }, 500)
                    }
                }
            })
            dialog.show()
            dialog.setTips("确定要退出登录吗？")
            dialog.setCancelText("退出")
            dialog.setConfirmText("再看看")
        }
        text_cache.setOnClickListener {
            showLoading("", false, true)
            //清理缓存
            DataCleanHelper.clearAllCache(context)
            //延时刷新显示
            Handler().postDelayed({
                showToast("清除完成")
                hideLoading()
                //更新缓存显示
                val cache = totalCache
                HHLog.w("清除后缓存大小：$cache")
                text_cache.text = cache
            },1000)
        }
    }

    /**
     * A record passed in the intent is shown directly. Only when it is absent is the network load
     * used, which calls showUserInfo on success.
     */
    override fun initData() {
        mUserInfo = userInfo
        if (mUserInfo == null) {
            onLoadUserInfoAction()
            return
        }
        showUserInfo(mUserInfo!!)
    }

    /**
     * Returns null when there are no extras or no "userInfo" key. A stored value of another
     * Serializable type throws ClassCastException at the cast.
     */
    private val userInfo: UserInfoResp?
        get() {
            val bundle = intent.extras ?: return null
            val `object` = bundle.getSerializable("userInfo") ?: return null
            return `object` as UserInfoResp
        }

    private fun showUserInfo(userinfo: UserInfoResp) {
        if (userinfo == null) {
            showToast("会员信息有误")
            return
        }
        mUserInfo = userinfo
        // Each bind label depends only on whether that openid is empty. For example, wx_openid ""
        // gives 未绑定 and any other value gives 已绑定.
        text_bind_wx.text = if (userinfo.wx_openid.isEmpty()) "未绑定" else "已绑定"
        text_bind_wb.text = if (userinfo.wb_openid.isEmpty()) "未绑定" else "已绑定"
        text_bind_qq.text = if (userinfo.qq_openid.isEmpty()) "未绑定" else "已绑定"
        text_kefu_moblie.text = getKefuMobile()
        //计算缓存大小
        val cache = totalCache
        HHLog.w("清除前缓存大小：$cache")
        text_cache.text = cache
    }

    /**
     * Confirming passes an empty openId, so onBindOrUnbundAction sends type 1 for whatever
     * platform mPlatform currently holds.
     */
    private fun unBundTips() {
        val dialog = TipsDialog(context, object : TipsDialog.OnClick {
            override fun click(view: View?) {
                if (view!!.id == R.id.tv_confirm) {
                    onBindOrUnbundAction("")
                }
            }
        })
        dialog.show()
        dialog.setTips("确定要解除绑定吗？")
        dialog.setCancelText("取消")
        dialog.setConfirmText("解绑")
    }

    var authListener: UMAuthListener = object : UMAuthListener {

        override fun onStart(platform: SHARE_MEDIA) {

        }

        // Every platform first reads the openid from "uid". For WeChat, "openid" and "unionid" are
        // read instead, and unionid is stored for the bind request.
        override fun onComplete(platform: SHARE_MEDIA, action: Int, data: Map<String, String>) {

            HHLog.w(">>三方授权>>>>>>>>>>>>>>>>" + data.toString())
            hideLoading()

            var openid = data["uid"].toString()
            val name = data["name"].toString()
            if (platform == SHARE_MEDIA.WEIXIN) {
                openid = data["openid"].toString()
                unionid = data["unionid"].toString()
            }

            HHLog.w("授权成功：$openid")
            onBindOrUnbundAction(openid)
        }

        // Failure and cancel only hide the loading and show a toast. mPlatform keeps the clicked
        // row's code.
        override fun onError(platform: SHARE_MEDIA, action: Int, t: Throwable) {
            HHLog.w("授权失败：" + t.message)
            showToast("授权失败")
            hideLoading()
        }

        override fun onCancel(platform: SHARE_MEDIA, action: Int) {
            showToast("取消授权")
            hideLoading()
        }
    }

    /**
     * Any exception while measuring leaves the empty string, so text_cache shows blank text.
     */
    val totalCache: String
        get() {
            var cache = ""
            try {
                cache = DataCleanHelper.getTotalCacheSize(context)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return cache
        }

    /**
     * 获取用户信息
     */
    private fun onLoadUserInfoAction() {
        showLoading("")
        val params: MutableMap<String, String> = HashMap()
        params["uid"] = getUId().toString()
        params["token"] = getToken()
        // On success, data.userinfo is parsed with Gson into UserInfoResp and shown.
        // onRequestFinish hides both the loading view and the pull-refresh indicator. Errors are
        // left empty.
        onRequestAction(USER_INFO_URL, getRequestBody(params), object : IRequestCallback {
            override fun onRequestSuccess(msg: String, response: String) {
                val data = JSONObject(response).getJSONObject("data")
                showUserInfo(Gson().fromJson(data.getString("userinfo"), UserInfoResp::class.java))
            }

            override fun onRequestFinish() {
                hideLoading()
                smartRefreshLayout.finishRefresh()
            }

            override fun onRequestError(response: String) {

            }
        })
    }

    /**
     * 获取隐私政策，或者服务协议
     */
    private fun onLoadAuthInfoAction(type: Int) {
        showLoading("")
        val params: MutableMap<String, String> = HashMap()
        params["type"] = type.toString()
        onRequestAction(AUTH_INFO_URL, getRequestBody(params), object : IRequestCallback {
            override fun onRequestSuccess(msg: String, response: String) {
                val data = JSONObject(response).getJSONObject("data")
                val content = data.getString("content")
                val bundle = Bundle()
                bundle.putString("content", content)
                // Any type other than 1 or 2 opens WebViewAct with the content but no title.
                if (type == 2) {
                    bundle.putString("title", "隐私政策")
                } else if (type == 1) {
                    bundle.putString("title", "服务协议")
                }
                onIntent(WebViewAct::class.java, bundle)
            }

            override fun onRequestFinish() {
                hideLoading()
                smartRefreshLayout.finishRefresh()
            }

            override fun onRequestError(response: String) {

            }
        })
    }

    /**
     * 绑定与解绑
     * @param openId 为空时解绑，否则绑定
     */
    private fun onBindOrUnbundAction(openId: String) {
        showLoading("")
        val params: MutableMap<String, String> = HashMap()
        params["uid"] = getUId().toString()
        params["token"] = getToken()
        // Worked example: binding WeChat sends dx_type=1, type=2, unionid and wx_openid. Unbinding
        // QQ sends dx_type=2 and type=1 with no openid.
        params["dx_type"] = mPlatform.toString()
        if (openId.isEmpty()) {
            params["type"] = "1"
        } else {
            params["type"] = "2"

            if (mPlatform == 1) {
                params["unionid"] = unionid
                params["wx_openid"] = openId
            } else if (mPlatform == 2) {
                params["qq_openid"] = openId
            } else {
                params["wb_openid"] = openId
            }

        }
        onRequestAction(USER_BIND_PLATFORM_URL, getRequestBody(params), object : IRequestCallback {
            override fun onRequestSuccess(msg: String, response: String) {
                showToast(msg)
                val data = JSONObject(response)
                // The server message is toasted, and the record is reloaded so the bind labels and
                // openids match the new state.
                onLoadUserInfoAction()
            }

            override fun onRequestFinish() {
                hideLoading()
            }

            override fun onRequestError(response: String) {

            }
        })
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // umeng统一处理授权返回数据
        super.onActivityResult(requestCode, resultCode, data)
        UMShareAPI.get(this@UserSettingAct).onActivityResult(requestCode, resultCode, data)
        // Both the password and mobile rows use 9999. Other request codes, such as those handled
        // by UMShareAPI, do not reload.
        if (requestCode == 9999)
            onLoadUserInfoAction() //用户信息变更了，需要刷新;

    }

    override fun onDestroy() {
        super.onDestroy()
        onCancelRequest()
    }
}
