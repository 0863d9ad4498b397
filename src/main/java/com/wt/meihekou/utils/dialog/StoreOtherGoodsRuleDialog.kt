/*
 * Shows a title and a block of explanatory text in a half-height bottom sheet that closes from its
 * close icon. setTipsTitle and setContentMessage write straight into the inflated views, so the
 * caller can use them only once the layout is in place.
 */
package com.wt.meihekou.utils.dialog

import android.content.Context
import android.content.DialogInterface
import android.view.Gravity
import android.view.View
import android.view.WindowManager

import com.valtavia.library.weight.font.MediumTextView
import com.wt.meihekou.R
import com.wt.meihekou.app.Apps
import com.wt.meihekou.pro.ProDialog

/***
 *
 * 其他商品 - 说明
 */
class StoreOtherGoodsRuleDialog : ProDialog {

    private var onClick: OnClick? = null

    constructor(context: Context, click: OnClick) : super(context) {
        this.onClick = click
    }

    constructor(context: Context) : super(context) {

    }


    override fun initWindow() {
        // Full width and anchored to the bottom, at half the screen height by integer division.
        windowDeploy(WindowManager.LayoutParams.MATCH_PARENT, Apps.getPhoneHeight() / 2, Gravity.BOTTOM)
    }

    override fun setCanceledOnTouchOutside(cancel: Boolean) {
        super.setCanceledOnTouchOutside(cancel)
    }

    override fun initLayoutId(): Int {
        return R.layout.dialog_store_other_goods_rule
    }

    override fun initData() {

    }

    override fun initView() {
        setOnClickListener(R.id.img_close)
    }

    fun setTipsTitle(title : String) {
        findViewById<MediumTextView>(R.id.text_title).setText(title)
    }

    fun setContentMessage(msg: String) {
        findViewById<MediumTextView>(R.id.text_content_rule).setText(msg)
    }

    override fun onViewClick(v: View) {
        when (v.id) {
            R.id.img_close -> dismiss()
        }
    }

    override fun setOnCancelListener(listener: DialogInterface.OnCancelListener?) {
        super.setOnCancelListener(listener)
    }

    interface OnClick {
        fun click(msg: String)
    }
}
