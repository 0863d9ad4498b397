/*
 * A centered reply dialog that collects text answering a MessageCommentResp and posts it to the
 * comment-reply endpoint. The caller stores the target through setReplyUser, which also sets the
 * title. The reply button reads and trims the edit text, then onAddCommentAction builds a string
 * map from the stored comment and sends it through onRequestAction. The loading indicator opened
 * before the request is closed by the callback's onRequestFinish, and the dialog dismisses itself
 * only in onRequestSuccess.
 */
package com.wt.meihekou.utils.dialog

import android.content.Context
import android.view.Gravity
import android.view.View
import com.valtavia.library.utils.toast.ToastManager
import com.valtavia.library.weight.font.BoldTextView
import com.valtavia.library.weight.font.MediumEditView
import com.wt.meihekou.R
import com.wt.meihekou.app.Apps
import com.wt.meihekou.http.HttpUrls
import com.wt.meihekou.http.resp.MessageCommentResp
import com.wt.meihekou.pro.IRequestCallback
import com.wt.meihekou.pro.ProDialog

class MessageReplyDialog(context: Context) : ProDialog(context) {

    //回复用户
    var mCommentResp: MessageCommentResp? = null

    override fun initLayoutId(): Int {
        return R.layout.dialog_message_reply
    }


    override fun initWindow() {
        val window = this.window!!
        //获取窗口属性
        val params = window.attributes
        //设置窗口宽度
        params.width = Apps.getPhoneWidth() - Apps.dp2px(20f)
        //设置窗口高度为屏幕高度的三分之一
        params.height = Apps.getPhoneHeight() / 3
        //将属性设置给窗体
        window.attributes = params
        window.setGravity(Gravity.CENTER)
    }


    override fun initView() {
        setOnClickListener(R.id.tv_reply)
        setOnClickListener(R.id.tv_cancel)
    }

    override fun initData() {

    }


    fun setReplyUser(commentResp: MessageCommentResp) {
        mCommentResp = commentResp
        findViewById<BoldTextView>(R.id.text_title).text = "回复：${commentResp.username}"

    }


    fun getEditContent(): String {
        // Trimming makes whitespace-only input count as empty, so the reply click rejects it with
        // a toast instead of sending.
        return findViewById<MediumEditView>(R.id.text_message).text.toString().trim()
    }


    override fun onViewClick(v: View) {
        when (v.id) {
            R.id.tv_reply -> {
                val mEditContent = getEditContent()
                if (mEditContent.isEmpty()) {
                    ToastManager.showShortText(context, "请输入回复内容")
                    return
                }
                // The comment's id is passed both as pId and as xtPid, so pid and xt_pid carry the
                // same value.
                onAddCommentAction(
                    mCommentResp!!.id,
                    mCommentResp!!.uid,
                    mCommentResp!!.id,
                    mCommentResp!!.return_id,
                    mEditContent
                )
            }

            R.id.tv_cancel -> {
                dismiss()
            }

        }
    }


    /**
     * 提交回复消息
     */
    fun onAddCommentAction(
        pId: Int,
        replyUid: Int,
        xtPid: Int,
        returnId: Int,
        content: String
    ) {
        // Shown here and hidden by onRequestFinish of the callback below.
        showLoading("")
        val mParams = HashMap<String, String>()
        mParams["uid"] = getUId().toString()
        mParams["pid"] = pId.toString()
        // Every reply sent from this dialog uses type 3.
        mParams["type"] = "3"
        mParams["reply_uid"] = replyUid.toString()
        mParams["xt_pid"] = xtPid.toString()
        mParams["return_id"] = returnId.toString()
        mParams["content"] = content

        onRequestAction(
            HttpUrls.TIE_COMMENT_REPLY_URL,
            HttpUrls.getRequestBody(mParams),
            object : IRequestCallback {
                override fun onRequestSuccess(msg: String, response: String?) {
                    showToast(msg)
                    dismiss()
                }

                override fun onRequestFinish() {
                    hideLoading()
                }

                override fun onRequestError(errorMsg: String?) {

                }
            })
    }
}
