/*
 * Drives a phone-number form that either registers a new user or logs in with an SMS code,
 * depending on a boolean kept in the fragment arguments. Tapping the code button posts the number.
 * On success it starts a TimingThread whose one-second ticks count countTime down on the button
 * and keep it disabled until zero. The login button is gated by the agreement flag isSelect; it
 * posts the number and code and branches on the reply's code field. Navigation and the final login
 * hand-off go through the hosting UserLoginAct, and onDestroy cancels requests and tears down the
 * timer.
 */
package com.wt.meihekou.ui.fragment.user

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import com.google.gson.Gson
import com.valtavia.library.utils.thread.TimingThread
import com.valtavia.library.weight.font.BoldCustomEditText
import com.valtavia.library.weight.font.BoldEditView
import com.valtavia.library.weight.font.BoldTextView
import com.valtavia.library.weight.font.MediumTextView
import com.valtavia.library.weight.font.RegularTextView
import com.wt.meihekou.R
import com.wt.meihekou.http.HttpUrls
import com.wt.meihekou.http.resp.UserInfoResp
import com.wt.meihekou.pro.IRequestCallback
import com.wt.meihekou.pro.ProFragment
import com.wt.meihekou.ui.act.user.UserLoginAct
import org.json.JSONObject

class LoginCodeFragment() : ProFragment(), TimingThread.ITimingThreadListener {
    /**
     * Stores the mode in the arguments Bundle rather than a field, because Android recreates
     * fragments through the empty constructor and restores only their arguments.
     */
    constructor(isRegister: Boolean) : this() { arguments = Bundle().apply { putBoolean("isRegister", isRegister) } }

    /**
     * Read on every access; requireArguments throws if the fragment was built with the empty
     * constructor and never given arguments.
     */
    val isRegister get() = requireArguments().getBoolean("isRegister")
    /**
     * Agreement checkbox state; it starts false, so login and third-party login are refused until
     * the user ticks it.
     */
    var isSelect = false

    var mTiming: TimingThread? = null
    /**
     * Seconds left on the resend countdown; onLoading decrements before displaying, so the first
     * tick shows 59S.
     */
    var countTime = 60

    override fun getRootLayoutResID(): Int {
        return R.layout.fragment_login_code
    }

    override fun initView() {
        hideToolbar()
    }

    override fun initListener() {
        requireView().findViewById<RegularTextView>(R.id.tv_get_code).setOnClickListener(onCodeListener)
        requireView().findViewById<MediumTextView>(R.id.btn_login).setOnClickListener(onLoginListener)

        requireView().findViewById<RegularTextView>(R.id.text_login_pwd).setOnClickListener(onLoginPwdListener)
        requireView().findViewById<ImageView>(R.id.linear_wei).setOnClickListener(onLoginOtherListener)
        requireView().findViewById<ImageView>(R.id.linear_qq).setOnClickListener(onLoginOtherListener)

        // The label forwards its click to the image, so both toggle the same isSelect flag and
        // icon.
        requireView().findViewById<RegularTextView>(R.id.text_login_check)
            .setOnClickListener { requireView().findViewById<ImageView>(R.id.image_login_check).callOnClick() }
        requireView().findViewById<ImageView>(R.id.image_login_check).setOnClickListener {
            isSelect = !isSelect
            if (isSelect) {
                requireView().findViewById<ImageView>(R.id.image_login_check).setImageResource(R.mipmap.pic_pay_select)
            } else {
                requireView().findViewById<ImageView>(R.id.image_login_check).setImageResource(R.mipmap.pic_pay_normal)
            }
        }
        // Casts the context to UserLoginAct, so hosting this fragment in any other activity throws
        // ClassCastException on these clicks.
        requireView().findViewById<RegularTextView>(R.id.text_register_xie).setOnClickListener { (context as UserLoginAct).onQueryXieYi(1) }
        requireView().findViewById<RegularTextView>(R.id.text_register_xie1).setOnClickListener { (context as UserLoginAct).onQueryXieYi(2) }
    }

    /**
     * Re-applies the mode-specific title and button text each time the fragment becomes visible.
     */
    override fun onVisibleToUser() {
        super.onVisibleToUser()
        onCheckRegister()
    }

    private fun getPhoneText(): String {
        return requireView().findViewById<BoldCustomEditText>(R.id.text_account).text.toString().trim()
    }

    private fun getCodeText(): String {
        return requireView().findViewById<BoldEditView>(R.id.et_code).text.toString().trim()
    }

    private fun onCheckRegister() {
        if (isRegister) {
            requireView().findViewById<BoldTextView>(R.id.text_status_title).text = "新用户注册"
            // INVISIBLE rather than GONE, so the message keeps its space and the layout does not
            // shift between modes.
            requireView().findViewById<RegularTextView>(R.id.text_status_msg).visibility = View.INVISIBLE
            requireView().findViewById<MediumTextView>(R.id.btn_login).text = "注册"
        } else {
            requireView().findViewById<BoldTextView>(R.id.text_status_title).text = "短信验证登录"
            requireView().findViewById<RegularTextView>(R.id.text_status_msg).visibility = View.VISIBLE
            requireView().findViewById<MediumTextView>(R.id.btn_login).text = "登录"
        }
    }

