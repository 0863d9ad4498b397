/*
 * Binds comment and like notifications to act_message_comment_item rows. mType, set through
 * setShowType, picks between two modes in fillData. Reply mode shows the reply text and the quoted
 * comment. Like mode shows fixed like text, with a style that depends on collect_type. The post
 * preview at the bottom depends only on tie_info. Changing the type does not rebind anything, so
 * rows already on screen keep their old look until they are bound again.
 */
package com.wt.meihekou.adapter.message

import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper
import com.valtavia.library.utils.image.ImageUtil
import com.wt.meihekou.R
import com.wt.meihekou.http.resp.MessageCommentResp
import android.widget.LinearLayout

class MessageCommentAdapter(recyclerView: RecyclerView?) :
    BGARecyclerViewAdapter<MessageCommentResp>(
        recyclerView,
        R.layout.act_message_comment_item
    ) {
    private var mType = 3 //3 评论，其他 赞
    /**
     * The avatar, the post block and the reply button are click targets; the button stays
     * registered in like mode even though it is hidden there.
     */
    override fun setItemChildListener(helper: BGAViewHolderHelper, viewType: Int) {
        helper.setItemChildClickListener(R.id.headImg)
        helper.setItemChildClickListener(R.id.tie_layout)
        helper.setItemChildClickListener(R.id.btn_reply)
    }

    fun setShowType(type: Int) {
        mType = type
    }

    override fun fillData(helper: BGAViewHolderHelper, position: Int, model: MessageCommentResp) {
        val headimg = helper.getImageView(R.id.headImg)
        ImageUtil.getInstance().loadImage(mContext, headimg, model.headimg)
        helper.setText(R.id.text_name, model.username)
        helper.setText(R.id.text_time, model.create_date)
        val textReplyText = helper.getTextView(R.id.text_reply_text)
        val textTieLayout = helper.getView(R.id.tie_layout) as LinearLayout
        val commentContentText = helper.getTextView(R.id.text_comment_content)
        val commentInfo = model.comment_info
        if (mType == 3) {
            helper.setVisibility(R.id.btn_reply, View.VISIBLE)
            if (commentInfo != null && commentInfo.name != null) {
                // The two-character prefix puts the name at index 2, so for name "Li" and content
                // "hi" the text is "回复Li：hi" and only indices 2 to 4, the name, are colored.
                val spannableString = SpannableString("回复" + commentInfo.name + "：" + model.content)
                spannableString.setSpan(
                    ForegroundColorSpan(Color.parseColor("#2B56D9")),
                    2,
                    2 + commentInfo.name.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                textReplyText.text = spannableString
            } else {
                textReplyText.text = model.content
            }
            // Each branch sets background and visibility explicitly because rows are recycled, and
            // a value left from an earlier item would otherwise remain.
            textTieLayout.setBackgroundColor(Color.parseColor("#ffffff"))
            commentContentText.visibility = View.VISIBLE
            // The quoted comment line is shown only when the replied-to comment exists and has a
            // name; otherwise it is removed from the layout.
            if (commentInfo != null && commentInfo.name != null) {
                commentContentText.text = commentInfo.name + "：" + commentInfo.content
            } else {
                commentContentText.visibility = View.GONE
            }
        } else {
            // INVISIBLE keeps the button's space, so like rows line up with comment rows.
            helper.setVisibility(R.id.btn_reply, View.INVISIBLE)
            // collect_type 1 is a like on the post: grey block and no quoted comment. Any other
            // value is treated as a like on a comment.
            if (model.collect_type == 1) {
                textReplyText.text = "赞了你的动态"
                textTieLayout.setBackgroundColor(Color.parseColor("#f2f2f2"))
                commentContentText.visibility = View.GONE
            } else {
                textReplyText.text = "赞了你的评论"
                textTieLayout.setBackgroundColor(Color.parseColor("#ffffff"))
                commentContentText.visibility = View.VISIBLE
                if (commentInfo != null && commentInfo.name != null) {
                    commentContentText.text = commentInfo.name + "：" + commentInfo.content
                } else {
                    commentContentText.visibility = View.GONE
                }
            }
        }

        val tieInfo = model.tie_info
        val icon_url = helper.getImageView(R.id.icon_url)
        // Without tie_info the whole preview block is removed, not just emptied.
        if (tieInfo != null) {
            helper.setVisibility(R.id.tie_parent_layout, View.VISIBLE)
            ImageUtil.getInstance().loadImage(mContext, icon_url, tieInfo.icon_url)
            helper.setText(R.id.text_tie_username, tieInfo.name)
            helper.setText(R.id.text_tie_content, tieInfo.title)
        } else {
            helper.setVisibility(R.id.tie_parent_layout, View.GONE)
        }
    }
}
