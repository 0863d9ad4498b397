/*
 * Lets the user type a quick reply, checks its length, and passes the trimmed text to
 * OnClick.click. Cancel and confirm are registered in initData and handled in onViewClick.
 * setShowEditText pre-fills the field for editing.
 */
package com.wt.meihekou.utils.dialog

import android.content.Context
import android.content.DialogInterface
import android.view.Gravity
import android.view.View
import com.wt.meihekou.R
import com.wt.meihekou.app.Apps
import com.wt.meihekou.pro.ProDialog
import kotlinx.android.synthetic.main.dialog_supplier_order_reply_edit.*

/**
 * @function: 编辑快捷回复
 */
class SupplierOrderReplyEditDialog(context: Context?, click: OnClick?) : ProDialog(context) {

    interface OnClick{
        fun click(msg:String?)
    }

    // Nullable, yet confirm calls it with !!, so a dialog that reaches confirm needs a non-null
    // listener.
    var onClick : OnClick? ?= click
    override fun initLayoutId(): Int {
        return R.layout.dialog_supplier_order_reply_edit
    }

    override fun initData() {
        setOnClickListener(R.id.select_reply_confirm)
        setOnClickListener(R.id.select_reply_cancel)
    }

    override fun initView() {

    }

    override fun setCanceledOnTouchOutside(cancel: Boolean) {
        super.setCanceledOnTouchOutside(cancel)
    }
    override fun setOnCancelListener(listener: DialogInterface.OnCancelListener?) {
        super.setOnCancelListener(listener)
    }

    override fun onViewClick(v: View) {
        when(v.id){
            R.id.select_reply_cancel ->{
                dismiss()
            }
            // The text is checked after trimming. Text of five or more characters passes. For
            // example, "  hello " trims to 5 and is accepted, while "hi" gets the length toast.
            R.id.select_reply_confirm ->{
                val msg = getEditTextContent()
                if (msg.isEmpty()){
                    showToast("请输入快捷回复内容")
                }else if (msg.length < 5){
                    showToast("快捷回复内容字数需大于5个")
                }else{
                    // The callback runs before the dialog is dismissed.
                    onClick!!.click(msg)
                    dismiss()
                }
            }
        }

    }

    fun setShowEditText(text: String){
        editView.setText(text)
    }

    private fun getEditTextContent(): String {
        return editView.text.toString().trim()
    }

    override fun initWindow() {
        val params = window!!.attributes
        params.width = Apps.getPhoneWidth() / 4 * 3
        // Width follows the list dialog at three quarters, but the height is one third of the
        // screen.
        params.height =  Apps.getPhoneHeight() / 3
        window!!.attributes = params
        window!!.setGravity( Gravity.CENTER)
    }
}
