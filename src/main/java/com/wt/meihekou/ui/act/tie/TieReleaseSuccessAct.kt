/*
 * Confirmation screen shown after a post is published. One button opens that post's details using
 * the tieId extra and closes this screen; the other only closes it.
 */
package com.wt.meihekou.ui.act.tie

import android.os.Bundle

import com.wt.meihekou.R
import com.wt.meihekou.pro.ProAct

import kotlinx.android.synthetic.main.act_tie_release_success.*

class TieReleaseSuccessAct : ProAct() {
    override fun getLayoutId(): Int {
        return R.layout.act_tie_release_success
    }

    override fun initView() {
        setTitle("")
    }

    override fun initListener() {
        text_details.setOnClickListener {
            // -1 means the intent had no extras or no tieId; the toast is shown and navigation
            // stops.
            if (getTieId() == -1) {
                showToast("帖子id有误")
                return@setOnClickListener
            }
            val bundle = Bundle()
            bundle.putInt("tieId",getTieId())
            onIntent(TieDetailsAct::class.java,bundle)
            finish()
        }

        text_back_home.setOnClickListener {
            finish()
        }
    }

    override fun initData() {
    }

    private fun getTieId(): Int {
        val extrasToIntent = intent.extras ?: return -1
        return extrasToIntent.getInt("tieId",-1)
    }
}
