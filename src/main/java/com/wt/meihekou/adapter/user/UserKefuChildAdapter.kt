/*
 * Binds KeFuResp entries to contact rows that show the title, online time and tel as text, with no
 * image. Only img_call is registered as a click child, so the adapter's item-child listener fires
 * for taps on that view.
 */
package com.wt.meihekou.adapter.user

import androidx.recyclerview.widget.RecyclerView
import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper
import com.wt.meihekou.R
import com.wt.meihekou.http.resp.KeFuResp

class UserKefuChildAdapter(recyclerView: RecyclerView) :
    BGARecyclerViewAdapter<KeFuResp>(recyclerView, R.layout.act_user_kefu_child_item) {

    override fun setItemChildListener(helper: BGAViewHolderHelper, viewType: Int) {
        helper.setItemChildClickListener(R.id.img_call)
    }

    override fun fillData(helper: BGAViewHolderHelper, position: Int, model: KeFuResp) {
        helper.setText(R.id.nameTv, model.title)
        helper.setText(R.id.onlineTimeTv, model.oneline_time)
        helper.setText(R.id.telTv, model.tel)
    }
}
