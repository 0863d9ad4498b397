/*
 * Bottom sheet that lets the user pick one of ten counts and hands the chosen number back through
 * OnClick. initView wires the close and confirm buttons and builds the list with AmountAdapter.
 * setAmountList fills that list afterwards, and it must run after the views are set up because it
 * dereferences mAmountAdapter. Tapping a row moves the single isSelect flag onto that row and
 * redraws the list. Confirming passes the selected row's hour value to the listener and then
 * dismisses.
 */
package com.wt.meihekou.utils.dialog

import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.Typeface
import android.view.Gravity
import android.view.View
import android.view.ViewGroup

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

class StoreBookingAmountDialog : ProDialog {

    /**
     * Optional; when it is null the confirm button only dismisses.
     */
    private var onClick: OnClick? = null

    constructor(context: Context) : super(context) {}

    constructor(context: Context, click: OnClick) : super(context) {
        onClick = click
    }

    override fun initWindow() {
        // Anchored to the bottom, with a height of half of Apps.getPhoneHeight().
        windowDeploy(-1, Apps.getPhoneHeight() / 2, Gravity.BOTTOM);
    }

    override fun setCanceledOnTouchOutside(cancel: Boolean) {
        super.setCanceledOnTouchOutside(cancel)
    }

    override fun initView() {
        setOnClickListener(R.id.img_close);
        setOnClickListener(R.id.text_yes);
        initRecyclerView()
    }

    /**
     * Builds rows whose hour field holds 1 through 10 (i from 0 to 9, plus one), so the hour field
     * serves here as a count, not a time. It replaces whatever data the adapter held and needs
     * initRecyclerView to have run first.
     */
    fun setAmountList() {
        var data = ArrayList<TimeResp>()
        for (i in 0..9) {
            var timeResp = TimeResp()
            timeResp.hour = i + 1
            data.add(timeResp)
        }
        mAmountAdapter!!.setData(data)
    }

    /**
     * The adapter is assigned to mAmountAdapter before the child click listener is attached,
     * because the listener and setAmountList both reach the adapter through that field.
     */
    fun initRecyclerView() {
        findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(
            BGADivider.newDrawableDivider(R.drawable.base_divider_line_1).setStartSkipCount(1).setMarginLeftResource(R.dimen.qb_px_30).setMarginRightResource(
                R.dimen.qb_px_30
            )
        )
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(context)
        mAmountAdapter = AmountAdapter(findViewById(R.id.recyclerView))
        findViewById<RecyclerView>(R.id.recyclerView).adapter = mAmountAdapter
        findViewById<RecyclerView>(R.id.recyclerView).itemAnimator = DefaultItemAnimator()
        mAmountAdapter!!.setOnItemChildClickListener(object : BGAOnItemChildClickListener {
            override fun onItemChildClick(
                parent: ViewGroup?,
                childView: View?,
                position: Int
            ) {
                // This is read before the view id is checked, so any child click updates the
                // remembered row. AmountAdapter registers only itemLayout, so in practice this is
                // a row tap.
                mSelectItem = mAmountAdapter!!.data.get(position)
                when (childView?.id) {
                    R.id.itemLayout -> {
                        // Every row is cleared first so at most one row is marked. For example,
                        // tapping position 2 after position 0 leaves only the item with hour 3
                        // selected.
                        for (x in mAmountAdapter!!.data) {
                            x.isSelect = false
                        }
                        mSelectItem!!.isSelect = true
                        // A full refresh makes both the old and the new row rebind with their
                        // font, color and check icon.
                        mAmountAdapter!!.notifyDataSetChanged()
                    }
                }
            }
        })
    }

    override fun onViewClick(v: View) {
        when (v.id) {
            R.id.img_close -> {
                dismiss()
            }
            R.id.text_yes -> {
                // If no row has been tapped yet, nothing is reported, but the dialog still closes
                // below.
                if (mSelectItem != null) {
                    if (onClick != null) {
                        onClick!!.click(mSelectItem!!.hour)
                    }
                }

                dismiss()
            }
        }
    }

    override fun setOnCancelListener(listener: DialogInterface.OnCancelListener?) {
        super.setOnCancelListener(listener)
    }

    override fun initData() {
    }

    override fun initLayoutId(): Int {
        return R.layout.dialog_store_booking_amount
    }

    /**
     * Holds the last tapped row and stays null until a row is tapped, which the confirm branch
     * checks.
     */
    var mSelectItem: TimeResp? = null
    var mAmountAdapter: AmountAdapter? = null

    /**
     * Rows render only from TimeResp.hour and TimeResp.isSelect, and the adapter keeps no
     * selection state of its own.
     */
    class AmountAdapter(recyclerView: RecyclerView) :
        BGARecyclerViewAdapter<TimeResp>(recyclerView, R.layout.dialog_store_booking_time_item) {

        override fun fillData(helper: BGAViewHolderHelper?, position: Int, model: TimeResp?) {
            val tvTime = helper?.getTextView(R.id.tv_time);
            // Values under 10 get the 人 suffix. 10, the last row built by setAmountList, gets 人及以上
            // so it reads as that many or more.
            tvTime?.text = if (model!!.hour < 10) {
                "${model!!.hour}人"
            } else {
                "${model!!.hour}人及以上"
            }
            val typeface: Typeface
            // Selected rows use the bold asset font, the highlight color and a visible check
            // image. Other rows use the medium font, black text and a hidden check, so rebinding a
            // reused view always resets all three.
            if (model!!.isSelect) {
                typeface = Typeface.createFromAsset(
                    mContext.assets,
                    "fonts/bold.TTF"
                )
                tvTime?.setTextColor(Color.parseColor("#2B56D9"));
                helper?.setVisibility(R.id.img_select, View.VISIBLE);
            } else {
                typeface = Typeface.createFromAsset(
                    mContext.assets,
                    "fonts/medium.TTF"
                )
                tvTime?.setTextColor(Color.parseColor("#000000"));
                helper?.setVisibility(R.id.img_select, View.GONE);
            }
            tvTime!!.typeface = typeface
        }

        override fun setItemChildListener(
            helper: BGAViewHolderHelper?,
            viewType: Int
        ) {
            // Only itemLayout raises item child clicks, and that is the id the dialog's click
            // handler matches.
            helper?.setItemChildClickListener(R.id.itemLayout)
        }
    }

    interface OnClick {
        /**
         * Receives the hour value of the selected row, from 1 to 10.
         */
        fun click(amount: Int);
    }


}
