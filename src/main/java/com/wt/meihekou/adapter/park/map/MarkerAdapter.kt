/*
 * Lists `LocationBean` markers with a 1-based number and title, and forwards `itemLayout` clicks.
 * The number text and a tag background are tinted with the marker's own color.
 */
package com.wt.meihekou.adapter.park.map

import android.graphics.Color

import androidx.core.graphics.ColorUtils
import androidx.recyclerview.widget.RecyclerView

import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper

import com.wt.meihekou.R
import com.wt.meihekou.http.resp.LocationBean

class MarkerAdapter(recyclerView: RecyclerView?) : BGARecyclerViewAdapter<LocationBean>(recyclerView,R.layout.act_map_item) {
    override fun setItemChildListener(helper: BGAViewHolderHelper, viewType: Int) {
        helper.setItemChildClickListener(R.id.itemLayout)
    }

    override fun fillData(
        helper: BGAViewHolderHelper,
        position: Int,
        model: LocationBean
    ) {
        helper.setText(R.id.text_title,model.title)
        val text_position = helper.getTextView(R.id.text_position)
        // The adapter position is shifted by one, so position 0 shows "1" and numbering follows
        // list order.
        text_position.text=(position+1).toString()

        val tag_layout = helper.getView<android.view.View>(R.id.tag_layout);

        // `colors` must be a string `Color.parseColor` accepts, such as "#RRGGBB", or the call
        // throws `IllegalArgumentException`.
        val markerColor = Color.parseColor(model.colors)
        text_position.setTextColor(markerColor )
        ColorUtils.setAlphaComponent(markerColor, 128)

        tag_layout.setBackgroundColor(markerColor)
        // View alpha 0.2 fades the whole `tag_layout` and anything inside it, giving a pale
        // version of the marker color behind the full-strength number.
        tag_layout.setAlpha(0.2f)
    }
}
