/*
 * Binds product tiles for a sales list: title, flash-sale price, image, and a struck-through
 * regular price that is hidden when that price is zero. Each image is forced square at half the
 * screen width less 23dp, whatever the source image size.
 */
package com.wt.meihekou.adapter.shop

import android.graphics.Paint
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper

import com.valtavia.library.utils.image.ImageUtil
import com.wt.meihekou.R
import com.wt.meihekou.app.Apps
import com.wt.meihekou.http.resp.ShopResp

/**
 * 商品
 */
class ShopSalesListAdapter(recyclerView: RecyclerView?) : BGARecyclerViewAdapter<ShopResp>(recyclerView, R.layout.item_shop) {

    override fun setItemChildListener(holder: BGAViewHolderHelper, viewType: Int) {
        holder.setItemChildClickListener(R.id.itemLayout)
    }

    override fun fillData(holder: BGAViewHolderHelper, position: Int, model: ShopResp) {
        holder.setText(R.id.title, model.title)
        holder.setText(R.id.price, model.stringToFormat(model.spike_price.toString()))
        val icon = holder.getImageView(R.id.icon)
        ImageUtil.getInstance().loadImage(mContext, icon, model.imgurl)
        val oldPrice = holder.getTextView(R.id.old_price)
        val new_price = model.new_price
        // Both branches set visibility because rows are reused. A zero regular price hides the
        // view, so a later row that has a price must show it again.
        if (new_price == 0.0) {
            oldPrice.visibility = View.GONE
        } else {
            oldPrice.visibility = View.VISIBLE
            oldPrice.text = "￥" + model.stringToFormat(new_price.toString())
            val paint = oldPrice.paint
            paint.flags = Paint.STRIKE_THRU_TEXT_FLAG
        }
        // For example, a width of 1080 and 23dp = 69px at density 3 give (1080 - 69) / 2 = 505,
        // using integer division.
        val h = (Apps.getPhoneWidth() - Apps.dp2px(23.0f)) / 2
        val params = icon.layoutParams
        params.width = h
        params.height = h
        icon.layoutParams = params
    }

}
