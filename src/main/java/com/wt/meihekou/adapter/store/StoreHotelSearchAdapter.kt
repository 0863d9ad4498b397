/*
 * Shows keyword groups. Each row has a title, an icon chosen by the group's type, and a nested
 * four-column grid of keyword strings from the group's list. On each bind the grid gets a fresh
 * KeywordAdapter. A tap on a keyword is forwarded as its text to the IKeywordClickListener
 * registered through setKeywordClickListener.
 */
package com.wt.meihekou.adapter.store

import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.bingoogolapple.baseadapter.BGAOnItemChildClickListener
import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper

import com.wt.meihekou.R
import com.wt.meihekou.http.resp.HotelBrandResp

// 酒店关键字适配器
class StoreHotelSearchAdapter(recyclerView: RecyclerView) : BGARecyclerViewAdapter<HotelBrandResp>(recyclerView, R.layout.act_store_hotel_search_brand_item) {

    /**
     * Stays null until setKeywordClickListener is called, and keyword taps are ignored until then.
     */
    private var mListener: IKeywordClickListener? = null

    fun setKeywordClickListener(l: IKeywordClickListener) {
        mListener = l
    }

    override fun setItemChildListener(holder: BGAViewHolderHelper, viewType: Int) {
        holder.setItemChildClickListener(R.id.itemLayout)
    }

    override fun fillData(helper: BGAViewHolderHelper, position: Int, item: HotelBrandResp) {
        helper.getImageView(R.id.img_brand_icon).apply {
            // A type of 1 gets the hot-keyword icon; every other type, including 0, gets the brand
            // icon.
            if (item.type == 1) {
                setImageResource(R.mipmap.pic_hotel_search_hot_keyword)
            } else {
                setImageResource(R.mipmap.pic_hotel_search_brand)
            }
        }
        helper.setText(R.id.text_brand, item.title)
        helper.getView<RecyclerView>(R.id.list_view).apply {
            // The layout manager and adapter are replaced on every bind, so a recycled row shows
            // only the current group's keywords.
            layoutManager = GridLayoutManager(mContext, 4)
            val adapter = KeywordAdapter(this)
            this.adapter = adapter
            itemAnimator = DefaultItemAnimator()

            adapter.setOnItemChildClickListener(object : BGAOnItemChildClickListener {
                override fun onItemChildClick(parent: ViewGroup?, childView: View?, position: Int) {
                    // The tapped string is read from the nested adapter, not from the outer group
                    // item.
                    val keyword = adapter.getItem(position)
                    if (R.id.itemLayout == childView!!.id) {
                        if (mListener != null) {
                            mListener!!.onKeywordClick(keyword)
                        }
                    }
                }
            })
            adapter.setData(item.list)
        }
    }

    class KeywordAdapter(recyclerView: RecyclerView) : BGARecyclerViewAdapter<String>(recyclerView, R.layout.act_store_hotel_search_keyword_item) {

        override fun setItemChildListener(holder: BGAViewHolderHelper, viewType: Int) {
            // Registering itemLayout is what lets the outer row's listener receive taps on each
            // keyword cell.
            holder.setItemChildClickListener(R.id.itemLayout)
        }

        override fun fillData(helper: BGAViewHolderHelper, position: Int, item: String) {
            helper.setText(R.id.text_name, item)
        }
    }

    interface IKeywordClickListener {
        fun onKeywordClick(keyword: String)
    }
}
