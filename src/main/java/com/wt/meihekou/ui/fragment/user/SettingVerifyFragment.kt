/*
 * Verifies ownership of the account's current mobile before a password or phone change. The number
 * comes from the UserInfoResp argument and is shown in text_account, and the code request reads it
 * back from there. A successful code request starts a countdown on the get-code button. mTiming
 * and countTime are the shared state between getCodeAction, onLoading and onDestroy. Entering the
 * code and pressing next verifies it against the old mobile. On success the code is stored on the
 * user info, and the content container is replaced by the password or phone step chosen by its
 * edit type.
 */
package com.wt.meihekou.ui.fragment.user

import android.os.Bundle
import android.view.View

import com.valtavia.library.utils.thread.TimingThread
import com.valtavia.library.weight.font.BoldEditView
import com.valtavia.library.weight.font.BoldTextView
import com.valtavia.library.weight.font.MediumTextView
import com.valtavia.library.weight.font.RegularTextView
import com.wt.meihekou.R
import com.wt.meihekou.http.HttpUrls
import com.wt.meihekou.http.resp.UserInfoResp
import com.wt.meihekou.pro.IRequestCallback
import com.wt.meihekou.pro.ProFragment

class SettingVerifyFragment() : ProFragment(), TimingThread.ITimingThreadListener {
    constructor(userInfo: UserInfoResp) : this() { arguments = Bundle().apply { putSerializable("userInfo", userInfo) } }

    val mUserInfo: UserInfoResp get() = requireArguments().getSerializable("userInfo") as UserInfoResp

    override fun getRootLayoutResID(): Int {
        return R.layout.fragment_user_setting_verify
    }

    override fun initData() {

    }

    override fun initView() {
        setTitle("")
        // getPhoneText reads this field back, so the empty-phone check in onCodeListener only
        // fires when the stored mobile is empty.
        view!!.findViewById<BoldTextView>(R.id.text_account).text = mUserInfo.getMobile()
    }

    override fun processLogic(savedInstanceState: Bundle?) {

    }

    override fun initListener() {
        view!!.findViewById<RegularTextView>(R.id.tv_get_code).setOnClickListener(onCodeListener)
        view!!.findViewById<MediumTextView>(R.id.btn_next).setOnClickListener {
            onVerifyCodeAction()
        }
    }

    /**
     * 旧手机号码
     */
    private fun getPhoneText(): String {
        return view!!.findViewById<BoldTextView>(R.id.text_account).text.toString().trim()
    }

    /**
     * 验证码
     */
    private fun getCodeText(): String {
        return view!!.findViewById<BoldEditView>(R.id.et_code).text.toString().trim()
    }

    private val onCodeListener = View.OnClickListener {
        if (getPhoneText().isEmpty()) {
            showToast("请输入手机号码")
            return@OnClickListener
        }

        getCodeAction()
    }

    /**
     * 获取验证码
     */
    private fun getCodeAction() {
        showLoading("")
        val map = hashMapOf<String, String>()
        map["mobile"] = getPhoneText()
        map["type"] = "3"
        onRequestAction(HttpUrls.CODE_URL, HttpUrls.getRequestBody(map), object : IRequestCallback {
            override fun onRequestSuccess(msg: String, response: String) {
                showToast(msg)
                // The timer is created once with a 1000 ms delay and this fragment as listener,
                // then reused for every later send.
                if (mTiming == null) {
                    mTiming = TimingThread()
                    mTiming!!.setThreadDelayMillis(1000)
                    mTiming!!.setLoadListener(this@SettingVerifyFragment)
                }
                // Restarted on each successful send; onLoading stops it when the count reaches
                // zero.
                mTiming!!.startThread()
            }

            override fun onRequestError(response: String) {

            }

            override fun onRequestFinish() {
                hideLoading()
            }
        })
    }

    /**
     * 验证原手机号
     */
    private fun onVerifyCodeAction() {
        // An empty code stops here, before any loading dialog or request.
        if (getCodeText().isEmpty()) {
            showToast("请输入验证码")
            return
        }

        showLoading("")
        val map = hashMapOf<String, String>()
        map["uid"] = uId.toString()
        map["token"] = token
        map["old_mobile"] = getPhoneText()
        map["yzm"] = getCodeText()
        onRequestAction(HttpUrls.USER_VERIFY_CODE_URL, HttpUrls.getRequestBody(map), object : IRequestCallback {
            override fun onRequestSuccess(msg: String, response: String) {
                showToast(msg)
                // The verified code is put on the user info before it is passed to the next
                // fragment.
                mUserInfo.setVerifyCode(getCodeText())
                // Edit type 1 leads to the password step; every other value leads to the phone
                // reset step.
                if (mUserInfo.getEditType() == 1) {
                    replaceContainerFragement(R.id.content_container, UserPwdSettingFragment(mUserInfo))
                } else {
                    replaceContainerFragement(R.id.content_container, UserPhoneResetFragment(mUserInfo))
                }
            }

            override fun onRequestError(response: String) {

            }

            override fun onRequestFinish() {
                hideLoading()
            }
        })
    }

    /** 计时器  */
    var mTiming: TimingThread? = null
    /**
     * Seconds left on the resend button; it restarts at 60 both when it reaches zero and on
     * destroy.
     */
    var countTime: Int = 60

    override fun onLoading() {
        // The count is decremented before display, so the first tick shows "59S" and the sixtieth
        // reaches 0. On every tick the button is also made unclickable and grayed, which blocks
        // another send mid-countdown.
        countTime--
        view!!.findViewById<RegularTextView>(R.id.tv_get_code).text = "${countTime}S"
        view!!.findViewById<RegularTextView>(R.id.tv_get_code).isClickable = false
        view!!.findViewById<RegularTextView>(R.id.tv_get_code).setBackgroundResource(R.drawable.base_radius_gray_fill_5)
        // At zero the count is reset, the button is made clickable with the theme background
        // again, and the timer is stopped but kept for reuse.
        if (countTime == 0) {
            countTime = 60
            view!!.findViewById<RegularTextView>(R.id.tv_get_code).text = "重新发送"
            view!!.findViewById<RegularTextView>(R.id.tv_get_code).isClickable = true
            view!!.findViewById<RegularTextView>(R.id.tv_get_code).setBackgroundResource(R.drawable.base_radius_button_theme)
            mTiming!!.stopThread()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        onCancelRequest()
        // Stops the timer and drops it with the count reset, so no further tick touches this
        // fragment's view after it is destroyed.
        if (mTiming != null) {
            countTime = 60
            mTiming!!.stopThread()
            mTiming = null
        }
    }
}
