/*
 * Confirmation screen shown after a comment is submitted; its button forwards the "commentItem"
 * extra unchanged to OrderCommentAct and then closes, so going back skips this screen.
 */
package com.wt.meihekou.ui.act.shop.order

import android.os.Bundle
import com.valtavia.library.weight.font.MediumTextView
import com.wt.meihekou.R
import com.wt.meihekou.http.resp.CommentItemResp
import com.wt.meihekou.pro.ProAct

//提交评价 - sucessful
class OrderCommentAddSuccessAct : ProAct() {
    override fun getLayoutId(): Int {
        return R.layout.act_order_comment_add_success
    }

    override fun initView() {
        setTitle("提交成功")
    }

    override fun initData() {

    }

    override fun initListener() {
        findViewById<MediumTextView>(R.id.text_query).setOnClickListener {
            val bundle = Bundle()
            // If the extra is absent, null is forwarded, and OrderCommentAct then shows its error
            // toast and closes.
            bundle.putSerializable("commentItem", getCommentItem())
            onIntent(OrderCommentAct::class.java, bundle)
            finish()
        }
    }

    /**
     * Uses the same key as OrderCommentAct, so the item passes through unchanged.
     */
    fun getCommentItem(): CommentItemResp? {
        val bundle = intent.extras ?: return null
        return bundle.getSerializable("commentItem") as CommentItemResp?
    }
}
