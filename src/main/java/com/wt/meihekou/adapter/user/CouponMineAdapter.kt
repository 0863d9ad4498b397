/*
 * Renders groups of owned coupons, each row showing a dated header above an inner
 * CouponListAdapter list of that group's coupons. mType is read at bind time and passed down to
 * every inner list, so setBrandType must be called before rows bind. Taps on an inner coupon's
 * button are forwarded through mListener with the tapped CouponResp.
 */
package com.wt.meihekou.adapter.user

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper

import com.wt.meihekou.R
import com.wt.meihekou.http.resp.CouponMineResp
import com.wt.meihekou.http.resp.CouponResp

class CouponMineAdapter(recyclerView: RecyclerView) : BGARecyclerViewAdapter<CouponMineResp>(recyclerView, R.layout.act_coupon_mine_item) {

    var mType = 1
    fun setBrandType(type: Int) {
        mType = type
    }

    override fun setItemChildListener(helper: BGAViewHolderHelper, viewType: Int) {
        helper.setItemChildClickListener(R.id.itemLayout)
    }

    interface IItemClickListener{
        fun onItemClick(coupon: CouponResp)
    }
    var mListener:IItemClickListener? = null
    fun setIItemClickListener(listener: IItemClickListener){
        mListener = listener
    }

    override fun fillData(helper: BGAViewHolderHelper?, position: Int, model: CouponMineResp?) {
        // The header prefix follows mType: 1 gives "领取日期：", 2 gives "使用日期：", and anything else
        // gives "过期日期：". Each is followed by start_time.
        val type = when(mType){
            1->"领取"
            2->"使用"
            else->"过期"
        }
        helper!!.setText(R.id.text_date, "$type"+"日期：${model!!.start_time}")

        val courseRV = helper.getView(R.id.rv_coupon) as RecyclerView
        courseRV.setHasFixedSize(true)
        // Nested scrolling is turned off so that drag gestures are handled by the outer list.
        courseRV.isNestedScrollingEnabled = false
        courseRV.isFocusableInTouchMode = false
        courseRV.layoutManager = LinearLayoutManager(mContext)

        // A fresh inner adapter is built on every bind. Setting isGetList to true makes its
        // buttons read "去使用" or "已使用" according to mType.
        val couponAdapter = CouponListAdapter(courseRV)
        couponAdapter.setBrandType(mType)
        couponAdapter.isGetList = true
        courseRV.adapter = couponAdapter
        courseRV.itemAnimator = DefaultItemAnimator()
        couponAdapter.setData(model.list)

        // The position refers to the inner list, so the coupon comes from that adapter's own data.
        // Nothing happens when no listener is set.
        couponAdapter.setOnItemChildClickListener { parent, childView, position ->
            val coupon = couponAdapter.data[position]
            if(mListener != null){
                mListener?.onItemClick(coupon)
            }
        }
    }
}
