/*
 * Shows each feedback entry as a row with type, time, content, processing status and reply, plus
 * an optional three-column grid of attached images. fillData fills the text, styles the status
 * from check_status, and, when there are images, builds a nested ImgAdapter. Tapping an image in
 * that grid opens a preview of all of that entry's images, starting at the tapped one.
 */
package com.wt.meihekou.adapter.user

import android.content.Intent
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.bingoogolapple.baseadapter.BGAOnItemChildClickListener
import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper
import cn.bingoogolapple.photopicker.activity.BGAPhotoPickerPreviewActivity
import com.valtavia.library.utils.image.ImageUtil
import com.wt.meihekou.R
import com.wt.meihekou.http.resp.FeedbackResp
import com.wt.meihekou.http.resp.ImgResp

class UserFeedbackAdapter(recyclerView: RecyclerView) :
    BGARecyclerViewAdapter<FeedbackResp>(recyclerView, R.layout.act_user_feedback_list_item) {

    /**
     * Taps on the row container go to the item-child click listener that the owner sets on this
     * adapter.
     */
    override fun setItemChildListener(helper: BGAViewHolderHelper, viewType: Int) {
        helper.setItemChildClickListener(R.id.itemLayout)
    }

    override fun fillData(helper: BGAViewHolderHelper, position: Int, model: FeedbackResp) {
        helper.setText(R.id.itemTypeTv, "【" + model.type_title + "】")
        helper.setText(R.id.timeTv, model.create_time)
        helper.setText(R.id.contentTv, model.content)
        var type_tv = helper.getTextView(R.id.text_deal_type)
        var result_tv = helper.getTextView(R.id.text_deal_result)
        // Both branches set the text and colour of the same two views because rows are recycled. A
        // check_status of 1 shows the grey handled label with check_reason; any other value shows
        // the theme-coloured pending label and a fixed wait message.
        if(model.check_status == 1)
        {
            type_tv.setText("已处理")
            type_tv.setTextColor(Color.parseColor("#969696"))
            result_tv.setText(model.check_reason)
        }else{
            type_tv.setText("处理中")
            type_tv.setTextColor(ContextCompat.getColor(mContext, R.color.theme_color))
            result_tv.setText("请您耐心等待！")
        }
        val itemList = model.imgarr
        val itemRv = helper.getView(R.id.rv_item) as RecyclerView
        // Visibility is set in both branches so that a recycled row that showed images does not
        // keep them for an entry that has none.
        if(itemList.isEmpty())
        {
            itemRv.visibility = View.GONE
        }else{
            itemRv.visibility = View.VISIBLE
            // 每行显示 3 列
            itemRv.layoutManager = GridLayoutManager(mContext, 3)
            // A fresh adapter and layout manager are made on every bind, so the grid holds only
            // this entry's imgarr.
            val mPhotosAdapter = ImgAdapter(itemRv)
            mPhotosAdapter.setData(itemList)
            itemRv.adapter = mPhotosAdapter
            itemRv.itemAnimator = DefaultItemAnimator()
            mPhotosAdapter.setOnItemChildClickListener(object : BGAOnItemChildClickListener {
                override fun onItemChildClick(parent: ViewGroup?, childView: View?, position: Int) {
                    val photos: ArrayList<String> = ArrayList<String>()
                    // The preview list holds every image URL of the entry, in order. With three
                    // images, tapping the second gives currentPosition 1, so the viewer opens on
                    // that image.
                    for (item in itemList) {
                        photos.add(item!!.imgurl.toString())
                    }
                    val previewPhotosIntent: Intent =
                        BGAPhotoPickerPreviewActivity.IntentBuilder(mContext)
                            .previewPhotos(photos) // 当前预览的图片路径集合
                            .selectedPhotos(null) // 当前已选中的图片路径集合
                            .currentPosition(position) // 当前预览图片的索引
                            .isFromTakePhoto(false) // 是否是拍完照后跳转过来
                            .build()
                    mContext!!.startActivity(previewPhotosIntent)
                }

            })
        }
    }

    /**
     * Because img_item is registered as a click child, the listener set in fillData receives image
     * taps along with the tapped image's index.
     */
    class ImgAdapter(recyclerView: RecyclerView) : BGARecyclerViewAdapter<ImgResp>(recyclerView, R.layout.act_user_feedback_item_img) {
        override fun setItemChildListener(helper: BGAViewHolderHelper, viewType: Int) {
            helper.setItemChildClickListener(R.id.img_item)
        }
        override fun fillData(helper: BGAViewHolderHelper, position: Int, model: ImgResp) {
            val img = helper.getImageView(R.id.img_item)
            ImageUtil.getInstance().loadImage(mContext, img, model.imgurl)
        }
    }
}
