/*
 * A confirm-style dialog on top of BaseDialog with a title, a message and two buttons. initView
 * puts default labels on the cancel and confirm buttons and registers both ids. onViewClick sends
 * a tap on either button to the optional OnClick callback and then dismisses the dialog. The
 * window fills the screen width, wraps its content in height and sits centered. The text setters
 * look up their view by id on every call, so they only work once the dialog_tips layout is in
 * place.
 */
package com.wt.meihekou.tie.utils.dialog

import android.content.Context
import android.content.DialogInterface
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import com.valtavia.library.weight.font.BoldTextView
import com.valtavia.library.weight.font.MediumTextView
import com.wt.meihekou.R

class TipsDialog: com.valtavia.library.utils.dialog.BaseDialog {

    interface OnClick {
        fun click(view: View)
    }

    /**
     * Null until the second constructor or setOnClickListener sets it; while it is null, a button
     * tap only dismisses the dialog.
     */
    private var onClick: com.wt.meihekou.tie.utils.dialog.TipsDialog.OnClick? = null

    constructor(context: Context) : super(context)

    constructor(context: Context, click:com.wt.meihekou.tie.utils.dialog.TipsDialog.OnClick): super(context) {
        onClick = click
    }

    /**
     * Keeps a single callback, so each call replaces the previous one.
     */
    fun setOnClickListener(click: com.wt.meihekou.tie.utils.dialog.TipsDialog.OnClick) {
        this.onClick = click
    }


    override fun initLayoutId(): Int {
        return R.layout.dialog_tips
    }

    override fun initView() {
        setCancelText("取消")
        setConfirmText("确定")

        // This is the base-class overload that takes a view id, not the OnClick setter above;
        // these two ids are the ones onViewClick reacts to.
        setOnClickListener(R.id.tv_cancel)
        setOnClickListener(R.id.tv_confirm)
    }

    override fun initData() {
    }

    override fun initWindow() {
        super.windowDeploy(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER)
    }

    override fun setCanceledOnTouchOutside(cancel: Boolean) {
        super.setCanceledOnTouchOutside(cancel)
    }

    fun setTipsTitle(title: String) {
        findViewById<BoldTextView>(R.id.text_tip_title).text = title
    }

    fun setTips(tips: String) {
        findViewById<MediumTextView>(R.id.tv_tips).text = tips
    }

    fun setCancelText(cancelText: String) {
        findViewById<MediumTextView>(R.id.tv_cancel).text = cancelText
    }

    fun setConfirmText(confirmText: String) {
        findViewById<MediumTextView>(R.id.tv_confirm).text = confirmText
    }

    override fun onViewClick(v: View) {
        when (v.id) {
            R.id.tv_cancel,
            R.id.tv_confirm -> {
                // The callback runs before dismiss, and the caller tells cancel from confirm by
                // the id of the view it receives.
                onClick?.click(v)
                dismiss()
            }
        }
    }

    override fun setOnCancelListener(listener: DialogInterface.OnCancelListener?) {
        super.setOnCancelListener(listener)
    }

}
