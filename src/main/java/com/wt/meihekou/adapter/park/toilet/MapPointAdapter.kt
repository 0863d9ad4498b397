/*
 * Lists the `WalkStep` entries of an AMap walking route, showing each step's instruction and
 * orientation, and forwards `itemLayout` clicks. The first and last rows are relabelled as start
 * and end with their own icons.
 */
package com.wt.meihekou.adapter.park.toilet

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper

import com.amap.api.services.route.WalkStep
import com.wt.meihekou.R

class MapPointAdapter(recyclerView: RecyclerView?) : BGARecyclerViewAdapter<WalkStep>(recyclerView,R.layout.act_toilet_route_point_info) {
    override fun setItemChildListener(helper: BGAViewHolderHelper, viewType: Int) {
        helper.setItemChildClickListener(R.id.itemLayout)
    }

    override fun fillData(
        helper: BGAViewHolderHelper,
        position: Int,
        model: WalkStep
    ) {
        helper.getTextView(R.id.text_status).text=model.instruction
        val text_tip = helper.getTextView(R.id.text_tip)
        // Orientation is only the default tip text; the branches below overwrite it, so just rows
        // that are neither first nor last would keep it, and those clear it too.
        text_tip.text=model.orientation

        val img_tip_icon = helper.getImageView(R.id.img_tip_icon)
        // With two or more steps, position 0 is the start, index size-1 is the end, and the rest
        // hide the icon. With a single step, that one row is labelled as the end, not the start.
        if(mData.size>1){

            if(position==0){
                img_tip_icon.visibility=View.VISIBLE
                img_tip_icon.setImageResource(R.mipmap.pic_toilet_start_icon)
                text_tip.text="起点"
            }else if(position==mData.size-1){
                img_tip_icon.visibility=View.VISIBLE
                img_tip_icon.setImageResource(R.mipmap.pic_toilet_end_icon)
                text_tip.text="终点"
            }else{
                // `INVISIBLE` keeps the icon's space, so middle rows stay aligned with start and
                // end rows.
                img_tip_icon.visibility=View.INVISIBLE
                text_tip.text=""
            }

        }else{
            img_tip_icon.visibility=View.VISIBLE
            img_tip_icon.setImageResource(R.mipmap.pic_toilet_end_icon)
            text_tip.text="终点"
        }

    }
}
