/*
 * Offers a phone-and-password login form that, like the SMS screen, refuses to submit until the
 * agreement checkbox is ticked. The login button validates the fields, posts mobile and password,
 * and on a reply code of 200 parses the data into UserInfoResp and passes it to the hosting
 * UserLoginAct. Other links swap the container to the SMS-code fragment or start third-party login
 * through the same host, and onDestroy cancels any pending request.
 */
package com.wt.meihekou.ui.fragment.user

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import com.google.gson.Gson
import com.valtavia.library.weight.font.BoldCustomEditText
import com.valtavia.library.weight.font.BoldEditView
import com.valtavia.library.weight.font.MediumTextView
import com.valtavia.library.weight.font.RegularTextView
import com.wt.meihekou.R
import com.wt.meihekou.http.HttpUrls
import com.wt.meihekou.http.resp.UserInfoResp
import com.wt.meihekou.pro.IRequestCallback
import com.wt.meihekou.pro.ProFragment
import com.wt.meihekou.ui.act.user.UserLoginAct
import org.json.JSONObject

class LoginPwdFragment : ProFragment() {
    /**
     * Agreement state lives in this instance only; switching screens creates a new fragment whose
     * flag starts false again.
     */
    var isSelect = false

    override fun getRootLayoutResID(): Int {
        return R.layout.fragment_login_pwd
    }

    override fun initView() {
        hideToolbar()
    }

    override fun initListener() {
        requireView().findViewById<MediumTextView>(R.id.btn_login).setOnClickListener(onLoginListener)
        requireView().findViewById<RegularTextView>(R.id.text_login_code).setOnClickListener(onLoginCodeListener)
        requireView().findViewById<ImageView>(R.id.linear_wei).setOnClickListener(onLoginOtherListener)
        requireView().findViewById<ImageView>(R.id.linear_qq).setOnClickListener(onLoginOtherListener)

        // Label and image share one toggle; the label just replays the image's click.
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
        // Requires the host to be UserLoginAct; any other context throws ClassCastException.
        requireView().findViewById<RegularTextView>(R.id.text_register_xie).setOnClickListener { (context as UserLoginAct).onQueryXieYi(1) }
        requireView().findViewById<RegularTextView>(R.id.text_register_xie1).setOnClickListener { (context as UserLoginAct).onQueryXieYi(2) }
    }

    private fun getPhoneText(): String {
        return requireView().findViewById<BoldCustomEditText>(R.id.text_account).text.toString().trim()
    }

    private fun getPwdText(): String {
        // Trimmed like the phone number, so leading and trailing spaces in the password are not
        // sent.
        return requireView().findViewById<BoldEditView>(R.id.et_pwd).text.toString().trim()
    }

    private val onLoginListener = View.OnClickListener {
        // Agreement, phone, then password; the first missing item stops with a toast and no
        // request.
        if (!isSelect) {
            showToast("我已阅读并且同意服务使用协议和隐私政策")
            return@OnClickListener
        }
        if (getPhoneText().isEmpty()) {
            showToast("请输入手机号码")
            return@OnClickListener
        }
        if (getPwdText().isEmpty()) {
            showToast("请输入密码")
            return@OnClickListener
        }
        onLoginAction()
    }
    /**
     * Opens the SMS fragment in login mode; passing false makes it show the login title and
     * button.
     */
    private val onLoginCodeListener = View.OnClickListener {
        (context as UserLoginAct).onReplaceContainerFragement(LoginCodeFragment(false))
    }
    private val onRegisterListener = View.OnClickListener {
        (context as UserLoginAct).onReplaceContainerFragement(LoginCodeFragment(true))
    }
    private val onLoginOtherListener = View.OnClickListener {
        // Same agreement gate as the form; the tapped view's id is passed on so the host can tell
        // the two buttons apart.
        if (!isSelect) {
            showToast("我已阅读并且同意服务使用协议和隐私政策")
            return@OnClickListener
        }
        (context as UserLoginAct).onLoginOtherAction(it.id)
    }

    private fun onLoginAction() {
        // Loading is hidden in onRequestFinish; onRequestError is empty, so a failed call shows
        // nothing from this callback.
        showLoading("")
        val map = HashMap<String, String>()
        map["mobile"] = getPhoneText()
        map["password"] = getPwdText()
        onRequestAction(HttpUrls.LOGIN_PWD_URL, HttpUrls.getRequestBody(map), object : IRequestCallback {
            override fun onRequestSuccess(msg: String, response: String) {
                val jsonObject = JSONObject(response)
                val code: Int = jsonObject.getInt("code")
                // Only 200 is handled; any other code leaves the user on this form with no toast
                // from here, and getInt throws if the reply lacks an integer code.
                when (code) {
                    200 -> {
                        showToast(msg)
                        val resp: UserInfoResp = Gson().fromJson(jsonObject.getString("data"), UserInfoResp::class.java)
                        (context as UserLoginAct).onLoginSuccess(resp)
                    }
                }
            }

            override fun onRequestFinish() {
                hideLoading()
            }

            override fun onRequestError(response: String) {
            }
        })
    }

    override fun initData() {
    }

    override fun processLogic(savedInstanceState: Bundle?) {
    }

    override fun onDestroy() {
        // Cancels pending requests through onCancelRequest when the fragment is destroyed.
        super.onDestroy()
        onCancelRequest()
    }
}
