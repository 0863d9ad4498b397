/*
 * Binds the user's own reviews: author, star rating, time and text, an optional card for the
 * reviewed shop, and an optional four-column grid of attached pictures. Each picture grid gets its
 * own ImgItemAdapter. Image taps in it open BGAPhotoPreviewActivity over the full list of that
 * review's pictures. Taps on the whole row and on the delete area are reported to the owner as
 * child clicks.
 */
package com.wt.meihekou.adapter.user

import android.view.View
import android.widget.RatingBar
import android.widget.RelativeLayout

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper
import cn.bingoogolapple.photopicker.activity.BGAPhotoPreviewActivity

import com.valtavia.library.utils.image.ImageUtil
import com.wt.meihekou.R
import com.wt.meihekou.http.resp.CommentResp
import com.wt.meihekou.http.resp.ImgResp
import com.wt.meihekou.pro.BaseSDPath

import java.io.File

/**
 * 我的评论
 */
class UserCommentAdapter(recyclerView: RecyclerView) :
    BGARecyclerViewAdapter<CommentResp>(recyclerView, R.layout.fragment_user_comment_list_item) {

    override fun setItemChildListener(helper: BGAViewHolderHelper, viewType: Int) {
        helper.setItemChildClickListener(R.id.itemLayout)
        helper.setItemChildClickListener(R.id.del_layout)
    }

    override fun fillData(helper: BGAViewHolderHelper, position: Int, model: CommentResp) {
        val imgHead = helper.getImageView(R.id.head_icon)
        ImageUtil.getInstance().loadImage(mContext, imgHead, model.head_img)
        helper.setText(R.id.text_nick, model.username)

        val ratingBar = helper.getView(R.id.ratingBar) as RatingBar
        // Indicator mode keeps the bar display-only, and the integer star value is converted to
        // float for it.
        ratingBar.setIsIndicator(true)
        val star = model.star
        ratingBar.rating = star.toFloat()

        helper.setText(R.id.text_time, model.create_date)
        helper.setText(R.id.text_content, model.content)


        val layout = helper.getView(R.id.layout_store) as RelativeLayout
        val shopResp = model.shop
        // Without a shop record the whole store card is hidden. Otherwise it is shown and
        // refilled, since a recycled row may still show another review's shop.
        if (shopResp == null) {
            layout.visibility = View.GONE
        } else {
            layout.visibility = View.VISIBLE

            val img = helper.getImageView(R.id.img_store)
            ImageUtil.getInstance().loadImage(mContext, img, shopResp.imgurl)

            helper.setText(R.id.text_store, shopResp.title)
            helper.setText(R.id.text_info, shopResp.address)

            helper.setText(R.id.text_collect, shopResp.collect_num.toString())

            // An is_collect value of 1 shows the selected favourite icon; any other value shows
            // the normal one.
            val imgCollect = helper.getImageView(R.id.img_collect)
            imgCollect.setImageResource(
                if (shopResp.is_collect == 1) R.mipmap.pic_shop_collect_select else R.mipmap.pic_shop_collect_normal
            )

        }


        val gridRV = helper.getView(R.id.gridRView) as RecyclerView
        val imgArray = model.imgarr

        // An empty image list hides the grid. Otherwise a new grid layout, adapter and click
        // handler are built on each bind.
        if (imgArray!!.size == 0) {
            gridRV.visibility = View.GONE
        } else {
            gridRV.visibility = View.VISIBLE
            gridRV.layoutManager = GridLayoutManager(mContext, 4)
            val homeNewsAdapter = ImgItemAdapter(gridRV)
            gridRV.adapter = homeNewsAdapter
            gridRV.itemAnimator = DefaultItemAnimator()

            homeNewsAdapter.setOnItemChildClickListener { parent, childView, position ->
                val imgResp = homeNewsAdapter.data[position]
                // Collects every image URL of this review in grid order, so the preview can page
                // through all of them and the tapped position lines up with the list.
                val urls = ArrayList<String>()
                for (resp in homeNewsAdapter.data) {
                    urls.add(resp.imgurl)
                }

                val imgDir = File(BaseSDPath.BASE_ALBUM_IMG_PATH)

                val builder: BGAPhotoPreviewActivity.IntentBuilder =
                    BGAPhotoPreviewActivity.IntentBuilder(mContext)
                        .saveImgDir(imgDir) // 保存图片的目录
                // A single image uses the single-photo preview. With several images, the preview
                // opens at the tapped index. Saved images go to BASE_ALBUM_IMG_PATH.
                if (urls.size == 1) {
                    // 预览单张图片
                    builder.previewPhoto(urls[0]) // 当前预览的图片
                } else if (urls.size > 1) {
                    // 预览多张图片
                    builder.previewPhotos(urls) // 所有要预览的图片
                        .currentPosition(position) // 当前预览图片的索引
                }

                mContext.startActivity(builder.build())
            }

            // The images are handed over only after the click handler is attached.
            homeNewsAdapter.data = imgArray
        }
    }

    /**
     * Binds one image per grid cell and reports taps on that image as child clicks, which
     * UserCommentAdapter turns into a preview.
     */
    class ImgItemAdapter(recyclerView: RecyclerView) :
        BGARecyclerViewAdapter<ImgResp>(recyclerView, R.layout.act_store_order_comment_img_item) {

        override fun setItemChildListener(helper: BGAViewHolderHelper, viewType: Int) {
            helper.setItemChildClickListener(R.id.imgItem)
        }

        override fun fillData(helper: BGAViewHolderHelper, position: Int, model: ImgResp) {
            val img = helper.getImageView(R.id.imgItem)
            ImageUtil.getInstance().loadImage(mContext, img, model.imgurl)
        }
    }
}
