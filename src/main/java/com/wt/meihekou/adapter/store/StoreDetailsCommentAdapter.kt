/*
 * Fills store review rows with the reviewer's avatar, name, a read-only star rating, date, text
 * and an optional grid of photos. Each review that has photos gets its own nested ImgItemAdapter
 * in a four-column grid. A tap on any photo builds the list of that review's image URLs and opens
 * the photo preview screen at the tapped photo. The preview is configured with a directory for
 * saving images. Taps on the whole review row go to the outer adapter's item-child click listener.
 */
package com.wt.meihekou.adapter.store

import android.view.View
import android.view.ViewGroup
import android.widget.RatingBar
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.bingoogolapple.baseadapter.BGAOnItemChildClickListener
import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper
import cn.bingoogolapple.photopicker.activity.BGAPhotoPreviewActivity
import com.valtavia.library.utils.image.ImageUtil
import com.wt.meihekou.R
import com.wt.meihekou.http.resp.CommentResp
import com.wt.meihekou.http.resp.ImgResp
import com.wt.meihekou.pro.BaseSDPath
import java.io.File

class StoreDetailsCommentAdapter(recyclerView: RecyclerView) : BGARecyclerViewAdapter<CommentResp>(recyclerView, R.layout.act_store_details_comment_item) {

    override fun fillData(helper: BGAViewHolderHelper, position: Int, model: CommentResp) {

        val image = helper.getImageView(R.id.image)
        ImageUtil.getInstance().loadImage(mContext, image, model.head_img)
        helper.setText(R.id.text_name, model.username)
        val ratingBar = helper.getView(R.id.ratingBar) as RatingBar
        // The bar is indicator-only, so users can't drag it to change the shown rating. The
        // integer star value becomes a float, e.g. 4 shows four full stars.
        ratingBar.setIsIndicator(true)
        ratingBar.rating = model.star.toFloat()

        helper.setText(R.id.text_date, model.create_date)

        helper.setText(R.id.text_content, model.content)

        // Each review row holds its own RecyclerView for photos, set up during every bind.
        val recyclerView = helper.getView(R.id.recyclerView) as RecyclerView
        val imgList = model.imgarr
        // A review with no images hides the photo grid, so no empty space is left in the row.
        if (imgList.size == 0) {
            recyclerView.visibility = View.GONE
        } else {
            recyclerView.visibility = View.VISIBLE
            // A new GridLayoutManager with 4 columns and a new ImgItemAdapter are made on each
            // bind. Because of this, the click listener below always reads the photos of the
            // review being bound, not those of a recycled row.
            recyclerView.layoutManager = GridLayoutManager(mContext, 4)
            val adapter = ImgItemAdapter(recyclerView)
            recyclerView.adapter = adapter
            recyclerView.itemAnimator = DefaultItemAnimator()
            adapter.setOnItemChildClickListener(object : BGAOnItemChildClickListener {
                override fun onItemChildClick(parent: ViewGroup, childView: View, position: Int) {
                    val resp = adapter.data[position]
                    // All of this review's image URLs are collected so the preview can page
                    // through them, not just show the tapped one.
                    val imgArr = ArrayList<String>()
                    for (imgResp in adapter.data) {
                        imgArr.add(imgResp.imgurl)
                    }
                    // The preview screen is given BaseSDPath.BASE_ALBUM_IMG_PATH as the directory
                    // to save images into.
                    val cacheDir = File(BaseSDPath.BASE_ALBUM_IMG_PATH)
                    val photoPickerPreviewBuilder = BGAPhotoPreviewActivity.IntentBuilder(mContext)
                            .saveImgDir(cacheDir)
                    // One image opens the single-photo preview. Several images open the paged
                    // preview at the tapped index; e.g. tapping the second of three photos starts
                    // at position 1. With one image, the position is not needed.
                    if (imgArr.size == 1) {
                        photoPickerPreviewBuilder.previewPhoto(imgArr[0])
                    } else if (imgArr.size > 1) {
                        photoPickerPreviewBuilder.previewPhotos(imgArr)
                                .currentPosition(position)
                    }
                    mContext.startActivity(photoPickerPreviewBuilder.build())

                }
            })
            // The data is set after the listener is attached, so the grid's items are bound with
            // their click target already in place.
            adapter.setData(imgList)

        }
    }

    override fun setItemChildListener(helper: BGAViewHolderHelper, viewType: Int) {
        // Taps on the review row's itemLayout go to the item-child click listener of this outer
        // adapter, not to the photo grid's listener.
        helper.setItemChildClickListener(R.id.itemLayout)
    }

    /**
     * Binds one photo cell by loading imgurl into imgItem. The cell's image view is the click
     * target that triggers the preview above.
     */
    class ImgItemAdapter(recyclerView: RecyclerView) : BGARecyclerViewAdapter<ImgResp>(recyclerView, R.layout.act_store_order_comment_img_item) {
        override fun fillData(helper: BGAViewHolderHelper, position: Int, model: ImgResp) {
            val image = helper.getImageView(R.id.imgItem)
            ImageUtil.getInstance().loadImage(mContext, image, model.imgurl)

        }

        override fun setItemChildListener(helper: BGAViewHolderHelper, viewType: Int) {
            helper.setItemChildClickListener(R.id.imgItem)
        }
    }


}
