/*
 * Binds each MessageResp to a message-list row showing its send time, its title (placed in
 * text_created_at) and an unread marker. The whole itemLayout is the click target.
 */
package com.wt.meihekou.adapter.message

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper
import com.wt.meihekou.R
import com.wt.meihekou.http.resp.MessageResp

class TabMessageAdapter(recyclerView: RecyclerView?) :
    BGARecyclerViewAdapter<MessageResp>(recyclerView, R.layout.fragment_tab_message_item) {
    override fun setItemChildListener(helper: BGAViewHolderHelper, viewType: Int) {
        helper.setItemChildClickListener(R.id.itemLayout)
    }

    override fun fillData(helper: BGAViewHolderHelper, position: Int, model: MessageResp) {
        helper.setText(R.id.text_time, model.send_time)
        val textNew = helper.getTextView(R.id.text_new)
        // Only is_read equal to 1 hides the marker; every other value, including 0, shows it.
        if (model.is_read == 1) {//已读
            textNew.visibility = View.GONE
        } else {
            textNew.visibility = View.VISIBLE
        }
        helper.setText(R.id.text_created_at, model.title)
    }
}
