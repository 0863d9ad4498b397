/*
 * Lets the user pick a room count from 1 up to a given maximum, in a half-height bottom sheet.
 * setRoomNumList fills the list. A tap on a row's itemLayout makes that row the only selected one
 * and stores it in mSelectItem. The submit button then passes the stored count to OnClick. The
 * adapter is created in initView, so setRoomNumList must be called after that.
 */
package com.wt.meihekou.utils.dialog

import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.Typeface
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.bingoogolapple.baseadapter.BGADivider
import cn.bingoogolapple.baseadapter.BGAOnItemChildClickListener
import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper

import com.wt.meihekou.R
import com.wt.meihekou.app.Apps
import com.wt.meihekou.http.resp.TimeResp
import com.wt.meihekou.pro.ProDialog

/***
 *
 * 客房间数
 */
class StoreHotelRoomNumDialog : ProDialog {

    /**
     * Null with the one-argument constructor, in which case submit only closes the dialog.
     */
    private var onClick: OnClick? = null
    var mAmountAdapter : AmountAdapter? = null
    /**
     * Holds the row last tapped. It stays null until the first tap, and submitting while it is
     * null sends nothing.
     */
    var mSelectItem : TimeResp? = null

    constructor(context: Context, click: OnClick) : super(context) {
        this.onClick = click
    }

    constructor(context: Context) : super(context) {

    }

    override fun initWindow() {
        // Half the screen height by integer division, for example 1920 / 2 = 960 px.
        windowDeploy(WindowManager.LayoutParams.MATCH_PARENT, Apps.getPhoneHeight() / 2, Gravity.BOTTOM)
    }

    override fun setCanceledOnTouchOutside(cancel: Boolean) {
        super.setCanceledOnTouchOutside(cancel)
    }

    override fun initLayoutId(): Int {
        return R.layout.dialog_store_booking_amount
    }

    override fun initData() {

    }

    override fun initView() {
        setOnClickListener(R.id.text_cancel)
        setOnClickListener(R.id.text_submit)
        initRecyclerView()
    }

    fun setRoomNumList( roomNum : Int) {
        val list = ArrayList<TimeResp>()
        // Reuses TimeResp's hour field to hold the count. A roomNum of 3 gives rows 1, 2, 3, while
        // 0 or a negative value gives an empty list, since 1..0 is empty.
        for (i in 1..roomNum) {
            val time = TimeResp()
            time.setHour(i)
            list.add(time)
        }
        mAmountAdapter!!.setData(list)
    }

    fun initRecyclerView() {
        findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(
                BGADivider.newDrawableDivider(R.drawable.base_divider_line_1).setStartSkipCount(1)
                .setMarginLeftResource(R.dimen.qb_px_30)
                .setMarginRightResource(R.dimen.qb_px_30))
        findViewById<RecyclerView>(R.id.recyclerView).setLayoutManager(LinearLayoutManager(context))
        mAmountAdapter = AmountAdapter(findViewById(R.id.recyclerView))
        findViewById<RecyclerView>(R.id.recyclerView).setAdapter(mAmountAdapter)
        findViewById<RecyclerView>(R.id.recyclerView).setItemAnimator(DefaultItemAnimator())
        mAmountAdapter!!.setOnItemChildClickListener(object : BGAOnItemChildClickListener {
            override fun onItemChildClick(parent: ViewGroup?, childView: View, position: Int) {
                // Assigned before the id check. itemLayout is the only child AmountAdapter
                // registers, so every call reaches the selection code.
                mSelectItem = mAmountAdapter!!.data.get(position)
                if (childView.id == R.id.itemLayout) {
                    // Clearing every row first leaves exactly one selected. notifyDataSetChanged
                    // then rebinds all rows, so the previously selected one loses its highlight.
                    for (resp in mAmountAdapter!!.data) {
                        resp.isSelect = false
                    }
                    mSelectItem!!.isSelect = true
                    mAmountAdapter!!.notifyDataSetChanged()
                }
            }
        })
    }

    override fun onViewClick(v: View) {
        when (v.id) {
            R.id.text_cancel -> {
                dismiss()
            }
            R.id.text_submit -> {
                // The dialog dismisses whether or not a count was sent.
                if (onClick != null && mSelectItem != null) {
                    onClick?.click(mSelectItem!!.getHour())
                }
                dismiss()
            }
        }
    }


    class AmountAdapter : BGARecyclerViewAdapter<TimeResp> {
        constructor(recyclerView: RecyclerView) : super(recyclerView, R.layout.dialog_store_hotel_room_num_item) {

        }

        override fun setItemChildListener(helper: BGAViewHolderHelper, viewType: Int) {
            // Registering itemLayout here is what makes the dialog's child-click listener fire on
            // row taps.
            helper.setItemChildClickListener(R.id.itemLayout)
        }

        public override fun fillData(helper: BGAViewHolderHelper, position: Int, model: TimeResp) {
            val textView = helper.getTextView(R.id.text_num)
            textView.text = model.getHour().toString()

            // Both branches set the text colour, the check mark's visibility and the font, because
            // recycled row views keep whatever the previous binding left. Selected rows use the
            // bold asset font and the others the medium one, and each bind loads the font from
            // assets again.
            val typeface: Typeface? = if (model.isSelect) {
                val typeface = Typeface.createFromAsset(mContext.assets, "fonts/bold.TTF")
                textView.setTextColor(Color.parseColor("#2B56D9"))
                helper.setVisibility(R.id.img_select, View.VISIBLE)
                typeface
            } else {
                val typeface = Typeface.createFromAsset(mContext.assets, "fonts/medium.TTF")
                textView.setTextColor(Color.parseColor("#000000"))
                helper.setVisibility(R.id.img_select, View.GONE)
                typeface
            }

            textView.typeface = typeface

        }

    }



    override fun setOnCancelListener(listener: DialogInterface.OnCancelListener?) {
        super.setOnCancelListener(listener)
    }

    interface OnClick {
        /**
         * Receives the chosen room count.
         */
        fun click( amount: Int)
    }
}
