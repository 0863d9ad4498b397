/*
 * Fills cells of the same fragment_tab_home_hot_item layout as HomeColumnAdapter, but from
 * ExerciseResp records. The times field goes into text_content, where shop cells show their brief
 * text. Taps on the cell root reach the adapter's item-child click listener, which is registered
 * once per view holder.
 */
package com.wt.meihekou.adapter.tab

import androidx.recyclerview.widget.RecyclerView

import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper

import com.valtavia.library.utils.image.ImageUtil
import com.wt.meihekou.R
import com.wt.meihekou.http.resp.ExerciseResp

class HomeExerciseAdapter(recyclerView: RecyclerView) : BGARecyclerViewAdapter<ExerciseResp>(recyclerView, R.layout.fragment_tab_home_hot_item) {

    override fun setItemChildListener(helper: BGAViewHolderHelper, viewType: Int) {
        helper.setItemChildClickListener(R.id.itemLayout)
    }

    override fun fillData(helper: BGAViewHolderHelper, position: Int, model: ExerciseResp) {

        val img = helper.getImageView(R.id.img_icon)
        ImageUtil.getInstance().loadImage(mContext, img, model.imgurl)
        helper.setText(R.id.text_title, model.title)
        helper.setText(R.id.text_content, model.times)
    }
}
