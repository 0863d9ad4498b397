/*
 * Binds coupon records into list rows whose action button and expiry label depend on two flags
 * that the owner sets before data arrives. isGetList chooses between the claim screen, where
 * pull_status decides the button, and the owned-coupon screen, where mType decides it. In both
 * cases mType also picks the row background. Only taps on the text_receive button are reported as
 * child clicks.
 */
package com.wt.meihekou.adapter.user

import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper

import com.wt.meihekou.R
import com.wt.meihekou.http.resp.CouponResp

/**
 * 优惠卷列表
 */
class CouponListAdapter(recyclerView: RecyclerView) :
    BGARecyclerViewAdapter<CouponResp>(recyclerView, R.layout.act_coupon_list_item) {

   /**
    * When true, rows render as already-owned coupons and pull_status is ignored.
    */
   var isGetList = false

    /**
     * A value of 1 selects the highlighted background and, for owned coupons, the "去使用" label; any
     * other value gives the plain background and "已使用".
     */
    var mType = 1
    fun setBrandType(type: Int) {
        mType = type
    }

    override fun setItemChildListener(helper: BGAViewHolderHelper, viewType: Int) {
        helper.setItemChildClickListener(R.id.text_receive)
    }

    override fun fillData(helper: BGAViewHolderHelper, position: Int, model: CouponResp) {
        helper.setText(R.id.text_coupon_price, model.`val`.toString())
        helper.setText(R.id.text_coupon_limit, model.title)
        helper.setText(R.id.text_coupon_type, model.coupon_type_title)

        val btn = helper.getView(R.id.text_receive) as TextView

        // The prefix stays "有效期至：" unless the coupon is still claimable, so an unclaimed coupon
        // with end_date X reads "截止领取：X".
        var endTimeStr = "有效期至："
        if (!isGetList) {
            //领取优惠卷
            if(model.pull_status == 0){//可领取
                btn.visibility = View.VISIBLE
                btn.setBackgroundResource(R.drawable.base_circle_theme)
                btn.setTextColor(ContextCompat.getColor(mContext,R.color.white))
                btn.text = "立即领取"
                endTimeStr = "截止领取："
            }else{//已领取
                btn.visibility = View.VISIBLE
                btn.setBackgroundResource(R.drawable.base_circle_gray)
                btn.setTextColor(ContextCompat.getColor(mContext,R.color.white))
                btn.text = "已领取"
            }
        }else{//我的优惠卷
            btn.visibility = View.VISIBLE
            btn.setBackgroundResource(R.drawable.base_circle_gray_frame)
            btn.setTextColor(ContextCompat.getColor(mContext,R.color.black))
            btn.text = if(mType == 1) "去使用" else "已使用"
        }

        helper.setText(R.id.text_endtime, "$endTimeStr${model.end_date}")

        // The background depends only on mType, so claim lists follow it too.
        val layout = helper.getView(R.id.item_bg_layout) as RelativeLayout
        if(mType == 1){
            layout.setBackgroundResource(R.mipmap.pic_coupon_item_select)
        }else {
            layout.setBackgroundResource(R.mipmap.pic_coupon_item_normal)
        }
    }
}
