/*
 * Binds comment rows from a CommentResp: avatar, name, time, body, sub-reply count, like state and
 * a delete icon. Two flags set through isShowFunction are read on every fillData call. They switch
 * between a list mode, which can show the sub-reply count, and a reply mode, which puts a colored
 * reply target in front of the body. Taps on the child views registered in setItemChildListener go
 * out through the base adapter's item-child click listener, so the hosting screen decides what
 * each tap does.
 */
package com.wt.meihekou.adapter.tie

import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper

import com.valtavia.library.utils.image.ImageUtil
import com.wt.meihekou.R
import com.wt.meihekou.http.resp.CommentResp

class CommentAdapter(recyclerView: RecyclerView?) : BGARecyclerViewAdapter<CommentResp>(recyclerView, R.layout.item_comment) {

    private var isShowReplyNum = true   //显示评论下的回复条数
    private var isShowReplyBtn = false  //显示回复

    override fun setItemChildListener(helper: BGAViewHolderHelper, viewType: Int) {
        helper.run {
            setItemChildClickListener(R.id.itemLayout)
            setItemChildClickListener(R.id.fabulous_layout)
            setItemChildClickListener(R.id.text_reply_num)
            setItemChildClickListener(R.id.text_reply_btn)
            setItemChildClickListener(R.id.img_delete)
            setItemChildClickListener(R.id.img_head)
            setItemChildClickListener(R.id.text_username)
        }

    }

    /**
     * 是否显示二级评论条数
     * true-显示/false-不显示
     *
     * 是否显示回复按钮
     * true-显示/false-不显示
     */
    fun isShowFunction(isShowReplyNum : Boolean, isShowReplyBtn : Boolean){
        // Sets both display flags together but triggers no refresh, so call it before data is set
        // or rebind the rows afterwards.
        this.isShowReplyNum = isShowReplyNum
        this.isShowReplyBtn = isShowReplyBtn
    }

    override fun fillData(helper: BGAViewHolderHelper, position: Int, model: CommentResp) {
        //用户头像
        val imageView = helper.getImageView(R.id.img_head)
        ImageUtil.getInstance().loadCircleImage(mContext,imageView,model.head_img,0)
        //用户名
        helper.setText(R.id.text_username,model.username)
        //评论时间
        helper.setText(R.id.text_time,model.create_date)
        //评论内容
        val textContent = helper.getTextView(R.id.text_content)
        //二级评论条数
        val textNum = helper.getTextView(R.id.text_reply_num)
        //回复按钮
        val textReplyBtn = helper.getTextView(R.id.text_reply_btn)

        // The count label appears only when the flag is on and there is at least one sub-reply;
        // e.g. recomment_count 3 gives the view-3-replies text and 0 hides it. Every branch sets
        // visibility because recycled rows keep the previous row's state.
        if (isShowReplyNum){
            if (model.recomment_count > 0){
                val comment_count = model.recomment_count
                textNum.visibility = View.VISIBLE
                textNum.text = "查看${comment_count}条回复"
            }else{
                textNum.visibility = View.GONE
            }
        }else{
            textNum.visibility = View.GONE
        }

        // Reply mode colors the reply target and always shows the reply button, whatever the
        // sub-reply count.
        if(isShowReplyBtn){
            val contentStr = "回复 ${model.reply_name}："
            val comment = model.content
            val spanNum = contentStr+comment
            val spanString = SpannableString(spanNum)
            // The span starts at index 2 to skip the two-character reply prefix and ends where the
            // prefix string ends, so the space, target name and colon are colored. For reply_name
            // "ab" the prefix is 6 characters long and indices 2 to 6 are colored, leaving the
            // comment body plain.
            spanString.setSpan(
                ForegroundColorSpan(ContextCompat.getColor(mContext,R.color.theme_color)),2,contentStr.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            textContent.text = spanString

            textReplyBtn.visibility = View.VISIBLE
        }else{
            textContent.text = model.content

            // Outside reply mode the reply button shows only for comments that have no
            // sub-replies.
            if (model.recomment_count > 0){
                textReplyBtn.visibility = View.GONE
            }else{
                textReplyBtn.visibility = View.VISIBLE
            }
        }

        //点赞
        val imgLike = helper.getImageView(R.id.img_fabulous)
        val numLike = helper.getTextView(R.id.num_follow)
        // A count of zero or less shows the placeholder word instead of a number.
        if (model.click_count>0){
            numLike.text = model.click_count.toString()
        }else{
            numLike.text = "赞"
        }
        if(model.click_status == 1){        //已经点赞
            imgLike.setImageResource(R.mipmap.pic_fabulous_select)
        }else{                              //未点赞
            imgLike.setImageResource(R.mipmap.pic_fabulous_normal)
        }

        //删除评论
        val imgDelete = helper.getImageView(R.id.img_delete)
        // The delete icon shows only when is_self equals 1; the else branch hides it again on
        // recycled rows.
        if (model.is_self == 1){
            imgDelete.visibility = View.VISIBLE
        }else{
            imgDelete.visibility = View.GONE
        }
    }
}
