/*
 * Turns logistics tracking entries into the rows of a vertical timeline, one per entry. Each row
 * shows the entry's time and text, a dot, and a line segment above and below the dot. The row's
 * position in the list decides which segments show and which dot drawable is used, so the
 * timeline's top and bottom ends have no dangling line.
 */
package com.wt.meihekou.adapter.shop.order

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper
import com.wt.meihekou.R
import com.wt.meihekou.http.resp.LogisticsResp

class OrderLogisticsAdapter(recyclerView: RecyclerView) : BGARecyclerViewAdapter<LogisticsResp>(recyclerView, R.layout.act_order_logistics_item) {

    override fun fillData(helper: BGAViewHolderHelper, position: Int, model: LogisticsResp) {
        // Every space becomes a line break, so a time value such as "A B" is shown as "A" above
        // "B" in the narrow time column.
        helper.setText(R.id.text_time, model.ftime.replace(" ", "\n"))
        helper.setText(R.id.text_content, model.context)
        val topLine = helper.getView<View>(R.id.top_line)
        val point = helper.getView<View>(R.id.point)
        val bottomLine = helper.getView<View>(R.id.bottom_line)


        // Position 0 is tested before the last-item branch, so a single-entry list takes this
        // branch and keeps its bottom line visible. INVISIBLE rather than GONE keeps the segment's
        // space, so the dot stays in the same place in every row.
        if (position == 0) {
            topLine.visibility = View.INVISIBLE
            point.setBackgroundResource(R.drawable.banner_point_selected)
            bottomLine.visibility = View.VISIBLE
        } else if (position == mData.size - 1) {
            topLine.visibility = View.VISIBLE
            point.setBackgroundResource(R.drawable.base_point_gray)
            bottomLine.visibility = View.INVISIBLE
        } else {
            topLine.visibility = View.VISIBLE
            point.setBackgroundResource(R.drawable.base_point_gray)
            bottomLine.visibility = View.VISIBLE
        }
    }

    override fun setItemChildListener(helper: BGAViewHolderHelper, viewType: Int) {
    }
}
