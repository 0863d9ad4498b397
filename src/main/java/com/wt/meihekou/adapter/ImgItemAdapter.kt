/*
 * Binds each ImgResp to an act_comment_img_item row by loading its imgurl into the imgItem view.
 * imgItem is registered as a child click target, so the owning screen's child-click listener
 * receives taps on the image along with the item position.
 */
package com.wt.meihekou.adapter

import androidx.recyclerview.widget.RecyclerView
import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper
import com.valtavia.library.utils.image.ImageUtil
import com.wt.meihekou.R
import com.wt.meihekou.http.resp.ImgResp

class ImgItemAdapter(recyclerView: RecyclerView?) :
    BGARecyclerViewAdapter<ImgResp>(recyclerView, R.layout.act_comment_img_item) {
    override fun setItemChildListener(helper: BGAViewHolderHelper, viewType: Int) {
        helper.setItemChildClickListener(R.id.imgItem)
    }

    override fun fillData(helper: BGAViewHolderHelper, position: Int, model: ImgResp) {
        val imgItem = helper.getImageView(R.id.imgItem)
        ImageUtil.getInstance().loadImage(mContext, imgItem, model.imgurl)
    }
}
