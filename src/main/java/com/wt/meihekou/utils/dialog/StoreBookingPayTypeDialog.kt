/*
 * Bottom sheet with three payment choices and a confirm button; the choice is kept as a code in
 * mPayType and passed to OnClick on confirm. Click listeners are registered in initData, and
 * initView is empty. Tapping a layout sets its code and swaps the three indicator images so that
 * exactly one shows as selected.
 */
package com.wt.meihekou.utils.dialog

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.ImageView

import com.wt.meihekou.R
import com.wt.meihekou.app.Apps
import com.wt.meihekou.pro.ProDialog

class StoreBookingPayTypeDialog : ProDialog {

    /**
     * Required, because the only constructor takes it, so confirm calls it without a null check.
     */
    private val onClick: OnClick

    constructor(context: Context, click: OnClick) : super(context) {
        onClick = click
    }

    override fun initWindow() {
        val h = Apps.getPhoneHeight() / 2;
        windowDeploy(-1, -2, Gravity.BOTTOM);
    }

    override fun setCanceledOnTouchOutside(cancel: Boolean) {
        super.setCanceledOnTouchOutside(cancel)
    }

    override fun initData() {
        setOnClickListener(R.id.img_close);
        setOnClickListener(R.id.text_yes);
        setOnClickListener(R.id.zfb_layout);
        setOnClickListener(R.id.wx_layout);
        setOnClickListener(R.id.offline_layout);
    }

    override fun onViewClick(v: View) {
        when (v.id) {
            R.id.img_close -> {
                dismiss()
            }
            R.id.text_yes -> {
                // A value of -1 means no layout has been tapped yet. The toast is shown and the
                // sheet stays open.
                if (mPayType == -1) {
                    showToast("请选择支付方式")
                    return
                }
                onClick.click(mPayType)
                dismiss()
            }
            R.id.zfb_layout -> {
                // The codes are 1 for zfb_layout, 2 for wx_layout and 3 for offline_layout. Each
                // branch resets the other two images, so only one is marked.
                mPayType = 1
                findViewById<ImageView>(R.id.img_zfb).setImageResource(R.mipmap.pic_pay_select)
                findViewById<ImageView>(R.id.img_wx).setImageResource(R.mipmap.pic_pay_normal)
                findViewById<ImageView>(R.id.img_offline).setImageResource(R.mipmap.pic_pay_normal)
            }
            R.id.wx_layout -> {
                mPayType = 2
                findViewById<ImageView>(R.id.img_zfb).setImageResource(R.mipmap.pic_pay_normal)
                findViewById<ImageView>(R.id.img_wx).setImageResource(R.mipmap.pic_pay_select)
                findViewById<ImageView>(R.id.img_offline).setImageResource(R.mipmap.pic_pay_normal)
            }
            R.id.offline_layout -> {
                mPayType = 3
                findViewById<ImageView>(R.id.img_zfb).setImageResource(R.mipmap.pic_pay_normal)
                findViewById<ImageView>(R.id.img_wx).setImageResource(R.mipmap.pic_pay_normal)
                findViewById<ImageView>(R.id.img_offline).setImageResource(R.mipmap.pic_pay_select)
            }
        }
    }

    override fun initLayoutId(): Int {
        return R.layout.dialog_store_booking_pay_type
    }

    /**
     * Starts at -1 so confirm can tell that nothing was chosen.
     */
    private var mPayType = -1;

    interface OnClick {
        /**
         * payType is 1, 2 or 3, as set by the layout handlers.
         */
        fun click(payType: Int);
    }

    override fun initView() {
    }


}
