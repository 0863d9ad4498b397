/*
 * Fills hot-search tags with each BrandResp's hot_name. Only the text_title view is registered for
 * item-child clicks, so taps on that label itself reach the adapter's click listener.
 */
package com.wt.meihekou.adapter.tab

import androidx.recyclerview.widget.RecyclerView

import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper

import com.wt.meihekou.R
import com.wt.meihekou.http.resp.BrandResp

class HomeHotSearchAdapter(recyclerView: RecyclerView) : BGARecyclerViewAdapter<BrandResp>(recyclerView, R.layout.item_search_hot) {

    override fun setItemChildListener(helper: BGAViewHolderHelper, viewType: Int) {
        helper.setItemChildClickListener(R.id.text_title)
    }

    override fun fillData(helper: BGAViewHolderHelper, position: Int, model: BrandResp) {
        helper.setText(R.id.text_title, model.hot_name)
    }

}
