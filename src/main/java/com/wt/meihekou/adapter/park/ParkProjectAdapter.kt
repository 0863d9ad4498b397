/*
 * Binds each ParkResp to an act_park_project_item row showing its title and the image loaded from
 * imgurl. Taps anywhere on itemLayout reach the owning screen's child-click listener together with
 * the item position.
 */
package com.wt.meihekou.adapter.park

import androidx.recyclerview.widget.RecyclerView
import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper
import com.valtavia.library.utils.image.ImageUtil
import com.wt.meihekou.R
import com.wt.meihekou.http.resp.ParkResp

class ParkProjectAdapter(recyclerView: RecyclerView?) :
    BGARecyclerViewAdapter<ParkResp>(recyclerView, R.layout.act_park_project_item) {
    override fun setItemChildListener(helper: BGAViewHolderHelper, viewType: Int) {
        helper.setItemChildClickListener(R.id.itemLayout)
    }

    override fun fillData(helper: BGAViewHolderHelper, position: Int, model: ParkResp) {
        helper.setText(R.id.text_title, model.title)
        val imgItem = helper.getImageView(R.id.imgItem)
        ImageUtil.getInstance().loadImage(mContext, imgItem, model.imgurl)
    }
}
