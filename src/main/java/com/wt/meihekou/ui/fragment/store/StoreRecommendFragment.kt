/*
 * Shows a paged, pull-to-refresh list of stores selected by a fixed flag value instead of a
 * category id, with no banner. initView sets up the refresh listeners and the adapter, and
 * initData shows the loading state and requests page 1. Each response replaces the adapter data on
 * page 1 and appends it on later pages. onRequestFinish then ends the loading, refresh and
 * load-more states whatever the outcome.
 */
package com.wt.meihekou.ui.fragment.store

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
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.wt.meihekou.R
import com.wt.meihekou.adapter.store.StoreHotAdapter
import com.wt.meihekou.config.Configs
import com.wt.meihekou.http.HttpUrls
import com.wt.meihekou.http.resp.ShopResp
import com.wt.meihekou.pro.IRequestCallback
import com.wt.meihekou.pro.ProFragment
import com.wt.meihekou.ui.act.store.StoreDetailsAct

import org.json.JSONObject

class StoreRecommendFragment : ProFragment() {

    var mAdapter: StoreHotAdapter? = null

    /**
     * Holds the last requested page. Resetting it to 1 makes the next successful response replace
     * the list instead of extending it.
     */
    var mPage = 1

    override fun initView() {
        hideToolbar()

        initRefreshLayout()
        initRecyclerView()
    }

    override fun getRootLayoutResID(): Int {
        return R.layout.layout_recyclerview_line
    }

    override fun initListener() {
    }

    override fun initData() {
        showLoading("")

        mPage = 1
        onLoadStoreListAction()
    }

    override fun processLogic(savedInstanceState: Bundle?) {
    }

    fun initRefreshLayout() {
        requireView().findViewById<com.scwang.smart.refresh.layout.SmartRefreshLayout>(R.id.smartRefreshLayout).setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                mPage = 1
                onLoadStoreListAction()
            }
        })
        requireView().findViewById<com.scwang.smart.refresh.layout.SmartRefreshLayout>(R.id.smartRefreshLayout).setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // The page advances before the request and is stepped back in onRequestFinish if
                // the page does not load.
                mPage += 1
                onLoadStoreListAction()
            }
        })
    }

    fun initRecyclerView() {
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(context)
        mAdapter = StoreHotAdapter(requireView().findViewById<RecyclerView>(R.id.recyclerView))
        // The adapter is set directly with no header wrapper, so RecyclerView positions match
        // indexes into mAdapter.data.
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = mAdapter
        requireView().findViewById<RecyclerView>(R.id.recyclerView).itemAnimator = DefaultItemAnimator()
        mAdapter!!.setOnItemChildClickListener(object : BGAOnItemChildClickListener {
            override fun onItemChildClick(parent: ViewGroup?, childView: View, position: Int) {
                // Only taps on the row's itemLayout open the store details, passing the store id
                // as storeId.
                val resp: ShopResp = mAdapter!!.data[position]
                when (childView.id) {
                    R.id.itemLayout -> {
                        val bundle = Bundle()
                        bundle.putInt("storeId", resp.id)
                        onIntent(StoreDetailsAct::class.java, bundle)
                    }
                }
            }
        })

        val emptyLayout = requireView().findViewById<View>(R.id.collection_empty_layout)
        emptyLayout.findViewById<TextView>(com.valtavia.library.R.id.base_empty_text).text = "暂无数据"
    }

    /**
     * Builds one request for page mPage at 20 rows per page, with the longitude and latitude from
     * SPUtils, defaulting to "0" when none is stored.
     */
    private fun onLoadStoreListAction() {
        val maps = HashMap<String, String>()
        maps["page"] = mPage.toString()
        maps["num"] = "20"
        maps["cx_type"] = "1"
        maps["lng"] = SPUtils.get(Configs.BaseKey.LONGITUDE, "0").toString()
        maps["lat"] = SPUtils.get(Configs.BaseKey.LATITUDE, "0").toString()
        maps["flag"] = "5"
        onRequestAction(HttpUrls.STORE_LIST_URL, HttpUrls.getRequestBody(maps), object : IRequestCallback {
            // Set only on success. Each request's callback object carries its own flag, which
            // onRequestFinish reads to decide whether to step the page back.
            var loaded = false
            override fun onRequestSuccess(cd: String, response: String) {
                loaded = true
                val jsonObject = JSONObject(response)
                // getString throws when the response has no data field. A JSON null yields a null
                // list from Gson, which is replaced by an empty list below.
                val jsonDataStr = jsonObject.getString("data")

                var adv1 = Gson().fromJson<List<ShopResp>>(jsonDataStr, object : TypeToken<List<ShopResp>>() {
                }.type)
                if (adv1 == null) {
                    adv1 = ArrayList<ShopResp>()
                }
                // An empty page marks the list as having no more data, so further load-more
                // gestures are not offered.
                if (adv1.size == 0) {
                    // 没有更多数据了
                    requireView().findViewById<com.scwang.smart.refresh.layout.SmartRefreshLayout>(R.id.smartRefreshLayout).finishLoadMoreWithNoMoreData()
                }
                // For example, page 1 with 20 rows shows 20, and page 2 with 5 rows brings the
                // total to 25.
                if (mPage == 1) {
                    mAdapter!!.setData(adv1)
                } else {
                    mAdapter!!.addMoreData(adv1)
                }

                // Visibility follows the adapter's total count, so an empty later page keeps
                // earlier rows visible.
                if (mAdapter!!.data.size == 0) {
                    requireView().findViewById<View>(R.id.collection_empty_layout).visibility = View.VISIBLE
                } else {
                    requireView().findViewById<View>(R.id.collection_empty_layout).visibility = View.GONE
                }
            }

            override fun onRequestError(cd: String) {
            }

            override fun onRequestFinish() {
                // The mPage > 1 guard keeps a failed first page at 1.
                if (!loaded && mPage > 1) mPage--
                hideLoading()
                // Both states are ended whichever gesture started the request, because refresh and
                // load-more share this callback.
                requireView().findViewById<com.scwang.smart.refresh.layout.SmartRefreshLayout>(R.id.smartRefreshLayout).finishRefresh()
                requireView().findViewById<com.scwang.smart.refresh.layout.SmartRefreshLayout>(R.id.smartRefreshLayout).finishLoadMore()
            }
        })
    }
}
