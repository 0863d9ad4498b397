/*
 * Shown after a post is published. The details button opens TieDetailsAct for the "tieId" extra
 * and closes this screen, while the home button only closes it. If the id is missing, a toast
 * appears and the screen stays open.
 */
package com.wt.meihekou.tie.ui.activity

import android.os.Bundle

import com.valtavia.library.weight.font.MediumTextView
import com.wt.meihekou.R
import com.wt.meihekou.base.ProAct

class TieReleaseSuccessAct : ProAct() {
    override fun getLayoutId(): Int {
        return R.layout.act_tie_release_success
    }

    override fun init() {
        setTitle("")
    }

    override fun initData() {

    }

    override fun initListener() {
        findViewById<MediumTextView>(R.id.text_details).setOnClickListener {
            if (getTieId() == -1) {
                showToast("帖子id有误")
                return@setOnClickListener
            }
            val bundle = Bundle()
            bundle.putInt("tieId", getTieId())
            onIntent(TieDetailsAct::class.java,bundle)
            finish()
        }

        findViewById<MediumTextView>(R.id.text_back_home).setOnClickListener {
            finish()
        }
    }

    /**
     * Returns -1 when the intent has no extras or no "tieId" key.
     */
    private fun getTieId(): Int{
        val intent = intent
        val bundle = intent.extras ?: return -1

        return bundle.getInt("tieId",-1)

    }

}
