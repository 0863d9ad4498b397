/*
 * Shows a store's recommended foods in a two-column grid, loaded page by page from the server for
 * the store id found in the launching intent's extras. initData and pull-to-refresh reset mPage to
 * 1 and load-more increments it. All three then call onLoadStoreListAction, whose callback
 * replaces the adapter data on page 1 and appends it on later pages. Tapping an item's itemLayout
 * opens StoreFoodDetailsAct with that FoodResp passed as a serializable extra. initView must set
 * up the refresh layout and the recycler before any load, because the callback writes to mAdapter
 * and smartRefreshLayout.
 */
package com.wt.meihekou.ui.act.store

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager

import cn.bingoogolapple.baseadapter.BGAOnItemChildClickListener

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.wt.meihekou.R
import com.wt.meihekou.adapter.store.StoreRecommendFoodAdapter
import com.wt.meihekou.http.HttpUrls
import com.wt.meihekou.http.resp.FoodResp
import com.wt.meihekou.pro.IRequestCallback
import com.wt.meihekou.pro.ProAct
import com.wt.meihekou.utils.recyclerview.GridSpacingItemDecoration

import kotlinx.android.synthetic.main.layout_recyclerview_line.*

import org.json.JSONObject

class StoreRecommendFoodAct : ProAct() {

    /**
     * Page number sent with the next request; the success callback reads it to choose between
     * replacing and appending, and onRequestFinish steps it back when a later page did not load.
     */
    var mPage = 1
    /**
     * Created in initRecyclerView; the click and request callbacks use !!, so they assume that ran
     * first.
     */
    var mAdapter : StoreRecommendFoodAdapter? = null

    override fun initView() {

        setTitle("商家推荐")

        initRefreshLayout()

        initRecyclerView()

    }

    override fun initData() {

        showLoading("")

        mPage = 1

        onLoadStoreListAction()

    }

    fun initRefreshLayout() {

        smartRefreshLayout.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.white))

        smartRefreshLayout.setOnRefreshListener {

            mPage = 1

            onLoadStoreListAction()

        }

        smartRefreshLayout.setOnLoadMoreListener {

            // Advanced before the request is sent; if no success arrives, onRequestFinish steps it
            // back, so a failed page 3 returns mPage to 2 and the next pull asks for page 3 again.
            mPage ++

            onLoadStoreListAction()

        }

    }

    fun initRecyclerView() {

        recyclerView.layoutManager = GridLayoutManager(getContext(), 2)

        mAdapter = StoreRecommendFoodAdapter(recyclerView)

        recyclerView.addItemDecoration(GridSpacingItemDecoration(2, 20, true))

        recyclerView.adapter = mAdapter

        recyclerView.itemAnimator = DefaultItemAnimator()

        mAdapter!!.setOnItemChildClickListener(object : BGAOnItemChildClickListener {

            override fun onItemChildClick(parent: ViewGroup?, childView: View, position: Int) {

                // The position indexes the adapter's current list, which page 1 replaces and later
                // pages extend.
                val foodInfo  = mAdapter!!.data[position] as FoodResp

                when (childView.id) {

                    R.id.itemLayout -> {

                        val bundle = Bundle()

                        bundle.putSerializable("foodInfo", foodInfo)

                        onIntent(StoreFoodDetailsAct::class.java, bundle)

                    }

                }

            }

        })

        collection_empty_layout.findViewById<TextView>(com.valtavia.library.R.id.base_empty_text).text = "暂无数据"

    }

    /**
     * Returns -1 when the storeId extra is absent, which onLoadStoreListAction rejects with a
     * toast; the !! throws if the intent carries no extras at all.
     */
    fun getStoreId() : Int {

        return intent.extras!!.getInt("storeId", -1)

    }

    private fun onLoadStoreListAction() {

        val storeId = getStoreId()

        if (storeId == -1) {

            showToast("商家id有误")

            return
        }

        val requestMap = HashMap<String, String>()

        requestMap["page"] = mPage.toString()

        requestMap["num"] = "20"

        requestMap["shop_id"] = storeId.toString()

        onRequestAction(HttpUrls.STORE_RECOMMEND_LIST_URL, HttpUrls.getRequestBody(requestMap), object : IRequestCallback {

            // Set only in onRequestSuccess, so onRequestFinish can tell a page that loaded from
            // one that did not.
            var loaded = false

            override fun onRequestSuccess(msg: String, response: String) {

                loaded = true

                val jsonObj = JSONObject(response)

                val tempResp = jsonObj.getString("data")

                val itemType = object : TypeToken<List<FoodResp>>() {

                }.type

                // Gson can return null here, for example when data is JSON null, so it is swapped
                // for an empty list below.
                var foodList : MutableList<FoodResp>? = Gson().fromJson(tempResp, itemType)

                if (foodList == null) {

                    foodList = mutableListOf()

                }

                // An empty page tells the refresh layout there is nothing more to load.
                if (foodList.size == 0) {

                    smartRefreshLayout.finishLoadMoreWithNoMoreData()

                }

                if (mPage == 1) {

                    mAdapter!!.data = foodList

                } else {

                    mAdapter!!.addMoreData(foodList)

                }

                // Checks the adapter's total rather than this page, so an empty later page leaves
                // the earlier items shown and the empty view hidden.
                if (mAdapter!!.data.size == 0) collection_empty_layout.visibility = View.VISIBLE else collection_empty_layout.visibility = View.GONE

            }

            override fun onRequestFinish() {

                // Runs after either outcome; only pages above 1 are stepped back, since 1 is the
                // lowest page.
                if (!loaded && mPage > 1) mPage--

                hideLoading()

                smartRefreshLayout.finishRefresh()

                smartRefreshLayout.finishLoadMore()

            }

            override fun onRequestError(msg: String) {

            }

        })

    }

    override fun initListener() {

    }

    override fun getLayoutId(): Int {

        return R.layout.layout_recyclerview_line

    }

}
