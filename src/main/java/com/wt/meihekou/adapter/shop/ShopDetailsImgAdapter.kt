/*
 * Shows a product's detail images in a list, each stretched to the phone's width with its height
 * scaled from the image's own size. Taps on the image come back as child clicks through the BGA
 * adapter's listener.
 */
package com.wt.meihekou.adapter.shop

import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper

import com.valtavia.library.utils.image.ImageUtil
import com.wt.meihekou.R
import com.wt.meihekou.app.Apps
import com.wt.meihekou.http.resp.ImgResp

/**
 * 商品
 */
class ShopDetailsImgAdapter(recyclerView: RecyclerView?) : BGARecyclerViewAdapter<ImgResp>(recyclerView, R.layout.act_product_details_img_item) {

    override fun setItemChildListener(helper: BGAViewHolderHelper, viewType: Int) {
        helper.setItemChildClickListener(R.id.imgItem)
    }

    override fun fillData(helper: BGAViewHolderHelper, position: Int, model: ImgResp) {
        val imgItem: ImageView = helper.getImageView(R.id.imgItem)
        ImageUtil.getInstance().loadImage(mContext, imgItem, model.imgurl)
        val icon_width = model.icon_width
        val icon_height = model.icon_height
        // Keeps the image's aspect ratio, multiplying before dividing. For example, a 1080 wide
        // screen and a 750x1000 image give 1080*1000/750 = 1440. icon_width is expected to be
        // nonzero.
        val height = Apps.getPhoneWidth() * icon_height / icon_width
        val layoutParams = imgItem.layoutParams
        layoutParams.height = height
        imgItem.layoutParams = layoutParams
    }

}
