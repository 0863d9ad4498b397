/*
 * Shows a list of brands, each row holding a nested vertical list of that brand's goods from
 * shop_list. On each bind the outer row gives the nested list a fresh OtherGoodAdapter and wires
 * its child clicks. Tapping the rule text opens a dialog with the good's prnotice. Tapping the
 * status icon toggles the good in the shared BaseStoreCartUtil cart, then redraws just that nested
 * row, whose fillData reads the cart amount again to pick the icon.
 */
package com.wt.meihekou.adapter.store

import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.bingoogolapple.baseadapter.BGADivider
import cn.bingoogolapple.baseadapter.BGAOnItemChildClickListener
import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper

import com.valtavia.library.utils.image.ImageUtil
import com.wt.meihekou.R
import com.wt.meihekou.http.resp.FoodBrandResp
import com.wt.meihekou.http.resp.FoodResp
import com.wt.meihekou.utils.dialog.StoreOtherGoodsRuleDialog
import com.wt.meihekou.utils.store.BaseStoreCartUtil

class StoreDetailsOtherGoodAdapter(recyclerView: RecyclerView) : BGARecyclerViewAdapter<FoodBrandResp>(recyclerView, R.layout.act_store_details_other_good_brand_item) {

    override fun setItemChildListener(holder: BGAViewHolderHelper, viewType: Int) {
        holder.setItemChildClickListener(R.id.itemLayout)
    }

    override fun fillData(helper: BGAViewHolderHelper, position: Int, item: FoodBrandResp) {
        helper.getImageView(R.id.img_icon).apply {
            ImageUtil.getInstance().loadImage(mContext, this, item.imgurl)
        }
        helper.setText(R.id.text_name, item.title)
        // The sale count is appended to a fixed label, so a sale_num of 12 shows the label
        // followed by 12.
        helper.setText(R.id.text_sale_num, "累计销量" + item.sale_num)

        helper.getView<RecyclerView>(R.id.list_view).apply {
            // a recycled row already carries its divider
            if (itemDecorationCount == 0) {
                addItemDecoration(BGADivider.newDrawableDivider(R.drawable.base_divider_line_1)
                        .setStartSkipCount(0)
                        .setEndSkipCount(0)
                        .setMarginLeftResource(R.dimen.qb_px_0)
                        .setMarginRightResource(R.dimen.qb_px_0))
            }
            // A new layout manager and adapter are set on every bind, so a recycled row does not
            // keep the previous brand's goods.
            layoutManager = LinearLayoutManager(mContext)
            val adapter = OtherGoodAdapter(this)
            this.adapter = adapter

            adapter.setOnItemChildClickListener(object : BGAOnItemChildClickListener {
                override fun onItemChildClick(parent: ViewGroup?, childView: View?, position: Int) {
                    // The brand's image url and title are written onto the good object held in the
                    // nested list itself. They stay set on it after the click and go with it into
                    // the dialog or cart call below.
                    val l = adapter.getItem(position).apply {
                        this.imgurl = item.imgurl
                        this.brandTitle = item.title
                    }
                    if (R.id.text_rule == childView!!.id) {
                        var dlg = StoreOtherGoodsRuleDialog(mContext).apply {
                            show()
                        }
                        val prnotice = l.prnotice
                        dlg.setContentMessage(prnotice)
                    } else if (R.id.img_status == childView.id) {
                        // The toggle is keyed on the cart amount: any positive amount removes the
                        // good, and an amount of 0 adds it.
                        if (0 < BaseStoreCartUtil.getInstance().getFoodAmount(l)) {
                            BaseStoreCartUtil.getInstance().removeSelectFood(l)
                        } else {
                            BaseStoreCartUtil.getInstance().addFood(l)
                        }
                        // Rebinding only this position runs fillData again, which shows the
                        // selected icon once the cart reports 1 or more for the good.
                        adapter.notifyItemChanged(position)
                    }
                }
            })
            adapter.setData(item.shop_list)
        }
    }

    class OtherGoodAdapter(recyclerView: RecyclerView) : BGARecyclerViewAdapter<FoodResp>(recyclerView, R.layout.act_store_details_other_good_child_item) {

        override fun setItemChildListener(holder: BGAViewHolderHelper, viewType: Int) {
            holder.setItemChildClickListener(R.id.text_rule)
            holder.setItemChildClickListener(R.id.img_status)
        }

        override fun fillData(helper: BGAViewHolderHelper, position: Int, item: FoodResp) {
            helper.setText(R.id.text_name, item.title)
            val priceStr = item.stringToFormat(item.new_price.toString())
            helper.setText(R.id.text_price, priceStr)
            helper.getImageView(R.id.img_status).apply {
                // At least one unit in the cart gives the selected icon; an amount of 0 gives the
                // normal one.
                if (BaseStoreCartUtil.getInstance().getFoodAmount(item) >= 1) {
                    setImageResource(R.mipmap.pic_pay_select)
                } else {
                    setImageResource(R.mipmap.pic_pay_normal)
                }
            }
        }

    }

}
