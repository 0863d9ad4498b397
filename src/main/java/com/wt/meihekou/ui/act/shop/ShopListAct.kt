/*
 * Hosts one of two product list fragments in shop_container, chosen by the "showType" extra, under
 * a title taken from the "title" extra.
 */
package com.wt.meihekou.ui.act.shop

import com.wt.meihekou.R
import com.wt.meihekou.pro.ProAct
import com.wt.meihekou.ui.fragment.shop.ShopSalesFragment
import com.wt.meihekou.ui.fragment.shop.ShopSpellFragment

//店铺商品列表
class ShopListAct : ProAct() {


    override fun getLayoutId(): Int {
        return R.layout.act_shop_list
    }

    override fun initView() {
        setTitle(getShowTitle())
    }

    override fun initListener() {

    }

    override fun initData() {
        val showType = getShowType()
        // A value of 1 shows the sales fragment and 2 shows the spell fragment; any other value
        // adds no fragment, so the container stays empty.
        if (showType == 1) {
            addContainerFragement(R.id.shop_container, ShopSalesFragment())
        } else if (showType == 2) {
            addContainerFragement(R.id.shop_container, ShopSpellFragment())
        }
    }

    private fun getShowType(): Int {
        // A missing bundle or key defaults to 1, which selects the sales fragment.
        val bundle = intent.extras ?: return 1
        return bundle.getInt("showType", 1)
    }

    private fun getShowTitle(): String {
        // A missing title gives an empty title.
        val bundle = intent.extras ?: return ""
        return bundle.getString("title", "")
    }
}
