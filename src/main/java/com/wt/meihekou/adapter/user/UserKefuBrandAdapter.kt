/*
 * Binds KeFuResp entries to rows that show the title, a count and a logo loaded from imgurl
 * through ImageUtil. Taps on itemLayout reach the adapter's item-child click listener.
 */
package com.wt.meihekou.adapter.user

import androidx.recyclerview.widget.RecyclerView
import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper
import com.valtavia.library.utils.image.ImageUtil
import com.wt.meihekou.R
import com.wt.meihekou.http.resp.KeFuResp

class UserKefuBrandAdapter(recyclerView: RecyclerView) :
    BGARecyclerViewAdapter<KeFuResp>(recyclerView, R.layout.act_user_kefu_brand_item) {

    override fun setItemChildListener(helper: BGAViewHolderHelper, viewType: Int) {
        helper.setItemChildClickListener(R.id.itemLayout)
    }

    override fun fillData(helper: BGAViewHolderHelper, position: Int, model: KeFuResp) {
        helper.setText(R.id.nameTv, model.title)
        // dw_counts is turned into text before display, and this count fills the view with id
        // addrTv.
        helper.setText(R.id.addrTv, model.dw_counts.toString())
        val logoImg = helper.getImageView(R.id.defaultImg)
        ImageUtil.getInstance().loadImage(this.mContext, logoImg, model.imgurl)
    }
}