    private val onCodeListener = View.OnClickListener {
        // Only emptiness is checked here; no format check is made on the number.
        if (getPhoneText().isEmpty()) {
            showToast("请输入手机号码")
            return@OnClickListener
        }
        getCodeAction()
    }
    private fun getCodeAction() {
        // The loading overlay is hidden in onRequestFinish; onRequestError does nothing here, so a
        // failed send leaves the button as it was and the timer unstarted.
        showLoading("")
        val map = HashMap<String, String>()
        map["mobile"] = getPhoneText()
        map["type"] = "1"
        onRequestAction(HttpUrls.CODE_URL, HttpUrls.getRequestBody(map), object : IRequestCallback {
            override fun onRequestSuccess(msg: String, response: String) {
                showToast(msg)
                // The timer is built only once and then reused. Later sends just restart it, and
                // every stop leaves countTime at 60.
                if (mTiming == null) {
                    mTiming = TimingThread()
                    mTiming?.setThreadDelayMillis(1000)
                    mTiming?.setLoadListener(this@LoginCodeFragment)
                }
                // onLoading, registered above as the listener, updates the button on each tick and
                // stops the thread itself when the count hits zero.
                mTiming?.startThread()
            }

            override fun onRequestFinish() {
                hideLoading()
            }

            override fun onRequestError(response: String) {
            }
        })
    }
    private val onLoginListener = View.OnClickListener {
        // Checks run in the order agreement, phone, code; the first failure shows its toast and
        // sends nothing.
        if (!isSelect) {
            showToast("我已阅读并且同意服务使用协议和隐私政策")
            return@OnClickListener
        }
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
    private fun onLoginAction() {
        showLoading("")
        val map = HashMap<String, String>()
        map["mobile"] = getPhoneText()
        map["yzm"] = getCodeText()
        onRequestAction(HttpUrls.LOGIN_CODE_URL, HttpUrls.getRequestBody(map), object : IRequestCallback {
            override fun onRequestSuccess(msg: String, response: String) {
                // A login reply of any kind stops the countdown, so a running resend timer is
                // halted even when the code is rejected. When that happens the button is put back
                // to its clickable resend state and the count starts again from 60.
                if (mTiming != null) {
                    mTiming?.stopThread()
                    resetCodeButton()
                }
                // JSONObject and getInt throw JSONException if the reply is not JSON or lacks an
                // integer code. 200 hands the parsed data to the host as a logged-in user, 202
                // replaces this screen with LoginSetPwdFragment for the same number, 203 only
                // shows the message, and any other code does nothing here.
                val jsonObject = JSONObject(response)
                val code = jsonObject.getInt("code")
                if (code == 200) {
                    showToast(msg)
                    val resp: UserInfoResp = Gson().fromJson(jsonObject.getString("data"), UserInfoResp::class.java)
                    (context as UserLoginAct).onLoginSuccess(resp)
                } else if (code == 202) {
                    (context as UserLoginAct).onReplaceContainerFragement(LoginSetPwdFragment(getPhoneText()))
                } else if (code == 203) {
                    showToast(msg)
                }
            }

            override fun onRequestFinish() {
                hideLoading()
            }

            override fun onRequestError(response: String) {
            }
        })
    }
    private val onLoginPwdListener = View.OnClickListener {
        (context as UserLoginAct).onReplaceContainerFragement(LoginPwdFragment())
    }
    private val onLoginOtherListener = View.OnClickListener {
        // Third-party login needs the same agreement tick; the tapped view's id tells the host
        // which button was pressed.
        if (!isSelect) {
            showToast("我已阅读并且同意服务使用协议和隐私政策")
            return@OnClickListener
        }
        (context as UserLoginAct).onLoginOtherAction(it.id)
    }

    // Countdown tick for the resend-code button; resets once it reaches zero
    override fun onLoading() {
        // Worked count: from 60 the ticks show 59S, 58S, down to 1S; the 60th tick sets 0S and
        // resetCodeButton at once replaces it with the resend label, so about sixty seconds pass
        // at 1000 ms per tick.
        countTime -= 1
        requireView().findViewById<RegularTextView>(R.id.tv_get_code).text = countTime.toString() + "S"
        requireView().findViewById<RegularTextView>(R.id.tv_get_code).isClickable = false
        requireView().findViewById<RegularTextView>(R.id.tv_get_code).setBackgroundResource(R.drawable.base_radius_gray_fill_5)
        if (countTime == 0) {
            resetCodeButton()
            // The tick comes from mTiming, so it is set here; stopping after the reset leaves
            // countTime at 60 for the next send.
            mTiming!!.stopThread()
        }
    }

    // The resend button clickable again, with a full count for the next send.
    private fun resetCodeButton() {
        countTime = 60
        requireView().findViewById<RegularTextView>(R.id.tv_get_code).text = "重新发送"
        requireView().findViewById<RegularTextView>(R.id.tv_get_code).isClickable = true
        requireView().findViewById<RegularTextView>(R.id.tv_get_code).setBackgroundResource(R.drawable.base_radius_button_theme)
    }

    override fun initData() {
    }

    override fun processLogic(savedInstanceState: Bundle?) {
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels pending requests through onCancelRequest, then stops the timer and drops the
        // reference; countTime is reset so a new timer would start from a full count.
        onCancelRequest()
        if (mTiming != null) {
            countTime = 60
            mTiming?.stopThread()
            mTiming = null
        }
    }
}
