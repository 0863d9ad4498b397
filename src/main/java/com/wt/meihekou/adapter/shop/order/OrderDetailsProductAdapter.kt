/*
 * Binds the product rows of one order: image, title, quantity and unit total, plus one action
 * text. The wording and style of that text depend on the order status and on the product's
 * after-sale state. The order status is a single value for the whole adapter, so it is set through
 * setOrderStatus before the rows bind. Taps on the action text come back as child clicks.
 */
package com.wt.meihekou.adapter.shop.order

import android.graphics.Color
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper

import com.valtavia.library.utils.image.ImageUtil
import com.wt.meihekou.R
import com.wt.meihekou.http.resp.OrderProductBean

/**
 * 商品
 */
class OrderDetailsProductAdapter(recyclerView: RecyclerView?) : BGARecyclerViewAdapter<OrderProductBean>(recyclerView, R.layout.act_order_product_item) {

    override fun setItemChildListener(holder: BGAViewHolderHelper, viewType: Int) {
        holder.setItemChildClickListener(R.id.text_after_status)
    }

    /**
     * Shared by every row; until setOrderStatus runs, -1 makes each row show the buy-again action.
     */
    var mOrderStatus = -1
    fun setOrderStatus(orderStatus: Int) {
        this.mOrderStatus = orderStatus
    }


    override fun fillData(holder: BGAViewHolderHelper, position: Int, model: OrderProductBean) {
        val info_json = model.info_json
        val mAfterStatus = holder.getTextView(R.id.text_after_status)

        val mImage = holder.getImageView(R.id.image)
        ImageUtil.getInstance().loadImage(mContext, mImage, info_json.imgurl)
        holder.setText(R.id.title, info_json.title)
        holder.setText(R.id.text_num, "x " + info_json.num.toString())
        holder.setText(R.id.price, info_json.stringToFormat(info_json.onesum_price.toString()))

        // Statuses 4 and 5 offer reviews, 2 and 3 offer refunds, 6 shows the after-sale message,
        // and -1 offers buying again. Any other status hides the action text.
        when (mOrderStatus) {
            4, 5 -> run {
                // Made visible first because the else branches, or an earlier row that used this
                // view, may have hidden it.
                mAfterStatus.visibility = View.VISIBLE
                val afterInfo = model.after_info
                when {
                    // With no after-sale case, the text offers a review (评价商品) when is_comment is
                    // 0; otherwise it offers to view the existing review (查看评价).
                    afterInfo.after_status == 0 -> {
                        if (model.is_comment == 0) {
                            mAfterStatus.text = "评价商品"
                        } else {
                            mAfterStatus.text = "查看评价"
                        }
                        mAfterStatus.setTextColor(Color.parseColor("#000000"))
                        mAfterStatus.setBackgroundResource(R.drawable.base_circle_black)
                    }
                    // after_status 1 is drawn white on the theme drawable, while 0, 2 and 3 use
                    // black text on base_circle_black; any other value hides the action.
                    afterInfo.after_status == 1 -> {
                        mAfterStatus.text = afterInfo.msg2
                        mAfterStatus.setTextColor(Color.parseColor("#FFFFFF"))
                        mAfterStatus.setBackgroundResource(R.drawable.base_circle_theme)
                    }
                    afterInfo.after_status == 2 -> {
                        mAfterStatus.text = afterInfo.msg2
                        mAfterStatus.setTextColor(Color.parseColor("#000000"))
                        mAfterStatus.setBackgroundResource(R.drawable.base_circle_black)
                    }
                    afterInfo.after_status == 3 -> {
                        mAfterStatus.text = afterInfo.msg2
                        mAfterStatus.setTextColor(Color.parseColor("#000000"))
                        mAfterStatus.setBackgroundResource(R.drawable.base_circle_black)
                    }
                    else -> mAfterStatus.visibility = View.GONE
                }
            }
            2, 3 -> run {
                mAfterStatus.visibility = View.VISIBLE
                val afterInfo = model.after_info
                when {
                    afterInfo.after_status == 0 -> {
                        // Before any after-sale request, orders in status 2 or 3 offer a refund
                        // (申请退款) instead of a review.
                        mAfterStatus.text = "申请退款"
                        mAfterStatus.setTextColor(Color.parseColor("#000000"))
                        mAfterStatus.setBackgroundResource(R.drawable.base_circle_black)
                    }
                    afterInfo.after_status == 1 -> {
                        mAfterStatus.text = afterInfo.msg2
                        mAfterStatus.setTextColor(Color.parseColor("#FFFFFF"))
                        mAfterStatus.setBackgroundResource(R.drawable.base_circle_theme)
                    }
                    afterInfo.after_status == 2 -> {
                        mAfterStatus.text = afterInfo.msg2
                        mAfterStatus.setTextColor(Color.parseColor("#000000"))
                        mAfterStatus.setBackgroundResource(R.drawable.base_circle_black)
                    }
                    afterInfo.after_status == 3 -> {
                        mAfterStatus.text = afterInfo.msg2
                        mAfterStatus.setTextColor(Color.parseColor("#000000"))
                        mAfterStatus.setBackgroundResource(R.drawable.base_circle_black)
                    }
                    else -> mAfterStatus.visibility = View.GONE
                }
            }
            // The text comes from after_info.msg2 for any after_status, with no check on its
            // value.
            6 -> {
                mAfterStatus.text = model.after_info.msg2
                mAfterStatus.setTextColor(Color.parseColor("#000000"))
                mAfterStatus.setBackgroundResource(R.drawable.base_circle_black)
            }
            -1 -> {
                // 再次购买 means buy again; it is shown in white on the theme drawable.
                mAfterStatus.text = "再次购买"
                mAfterStatus.setTextColor(Color.parseColor("#FFFFFF"))
                mAfterStatus.setBackgroundResource(R.drawable.base_circle_theme)
            }
            else -> mAfterStatus.visibility = View.GONE
        }
    }

}
