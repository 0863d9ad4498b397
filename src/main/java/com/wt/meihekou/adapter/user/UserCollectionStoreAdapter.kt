/*
 * Fills favourited-store rows with image, name, brief text, review score and distance, and mirrors
 * the score in a star bar. Taps on the row and on the favourite icon are reported as child clicks.
 */
package com.wt.meihekou.adapter.user

import androidx.recyclerview.widget.RecyclerView

import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper

import com.valtavia.library.utils.image.ImageUtil
import com.wt.meihekou.R
import com.wt.meihekou.http.resp.ShopResp

import per.wsj.library.AndRatingBar

/**
 * 我的收藏(店铺)
 */
class UserCollectionStoreAdapter(recyclerView: RecyclerView) :
    BGARecyclerViewAdapter<ShopResp>(recyclerView, R.layout.fragment_collection_store_item) {

    override fun setItemChildListener(helper: BGAViewHolderHelper, viewType: Int) {
        helper.setItemChildClickListener(R.id.itemLayout)
        helper.setItemChildClickListener(R.id.img_collect)
    }

    override fun fillData(helper: BGAViewHolderHelper, position: Int, model: ShopResp) {
        val img = helper.getImageView(R.id.img_store)
        ImageUtil.getInstance().loadImage(mContext, img, model.imgurl)

        helper.setText(R.id.text_store, model.title)
        helper.setText(R.id.text_info, model.xc_bref)
        // Score and distance are shown as plain numbers with unit suffixes. For example, a score
        // of 4.5 reads "4.5分" and a ju_li of 2.3 reads "2.3km".
        helper.setText(R.id.text_score, model.comment_score.toString() + "分")
        helper.setText(R.id.text_jvli, model.ju_li.toString() + "km")

        val ratingBar = helper.getView(R.id.ratingBar) as AndRatingBar
        // The same score drives the star bar, which is put in indicator mode so it only displays
        // the value.
        ratingBar.setRating(model.comment_score)
        ratingBar.setIsIndicator(true)
    }
}
