/*
 * Sets a new password for the user: the two password fields are checked for emptiness and then for
 * equality, and only then is the change submitted. The request reuses the mobile number and
 * verification code carried in the UserInfoResp argument, so both must be non-null there. On
 * success the server message is shown and the hosting ProAct is finished two seconds later.
 */
package com.wt.meihekou.ui.fragment.user

import android.os.Bundle
import android.os.Handler
import android.view.View
import com.wt.meihekou.R
import com.wt.meihekou.http.HttpUrls
import com.wt.meihekou.http.resp.UserInfoResp
import com.wt.meihekou.pro.IRequestCallback
import com.wt.meihekou.pro.ProAct
import com.wt.meihekou.pro.ProFragment
import kotlinx.android.synthetic.main.fragment_user_setting_pwd.*
import org.json.JSONObject

class UserPwdSettingFragment() : ProFragment() {
    constructor(userInfo: UserInfoResp) : this() { arguments = Bundle().apply { putSerializable("userInfo", userInfo) } }

    val mUserInfo: UserInfoResp get() = requireArguments().getSerializable("userInfo") as UserInfoResp
    override fun initView() {
        setTitle("")
    }

    override fun initListener() {
        btn_complete.setOnClickListener(onChangeListener)
    }

    /**
     * The checks stop at the first failure, each with its own toast. Equality is compared on
     * trimmed text, so two entries that differ only in leading or trailing spaces count as the
     * same.
     */
    private val onChangeListener: View.OnClickListener = object : View.OnClickListener {
        override fun onClick(view: View) {
            if (getPwdText().isEmpty()) {
                showToast("请输入密码")
                return
            }
            if (getPwdAgainText().isEmpty()) {
                showToast("请再次输入密码")
                return
            }

            if (getPwdText() != getPwdAgainText()) {
                showToast("两次输入的密码不相同")
                return
            }
            onChangePwdAction()
        }
    }

    private fun getPwdText(): String {
        return text_pwd.text.toString().trim()
    }

    private fun getPwdAgainText(): String {
        return edit_pwd_again.text.toString().trim()
    }


    private fun onChangePwdAction() {
        showLoading("")
        val map: MutableMap<String, String> = HashMap()
        map["uid"] = uId.toString()
        map["token"] = token
        // The !! operators throw if the argument's mobile or verifyCode is null. Both the password
        // and its repeat are sent in the request.
        map["mobile"] = mUserInfo.mobile!!
        map["yzm"] = mUserInfo.verifyCode!!
        map["password"] = getPwdText()
        map["repassword"] = getPwdAgainText()
        onRequestAction(
            HttpUrls.USER_SETTING_PWD_URL,
            HttpUrls.getRequestBody(map),
            object : IRequestCallback {
                override fun onRequestSuccess(msg: String, response: String) {
                    val json = JSONObject(response)
                    json.getInt("code")
                    showToast(msg)
                    // Finishes the host after 2000 ms; the safe cast skips this when the context
                    // is not a ProAct.
                    Handler().postDelayed({
                        (context as? ProAct)?.finish()
                    }, 2000)
                }

                override fun onRequestError(response: String) {
                }

                override fun onRequestFinish() {
                    hideLoading()
                }

            },
        )
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels any pending request through onCancelRequest when the fragment is destroyed.
        onCancelRequest()
    }

    override fun processLogic(savedInstanceState: Bundle?) {
    }

    override fun initData() {
    }


    override fun getRootLayoutResID(): Int {
        return R.layout.fragment_user_setting_pwd
    }

}
