/*
 * Fills one row per product in an order with its image, title, quantity, unit price and an
 * after-sale status label. The product fields come from the item's info_json, and the label comes
 * from its buyafter_info. The label is shown only when the after-sale status is nonzero. It is
 * registered as a child click target, so taps on it are passed to the item-child click listener
 * set on this adapter.
 */
package com.wt.meihekou.adapter.shop.order

import android.graphics.Color
import android.view.Gravity
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper
import com.valtavia.library.utils.image.ImageUtil
import com.wt.meihekou.R
import com.wt.meihekou.http.resp.OrderProductBean

class OrderProductAdapter(recyclerView: RecyclerView) : BGARecyclerViewAdapter<OrderProductBean>(recyclerView, R.layout.act_order_product_item) {
    var mOrderStatus = -1


    override fun fillData(helper: BGAViewHolderHelper, position: Int, model: OrderProductBean) {
        val productResp = model.info_json
        val tvStatus = helper.getTextView(R.id.text_after_status)
        val image = helper.getImageView(R.id.image)

        ImageUtil.getInstance().loadImage(mContext, image, productResp.imgurl)
        helper.setText(R.id.text_title, productResp.title)
        // The quantity is shown as "x " followed by the number, e.g. a num of 3 shows "x 3".
        helper.setText(R.id.text_count, "x " + productResp.num.toString())
        // The per-unit price (onesum_price) is turned into a string and passed to stringToFormat
        // for display.
        helper.setText(R.id.text_price, productResp.stringToFormat(productResp.onesum_price.toString()))


        val after_info = model.buyafter_info
        // A status of 0 hides the label completely. Any other value shows the server-provided msg2
        // text.
        if (after_info.after_status == 0) {
            tvStatus.visibility = View.GONE
        } else {
            tvStatus.visibility = View.VISIBLE
            tvStatus.text = after_info.msg2
            // The label's alignment, color and background are set again on every visible bind.
            // This way a recycled row always gets this look.
            tvStatus.gravity = Gravity.BOTTOM or Gravity.RIGHT
            tvStatus.setTextColor(Color.parseColor("#000000"))
            tvStatus.setBackgroundColor(ContextCompat.getColor(mContext, R.color.transparent))
        }

    }

    override fun setItemChildListener(helper: BGAViewHolderHelper, viewType: Int) {
        // Taps on the status label are reported through the adapter's item-child click listener
        // along with the row position.
        helper.setItemChildClickListener(R.id.text_after_status)
    }

    fun setOrderStatus(orderStatus: Int) {
        this.mOrderStatus = orderStatus
    }

}
