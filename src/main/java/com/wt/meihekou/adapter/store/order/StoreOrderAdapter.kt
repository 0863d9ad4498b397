/*
 * Fills a customer's store-order row from a StoreOrderResp. It shows the shop images and title,
 * the guest count and the booking date, or the check-in and check-out dates for order type 4,
 * followed by the status text and colour from user_order_status. The status code then chooses
 * which action buttons appear. Taps on the five registered buttons reach the adapter's item-child
 * click listener.
 */
package com.wt.meihekou.adapter.store.order

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper

import com.valtavia.library.utils.image.ImageUtil
import com.wt.meihekou.R
import com.wt.meihekou.http.resp.StoreOrderResp

class StoreOrderAdapter(recyclerView: RecyclerView) : BGARecyclerViewAdapter<StoreOrderResp>(recyclerView, R.layout.act_order_store_item) {

    override fun setItemChildListener(helper: BGAViewHolderHelper, viewType: Int) {
        helper.setItemChildClickListener(R.id.text_delete)
        helper.setItemChildClickListener(R.id.text_cancel)
        helper.setItemChildClickListener(R.id.text_details)
        helper.setItemChildClickListener(R.id.text_comment)
        helper.setItemChildClickListener(R.id.text_query_comment)
    }

    override fun fillData(helper: BGAViewHolderHelper, position: Int, model: StoreOrderResp) {
        helper.setText(R.id.text_store_title, model.shop_title)
        helper.setText(R.id.text_store_name, model.shop_title)
        var img = helper.getImageView(R.id.img_pic)
        ImageUtil.getInstance().loadImage(mContext, img, model.shop_imgs)
        img = helper.getImageView(R.id.img_store_logo)
        ImageUtil.getInstance().loadImage(mContext, img, model.shop_imgs)
        val person_num = model.person_num
        // Calling equals on the literal keeps this check null-safe. Only the exact string ">10" is
        // turned into the "≥10" label; every other value is appended as it is.
        if (">10".equals(person_num)) {
            helper.setText(R.id.text_appoint_num, "预约人数：≥10人")
        } else {
            helper.setText(R.id.text_appoint_num, "预约人数：" + person_num + "人")
        }
        helper.setText(R.id.text_time, "预约时间：：" + model.order_date)

        // Order type 4 reuses the same two text views for check-in and check-out dates and
        // overwrites the count and time written just above, so this block must stay after them.
        if (model.order_type == 4) {
            helper.setText(R.id.text_appoint_num, "入住时间：" + model.in_date)
            helper.setText(R.id.text_time, "离店时间：" + model.out_date)
        }
        //订单状态
        val userStatus = model.user_order_status

        val textStatus = helper.getTextView(R.id.text_status)
        textStatus.setText(userStatus.msg)
        textStatus.setTextColor(userStatus.showStatusColor)

        // Every action button is set to GONE before the status switch because rows are recycled.
        // Without this, a button shown for an earlier order would stay visible on this one.
        val text_delete = helper.getTextView(R.id.text_delete)
        text_delete.setVisibility(View.GONE)

        val text_cancel = helper.getTextView(R.id.text_cancel)
        text_cancel.setVisibility(View.GONE)

        val text_details = helper.getTextView(R.id.text_details)
        text_details.setVisibility(View.GONE)

        val text_comment = helper.getTextView(R.id.text_comment)
        text_comment.setVisibility(View.GONE)

        val text_query_comment = helper.getTextView(R.id.text_query_comment)
        text_query_comment.setVisibility(View.GONE)


        // Each status handled here shows text_details plus one other button. Status 1 shows
        // text_query_comment when is_comment is 1 and text_comment otherwise; 2 shows cancel; 3,
        // 4, 5 and 10 show delete; 6 shows text_comment; 7 shows text_query_comment. Any other
        // code leaves all five buttons hidden.
        when (userStatus.status) {
            1 -> {
                if (model.is_comment == 1) {
                    //已点评
                    text_query_comment.setVisibility(View.VISIBLE)
                    text_details.setVisibility(View.VISIBLE)
                } else {
                    //立即点评
                    text_comment.setVisibility(View.VISIBLE)
                    text_details.setVisibility(View.VISIBLE)
                }
            }
            2 -> {
                text_cancel.setVisibility(View.VISIBLE)
                text_details.setVisibility(View.VISIBLE)
            }
            3, 4, 5, 10 -> {
                text_delete.setVisibility(View.VISIBLE)
                text_details.setVisibility(View.VISIBLE)
            }
            6 -> {
                text_comment.setVisibility(View.VISIBLE)
                text_details.setVisibility(View.VISIBLE)
            }
            7 -> {
                text_query_comment.setVisibility(View.VISIBLE)
                text_details.setVisibility(View.VISIBLE)
            }
        }


    }
}
