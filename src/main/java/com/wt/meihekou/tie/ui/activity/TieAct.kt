package com.wt.meihekou.tie.ui.activity

import com.wt.meihekou.R
import com.wt.meihekou.pro.ProAct
import com.wt.meihekou.ui.fragment.tab.TabFoundFragment

/**
 * 发现: the found page (TabFoundFragment) on a screen of its own, as the Flutter host's showFound opens it.
 */
class TieAct : ProAct() {

    override fun getLayoutId(): Int = R.layout.act_tie

    override fun initView() {
        hideToolbar()
        // After recreation the fragment manager restores the old fragment itself. Adding again
        // would stack a second TabFoundFragment.
        if (supportFragmentManager.findFragmentById(R.id.contentLayout) == null) {
            supportFragmentManager.beginTransaction().add(R.id.contentLayout, TabFoundFragment()).commit()
        }
    }

    override fun initListener() {
    }

    override fun initData() {
    }
}
