/*
 * Binds brand entries to list rows, each showing the title and a logo loaded from imgurl through
 * ImageUtil. Taps on itemLayout reach the item-child click listener set on the adapter.
 */
package com.wt.meihekou.adapter.user

import androidx.recyclerview.widget.RecyclerView
import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper
import com.valtavia.library.utils.image.ImageUtil
import com.wt.meihekou.R
import com.wt.meihekou.http.resp.BrandResp

class UserHelpAdapter(recyclerView: RecyclerView) :
    BGARecyclerViewAdapter<BrandResp>(recyclerView, R.layout.act_user_help_item) {

    override fun setItemChildListener(helper: BGAViewHolderHelper, viewType: Int) {
        helper.setItemChildClickListener(R.id.itemLayout)
    }

    override fun fillData(helper: BGAViewHolderHelper, position: Int, model: BrandResp) {
        helper.setText(R.id.nameTv, model.title)
        // The logo is loaded on every bind because the row view may be reused for a different
        // entry.
        val logoImg = helper.getImageView(R.id.defaultImg)
        ImageUtil.getInstance().loadImage(this.mContext, logoImg, model.imgurl)
    }
}
