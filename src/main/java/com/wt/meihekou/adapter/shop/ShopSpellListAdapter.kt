/*
 * Binds group-buy product rows with title, image, group size and group price, and the regular
 * price labeled as the original price (原价). Taps on the item layout come back as child clicks.
 */
package com.wt.meihekou.adapter.shop

import androidx.recyclerview.widget.RecyclerView

import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper

import com.valtavia.library.utils.image.ImageUtil
import com.wt.meihekou.R
import com.wt.meihekou.http.resp.ShopResp

class ShopSpellListAdapter(recyclerView: RecyclerView?) : BGARecyclerViewAdapter<ShopResp>(recyclerView, R.layout.fragment_shop_spell_list_item) {

    override fun setItemChildListener(holder: BGAViewHolderHelper, viewType: Int) {
        holder.setItemChildClickListener(R.id.itemLayout)
    }

    override fun fillData(holder: BGAViewHolderHelper, position: Int, model: ShopResp) {
        holder.setText(R.id.title, model.title)
        // For example, spell_num 3 gives "3人团：￥" followed by the formatted spell_price.
        holder.setText(R.id.text_spell_num,
                model.spell_num.toString()+"人团："+"￥"+model.stringToFormat(model.spell_price.toString()))
        holder.setText(R.id.old_price,"原价："+"￥"+model.stringToFormat(model.new_price.toString()))
        val icon = holder.getImageView(R.id.icon)
        ImageUtil.getInstance().loadImage(mContext, icon, model.imgurl)
    }

}
