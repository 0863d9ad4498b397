/*
 * Fills each cell of a two-column shop grid from a ShopResp. It loads the image, title and brief
 * text, and shows the score both as text and on a rating bar. It then sizes the image and the cell
 * from the screen width, and sets side margins by whether the position is even or odd.
 */
package com.wt.meihekou.adapter.store

import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.recyclerview.widget.RecyclerView

import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper

import com.valtavia.library.utils.image.ImageUtil
import com.wt.meihekou.R
import com.wt.meihekou.app.Apps
import com.wt.meihekou.http.resp.ShopResp

import per.wsj.library.AndRatingBar

class StoreScenicAdapter(recyclerView: RecyclerView) : BGARecyclerViewAdapter<ShopResp>(recyclerView, R.layout.item_store_scenic) {

    /**
     * Runs once per view holder and registers the cell root, so taps on it reach the adapter's
     * item-child click listener.
     */
    override fun setItemChildListener(helper: BGAViewHolderHelper, viewType: Int) {
        helper.setItemChildClickListener(R.id.itemLayout)
    }

    override fun fillData(helper: BGAViewHolderHelper, position: Int, model: ShopResp) {

        val img = helper.getImageView(R.id.img_product)
        ImageUtil.getInstance().loadImage(mContext, img, model.imgurl)
        helper.setText(R.id.text_title, model.title)
        helper.setText(R.id.text_content, model.xc_bref)
        helper.setText(R.id.text_score, "${model.comment_score}分")
        val rating = helper.getView(R.id.ratingBar) as AndRatingBar
        rating.rating = model.comment_score
        rating.setIsIndicator(true)

        // two columns with 40dp of total horizontal spacing
        val width = (Apps.getPhoneWidth() - Apps.dp2px(40f)) / 2
        val layoutParams = img.layoutParams
        layoutParams.width = width
        // The height keeps a 170:192 width-to-height ratio. For example, a 1080px screen where
        // dp2px(40f) is 120 gives a width of (1080-120)/2 = 480 and a height of 480*192/170 = 542
        // after integer division.
        layoutParams.height = width * 192 / 170
        img.layoutParams = layoutParams

        val view = helper.getView(R.id.itemLayout) as LinearLayout
        var params= RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT)
        params.width = width
        // Position 1 gives (1+1)%2 == 0, so it is the right column and gets a 5dp left and 15dp
        // right margin. Even positions get only a 15dp left margin. Fresh params are built on
        // every bind, so a recycled cell never keeps the other column's margins.
        if((position+1)%2==0){
            params.setMargins(Apps.dp2px(5f),0,Apps.dp2px(15f),0)
        }else{
            params.setMargins(Apps.dp2px(15f),0,0,0)
        }
        view.layoutParams = params


    }
}
