/*
 * Shows the confirmation after an evaluation is submitted. Its query button passes the same
 * "commentItem" extra on to StoreOrderCommentAct and closes this screen.
 */
package com.wt.meihekou.ui.act.store.order

import android.os.Bundle
import com.valtavia.library.weight.font.MediumTextView
import com.wt.meihekou.R
import com.wt.meihekou.http.resp.CommentItemResp
import com.wt.meihekou.pro.ProAct

/**
 * 评价提交成功
 */

class StoreOrderCommentAddSuccessAct : ProAct() {
    override fun getLayoutId(): Int {
        return R.layout.act_order_comment_add_success
    }

    override fun initView() {
        setTitle("提交成功")
    }

    override fun initListener() {
        findViewById<MediumTextView>(R.id.text_query).setOnClickListener {
            val b = Bundle()
            b.putSerializable("commentItem", getCommentItem())
            onIntent(StoreOrderCommentAct::class.java,b)
            finish()
        }
    }

    override fun initData() {

    }

    /**
     * Returns null only when there are no extras; the query button then forwards a null item.
     */
    fun getCommentItem(): CommentItemResp? {
        if (intent.extras == null) {
            return null
        }
        return intent.extras!!.getSerializable("commentItem") as CommentItemResp
    }
}
