/*
 * Binds post cards from a TieResp into the item_tie_new layout: title, author, avatar, and a cover
 * image scaled to a column width taken from the screen width. It also shows a play icon when
 * invitation_type is 2, plus the like state. The isShowDelBtn flag, read on every bind, switches
 * cards between a browsing view with like and author areas and an editing view that shows only the
 * delete icon. Clicks on the card, play icon, author area and delete icon, and long presses on the
 * card, go out through the base adapter's child listeners.
 */
package com.wt.meihekou.adapter.tie

import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper

import com.valtavia.library.utils.image.ImageUtil
import com.wt.meihekou.R
import com.wt.meihekou.app.Apps
import com.wt.meihekou.http.resp.TieResp

/**
 * 帖子适配器
 */
class TieAdapterNew(recyclerView: RecyclerView?) : BGARecyclerViewAdapter<TieResp>(recyclerView, R.layout.item_tie_new) {

    //是否显示删除按钮
    var isShowDelBtn = false

    fun isShowDeleteButton(isShow : Boolean){
        // Only stores the flag; rows on screen change mode when they are next bound.
        isShowDelBtn = isShow
    }

    override fun setItemChildListener(helper: BGAViewHolderHelper, viewType: Int) {
        helper.run {
            setItemChildClickListener(R.id.itemLayout)
            setItemChildClickListener(R.id.img_video_play)
            setItemChildClickListener(R.id.personal_layout)
            setItemChildClickListener(R.id.img_delete)

            setItemChildLongClickListener(R.id.itemLayout)
        }
    }

    override fun fillData(helper: BGAViewHolderHelper, position: Int, model: TieResp) {
        //标题
        helper.setText(R.id.text_title,model.title)
        //用户名
        helper.setText(R.id.text_nickname,model.username)
        //头像
        val image_Head = helper.getImageView(R.id.img_header)
        ImageUtil.getInstance().loadImage(mContext,image_Head,model.head_icon_url)
        //帖子缩略图
        val img_dynamic = helper.getImageView(R.id.img_dynamic)
        val itemLayout = helper.getView(R.id.itemLayout) as CardView
        val screenWidth = Apps.getPhoneWidth()
        // A fixed 60 is taken from the screen width before halving; e.g. a 1080 px screen gives
        // (1080 - 60) / 2 = 510.
        val dimenValue = (screenWidth-60)/2
        val dynamicParams = img_dynamic.layoutParams
        dynamicParams.width = dimenValue
        // Keeps the cover's aspect ratio and expects a nonzero icon_width; e.g. 510 with a 300 by
        // 200 icon gives 510 * 200 / 300 = 340.
        dynamicParams.height = (dimenValue*model.icon_height/model.icon_width).toInt()
        img_dynamic.layoutParams = dynamicParams

        val layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        )
        Apps.dp2px(mContext.resources.getDimension(R.dimen.qb_px_5))
        Apps.dp2px(mContext.resources.getDimension(R.dimen.qb_px_4))
        val margin = Apps.dp2px(5f)
        if (position == 0 || position%2 == 0){
            //偶数
            layoutParams.setMargins(margin,margin,margin,margin)
        }else{
            layoutParams.setMargins(margin,margin,margin,margin)
        }
        layoutParams.width = dimenValue
        ImageUtil.getInstance().loadImage(mContext,img_dynamic,model.icon_url)
        //点击按钮
        val imgPlay = helper.getImageView(R.id.img_video_play)
        // Only invitation_type 2 shows the play overlay.
        if (model.invitation_type == 2){
            imgPlay.visibility = View.VISIBLE
        }else{
            imgPlay.visibility = View.GONE
        }
        //喜欢
        val thumbLayout = helper.getView(R.id.thumb_layout) as LinearLayout
        val img_thumb = helper.getImageView(R.id.img_thumb)
        // The count is shown as is, zero included.
        helper.setText(R.id.text_thumb_number,model.click_num.toString())
        if (model.click_status==1){
            //已点赞
            img_thumb.setImageResource(R.mipmap.pic_heart_select)
        }else{
            img_thumb.setImageResource(R.mipmap.pic_heart_normal)
        }

        //删除按钮
        val imgDel = helper.getImageView(R.id.img_delete)
        val perLayout = helper.getView(R.id.personal_layout) as LinearLayout
        // Both branches set all three views so a recycled card never keeps the other mode's
        // visibility.
        if(isShowDelBtn==true) {
            imgDel.visibility = View.VISIBLE
            thumbLayout.visibility = View.GONE
            perLayout.visibility = View.GONE
        }else{
            imgDel.visibility = View.GONE
            thumbLayout.visibility = View.VISIBLE
            perLayout.visibility = View.VISIBLE
        }

    }
}
