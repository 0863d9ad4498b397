/*
 * Binds CultureResp entries to rows that show the title, create_date, the bref text and an image
 * loaded from imgurl through ImageUtil. A tap on itemLayout is reported to the adapter's
 * item-child click listener.
 */
package com.wt.meihekou.adapter.user

import androidx.recyclerview.widget.RecyclerView
import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper
import com.valtavia.library.utils.image.ImageUtil
import com.wt.meihekou.R
import com.wt.meihekou.http.resp.CultureResp

class UserWonderfulAdapter(recyclerView: RecyclerView) :
    BGARecyclerViewAdapter<CultureResp>(recyclerView, R.layout.act_user_wonderful_item) {

    override fun setItemChildListener(helper: BGAViewHolderHelper, viewType: Int) {
        helper.setItemChildClickListener(R.id.itemLayout)
    }

    override fun fillData(helper: BGAViewHolderHelper, position: Int, model: CultureResp) {
        helper.setText(R.id.nameTv, model.title)
        helper.setText(R.id.timeTv, model.create_date)
        helper.setText(R.id.contentTv, model.bref)
        // The image is loaded on every bind because the row view may be reused for another entry.
        val defaultImg = helper.getImageView(R.id.defaultImg)
        ImageUtil.getInstance().loadImage(mContext, defaultImg, model.imgurl)
    }
}
