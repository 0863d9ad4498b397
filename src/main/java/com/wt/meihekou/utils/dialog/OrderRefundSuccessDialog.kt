/*
 * A centered confirmation dialog shown after an order refund succeeds. Both the close icon and the
 * query button forward the clicked view to the OnClick given at construction and then dismiss the
 * dialog, so the caller tells the two apart by the view's id.
 */
package com.wt.meihekou.utils.dialog

import android.content.Context
import android.view.Gravity
import android.view.View
import com.wt.meihekou.R
import com.wt.meihekou.app.Apps
import com.wt.meihekou.pro.ProDialog

class OrderRefundSuccessDialog(context: Context, click: OnClick) : ProDialog(context) {

    private val onClick: OnClick


    init {
        onClick = click
    }


    override fun initLayoutId(): Int {
        return R.layout.dialog_order_refund_success
    }

    override fun initWindow() {
        val mHeight = Apps.getPhoneHeight() / 2
        windowDeploy(-1, -2, Gravity.CENTER)
    }


    override fun setCanceledOnTouchOutside(cancel: Boolean) {
        super.setCanceledOnTouchOutside(cancel)
    }

    override fun initView() {

    }

    override fun initData() {
        setOnClickListener(R.id.iv_close)
        setOnClickListener(R.id.tv_query)
    }


    override fun onViewClick(v: View) {
        when (v.id) {
            R.id.iv_close -> {
                onClick?.click(v)
                dismiss()
            }
            R.id.tv_query -> {
                onClick?.click(v)
                dismiss()
            }
        }
    }


    /**
     * Receives the clicked view just before the dialog dismisses.
     */
    interface OnClick {
        fun click(v: View)
    }
}
