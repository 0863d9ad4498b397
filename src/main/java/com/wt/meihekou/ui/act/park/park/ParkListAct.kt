/*
 * Lists parks page by page, twenty per request, and opens ParkDetailsAct for a tapped item. mPage
 * is the shared page cursor: pull-to-refresh resets it to 1, and load-more increments it before
 * onLoadDataAction sends it. The request callback then uses mPage to choose between replacing and
 * appending adapter data. The callback also ends the loading dialog and both refresh animations,
 * and it shows or hides the empty view based on the adapter's total size.
 */
package com.wt.meihekou.ui.act.park.park

import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.wt.meihekou.R
import com.wt.meihekou.adapter.park.ParkListAdapter
import com.wt.meihekou.http.HttpUrls
import com.wt.meihekou.http.resp.ParkResp
import com.wt.meihekou.pro.IRequestCallback
import com.wt.meihekou.pro.ProAct
import com.wt.meihekou.utils.recyclerview.LinearSpacingItemDecoration

import java.util.ArrayList
import java.util.HashMap

import kotlinx.android.synthetic.main.layout_recyclerview.*

import org.json.JSONObject

/**
 * 园区列表
 */
class ParkListAct : ProAct() {
    var mAdapter: ParkListAdapter? = null
    var mPage = 1

    override fun getLayoutId(): Int {
        return R.layout.layout_recyclerview
    }

    override fun initView() {
        setTitle("园区列表")
        initRefreshLayout()
        initRecyclerView()
    }

    override fun initListener() {
    }

    override fun initData() {
        showLoading("")
        onLoadDataAction()
    }

    /**
     * 初始化刷新控件
     */
    fun initRefreshLayout() {
        smartRefreshLayout.setOnRefreshListener {
            mPage = 1
            onLoadDataAction()
        }
        smartRefreshLayout.setOnLoadMoreListener {
            mPage++
            onLoadDataAction()
        }
    }

    /**
     * 初始化RecyclerView
     */
    fun initRecyclerView() {
        recyclerView.layoutManager = LinearLayoutManager(getContext())
        recyclerView.addItemDecoration(LinearSpacingItemDecoration(30, 30, 20, 20))
        mAdapter = ParkListAdapter(recyclerView)
        mAdapter!!.isPark = true
        recyclerView.adapter = mAdapter
        recyclerView.itemAnimator = DefaultItemAnimator()
        mAdapter!!.setOnItemChildClickListener { _, childView, i ->
            val resp = mAdapter!!.data[i]
            when (childView.id) {
                R.id.itemLayout -> {
                    val bundle = Bundle()
                    // The whole ParkResp travels as a Serializable. ParkDetailsAct reads it back
                    // with getSerializable("details") and casts it.
                    bundle.putSerializable("details",resp)
                    onIntent(ParkDetailsAct::class.java,bundle)
                }
            }
        }
        collection_empty_layout.findViewById<TextView>(com.valtavia.library.R.id.base_empty_text).text = "暂无数据"
    }

    /**
     * 加载数据
     */
    private fun onLoadDataAction() {
        val map = HashMap<String, String>()
        map["num"] = "20"
        map["page"] = mPage.toString()
        onRequestAction(HttpUrls.PARK_LIST_URL, HttpUrls.getRequestBody(map), object : IRequestCallback {
            var loaded = false
            override fun onRequestSuccess(msg: String, data: String) {
                loaded = true
                val result = JSONObject(data).optString("data")
                // The "data" field is parsed as a JSON array of ParkResp. A null parse result is
                // replaced by an empty list on the next line, so the size checks and adapter calls
                // never see null.
                var list = Gson().fromJson<List<ParkResp>>(result, object : TypeToken<List<ParkResp>>() {}.type)
                if (list == null) list = ArrayList()
                // Any empty page marks the footer as having no more data, including an empty first
                // page.
                if (list.size == 0) {
                    smartRefreshLayout.finishLoadMoreWithNoMoreData()
                }
                // Page 1 replaces the list, so a refresh discards all earlier pages; later pages
                // are appended.
                if (mPage == 1) {
                    mAdapter!!.setData(list)
                } else {
                    mAdapter!!.addMoreData(list)
                }
                // This checks the adapter's total, not the page just loaded. For example, an empty
                // third page keeps the empty view hidden while earlier items remain.
                if (mAdapter!!.data.size == 0) {
                    collection_empty_layout.visibility = View.VISIBLE
                } else {
                    collection_empty_layout.visibility = View.GONE
                }
            }

            // On error mPage has already been incremented; onRequestFinish steps it back, so the
            // next load-more asks for the failed page again.
            override fun onRequestError(msg: String) {
            }

            override fun onRequestFinish() {
                // Example: a failed load-more at mPage 3 leaves it at 2. A failed refresh stays at
                // 1 because of the mPage > 1 guard. The loaded flag is set only in
                // onRequestSuccess.
                if (!loaded && mPage > 1) mPage--
                hideLoading()
                smartRefreshLayout.finishRefresh()
                smartRefreshLayout.finishLoadMore()
            }
        })
    }
}
