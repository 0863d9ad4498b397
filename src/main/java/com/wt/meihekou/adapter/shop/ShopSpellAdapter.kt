/*
 * Lists the open group-buy teams for a product, each with a user's avatar and name and the number
 * who have joined. The join text reports taps as child clicks.
 */
package com.wt.meihekou.adapter.shop

import androidx.recyclerview.widget.RecyclerView

import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper

import com.valtavia.library.utils.image.ImageUtil
import com.wt.meihekou.R
import com.wt.meihekou.http.resp.ShopSpellResp

class ShopSpellAdapter(recyclerView: RecyclerView?) : BGARecyclerViewAdapter<ShopSpellResp>(recyclerView, R.layout.act_product_details_spell_item) {

    override fun setItemChildListener(holder: BGAViewHolderHelper, viewType: Int) {
        holder.setItemChildClickListener(R.id.text_join)
    }

    override fun fillData(holder: BGAViewHolderHelper, position: Int, model: ShopSpellResp) {
        val user = model.user
        val logo = holder.getImageView(R.id.logo)
        // The avatar and name are set only when the team has a user; the join count is set either
        // way.
        if (user != null) {
            ImageUtil.getInstance().loadImage(mContext, logo, user.head_icon_url)
            holder.setText(R.id.textUserName, user.username)
        }
        holder.setText(R.id.text_join_num, model.join_num.toString())
    }

}
