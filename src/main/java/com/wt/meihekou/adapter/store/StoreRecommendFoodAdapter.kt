/*
 * Binds recommended food rows with only an image loaded from imgurl and the title. Whole-row taps
 * are reported through the base adapter's child-click listener, registered on itemLayout.
 */
package com.wt.meihekou.adapter.store

import androidx.recyclerview.widget.RecyclerView

import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper

import com.valtavia.library.utils.image.ImageUtil
import com.wt.meihekou.R
import com.wt.meihekou.http.resp.FoodResp

class StoreRecommendFoodAdapter(recyclerView: RecyclerView) : BGARecyclerViewAdapter<FoodResp>(recyclerView, R.layout.act_store_recommend_food_item) {

    override fun setItemChildListener(holder: BGAViewHolderHelper, viewType: Int) {
        holder.setItemChildClickListener(R.id.itemLayout)
    }

    override fun fillData(helper: BGAViewHolderHelper, position: Int, item: FoodResp) {
        helper.getImageView(R.id.img_icon).apply {
            ImageUtil.getInstance().loadImage(mContext, this, item.imgurl)
        }
        helper.setText(R.id.text_name, item.title)
    }
}
