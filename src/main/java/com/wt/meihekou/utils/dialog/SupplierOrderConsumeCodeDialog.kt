/*
 * Asks for a consume code in a centred dialog and passes the trimmed text to OnClick when OK is
 * pressed. Cancel closes the dialog without a callback. An empty entry shows a toast and keeps the
 * dialog open.
 */
package com.wt.meihekou.utils.dialog

import android.content.Context
import android.content.DialogInterface
import android.view.Gravity
import android.view.View
import android.view.WindowManager

import com.valtavia.library.weight.font.MediumEditView
import com.wt.meihekou.R
import com.wt.meihekou.app.Apps
import com.wt.meihekou.pro.ProDialog

/***
 *
 * 核销码
 */
class SupplierOrderConsumeCodeDialog : ProDialog {

    var onClick: OnClick? = null

    constructor(context: Context, click: OnClick) : super(context) {
        this.onClick = click
    }

    override fun initLayoutId(): Int {
        return R.layout.dialog_supplier_order_consume_code
    }

    override fun initData() {
        // Button listeners are attached here; initView is left empty.
        setOnClickListener(R.id.text_cancel)
        setOnClickListener(R.id.text_ok)
    }

    override fun initView() {

    }


    override fun initWindow() {
        window!!.attributes = window!!.attributes.apply {
            // Three quarters of the screen width by integer division, for example 1080 / 4 * 3 =
            // 810 px. The height follows the content.
            width = Apps.getPhoneWidth() / 4 * 3
            height = WindowManager.LayoutParams.WRAP_CONTENT
        }
        window!!.setGravity(Gravity.CENTER)
    }

    override fun setCanceledOnTouchOutside(cancel: Boolean) {
        super.setCanceledOnTouchOutside(cancel)
    }

    override fun onViewClick(v: View) {
        when (v.id) {
            R.id.text_cancel -> {
                this@SupplierOrderConsumeCodeDialog.dismiss()
            }
            R.id.text_ok -> {
                val msg = getEditText()
                // Input made only of whitespace is rejected too, because getEditText trims it
                // first.
                if (msg.isEmpty()) {
                    showToast("请输入核销码")
                    return
                }
                // Throws if onClick was set to null through its public setter. The only
                // constructor always supplies a listener.
                onClick!!.click(msg)
                this@SupplierOrderConsumeCodeDialog.dismiss()
            }
        }
    }

    override fun setOnCancelListener(listener: DialogInterface.OnCancelListener?) {
        super.setOnCancelListener(listener)
    }

    private fun getEditText() : String {
        val view = findViewById<MediumEditView>(R.id.editView)
        var msg = view.text.toString()
        msg = msg.trim()
        return msg
    }

    interface OnClick {
        fun click(msg: String?)
    }
}
