/*
 * Binds TieResp posts into card rows, each sized to half the screen width, with an image height
 * scaled to the post's icon proportions. The card's margins depend on the row's position, so the
 * last rows get extra bottom space. isShowDelBtn, set through isShowDeleteButton, switches between
 * a delete icon and the author layout. Clicks on the card, play icon, author layout and delete
 * icon are registered, along with a long click on the card.
 */
package com.wt.meihekou.tie.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper

import com.valtavia.library.utils.image.ImageUtil
import com.wt.meihekou.R
import com.wt.meihekou.base.BaseApp
import com.wt.meihekou.http.resp.TieResp

/**
 * 玩帖列表适配器
 */
class TieAdapter(recyclerView: RecyclerView): BGARecyclerViewAdapter<TieResp>(recyclerView,R.layout.act_tie_item) {

    // 删除按钮是否显示
    var isShowDelBtn : Boolean = false

    override fun setItemChildListener(helper: BGAViewHolderHelper, viewType: Int) {
        helper.setItemChildClickListener(R.id.itemLayout)
        helper.setItemChildClickListener(R.id.img_video_play)
        helper.setItemChildClickListener(R.id.personal_layout)
        helper.setItemChildClickListener(R.id.img_delete)
        // The card registers both a click and a long click, so the host can react to each
        // separately.
        helper.setItemChildLongClickListener(R.id.itemLayout)
    }


    /**
     * false 隐藏删除按钮
     * true 显示删除按钮
     */
    fun isShowDeleteButton(isDelete:Boolean){
        // Only rows bound afterwards pick up the new value; rows already on screen keep their old
        // visibility until they are rebound.
        isShowDelBtn = isDelete
    }

    override fun fillData(helper: BGAViewHolderHelper, position: Int, model: TieResp) {
        // 填充玩帖标题
        helper.setText(R.id.text_title,model.title)
        // 填充名字
        helper.setText(2131231358,model.username)
        // 填充头像
        val img_head = helper.getImageView(2131231018)
        ImageUtil.getInstance().loadCircleImage(mContext, img_head, model.head_icon_url, 0)

        // 填充动态图片
        val img_dynamic = helper.getImageView(R.id.img_dynamic)
        val cardView = helper.getView(R.id.itemLayout) as CardView
        // Each card and its image take half the phone width in pixels.
        val imgDynamicWidth = BaseApp.getPhoneWidth() / 2
        val layoutParams = img_dynamic.layoutParams
        layoutParams.width = imgDynamicWidth
        // The height keeps the icon's aspect ratio; for example, a 540 px width with an 800 by 600
        // icon gives 540 * 600 / 800 = 405.
        layoutParams.height = (imgDynamicWidth * model.icon_height / model.icon_width).toInt()
        img_dynamic.layoutParams = layoutParams


        // A new FrameLayout.LayoutParams is built on every bind and replaces the card's params, so
        // margins from a recycled row never carry over.
        var cardParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // The dimension resource value is passed through BaseApp.dp2px before being used as the
        // right and top margins.
        var right = BaseApp.dp2px(mContext.resources.getDimension(R.dimen.qb_px_5))
        var top = BaseApp.dp2px(mContext.resources.getDimension(R.dimen.qb_px_4))
        // 最后一个判断
        if (mData.size>=2){
            if (position==mData.size-1 || position==mData.size-2){
                // 最后两个加底部间距
                cardParams.setMargins(0,top,right,BaseApp.dp2px(50f))
            } else {
                // 其他不加底部间距
                cardParams.setMargins(0,top,right,0)
            }
        } else {
            if (position==mData.size-1){
                // 最后一个加底部间距
                cardParams.setMargins(0,top,right,BaseApp.dp2px(50f))
            } else {
                // 其他不加底部间距
                cardParams.setMargins(0,top,right,0)
            }
        }

        // 设置长度
        cardParams.width = imgDynamicWidth
        cardView.layoutParams = cardParams




        ImageUtil.getInstance().loadImage(mContext,img_dynamic,model.icon_url)

        // 显示一个播放按钮
        val img_video_play = helper.getImageView(R.id.img_video_play)
        // 2 视频
        if (model.invitation_type==2){
            // Only invitation_type 2 shows the play overlay; every other type hides it.
            img_video_play.visibility = View.VISIBLE
        } else {
            img_video_play.visibility = View.GONE
        }

        // 分享布局
        val share_layout = helper.getView(R.id.share_layout) as LinearLayout
        // 显示收藏
        val img_collection = helper.getImageView(R.id.img_collection)
        // 显示收藏数量
        val text_collection = helper.getTextView(R.id.text_collection)
        // The count is shown as a plain number even when it is zero.
        text_collection.text = model.click_num.toString()

        if (model.click_status == 1) {
            img_collection.setImageResource(R.mipmap.pic_collection_select)
        } else {
            img_collection.setImageResource(R.mipmap.pic_collection_normal)
        }
        // 删除按钮
        val img_delete = helper.getImageView(R.id.img_delete)
        // 个人布局
        val personal_layout = helper.getView(R.id.personal_layout) as LinearLayout
        // Delete mode hides the author layout and shows the delete icon; normal mode does the
        // reverse.
        if (isShowDelBtn){
            img_delete.visibility = View.VISIBLE
            share_layout.visibility = View.GONE
            personal_layout.visibility = View.GONE
        } else {
            img_delete.visibility = View.GONE
            share_layout.visibility = View.VISIBLE
            personal_layout.visibility = View.VISIBLE

        }

        // 分享布局始终隐藏
        share_layout.visibility = View.GONE


    }


}
