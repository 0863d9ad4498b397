/*
 * Fills one row per refund record with its refund number, product image, title, quantity, price
 * and a status badge. The product fields come from info_json. The badge's text, text color and
 * background drawable are picked by after_status.status. Unknown status values hide the badge.
 * Taps on the badge are passed to the adapter's item-child click listener.
 */
package com.wt.meihekou.adapter.shop.order

import android.graphics.Color
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper
import com.valtavia.library.utils.image.ImageUtil
import com.wt.meihekou.R
import com.wt.meihekou.http.resp.OrderRefundResp

class OrderRefundAdapter(recyclerView: RecyclerView) : BGARecyclerViewAdapter<OrderRefundResp>(recyclerView, R.layout.act_order_refund_item) {

    override fun fillData(helper: BGAViewHolderHelper, position: Int, model: OrderRefundResp) {
        // The fixed Chinese label "退款编号：" (refund number) is placed before the order number.
        helper.setText(R.id.text_order_number, "退款编号：" + model.order_number)

        val productResp = model.info_json
        val textView = helper.getTextView(R.id.text_after_status)
        val image = helper.getImageView(R.id.image)

        // Visibility is set explicitly on each bind so that a recycled row never carries over a
        // hidden state.
        image.visibility = View.VISIBLE
        ImageUtil.getInstance().loadImage(mContext, image, productResp.imgurl)
        helper.setText(R.id.text_title, productResp.title)
        helper.setText(R.id.text_count, "x " + productResp.num.toString())
        // The price shown here is new_price, formatted through stringToFormat.
        helper.setText(R.id.text_price, productResp.stringToFormat(productResp.new_price.toString()))

        // The badge is made visible before the status check, because the final else branch may
        // have hidden it when this recycled row showed another record.
        textView.visibility = View.VISIBLE

        val after_status = model.after_status
        // Status 1 is the only value drawn as white text on the theme circle. The values -2, 2, 3,
        // 4 and 5 all get black text on the black circle. Any other value, such as 0 or 6, falls
        // to the last branch and hides the badge.
        if (after_status.status == -2) {
            textView.text = after_status.msg2
            textView.setTextColor(Color.parseColor("#000000"))
            textView.setBackgroundResource(R.drawable.base_circle_black)
        } else if (after_status.status == 1) {
            textView.text = after_status.msg2
            textView.setTextColor(Color.parseColor("#FFFFFF"))
            textView.setBackgroundResource(R.drawable.base_circle_theme)
        } else if (after_status.status == 2) {
            textView.text = after_status.msg2
            textView.setTextColor(Color.parseColor("#000000"))
            textView.setBackgroundResource(R.drawable.base_circle_black)
        } else if (after_status.status == 3) {
            textView.text = after_status.msg2
            textView.setTextColor(Color.parseColor("#000000"))
            textView.setBackgroundResource(R.drawable.base_circle_black)
        } else if (after_status.status == 4) {
            textView.text = after_status.msg2
            textView.setTextColor(Color.parseColor("#000000"))
            textView.setBackgroundResource(R.drawable.base_circle_black)
        } else if (after_status.status == 5) {
            textView.text = after_status.msg2
            textView.setTextColor(Color.parseColor("#000000"))
            textView.setBackgroundResource(R.drawable.base_circle_black)
        } else {
            // Statuses without a defined style show no badge at all, not even an empty one.
            textView.visibility = View.GONE
        }

    }

    override fun setItemChildListener(helper: BGAViewHolderHelper, viewType: Int) {
        // Badge taps are reported even for statuses that show it, so the listener receives the
        // position of a refund with a visible status.
        helper.setItemChildClickListener(R.id.text_after_status)
    }


}
