/*
 * Fills favourited-product cards with title, formatted price and a square image sized from the
 * screen width. Taps on the whole card and on the favourite icon are reported as child clicks.
 */
package com.wt.meihekou.adapter.user

import androidx.recyclerview.widget.RecyclerView

import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper

import com.valtavia.library.utils.image.ImageUtil
import com.wt.meihekou.R
import com.wt.meihekou.app.Apps
import com.wt.meihekou.http.resp.ShopResp

/**
 * 我的收藏(商城)
 */
class UserCollectionShopAdapter(recyclerView: RecyclerView) :
    BGARecyclerViewAdapter<ShopResp>(recyclerView, R.layout.fragment_collection_shop_item) {

    override fun setItemChildListener(helper: BGAViewHolderHelper, viewType: Int) {
        helper.setItemChildClickListener(R.id.itemLayout)
        helper.setItemChildClickListener(R.id.img_collect)
    }

    override fun fillData(helper: BGAViewHolderHelper, position: Int, model: ShopResp) {
        helper.setText(R.id.text_title, model.title)
        helper.setText(R.id.text_price, model.stringToFormat(model.new_price.toString()))

        val imageView = helper.getImageView(R.id.img_icon)
        ImageUtil.getInstance().loadImage(mContext, imageView, model.imgurl)

        //动态设置
        val wh = (Apps.getPhoneWidth() - Apps.dp2px(23f)) / 2
        // The side length is (screen width − 23dp) / 2 in whole pixels. For example, 1080 px wide
        // with 23dp = 69 px at density 3 gives 505. Width and height both take this value, and
        // reassigning layoutParams applies it.
        val lay = imageView.layoutParams
        lay.width = wh
        lay.height = wh
        imageView.layoutParams = lay
    }
}
