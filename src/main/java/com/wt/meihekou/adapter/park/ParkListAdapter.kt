/*
 * Binds ParkResp items to act_park_list_item rows in one of two modes chosen by isPark. In both
 * modes the image is loaded from imgurl. Park mode shows the title with no tag. The other mode
 * shows a colored tag and uses bref as the title text.
 */
package com.wt.meihekou.adapter.park

import android.graphics.Color
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper
import com.valtavia.library.utils.image.ImageUtil
import com.wt.meihekou.R
import com.wt.meihekou.http.resp.ParkResp

class ParkListAdapter(recyclerView: RecyclerView?) :
    BGARecyclerViewAdapter<ParkResp>(recyclerView, R.layout.act_park_list_item) {
    /**
     * This is read on every bind, so set it before the data is shown; rows already bound do not
     * refresh when it changes.
     */
    var isPark = true
    override fun setItemChildListener(helper: BGAViewHolderHelper, viewType: Int) {
        helper.setItemChildClickListener(R.id.itemLayout)
    }

    override fun fillData(helper: BGAViewHolderHelper, position: Int, model: ParkResp) {
        val textFull = helper.getTextView(R.id.text_full)
        val imgItem = helper.getImageView(R.id.imgItem)
        ImageUtil.getInstance().loadImage(mContext, imgItem, model.imgurl)
        if (isPark) {
            textFull.visibility = View.GONE
            helper.setText(R.id.text_title, model.title)
        } else {
            textFull.visibility = View.VISIBLE
            textFull.text = model.tab
            // colors must be a string Color.parseColor accepts, such as "#RRGGBB"; an unparseable
            // value throws IllegalArgumentException during binding.
            textFull.setBackgroundColor(Color.parseColor(model.colors))
            helper.setText(R.id.text_title, model.bref)
        }
    }
}
