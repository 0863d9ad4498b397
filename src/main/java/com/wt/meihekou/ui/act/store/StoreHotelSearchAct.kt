/*
 * Picks a hotel search keyword and returns it to the screen that opened this one. initData loads
 * the keyword entries once, parsing the response's "data" array as HotelBrandResp objects into the
 * adapter. A tapped entry and the search button both go through onBackKeyword, so the caller gets
 * either keyword in the same form.
 */
package com.wt.meihekou.ui.act.store

import android.content.Intent
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.wt.meihekou.R
import com.wt.meihekou.adapter.store.StoreHotelSearchAdapter
import com.wt.meihekou.http.HttpUrls
import com.wt.meihekou.http.resp.HotelBrandResp
import com.wt.meihekou.pro.IRequestCallback
import com.wt.meihekou.pro.ProAct
import kotlinx.android.synthetic.main.act_store_hotel_search.*
import org.json.JSONObject

/**
 * 酒店搜索: a typed keyword, or one tapped in the hot keywords and brands, goes back to the hotel list
 * (result 8888 with "keyword").
 */
class StoreHotelSearchAct : ProAct() {
    private var mAdapter: StoreHotelSearchAdapter? = null

    override fun getLayoutId(): Int = R.layout.act_store_hotel_search

    override fun initView() {
        setTitle("酒店搜索")
        recyclerView.layoutManager = LinearLayoutManager(this)
        mAdapter = StoreHotelSearchAdapter(recyclerView)
        recyclerView.adapter = mAdapter
        // The tapped keyword is passed on unchanged, so a tap closes this screen straight away.
        mAdapter!!.setKeywordClickListener(object : StoreHotelSearchAdapter.IKeywordClickListener {
            override fun onKeywordClick(keyword: String) {
                onBackKeyword(keyword)
            }
        })
    }

    override fun initListener() {
        text_search.setOnClickListener {
            // The text is trimmed first, so input of only spaces counts as empty and gets the
            // toast instead of a search.
            val keyword = edit_search.text.toString().trim()
            if (keyword.isEmpty()) {
                showToast("请输入关键字")
            } else {
                onBackKeyword(keyword)
            }
        }
    }

    override fun initData() {
        onRequestAction(HttpUrls.STORE_SREARCH_KEYWORD_URL, HttpUrls.getRequestBody(null), object : IRequestCallback {
            override fun onRequestSuccess(msg: String?, response: String) {
                // Gson returns null for a JSON null, and the elvis then falls back to an empty
                // list, so the adapter is given no entries instead of null. A missing "data" key
                // makes getString throw JSONException.
                val list: List<HotelBrandResp> = Gson().fromJson<List<HotelBrandResp>>(
                    JSONObject(response).getString("data"), object : TypeToken<List<HotelBrandResp>>() {}.type
                ) ?: ArrayList()
                mAdapter!!.setData(list)
            }

            override fun onRequestFinish() {
            }

            override fun onRequestError(response: String?) {
            }
        })
    }

    private fun onBackKeyword(keyword: String) {
        // setResult has to come before finish so that the keyword is part of the result this
        // screen closes with.
        setResult(8888, Intent().putExtra("keyword", keyword))
        finish()
    }
}
