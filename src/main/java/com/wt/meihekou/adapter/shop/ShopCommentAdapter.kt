/*
 * Binds `CommentResp` reviews with a round avatar, name, date, text and a read-only nine-photo
 * grid of all attached images. Tapping a photo opens `BGAPhotoPreviewActivity`. On each bind the
 * image URLs are copied from `imgarr` into a new list. The grid is then locked against editing and
 * adding and given a new `OnPhotoClickListener` holding the adapter's context, and finally
 * receives the list. Only the photo click callback does any work; the other three delegate
 * callbacks are empty.
 */
package com.wt.meihekou.adapter.shop

import android.content.Context
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper
import cn.bingoogolapple.photopicker.activity.BGAPhotoPreviewActivity

import com.valtavia.library.utils.image.ImageUtil
import com.wt.meihekou.R
import com.wt.meihekou.http.resp.CommentResp
import com.wt.meihekou.pro.BaseSDPath
import com.wt.meihekou.utils.bga.BGASortableNinePhotoLayout

import java.io.File
import java.util.ArrayList

class ShopCommentAdapter(recyclerView: RecyclerView?) : BGARecyclerViewAdapter<CommentResp>(recyclerView,R.layout.act_shop_comment_item) {
    override fun setItemChildListener(helper: BGAViewHolderHelper, viewType: Int) {
        helper.setItemChildClickListener(R.id.itemLayout)
    }

    override fun fillData(
        helper: BGAViewHolderHelper,
        position: Int,
        model: CommentResp
    ) {
        val img_head = helper.getImageView(R.id.img_head)
        ImageUtil.getInstance().loadCircleImage(mContext,img_head,model.head_img,0)

        helper.setText(R.id.text_name,model.username)
        helper.setText(R.id.text_time,model.create_date)
        helper.setText(R.id.text_hint,model.content)

        // URLs are copied in `imgarr` order, so a grid index equals the index in `imgarr`, and the
        // preview's `currentPosition` relies on that.
        val helpPhotoList = ArrayList<String>()
        var imgarr=model.imgarr
        for(i in imgarr.indices){
            helpPhotoList.add(imgarr[i].imgurl)
        }

        // The cast requires `report_pics_layout` to be a `BGASortableNinePhotoLayout`, otherwise
        // it throws `ClassCastException`.
        val pics =  helper.getView(R.id.report_pics_layout)as BGASortableNinePhotoLayout

        pics.setEditable(false)
        pics.setPlusEnable(false)

        // 设置拖拽排序控件的代理
        pics.setDelegate(OnPhotoClickListener(mContext))
        // The list is assigned on every bind, even when it is empty, so the grid gets this
        // review's URLs rather than those of the review the recycled row showed before.
        pics!!.data = helpPhotoList


    }

    /**
     * Keeps the context it was built with, the adapter's `mContext`, because starting the preview
     * activity needs one.
     */
    class OnPhotoClickListener(context: Context):BGASortableNinePhotoLayout.Delegate{
        var mContext=context
        override fun onClickAddNinePhotoItem(
            sortableNinePhotoLayout: BGASortableNinePhotoLayout?,
            view: View?,
            position: Int,
            models: ArrayList<String?>?
        ) {

        }

        override fun onClickDeleteNinePhotoItem(
            sortableNinePhotoLayout: BGASortableNinePhotoLayout?,
            view: View?,
            position: Int,
            model: String?,
            models: ArrayList<String?>?
        ) {

        }

        override fun onClickNinePhotoItem(
            sortableNinePhotoLayout: BGASortableNinePhotoLayout?,
            view: View?,
            position: Int,
            model: String?,
            models: ArrayList<String?>?
        ) {
            // 图片预览
            val downloadDir: File = File(BaseSDPath.BASE_ALBUM_IMG_PATH)
            // `saveImgDir` sets the directory the preview screen uses for saving images, taken
            // from `BaseSDPath.BASE_ALBUM_IMG_PATH`.
            val builder: BGAPhotoPreviewActivity.IntentBuilder = BGAPhotoPreviewActivity.IntentBuilder(mContext)
                .saveImgDir(downloadDir) // 保存图片的目录
            // `models` must be non-null or `!!` throws. One photo is previewed on its own. With
            // more than one, the whole list is passed and the view opens on the tapped index;
            // tapping the third of four passes position 2. An empty list sets neither, and the
            // builder is launched with only the save directory.
            if (models!!.size == 1) {
                builder.previewPhoto(models.get(0)) // 当前预览的图片路径
            } else if (models.size > 1) {
                builder.previewPhotos(models) // 所有要预览的图片路径集合
                    .currentPosition(position) // 当前预览图片的索引

            }
            // Launched from whatever context the listener holds, once per photo tap.
            mContext.startActivity(builder.build())

        }

        /**
         * Left empty, and the grid was set non-editable during binding.
         */
        override fun onNinePhotoItemExchanged(
            sortableNinePhotoLayout: BGASortableNinePhotoLayout?,
            fromPosition: Int,
            toPosition: Int,
            models: ArrayList<String?>?
        ) {

        }

    }
}
