/*
 * Binds CultureResp entries to help-detail rows that show the title and the contentNoHtml text,
 * with no image. A tap on itemLayout is reported to the adapter's item-child click listener.
 */
package com.wt.meihekou.adapter.user

import androidx.recyclerview.widget.RecyclerView
import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper
import com.wt.meihekou.R
import com.wt.meihekou.http.resp.CultureResp

class UserHelpDetailsAdapter(recyclerView: RecyclerView) :
    BGARecyclerViewAdapter<CultureResp>(recyclerView, R.layout.act_user_help_details_item) {

    /**
     * The row container is the only view this adapter registers for child clicks.
     */
    override fun setItemChildListener(helper: BGAViewHolderHelper, viewType: Int) {
        helper.setItemChildClickListener(R.id.itemLayout)
    }

    override fun fillData(helper: BGAViewHolderHelper, position: Int, model: CultureResp) {
        helper.setText(R.id.nameTv, model.title)
        helper.setText(R.id.contentTv, model.contentNoHtml)
    }
}
