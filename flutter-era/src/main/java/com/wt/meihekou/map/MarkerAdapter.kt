/*
 * Binds LocationBean items into numbered act_map_item rows and tints each row with the item's
 * color. Clicks on itemLayout are registered as item-child clicks.
 */
package com.wt.meihekou.map

import android.graphics.Color
import android.view.View
import android.widget.TextView
import androidx.core.graphics.ColorUtils
import androidx.recyclerview.widget.RecyclerView
import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper
import com.wt.meihekou.R

class MarkerAdapter constructor(recyclerView: RecyclerView) : BGARecyclerViewAdapter<LocationBean>(recyclerView, R.layout.act_map_item) {
    override fun setItemChildListener(helper: BGAViewHolderHelper, viewType: Int) {
        helper.setItemChildClickListener(R.id.itemLayout)
    }

    override fun fillData(helper: BGAViewHolderHelper, position: Int, model: LocationBean) {
        helper.setText(R.id.title_item,model.title)
        val positionText: TextView = helper.getTextView(R.id.text_position)
        // Positions are 0-based, so the first row shows "1".
        positionText.text = (position+1).toString()
        val tagLay: View = helper.getView(R.id.tag_layout)
        // parseColor throws IllegalArgumentException if the string is not a color it recognises,
        // such as "#FF0000".
        val color = Color.parseColor(model.colors)
        positionText.setTextColor(color)
        ColorUtils.setAlphaComponent(color, 128)
        tagLay.setBackgroundColor(color)
        // The whole tag layout is drawn at 20% opacity, giving a pale tint of the number's color.
        tagLay.alpha = 0.2f
    }
}
