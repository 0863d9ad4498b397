/*
 * Logs the user in with a phone number and an SMS code, and can also send a third-party open id
 * and nickname taken from the fragment arguments. The code button checks the phone field, posts to
 * CODE_URL and, on success, starts a one-second TimingThread whose onLoading ticks count down on
 * the button. The login button checks both fields, posts to LOGIN_CODE_URL and branches on the
 * response code: 200 passes the user to UserLoginAct, 202 swaps in LoginSetPwdFragment and 203
 * shows the message. The countdown tick, a successful login and onDestroy all stop the timer and
 * reset countTime and the button, so their order doesn't matter.
 */
package com.wt.meihekou.ui.fragment.user

import android.os.Bundle
import android.view.View

import com.google.gson.Gson
import com.valtavia.library.utils.thread.TimingThread
import com.valtavia.library.weight.font.BoldCustomEditText
import com.wt.meihekou.R
import com.wt.meihekou.http.HttpUrls
import com.wt.meihekou.http.resp.UserInfoResp
import com.wt.meihekou.pro.IRequestCallback
import com.wt.meihekou.pro.ProFragment
import com.wt.meihekou.ui.act.user.UserLoginAct
import kotlinx.android.synthetic.main.fragment_login_bind_phone.*

import org.json.JSONObject

/**
 * 输入手机号
 */
class LoginBindPhoneFragment() : ProFragment(), TimingThread.ITimingThreadListener {
    /**
     * Values go into the arguments Bundle, not fields, and the getters below read them back from
     * it. The empty primary constructor stays usable for creating the fragment without them.
     */
    constructor(
        type: Int,
        openId: String,
        nickName: String
    ) : this() {
        arguments = Bundle().apply {
            putInt("type", type)
            putString("openId", openId)
            putString("nickName", nickName)
        }
    }

    var mTiming: TimingThread? = null
    /**
     * requireArguments throws if no Bundle was set. getInt returns 0 for a missing key, and -1
     * means no third-party account is bound.
     */
    val mType: Int get() = requireArguments().getInt("type")
    val mOpenId get() = requireArguments().getString("openId", "")
    val mNickName get() = requireArguments().getString("nickName", "")

    override fun processLogic(savedInstanceState: Bundle?) {

    }

    override fun getRootLayoutResID(): Int {
        return R.layout.fragment_login_bind_phone
    }

    override fun initView() {
        hideToolbar()
    }

    override fun initData() {

    }

    override fun initListener() {
        tv_get_code.setOnClickListener(onCodeListener)
        btn_login.setOnClickListener(onLoginListener)
    }

    private val onCodeListener = View.OnClickListener {
        if (getPhoneText().isEmpty()) {
            showToast("请输入手机号码")
            return@OnClickListener
        }
        getCodeAction()
    }

    private val onLoginListener = View.OnClickListener {
        if (getPhoneText().isEmpty()) {
            showToast("请输入手机号码")
            return@OnClickListener
        }

        if (getCodeText().isEmpty()) {
            showToast("请输入验证码")
            return@OnClickListener
        }

        onLoginAction()
    }

    private fun getPhoneText(): String {
        return (text_account as BoldCustomEditText).text.toString().trim()
    }

    private fun getCodeText(): String {
        return et_code.text.toString().trim()
    }

    //发送验证码
    private fun getCodeAction() {
        showLoading("")
        val map = HashMap<String, String>()
        map["mobile"] = getPhoneText()
        map["type"] = "1"
        onRequestAction(HttpUrls.CODE_URL, HttpUrls.getRequestBody(map), object : IRequestCallback {
            override fun onRequestSuccess(msg: String, response: String) {
                showToast(msg)
                // The timer is built once and then reused. Each later successful send calls
                // startThread on the same instance.
                if (mTiming == null) {
                    mTiming = TimingThread()
                    mTiming!!.apply {
                        setThreadDelayMillis(1000)
                        setLoadListener(this@LoginBindPhoneFragment)
                    }
                }
                mTiming!!.startThread()
            }

            override fun onRequestError(response: String) {
            }

            override fun onRequestFinish() {
                hideLoading()
            }
        })
    }

    private fun onLoginAction() {
        showLoading("")
        val map = HashMap<String, String>()
        map["mobile"] = getPhoneText()
        map["yzm"] = getCodeText()
        // Type 1 sends the id as wx_openid and 2 as qq_openid. Any other value except -1 sends it
        // as wb_openid, so 0 also lands there.
        if (mType != -1) {
            map["nickname"] = mNickName
            if (mType == 1) {
                map["wx_openid"] = mOpenId
            } else if (mType == 2) {
                map["qq_openid"] = mOpenId
            } else {
                map["wb_openid"] = mOpenId
            }
        }

        onRequestAction(HttpUrls.LOGIN_CODE_URL, HttpUrls.getRequestBody(map), object : IRequestCallback {
            override fun onRequestSuccess(msg: String, response: String) {
                //关闭轮询
                if (mTiming != null) {
                    // This runs before the response code is read, so the countdown stops and the
                    // button becomes clickable again whatever the outcome.
                    mTiming!!.stopThread()
                    resetCodeButton()
                }
                val rep = JSONObject(response)
                val code = rep.getInt("code")
                if (code == 200) {
                    //登录成功，获取用户信息
                    showToast(msg)
                    // The data field is mapped to UserInfoResp. The cast on the next line throws
                    // if the host is not UserLoginAct.
                    val user = Gson().fromJson(
                        JSONObject(response).getString("data"),
                        UserInfoResp::class.java
                    )
                    (context as UserLoginAct).onLoginSuccess(user)
                } else if (code == 202) {
                    //设置密码
                    val fragment = LoginSetPwdFragment(getPhoneText())
                    (context as UserLoginAct).onReplaceContainerFragement(fragment)
                } else if (code == 203) {
                    showToast(msg)
                }
            }

            override fun onRequestError(response: String) {

            }

            override fun onRequestFinish() {
                hideLoading()
            }
        })
    }

    //验证码倒计时
    var countTime: Int = 60
    /**
     * The count drops before it is shown, so the first tick shows 59S. After 60 ticks it reaches
     * 0, and the button is reset before the timer stops.
     */
    override fun onLoading() {
        countTime--
        tv_get_code.text = "${countTime}S"
        tv_get_code.isClickable = false
        tv_get_code.setBackgroundResource(R.drawable.base_radius_gray_fill_5)

        if (countTime == 0) {
            resetCodeButton()
            mTiming!!.stopThread()
        }
    }

    // The resend button clickable again, with a full count for the next send.
    private fun resetCodeButton() {
        // Putting the count back to 60 makes the next send count down in full, even if this reset
        // came from login rather than from the countdown ending.
        countTime = 60
        tv_get_code.text = "重新发送"
        tv_get_code.isClickable = true
        tv_get_code.setBackgroundResource(R.drawable.base_radius_button_theme)
    }


    /**
     * onCancelRequest runs first, so pending requests are cancelled. Setting mTiming to null makes
     * any later send build a new timer.
     */
    override fun onDestroy() {
        super.onDestroy()
        onCancelRequest()
        if (mTiming != null) {
            countTime = 60
            mTiming!!.stopThread()
            mTiming = null
        }
    }
}
