/*
 * Renders `ExerciseDateResp` day cells with weekday, day number, an activity marker and a
 * highlighted selected state, and forwards `itemLayout` clicks. Selection is read only from each
 * model's `isSelect`, so a caller moving the selection must update those flags and refresh the
 * affected items for the highlight to follow.
 */
package com.wt.meihekou.adapter.park.exercise

import android.graphics.Color
import android.view.View
import android.widget.RelativeLayout

import androidx.recyclerview.widget.RecyclerView

import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper

import com.wt.meihekou.R
import com.wt.meihekou.http.resp.ExerciseDateResp

class ExerciseDateAdapter(recyclerView: RecyclerView?) : BGARecyclerViewAdapter<ExerciseDateResp>(recyclerView,R.layout.fragment_exercise_date_item) {
    override fun setItemChildListener(
        helper: BGAViewHolderHelper,
        viewType: Int
    ) {
        helper.setItemChildClickListener(R.id.itemLayout)

    }

    override fun fillData(
        helper: BGAViewHolderHelper,
        position: Int,
        model: ExerciseDateResp
    ) {
        helper.setText(R.id.text_week,model.week)
        val text_day = helper.getTextView(R.id.text_day)
        text_day.text=model.days
        val text_status = helper.getTextView(R.id.text_status)
        // Only `have_status` equal to 1 shows "活动", and every other value shows "-".
        if(model.have_status==1){
            text_status.text=("活动")
        }else{
            text_status.text=("-")
        }

        // The cast requires `itemLayout` in this item layout to be a `RelativeLayout`, otherwise
        // it throws `ClassCastException`.
        val itemLayout = helper.getView(R.id.itemLayout) as RelativeLayout
        // Each branch sets the marker visibility, background and both text colors, so a recycled
        // cell never keeps the selected look of the item it showed before.
        if(model.isSelect){
            helper.setVisibility(R.id.vPoint,View.VISIBLE)
            itemLayout.setBackgroundResource(R.drawable.base_radius_theme_fill_normal)
            text_day.setTextColor(Color.parseColor("#FFFFFF"))
            text_status.setTextColor(Color.parseColor("#FFFFFF"))
        }else{
            helper.setVisibility(R.id.vPoint, View.GONE)
            itemLayout.setBackgroundResource(R.drawable.base_radius_f0_fill_5)
            text_day.setTextColor(Color.parseColor("#000000"))
            text_status.setTextColor(Color.parseColor("#999999"))
        }

    }
}
