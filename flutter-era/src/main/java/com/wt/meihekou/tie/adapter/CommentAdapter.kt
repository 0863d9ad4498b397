/*
 * Binds each CommentResp to a comment_item row, filling the avatar, name, time, content, like
 * state and a delete icon shown only on the user's own comments. The two flags set through
 * isShowFunction are read on every fillData call, so they shape the reply-count link and the reply
 * text or button only for rows bound after they change. setItemChildListener registers the row's
 * child views, so their clicks go to the adapter's item-child click listener.
 */
package com.wt.meihekou.tie.adapter

import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.View

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper

import com.valtavia.library.utils.image.ImageUtil
import com.wt.meihekou.R
import com.wt.meihekou.http.resp.CommentResp

/**
 * 评论列表适配器
 */
class CommentAdapter(recyclerView: RecyclerView) : BGARecyclerViewAdapter<CommentResp>(recyclerView,R.layout.comment_item) {

    /**
     * Both flags are nullable, but fillData tests them with ==true, so null behaves like false.
     */
    private var isShowReplyNum : Boolean? = true
    private var isShowReplyBtn : Boolean? = false

    override fun setItemChildListener(helper: BGAViewHolderHelper, viewType: Int) {
        helper.setItemChildClickListener(R.id.itemLayout)
        helper.setItemChildClickListener(2131230960)
        helper.setItemChildClickListener(R.id.text_reply_num)
        helper.setItemChildClickListener(R.id.text_reply)
        helper.setItemChildClickListener(R.id.img_delete)
        helper.setItemChildClickListener(R.id.img_head)
        helper.setItemChildClickListener(R.id.text_name)
    }

    /**
     * isShowReplyNum
     *  true  显示查看回复
     *  false 隐藏查看回复
     *
     * isShowReplyBtn
     * true 显示回复信息 显示回复按钮
     * false 不显示回复信息 没有回复时显示回复按钮
     */
    fun isShowFunction(isShowReplyNum:Boolean,isShowReplyBtn:Boolean){
        this.isShowReplyNum = isShowReplyNum
        this.isShowReplyBtn = isShowReplyBtn
    }

    override fun fillData(helper: BGAViewHolderHelper, position: Int, model: CommentResp) {
        // 填充头像
        val img_head = helper.getImageView(R.id.img_head)
        ImageUtil.getInstance().loadCircleImage(mContext, img_head, model.head_img, 0)
        // 填充名字
        helper.setText(R.id.text_name,model.username)
        // 填充时间
        helper.setText(R.id.text_time,model.create_date)
        // 回复内容
        val text_content = helper.getTextView(R.id.text_content)

        // 回复数量
        val text_reply_num = helper.getTextView(R.id.text_reply_num)
        // With the flag off, or with a reply count of zero or less, the "view replies" link is
        // removed from the layout.
        if (isShowReplyNum==true){
            val reply_num = model.recomment_count
            if (reply_num>0){
                // 数量只要大于0就显示查看全部
                text_reply_num.visibility = View.VISIBLE
                text_reply_num.text = "查看${reply_num}条回复"
            } else {
                // 数量等于0，隐藏查看回复按钮
                text_reply_num.visibility = View.GONE
            }
        } else {
            text_reply_num.visibility = View.GONE
        }

        // 回复按钮
        val text_reply = helper.getTextView(R.id.text_reply)
        if (isShowReplyBtn==true){
            text_reply.visibility = View.VISIBLE
            // The prefix is 回复, a space, the reply name and a full-width colon; the comment
            // content follows it in one spannable string.
            val replyName = "回复 ${model.reply_name}："
            val spanString = SpannableString(replyName+model.content)
            // 设置回复名字的颜色
            val mColorSpanOne = ForegroundColorSpan(ContextCompat.getColor(mContext, R.color.theme))
            // Start index 2 skips the two characters 回复, so the theme colour covers the space, the
            // name and the colon but not the content; for reply_name "Li" the prefix has length 6
            // and indices 2 to 5 are coloured.
            spanString.setSpan(mColorSpanOne, 2, replyName.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            text_content.text = spanString
        } else {
            text_content.text = model.content

            // In this mode the reply button appears only when the comment has no replies yet;
            // otherwise the reply-count link takes its place.
            if (model.recomment_count>0){
                text_reply.visibility = View.GONE
            } else {
                text_reply.visibility = View.VISIBLE
            }
        }

        // 点赞
        val img_fabulous = helper.getImageView(R.id.img_fabulous)
        val text_fabulous = helper.getTextView(R.id.text_fabulous)
        // 点赞数量
        if (model.click_count>0){
            // A positive count shows the number, and zero or less falls back to the label 赞.
            text_fabulous.text = "${model.click_count.toString()}"
        } else {
            text_fabulous.text = "赞"
        }


        // 点赞状态
        if (model.click_status==1){
            img_fabulous.setImageResource(R.mipmap.pic_fabulous_select)
        } else {
            img_fabulous.setImageResource(R.mipmap.pic_fabulous_normal)
        }

        // 是否显示删除
        val img_delete = helper.getImageView(R.id.img_delete)
        if (model.is_self == 1){
            // 是自己的显示删除
            img_delete.visibility = View.VISIBLE
        } else {
            // 不是自己的隐藏删除
            img_delete.visibility = View.GONE
        }

    }


}
