/*
 * Lists the customer-service hotline categories and opens one category's entries when an entry is
 * tapped. initData shows the loading view and runs the request, and pull-to-refresh runs the same
 * request again. The success callback replaces the adapter data and shows the empty layout when
 * the list has no items. A tap on an item's itemLayout passes the entry's id and title in a Bundle
 * to UserKefuChildAct, which reads them back under the same keys.
 */
package com.wt.meihekou.ui.act.user

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.wt.meihekou.R
import com.wt.meihekou.adapter.user.UserKefuBrandAdapter
import com.wt.meihekou.http.HttpUrls
import com.wt.meihekou.http.resp.KeFuResp
import com.wt.meihekou.pro.IRequestCallback
import com.wt.meihekou.pro.ProAct
import kotlinx.android.synthetic.main.layout_recyclerview.*
import org.json.JSONObject

/**
 * 客服
 */
class UserKefuBrandAct : ProAct() {

    /**
     * Created in initKefuRecyclerView; the click listener and the load callback both dereference
     * it with !!.
     */
    var mAdapter: UserKefuBrandAdapter? = null

    override fun getLayoutId() = R.layout.layout_recyclerview

    override fun initView() {
        setTitle("客服热线")
        initRefreshLayout()
        initKefuRecyclerView()
    }

    override fun initData() {
        showLoading("")
        onLoadKefuListAction()
    }

    override fun initListener() {

    }

    fun initRefreshLayout() {
        // A refresh reloads the full list, and the callback assigns the adapter data, so rows are
        // replaced, not duplicated.
        smartRefreshLayout.setOnRefreshListener {
            onLoadKefuListAction()
        }
    }

    /**
     * 初始化客服RecyclerView
     */
    fun initKefuRecyclerView() {
        recyclerView.layoutManager = LinearLayoutManager(getContext())
        mAdapter = UserKefuBrandAdapter(recyclerView)
        recyclerView.adapter = mAdapter
        recyclerView.itemAnimator = DefaultItemAnimator()
        mAdapter!!.setOnItemChildClickListener { parent, itemChildView, position ->
            val kefuResp = mAdapter!!.data[position] as KeFuResp
            when (itemChildView.id) {
                R.id.itemLayout -> {
                    val bundle = Bundle()
                    // These keys must match getKefuBrandId and getKefuBrandTitle in
                    // UserKefuChildAct; the id is sent there as type1.
                    bundle.putInt("kefuBrandId", kefuResp.id)
                    bundle.putString("kefuBrandTitle", kefuResp.title)
                    onIntent(UserKefuChildAct::class.java, bundle)
                }
            }
        }
        // The empty-view text is set once here; each load only toggles the layout's visibility.
        collection_empty_layout.findViewById<TextView>(com.valtavia.library.R.id.base_empty_text).text = "暂无数据"
    }

    /**
     * 获取客服分类
     */
    private fun onLoadKefuListAction() {
        val hashMap = HashMap<String, String>()
        // Both values come from the base class and are sent as strings with every load.
        hashMap["uid"] = getUId().toString()
        hashMap["token"] = getToken()
        onRequestAction(HttpUrls.STORE_KEFU_BRAND_URL, HttpUrls.getRequestBody(hashMap),
            object : IRequestCallback {
                override fun onRequestSuccess(msg: String?, response: String?) {
                    val jsonObject = JSONObject(response)
                    // getString requires the "data" key, whereas the instructions page uses
                    // optString.
                    val jsonData = jsonObject.getString("data")
                    val data: List<KeFuResp> = Gson().fromJson<List<KeFuResp>>(
                        jsonData,
                        object : TypeToken<List<KeFuResp>>() {}.type
                    ) ?: arrayListOf()
                    // An empty result also ends load-more, which onRequestFinish does again after
                    // every request.
                    if (data.isEmpty()) {
                        smartRefreshLayout.finishLoadMoreWithNoMoreData()
                    }
                    mAdapter!!.data = data
                    // The empty layout is shown for an empty result, e.g. [] gives VISIBLE and a
                    // list of two gives GONE.
                    if (mAdapter!!.data.size == 0) {
                        collection_empty_layout.visibility = View.VISIBLE
                    } else {
                        collection_empty_layout.visibility = View.GONE
                    }
                }

                override fun onRequestError(response: String?) {

                }

                override fun onRequestFinish() {
                    hideLoading()
                    // Stops the refresh animation started by a pull, and marks load-more as
                    // finished because the request has no paging parameter.
                    smartRefreshLayout.finishRefresh()
                    smartRefreshLayout.finishLoadMoreWithNoMoreData()
                }
            })
    }


}
