/*
 * Shows the user's collected stores in a single-column list, filled page by page from the same
 * collection endpoint as products but with collect_type 2. The request also carries the stored
 * longitude and latitude. Pull-to-refresh sets mPage to 1, and load-more raises it, with a
 * rollback in onRequestFinish when no success arrived. Page 1 replaces the adapter data and later
 * pages append. Tapping a row opens the store details. Tapping the collect icon asks the host
 * UserCollectionAct to cancel with type 2, after which onRemoveItem removes the row and updates
 * the empty layout.
 */
package com.wt.meihekou.ui.fragment.user

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager

import cn.bingoogolapple.baseadapter.BGAOnItemChildClickListener

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.valtavia.library.utils.SPUtils
import com.valtavia.library.utils.log.HHLog
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.wt.meihekou.R
import com.wt.meihekou.adapter.user.UserCollectionStoreAdapter
import com.wt.meihekou.config.Configs
import com.wt.meihekou.http.HttpUrls
import com.wt.meihekou.http.resp.ShopResp
import com.wt.meihekou.pro.IRequestCallback
import com.wt.meihekou.pro.ProFragment
import com.wt.meihekou.ui.act.store.StoreDetailsAct
import com.wt.meihekou.ui.act.user.UserCollectionAct

import kotlinx.android.synthetic.main.layout_recyclerview.*

import org.json.JSONObject

/**
 * 商家收藏
 */
class UserCollectionStoreFragment: ProFragment() {

    /**
     * Page sent to the server. The value 1 replaces the list.
     */
    var mPage = 1

    var mAdapter: UserCollectionStoreAdapter? = null

    override fun getRootLayoutResID(): Int {
        return R.layout.layout_recyclerview
    }

    override fun initData() {
    }

    override fun initListener() {
    }

    override fun processLogic(savedInstanceState: Bundle?) {

    }

    override fun initView() {
        hideToolbar()
        initRefreshLayout()
        initStoreRecyclerView()
    }

    override fun onVisibleToUser() {
        super.onVisibleToUser()
        // The adapter is created in initView, so a call before that does nothing.
        if (null == mAdapter) {
            return
        }
        // Loads only while the list is empty, so visible data is not fetched twice.
        if (mAdapter!!.data.size == 0) {
            showLoading("")
            mPage = 1
            onLoadStoreListAction()
        }
    }

    fun initRefreshLayout() {
        smartRefreshLayout.setOnRefreshListener(object : OnRefreshListener{
            override fun onRefresh(it: RefreshLayout) {
                mPage = 1
                onLoadStoreListAction()
            }
        })
        smartRefreshLayout.setOnLoadMoreListener(object : OnLoadMoreListener{
            override fun onLoadMore(it: RefreshLayout) {
                // Raised before loading. onRequestFinish undoes it when success did not run, for
                // example 2 back to 1.
                mPage++
                onLoadStoreListAction()
            }
        })
    }

    fun initStoreRecyclerView() {
        // One store per row, unlike the two-column product grid.
        recyclerView.layoutManager = LinearLayoutManager(context)
        mAdapter = UserCollectionStoreAdapter(recyclerView)
        recyclerView.adapter = mAdapter
        recyclerView.itemAnimator = DefaultItemAnimator()
        mAdapter!!.setOnItemChildClickListener(object : BGAOnItemChildClickListener{
            override fun onItemChildClick(
                group: ViewGroup?,
                view: View?,
                position: Int
            ) {
                // Each item is cast to ShopResp, so any other type throws here.
                val item = mAdapter!!.data[position] as ShopResp
                when(view!!.id) {
                    R.id.itemLayout -> {
                        // 跳转商家详情
                        val bundle = Bundle()
                        bundle.putInt("storeId", item.id)
                        // Passes the store id under "storeId" and expects no result back.
                        onIntent(StoreDetailsAct::class.java, bundle)
                    }
                    R.id.img_collect -> {
                        // 取消收藏
                        (context as UserCollectionAct).cancelCollectionAction(item.id, 2)
                    }
                }
            }
        })

        collection_empty_layout.findViewById<TextView>(com.valtavia.library.R.id.base_empty_text)
            .text = "您还没有关注商家哦"
    }

    /**
     * Deletes at most one row, the first whose id equals pId, then stops before indexes shift.
     * With no rows the range 0..-1 is empty.
     */
    fun onRemoveItem(pId: Int) {
        for (i in 0..(mAdapter!!.data.size - 1)) {
            val item = mAdapter!!.data[i] as ShopResp
            if (item.id == pId) {
                mAdapter!!.removeItem(i)
                break
            }
        }
        if (mAdapter!!.data.size == 0) {
            collection_empty_layout.visibility = View.VISIBLE
        } else {
            collection_empty_layout.visibility = View.GONE
        }
    }

    /**
     * 加载收藏的商家列表
     * */
    private fun onLoadStoreListAction() {
        val params = HashMap<String, String>()
        params["uid"] = uId.toString()
        params["token"] = token
        params["page"] = mPage.toString()
        // Type 2 selects collected stores on the shared collection URL.
        params["collect_type"] = 2.toString()

        // When no location was saved, both coordinates fall back to the string "0" and are still
        // sent.
        val lon = SPUtils.get(Configs.BaseKey.LONGITUDE, "0").toString()
        params["lng"] = lon
        val lat = SPUtils.get(Configs.BaseKey.LATITUDE, "0").toString()
        params["lat"] = lat
        HHLog.e("当前位置经纬度，lon：${lon}，lat：${lat}")
        onRequestAction(HttpUrls.SHOP_PRODUCT_COLLECTION_URL, HttpUrls.getRequestBody(params), object : IRequestCallback{
            // Set on success so onRequestFinish can tell whether this page arrived.
            var loaded = false
            override fun onRequestSuccess(msg: String, response: String) {
                loaded = true
                val jsonObj = JSONObject(response)
                val dataStr = jsonObj.getString("data")
                var respList = Gson()
                    .fromJson<List<ShopResp>?>(dataStr, object : TypeToken<List<ShopResp>>(){}.type)
                // A JSON null in "data" becomes an empty list.
                if (respList==null) {
                    respList = mutableListOf()
                }
                // An empty page switches the layout to its no-more-data state.
                if (respList!!.size == 0) {
                    smartRefreshLayout.finishLoadMoreWithNoMoreData()
                }
                // Page 1 overwrites the rows, and later pages append.
                if (mPage == 1) {
                    mAdapter!!.setData(respList)
                } else {
                    mAdapter!!.addMoreData(respList)
                }

                if (mAdapter!!.data.size == 0) {
                    collection_empty_layout.visibility = View.VISIBLE
                } else {
                    collection_empty_layout.visibility = View.GONE
                }
            }

            override fun onRequestFinish() {
                // The check mPage > 1 keeps the page from falling below 1.
                if (!loaded && mPage > 1) mPage--
                hideLoading()
                // Stops whichever indicator, refresh or load-more, started this request.
                smartRefreshLayout.finishRefresh()
                smartRefreshLayout.finishLoadMore()
            }

            override fun onRequestError(msg: String) {
            }

        })
    }
}
