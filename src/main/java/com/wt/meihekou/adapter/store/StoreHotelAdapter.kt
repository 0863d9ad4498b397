/*
 * Binds hotel rows with image, name, short description, score and a read-only rating bar. The
 * price comes from the shop's min_price passed through stringToFormat.
 */
package com.wt.meihekou.adapter.store

import androidx.recyclerview.widget.RecyclerView

import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper

import com.valtavia.library.utils.image.ImageUtil
import com.wt.meihekou.R
import com.wt.meihekou.http.resp.ShopResp

import per.wsj.library.AndRatingBar

class StoreHotelAdapter(recyclerView: RecyclerView) : BGARecyclerViewAdapter<ShopResp>(recyclerView, R.layout.item_store_hotel) {

    override fun setItemChildListener(holder: BGAViewHolderHelper, viewType: Int) {
        holder.setItemChildClickListener(R.id.itemLayout)
    }

    override fun fillData(helper: BGAViewHolderHelper, position: Int, item: ShopResp) {
        helper.getImageView(R.id.img_store).apply {
            ImageUtil.getInstance().loadImage(mContext, this, item.imgurl)
        }
        helper.setText(R.id.text_name, item.title)
        helper.setText(R.id.text_store_desc, item.xc_bref)
        // The score text and the rating bar below both come from comment_score.
        helper.setText(R.id.text_store_score, item.comment_score.toString() + "分")
        helper.setText(R.id.text_price, item.stringToFormat(item.min_price.toString()))
        helper.getView<AndRatingBar>(R.id.rating_bar).apply {
            rating = item.comment_score
            // Indicator mode makes the bar display-only, so the user cannot change it.
            setIsIndicator(true)
        }
    }
}
