/*
 * Fills an order row as seen from the shop side, using the same StoreOrderResp type. It shows the
 * creation date, the ordering user, the shop logo, the phone number and the guest count, or the
 * check-in and check-out dates for order type 4. The status text and colour come from
 * shop_order_status, and its code decides which of three registered buttons appear.
 */
package com.wt.meihekou.adapter.supplier

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper

import com.valtavia.library.utils.image.ImageUtil
import com.wt.meihekou.R
import com.wt.meihekou.http.resp.StoreOrderResp

class SupplierOrderAdapter(recyclerView: RecyclerView) : BGARecyclerViewAdapter<StoreOrderResp>(recyclerView, R.layout.act_supplier_order_item) {

    override fun setItemChildListener(helper: BGAViewHolderHelper, viewType: Int) {
        helper.setItemChildClickListener(R.id.text_record)
        helper.setItemChildClickListener(R.id.text_contact)
        helper.setItemChildClickListener(R.id.text_details)
    }

    override fun fillData(helper: BGAViewHolderHelper, position: Int, model: StoreOrderResp) {
        helper.setText(R.id.text_date, model.create_date)
        helper.setText(R.id.text_name, model.order_user)
        val img = helper.getImageView(R.id.img_store_logo)
        ImageUtil.getInstance().loadImage(mContext, img, model.shop_imgs)

        helper.setText(R.id.text_phone, "电话号码：" + model.order_mobile)

        val person_num = model.person_num
        // Only the exact string ">10" becomes the "≥10" label; any other value is appended as it
        // is.
        if (">10".equals(person_num)) {
            helper.setText(R.id.text_appoint_num, "预约人数：≥10人")
        } else {
            helper.setText(R.id.text_appoint_num, "预约人数：" + person_num + "人")
        }

        // For order type 4, the phone and count views are reused for the check-in and check-out
        // dates, overwriting the values set above.
        if (model.order_type == 4) {
            helper.setText(R.id.text_phone, "入住时间：" + model.in_date)
            helper.setText(R.id.text_appoint_num, "离店时间：" + model.out_date)
        }
        //订单状态
        val userStatus = model.shop_order_status

        val textStatus = helper.getTextView(R.id.text_status)
        textStatus.setText(userStatus.msg)
        textStatus.setTextColor(userStatus.showStatusColor)

        // All three buttons are hidden first because a recycled row keeps whatever visibility its
        // earlier order left behind.
        val text_contact = helper.getTextView(R.id.text_contact)
        text_contact.setVisibility(View.GONE)

        val text_record = helper.getTextView(R.id.text_record)
        text_record.setVisibility(View.GONE)

        val text_details = helper.getTextView(R.id.text_details)
        text_details.setVisibility(View.GONE)


        // Statuses 1, 6 and 7 show text_record with details, and 2, 3, 4, 5 and 10 show
        // text_contact with details. Any other code leaves all three buttons hidden.
        when (userStatus.status) {
            1, 6, 7 -> {
                text_record.setVisibility(View.VISIBLE)
                text_details.setVisibility(View.VISIBLE)
            }
            2, 3, 4, 5, 10 -> {
                text_contact.setVisibility(View.VISIBLE)
                text_details.setVisibility(View.VISIBLE)
            }
        }
    }
}
