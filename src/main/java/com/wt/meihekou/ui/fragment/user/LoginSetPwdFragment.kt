/*
 * Collects a new password twice for the phone number held in the fragment's arguments, checks the
 * two entries, and posts them with uid, token and mobile to the register endpoint. The phone is
 * kept in the arguments Bundle rather than a field, so it is restored when the fragment is
 * recreated through the no-arg constructor. When the response JSON carries code 200, its "data"
 * object is parsed into UserInfoResp and passed to the hosting UserLoginAct. The loading dialog
 * opened before the request is closed in onRequestFinish, and a pending request is cancelled in
 * onDestroy.
 */
package com.wt.meihekou.ui.fragment.user

import android.os.Bundle
import android.view.View

import com.google.gson.Gson
import com.valtavia.library.weight.font.BoldCustomEditText
import com.valtavia.library.weight.font.BoldEditView
import com.valtavia.library.weight.font.MediumTextView
import com.wt.meihekou.R
import com.wt.meihekou.http.HttpUrls
import com.wt.meihekou.http.resp.UserInfoResp
import com.wt.meihekou.pro.IRequestCallback
import com.wt.meihekou.pro.ProFragment
import com.wt.meihekou.ui.act.user.UserLoginAct

import org.json.JSONObject

class LoginSetPwdFragment() : ProFragment() {
    constructor(phone: String) : this() { arguments = Bundle().apply { putString("phone", phone) } }

    /**
     * Falls back to "" when no phone was stored, but requireArguments throws if the fragment was
     * built with no arguments at all.
     */
    val mMobile: String get() = requireArguments().getString("phone", "")

    override fun getRootLayoutResID(): Int {
        return R.layout.fragment_login_set_pwd
    }

    override fun initData() {

    }

    override fun processLogic(savedInstanceState: Bundle?) {

    }

    override fun initView() {
        setTitle("")
    }

    override fun initListener() {
        // The view!! lookups here and in the getters only work once the view has been created.
        view!!.findViewById<MediumTextView>(R.id.btn_complete).setOnClickListener(onChangeListener)
    }

    /**
     * 密码
     */
    private fun getPwdText(): String {
        // Trimmed, so a password made only of spaces counts as empty and surrounding spaces are
        // never sent.
        return view!!.findViewById<BoldCustomEditText>(R.id.text_pwd).text.toString().trim()
    }

    /**
     * 再次输入密码
     */
    private fun getPwdAgainText(): String {
        return view!!.findViewById<BoldEditView>(R.id.edit_pwd_again).text.toString().trim()
    }

    private val onChangeListener = View.OnClickListener {
        // The checks run in order and stop at the first failure, so for entries "abc" and "abd"
        // only the mismatch toast appears.
        if (getPwdText().isEmpty()) {
            showToast("请输入密码")
            return@OnClickListener
        }

        if (getPwdAgainText().isEmpty()) {
            showToast("请再次输入密码")
            return@OnClickListener
        }

        if (getPwdText() != getPwdAgainText()){
            showToast("两次输入的密码不相同")
            return@OnClickListener
        }

        onChangePwdAction()
    }

    /**
     * 重设密码
     */
    private fun onChangePwdAction() {
        showLoading("")
        val map = hashMapOf<String, String>()
        map["uid"] = uId.toString()
        map["token"] = token
        map["mobile"] = mMobile
        // Both fields are read again at send time; after the listener's checks they hold the same
        // text.
        map["password"] = getPwdText()
        map["repassword"] = getPwdAgainText()
        onRequestAction(HttpUrls.REGISTER_URL, HttpUrls.getRequestBody(map), object : IRequestCallback {
            override fun onRequestSuccess(msg: String, response: String) {
                val jsObject = JSONObject(response)
                // Only code 200 leads to login; any other code shows nothing more and just ends
                // with the loading dialog being hidden.
                if (jsObject.getInt("code") == 200) {
                    showToast(msg)
                    val userInfo = Gson().fromJson(jsObject.getString("data"), UserInfoResp::class.java)
                    (context as UserLoginAct?)!!.onLoginSuccess(userInfo)
                }
            }

            override fun onRequestError(response: String) {

            }

            override fun onRequestFinish() {
                hideLoading()
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        onCancelRequest()
    }
}
