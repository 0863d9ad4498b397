/*
 * Fills store menu rows with each item's image and title. Each whole row is registered as a child
 * click target, so taps go to the item-child click listener set on this adapter.
 */
package com.wt.meihekou.adapter.store

import androidx.recyclerview.widget.RecyclerView
import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper
import com.valtavia.library.utils.image.ImageUtil
import com.wt.meihekou.R
import com.wt.meihekou.http.resp.FoodResp

class StoreDetailsFoodAdapter(recyclerView: RecyclerView) : BGARecyclerViewAdapter<FoodResp>(recyclerView, R.layout.act_store_details_good_item) {

    override fun fillData(helper: BGAViewHolderHelper, position: Int, model: FoodResp) {
        val image = helper.getImageView(R.id.imgHead)
        ImageUtil.getInstance().loadImage(mContext, image, model.imgurl)
        helper.setText(R.id.text_title,model.title)

    }

    override fun setItemChildListener(helper: BGAViewHolderHelper, viewType: Int) {
        // The itemLayout view is registered, so a tap anywhere on the row is reported with its
        // position.
        helper.setItemChildClickListener(R.id.itemLayout)
    }


}
