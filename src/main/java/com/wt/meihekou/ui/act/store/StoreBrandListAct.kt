/*
 * Shows the branch stores of one brand as a paged list, taking the brand id and title from the
 * launching intent's extras. initView sets up pull-to-refresh, load-more and the list before
 * initData fetches page 1. Every fetch goes through onLoadStoreListAction, whose callback replaces
 * the adapter data on page 1, appends it on later pages and shows or hides the empty view. mPage
 * is the paging state shared by the listeners, which set it, and the callback, which reads it and
 * steps it back on a failed load. Tapping a row opens StoreDetailsAct with that store's id.
 */
package com.wt.meihekou.ui.act.store

import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.valtavia.library.utils.SPUtils
import com.wt.meihekou.R
import com.wt.meihekou.adapter.store.StoreHotAdapter
import com.wt.meihekou.config.Configs
import com.wt.meihekou.http.HttpUrls
import com.wt.meihekou.http.resp.ShopResp
import com.wt.meihekou.pro.IRequestCallback
import com.wt.meihekou.pro.ProAct

import kotlinx.android.synthetic.main.layout_recyclerview_line.*

import org.json.JSONObject

/**
 * @Description: Store品牌分店列表
 */
class StoreBrandListAct : ProAct() {

    var mAdapter: StoreHotAdapter? = null

    /**
     * One-based page number sent as "page"; the success callback reads it to choose between
     * replacing and appending.
     */
    var mPage = 1

    override fun getLayoutId(): Int {
        return R.layout.layout_recyclerview_line
    }

    override fun initListener() {

    }

    override fun initView() {
        setTitle(getShowBrnadTitle())

        initRefreshLayout()

        initRecyclerView()
    }

    override fun initData() {
        showLoading("")
        mPage = 1
        onLoadStoreListAction()
    }

    fun initRefreshLayout() {
        // A refresh resets to page 1, so the success callback swaps in a fresh list instead of
        // appending.
        smartRefreshLayout.setOnRefreshListener {
            mPage = 1
            onLoadStoreListAction()
        }
        smartRefreshLayout.setOnLoadMoreListener {
            // The page is advanced before the request; a failed load steps it back in
            // onRequestFinish, so the next load-more asks for that page again.
            mPage ++
            onLoadStoreListAction()
        }
    }

    fun initRecyclerView() {
        recyclerView.layoutManager = LinearLayoutManager(getContext())
        mAdapter = StoreHotAdapter(recyclerView)
        recyclerView.adapter = mAdapter
        recyclerView.itemAnimator = DefaultItemAnimator()
        // Only taps on R.id.itemLayout act; the store id travels to StoreDetailsAct under the
        // "storeId" key.
        mAdapter!!.setOnItemChildClickListener { viewGroup, view, position ->
            val item: ShopResp = mAdapter!!.data[position]
            when (view.id) {
                R.id.itemLayout -> {
                    val bundle = Bundle()
                    bundle.putInt("storeId", item.id)
                    onIntent(StoreDetailsAct::class.java, bundle)
                }
            }
        }

        collection_empty_layout.findViewById<TextView>(com.valtavia.library.R.id.base_empty_text).text = "暂无数据"
    }

    private fun getBrandId(): Int {
        // Throws if the intent has no extras; a missing "brandId" key gives 0, which is still sent
        // as the "flag" parameter.
        return intent.extras!!.getInt("brandId")
    }

    private fun getShowBrnadTitle(): String? {
        return intent.extras!!.getString("brandTitle")
    }

    /**
     * 请求分店列表
     */
    private fun onLoadStoreListAction() {
        val paramsMap = HashMap<String, String>()
        paramsMap["page"] = mPage.toString()
        // Page size of 20, but paging ends only when a page comes back empty, not when it is
        // shorter than 20.
        paramsMap["num"] = "20"

        paramsMap["cx_type"] = "1"
        // Stored coordinates are sent as strings, with "0" for any value that has not been saved.
        paramsMap["lng"] = SPUtils.get(Configs.BaseKey.LONGITUDE, "0").toString()
        paramsMap["lat"] = SPUtils.get(Configs.BaseKey.LATITUDE, "0").toString()

        /** 品牌id */
        paramsMap["flag"] = getBrandId().toString()
        onRequestAction(
            HttpUrls.STORE_LIST_URL,
            HttpUrls.getRequestBody(paramsMap),
            object : IRequestCallback {
                // Set only by onRequestSuccess, so onRequestFinish can tell whether this request's
                // page actually arrived.
                var loaded = false
                override fun onRequestFinish() {
                    // For example, with mPage at 2, load-more raises it to 3; if that request
                    // fails, 3 > 1 and loaded is false, so it drops back to 2. Page 1 is never
                    // lowered.
                    if (!loaded && mPage > 1) mPage--
                    hideLoading()
                    smartRefreshLayout.finishRefresh()
                    smartRefreshLayout.finishLoadMore()
                }

                override fun onRequestError(response: String) {
                }

                override fun onRequestSuccess(msg: String, response: String) {
                    loaded = true
                    val jsonObject = JSONObject(response)
                    val listJsonStr: String = jsonObject.getString("data")
                    var storeList = Gson().fromJson<List<ShopResp>>(
                        listJsonStr,
                        object : TypeToken<List<ShopResp>>() {}.type
                    )
                    // A null parse result becomes an empty list, so the size check and adapter
                    // calls below always get a list.
                    if (storeList == null) {
                        storeList = ArrayList()
                    }
                    // An empty page stops further load-more, including when a refresh of page 1
                    // returns nothing.
                    if (storeList.size == 0) {
                        smartRefreshLayout.finishLoadMoreWithNoMoreData()
                    }
                    if (mPage == 1) {
                        mAdapter!!.setData(storeList)
                    } else {
                        mAdapter!!.addMoreData(storeList)
                    }

                    // Tests the adapter's whole list rather than this page, so an empty later page
                    // leaves the earlier rows shown.
                    if (mAdapter!!.data.size == 0) {
                        collection_empty_layout.visibility = View.VISIBLE
                    } else {
                        collection_empty_layout.visibility = View.GONE
                    }
                }
            })
    }

}
