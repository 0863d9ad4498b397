/*
 * Fills brand cells from CategoryResp records, showing only the image loaded from imgurl; the
 * title is not bound. The cell root is registered once per view holder, so taps on it reach the
 * adapter's item-child click listener, while fillData runs on every bind.
 */
package com.wt.meihekou.adapter.tab

import androidx.recyclerview.widget.RecyclerView

import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper

import com.valtavia.library.utils.image.ImageUtil
import com.wt.meihekou.R
import com.wt.meihekou.http.resp.CategoryResp

class HomeBrandAdapter(recyclerView: RecyclerView) : BGARecyclerViewAdapter<CategoryResp>(recyclerView, R.layout.fragment_tab_home_brand_item) {

    override fun setItemChildListener(helper: BGAViewHolderHelper, viewType: Int) {
        helper.setItemChildClickListener(R.id.itemLayout)
    }

    override fun fillData(helper: BGAViewHolderHelper, position: Int, model: CategoryResp) {
        val img = helper.getImageView(R.id.img_brand_icon)
        ImageUtil.getInstance().loadImage(mContext, img, model.imgurl)
    }
}
