/*
 * Binds shop rows with image, name, short description, score, distance and a read-only rating bar.
 * A rank badge is added when isShowTop is set.
 */
package com.wt.meihekou.adapter.store

import android.view.View
import android.widget.LinearLayout

import androidx.recyclerview.widget.RecyclerView

import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper

import com.valtavia.library.utils.image.ImageUtil
import com.wt.meihekou.R
import com.wt.meihekou.http.resp.ShopResp

import per.wsj.library.AndRatingBar

class StoreHotAdapter(recyclerView: RecyclerView) : BGARecyclerViewAdapter<ShopResp>(recyclerView, R.layout.item_store_hot) {

    /**
     * Read only inside fillData, so a change affects rows bound afterwards. Rows already on screen
     * keep their badge state until they are rebound.
     */
    var isShowTop = false

    override fun setItemChildListener(holder: BGAViewHolderHelper, viewType: Int) {
        holder.setItemChildClickListener(R.id.itemLayout)
    }

    override fun fillData(helper: BGAViewHolderHelper, position: Int, item: ShopResp) {
        helper.getImageView(R.id.img_store).apply {
            ImageUtil.getInstance().loadImage(mContext, this, item.imgurl)
        }
        helper.setText(R.id.text_name, item.title)
        helper.setText(R.id.text_store_desc, item.xc_bref)
        // The same comment_score feeds both this score text and the rating bar below.
        helper.setText(R.id.text_store_score, item.comment_score.toString() + "分")
        helper.setText(R.id.text_dis, item.ju_li.toString() + "km")
        helper.getView<AndRatingBar>(R.id.rating_bar).apply {
            rating = item.comment_score
            // Indicator mode stops the user from changing the rating.
            setIsIndicator(true)
        }
        helper.getView<LinearLayout>(R.id.top_layout).apply {
            if (isShowTop) {
                visibility = View.VISIBLE
                // The rank is one-based: position 0 shows 1.
                helper.setText(R.id.text_top_num, (position + 1).toString())
            } else {
                visibility = View.GONE
            }
        }
    }
}
