/*
 * Binds product cards for a list that shows either the group-buy price or the flash-sale price,
 * chosen by one adapter-wide flag. Next to it sits the struck-through regular price. Taps on the
 * whole item layout come back as child clicks.
 */
package com.wt.meihekou.adapter.shop

import android.graphics.Paint

import androidx.recyclerview.widget.RecyclerView

import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper

import com.valtavia.library.utils.image.ImageUtil
import com.wt.meihekou.R
import com.wt.meihekou.http.resp.ShopResp

class ShopGroupAdapter(recyclerView: RecyclerView?) : BGARecyclerViewAdapter<ShopResp>(recyclerView, R.layout.fragment_tab_shop_group_item) {

    /**
     * Read at bind time, so rows already on screen keep the price they were bound with until they
     * are bound again.
     */
    var isGroup = false

    override fun setItemChildListener(holder: BGAViewHolderHelper, viewType: Int) {
        holder.setItemChildClickListener(R.id.itemLayout)
    }

    fun setIsGroup(isGroup: Boolean) {
        this.isGroup = isGroup
    }

    override fun fillData(holder: BGAViewHolderHelper, position: Int, model: ShopResp) {
        val icon = holder.getImageView(R.id.icon)
        ImageUtil.getInstance().loadImage(mContext, icon, model.imgurl)
        holder.setText(R.id.title, model.title)
        // The current price is shown without the ￥ prefix that the old price gets below.
        holder.setText(R.id.price,
                model.stringToFormat(if (isGroup)
                    model.spell_price.toString()
                else
                    model.spike_price.toString()))
        val oldPrice = holder.getTextView(R.id.old_price)
        oldPrice.text = "￥" + model.stringToFormat(model.new_price.toString())
        val paint = oldPrice.paint
        // Replaces the whole flag set with strike-through alone, so any paint flags this view had
        // before are dropped.
        paint.flags = Paint.STRIKE_THRU_TEXT_FLAG
    }

}
