/*
 * Binds `CommentResp` reviews on a product detail page with avatar, user name, date and text. Only
 * the first attached image is shown as a thumbnail. Clicks on `img_layout` are forwarded as
 * item-child clicks. `img_layout` is hidden when a review has no images, so it can only be tapped
 * on reviews that have one.
 */
package com.wt.meihekou.adapter.shop

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper

import com.valtavia.library.utils.image.ImageUtil
import com.wt.meihekou.R
import com.wt.meihekou.http.resp.CommentResp

class ProductCommentAdapter(recyclerView: RecyclerView?) : BGARecyclerViewAdapter<CommentResp>(recyclerView,R.layout.act_product_details_commet_item) {
    override fun setItemChildListener(helper: BGAViewHolderHelper, viewType: Int) {
        helper.setItemChildClickListener(R.id.img_layout)
    }

    override fun fillData(
        helper: BGAViewHolderHelper,
        position: Int,
        model: CommentResp
    ) {

        val img_head = helper.getImageView(R.id.img_head)
        ImageUtil.getInstance().loadImage(mContext,img_head,model.head_img)
        helper.setText(R.id.text_name,model.username)
        helper.setText(R.id.text_time,model.create_date)
        helper.setText(R.id.text_hint,model.content)

        val img_comment = helper.getImageView(R.id.img_comment)
        val imgarr = model.imgarr
        // `imgarr` is read without a null check, so it must be non-null. With three images only
        // `imgarr[0]` is loaded. Visibility is set in both branches because recycled rows may come
        // from a review with the opposite case.
        if(imgarr.size==0){
            helper.setVisibility(R.id.img_layout, View.GONE)
        }else{
            helper.setVisibility(R.id.img_layout, View.VISIBLE)
            ImageUtil.getInstance().loadImage(mContext, img_comment,imgarr[0].imgurl)
        }
    }
}
