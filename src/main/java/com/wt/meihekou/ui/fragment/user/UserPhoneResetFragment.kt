/*
 * Lets the user replace their phone number: a code is requested for the typed new number, then the
 * number and the entered code are submitted together. A successful code request starts a
 * TimingThread that calls onLoading once per second, which counts the send button down from 60 and
 * keeps it unclickable until the count runs out. A successful reset shows the server message and
 * finishes the hosting ProAct two seconds later. onDestroy cancels any pending request and stops
 * the timer.
 */
package com.wt.meihekou.ui.fragment.user

import android.os.Bundle
import android.os.Handler
import android.view.View
import com.valtavia.library.utils.thread.TimingThread
import com.wt.meihekou.R
import com.wt.meihekou.http.HttpUrls
import com.wt.meihekou.http.resp.UserInfoResp
import com.wt.meihekou.pro.IRequestCallback
import com.wt.meihekou.pro.ProAct
import com.wt.meihekou.pro.ProFragment
import kotlinx.android.synthetic.main.fragment_user_phone_reset.*
import org.json.JSONObject

class UserPhoneResetFragment() : ProFragment(),
    TimingThread.ITimingThreadListener {
    /**
     * Keeps userInfo in the arguments bundle so it survives recreation through the no-argument
     * constructor.
     */
    constructor(userInfo: UserInfoResp) : this() { arguments = Bundle().apply { putSerializable("userInfo", userInfo) } }

    val mUserInfo: UserInfoResp get() = requireArguments().getSerializable("userInfo") as UserInfoResp

    override fun initView() {
        setTitle("")
    }

    override fun initListener() {
        tv_get_code.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Only the emptiness of the trimmed number is checked before a code is requested.
                if (getNewPhoneText().isEmpty()) {
                    showToast("请输入新手机号")
                    return
                }
                getCodeAction()
            }

        })
        btn_complete.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                if (getNewPhoneText().isEmpty()) {
                    showToast("请输入新手机号")
                    return
                }
                if (getCodeText().isEmpty()) {
                    showToast("请输入验证码")
                    return
                }
                onResetPhoneAction()
            }
        })
    }

    private fun getNewPhoneText(): String {
        return text_account.text.toString().trim()
    }


    private fun getCodeText(): String {
        return et_code.text.toString().trim()
    }

    private fun getCodeAction() {
        showLoading("")
        val map: MutableMap<String, String> = HashMap()
        map["mobile"] = getNewPhoneText()
        map["type"] = "4"
        onRequestAction(
            HttpUrls.CODE_URL,
            HttpUrls.getRequestBody(map),
            object : IRequestCallback {
                override fun onRequestSuccess(msg: String, response: String) {
                    showToast(msg)
                    // The timer is built once and then reused, so a later successful request
                    // restarts the same thread rather than creating another one.
                    if (mTiming == null) {
                        mTiming = TimingThread()
                        mTiming!!.setThreadDelayMillis(1000)
                        mTiming!!.setLoadListener(this@UserPhoneResetFragment)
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


    private fun onResetPhoneAction() {
        showLoading("")
        val map: MutableMap<String, String> = HashMap()
        // The session fields uId and token are sent alongside the new number and the code from the
        // input fields.
        map["uid"] = uId.toString()
        map["token"] = token
        map["new_mobile"] = getNewPhoneText()
        map["yzm"] = getCodeText()
        onRequestAction(
            HttpUrls.USER_RESET_PHONE_URL,
            HttpUrls.getRequestBody(map),
            object : IRequestCallback {
                override fun onRequestSuccess(msg: String, response: String) {
                    val json = JSONObject(response)
                    json.getInt("code")
                    showToast(msg)
                    // The host is finished after 2000 ms; if the context is not a ProAct, the safe
                    // cast yields null and nothing is finished.
                    Handler().postDelayed({
                        (context as? ProAct)?.finish()
                    }, 2000)
                }

                override fun onRequestError(response: String) {
                }

                override fun onRequestFinish() {
                    hideLoading()
                }

            })
    }

    /**
     * Cancels the in-flight request and stops the timer, resetting countTime to 60 and dropping
     * mTiming so a later send would build a fresh thread.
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

    override fun processLogic(savedInstanceState: Bundle?) {
    }


    override fun initData() {
    }


    override fun getRootLayoutResID(): Int {
        return R.layout.fragment_user_phone_reset
    }

    /******************************* Timer action ********************************/

    var mTiming: TimingThread? = null
    /**
     * Seconds left in the resend countdown; it is 60 whenever no countdown is running.
     */
    var countTime = 60
    /**
     * Called on each timer tick. The count is decremented first, so the first tick after starting
     * shows "59S", and the button stays unclickable with the gray background while counting.
     */
    override fun onLoading() {
        countTime--
        tv_get_code.text = countTime.toString() + "S"
        tv_get_code.isClickable = false
        tv_get_code.setBackgroundResource(R.drawable.base_radius_gray_fill_5)
        // After 60 ticks the count reaches 0: the button text, clickability and theme background
        // are restored, the count returns to 60 for the next send, and the thread is stopped.
        if (countTime == 0) {
            countTime = 60
            tv_get_code.text = "重新发送"
            tv_get_code.isClickable = true
            tv_get_code.setBackgroundResource(R.drawable.base_radius_button_theme)
            mTiming!!.stopThread()
        }
    }


}
