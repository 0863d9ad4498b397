package com.wt.meihekou.adapter.store

import android.graphics.Color
import android.view.View

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper

import com.wt.meihekou.R
import com.wt.meihekou.http.resp.FoodBrandResp

/**
 * The brand column of the booking menu: one title per brand; the selected brand stands out on a
 * white row in the theme colour. Taps come through the item-child listener on itemLayout.
 */
class StoreFoodBrandAdapter(recyclerView: RecyclerView) : BGARecyclerViewAdapter<FoodBrandResp>(recyclerView, R.layout.act_store_booking_brand_item) {

    override fun setItemChildListener(helper: BGAViewHolderHelper, viewType: Int) {
        // Only itemLayout is registered, so a tap anywhere on the row reaches the item-child
        // listener with that view.
        helper.setItemChildClickListener(R.id.itemLayout)
    }

    override fun fillData(helper: BGAViewHolderHelper, position: Int, model: FoodBrandResp) {
        helper.setText(R.id.text_title, model.title)
        val itemLayout = helper.getView<View>(R.id.itemLayout)
        val textTitle = helper.getTextView(R.id.text_title)
        // both branches set both colours, as recycled rows keep the previous brand's styling
        if (model.selected) {
            itemLayout.setBackgroundColor(Color.WHITE)
            // The theme colour is read from resources through the adapter's context on each bind.
            textTitle.setTextColor(ContextCompat.getColor(mContext, R.color.theme_color))
        } else {
            // parseColor reads a #RRGGBB string as fully opaque.
            itemLayout.setBackgroundColor(Color.parseColor("#F5F5F5"))
            textTitle.setTextColor(Color.parseColor("#333333"))
        }
    }
}
