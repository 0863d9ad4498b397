/*
 * Shows a ranked list of stores for one category and opens a store's detail screen when its row is
 * tapped. The intent extras "topType" and "topBrandId" drive both the screen title and the query
 * sent to the ranking endpoint, together with the location saved in preferences. Each response
 * replaces the whole adapter list, and pull-to-refresh reruns the same request. An empty result
 * reveals the empty-state layout instead of the list.
 */
package com.wt.meihekou.ui.act.store

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.bingoogolapple.baseadapter.BGAOnItemChildClickListener

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.valtavia.library.utils.SPUtils
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.wt.meihekou.R
import com.wt.meihekou.adapter.store.StoreHotAdapter
import com.wt.meihekou.config.Configs
import com.wt.meihekou.http.HttpUrls
import com.wt.meihekou.http.resp.ShopResp
import com.wt.meihekou.pro.IRequestCallback
import com.wt.meihekou.pro.ProAct

import org.json.JSONObject

class StoreTopListAct : ProAct() {

    /**
     * Assigned in initRecyclerView; the later !! uses assume that method has already run.
     */
    var mAdapter: StoreHotAdapter? = null

    override fun getLayoutId(): Int {
        return R.layout.layout_recyclerview_line
    }

    override fun initView() {
        setTitle(getTopTitle())
        initRefreshLayout()
        initRecyclerView()
    }

    override fun initListener() {

    }

    override fun initData() {
        showLoading("")
        onLoadStoreListAction()
    }

    fun initRefreshLayout() {
        findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(it: RefreshLayout) {
                onLoadStoreListAction()
            }
        })
    }

    fun initRecyclerView() {
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(getContext())
        mAdapter = StoreHotAdapter(findViewById<RecyclerView>(R.id.recyclerView))
        mAdapter!!.isShowTop = true
        findViewById<RecyclerView>(R.id.recyclerView).adapter = mAdapter
        findViewById<RecyclerView>(R.id.recyclerView).itemAnimator = DefaultItemAnimator()

        mAdapter!!.setOnItemChildClickListener(object : BGAOnItemChildClickListener {
            override fun onItemChildClick(parent: ViewGroup?, childView: View, position: Int) {
                // The position indexes the adapter's data, and items are cast to ShopResp because
                // setData receives only parsed ShopResp lists.
                var data = mAdapter!!.getData().get(position) as ShopResp
                when (childView.id) {
                    // Only taps on itemLayout react; clicks on any other child view are ignored.
                    R.id.itemLayout -> {
                        var bundle = Bundle()
                        bundle.putInt("storeId", data.id)
                        onIntent(StoreDetailsAct::class.java, bundle)
                    }
                }
            }
        })

        // The empty-state text is set once here, while its visibility is toggled after each load.
        findViewById<View>(R.id.collection_empty_layout).findViewById<TextView>(com.valtavia.library.R.id.base_empty_text).setText("暂无数据")
    }

    private fun getTopType(): Int {
        // getInt returns 0 when the key is missing, and the !! throws when the intent has no
        // extras at all.
        return intent.extras!!.getInt("topType")
    }

    private fun getTopBrandId(): Int {
        return intent.extras!!.getInt("topBrandId")
    }

    private fun getTopTitle(): String {
        var topType = getTopType()
        var topBrandId = getTopBrandId()
        var typeName = ""
        // Each of the ids 73 to 76 gives a category prefix; any other id leaves the prefix empty,
        // so the title is only the suffix.
        when (topBrandId) {
            73 -> {
                typeName = "美食"
            }
            74 -> {
                typeName = "娱乐"
            }
            75 -> {
                typeName = "景点"
            }
            76 -> {
                typeName = "酒店"
            }
        }
        // topType 1 selects one suffix and any other value the other, e.g. topBrandId 74 with
        // topType 1 yields "娱乐好评榜", and with topType 2 "娱乐人气榜".
        if (topType == 1) {
            typeName = "${typeName}好评榜"
        } else {
            typeName = "${typeName}人气榜"
        }
        return typeName
    }

    private fun onLoadStoreListAction() {
        var hashMap = HashMap<String, String>()
        // The same two extras feed the title and the query, so the two always match.
        hashMap["type"] = "${getTopType()}"
        hashMap["shop_type"] = "${getTopBrandId()}"
        hashMap["cx_type"] = "1"
        // Coordinates come from saved preferences and fall back to "0" when not stored; they are
        // converted to strings because the body map holds only strings.
        hashMap["lng"] = SPUtils.get(Configs.BaseKey.LONGITUDE, "0").toString()
        hashMap["lat"] = SPUtils.get(Configs.BaseKey.LATITUDE, "0").toString()
        onRequestAction(HttpUrls.STORE_TOP_LIST_URL, HttpUrls.getRequestBody(hashMap), object : IRequestCallback {

            // Runs after success and after error alike, dismissing the loading dialog and stopping
            // the pull-to-refresh animation.
            override fun onRequestFinish() {
                hideLoading()
                findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishRefresh()
            }

            override fun onRequestError(response: String) {

            }

            override fun onRequestSuccess(msg: String, response: String) {
                var json = JSONObject(response)
                val data = Gson().fromJson<MutableList<ShopResp>>(
                    json.getString("data"),
                    object : TypeToken<MutableList<ShopResp>>() {}.type
                ) ?: ArrayList()
                // The full ranking arrives in one response, so load-more is marked as having no
                // more data right away.
                findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishLoadMoreWithNoMoreData()
                // setData replaces the list rather than appending to it, so a refresh shows the
                // reloaded ranking instead of duplicated rows.
                mAdapter!!.setData(data)

                // Checks the adapter's data after it has been replaced, so a null or empty "data"
                // field shows the empty layout.
                if (mAdapter!!.getData().size == 0) {
                    findViewById<View>(R.id.collection_empty_layout).visibility = ViewGroup.VISIBLE
                } else {
                    findViewById<View>(R.id.collection_empty_layout).visibility = ViewGroup.GONE
                }
            }

        })
    }

}
