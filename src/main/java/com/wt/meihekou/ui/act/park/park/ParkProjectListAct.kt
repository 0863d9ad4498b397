/*
 * Lists the entertainment projects of one park in a two-column grid, requesting twenty at a time
 * with the park id sent as pid. The title and id come from the intent extras set by
 * ParkDetailsAct. mPage drives paging: refresh sets it to 1, load-more increments it before the
 * request, and the callback replaces the data on page 1 and appends it on later pages. A tapped
 * item opens ScheduleDetailsAct with its title, image URL and content passed as separate strings.
 */
package com.wt.meihekou.ui.act.park.park

import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.wt.meihekou.R
import com.wt.meihekou.adapter.park.ParkProjectAdapter
import com.wt.meihekou.http.HttpUrls
import com.wt.meihekou.http.resp.ParkResp
import com.wt.meihekou.pro.IRequestCallback
import com.wt.meihekou.pro.ProAct
import com.wt.meihekou.ui.act.park.schedule.ScheduleDetailsAct
import com.wt.meihekou.utils.recyclerview.GridSpacingItemDecoration

import java.util.ArrayList
import java.util.HashMap

import kotlinx.android.synthetic.main.layout_recyclerview_line.*

import org.json.JSONObject

/**
 * 娱乐项目列表
 */
class ParkProjectListAct : ProAct() {
    var mAdapter: ParkProjectAdapter? = null
    var mPage = 1

    override fun getLayoutId(): Int {
        return R.layout.layout_recyclerview_line
    }

    override fun initView() {
        setTitle(getParkTitle())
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
        // Paints the refresh layout white behind the grid.
        smartRefreshLayout.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.white))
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
        // GridLayoutManager lays the items out in 2 columns.
        recyclerView.layoutManager = GridLayoutManager(getContext(),2)
        recyclerView.addItemDecoration(GridSpacingItemDecoration(2,30,true))
        mAdapter = ParkProjectAdapter(recyclerView)
        recyclerView.adapter = mAdapter
        recyclerView.itemAnimator = DefaultItemAnimator()
        mAdapter!!.setOnItemChildClickListener { _, childView, i ->
            val resp = mAdapter!!.data[i]
            when (childView.id) {
                R.id.itemLayout -> {
                    val bundle = Bundle()
                    // ScheduleDetailsAct receives separate strings rather than the ParkResp
                    // itself. The item title is sent twice, as "title" and as "msgTitle".
                    bundle.putString("title", resp.title)
                    bundle.putString("imgUrl", resp.imgurl)
                    bundle.putString("msgTitle",resp.title)
                    bundle.putString("content",resp.content)
                    onIntent(ScheduleDetailsAct::class.java, bundle)
                }
            }
        }
        collection_empty_layout.findViewById<TextView>(com.valtavia.library.R.id.base_empty_text).text = "暂无数据"
    }

    private fun getParkTitle(): String {
        // Falls back to an empty title when "title" is absent, but the intent must still carry
        // extras.
        return intent.extras!!.getString("title", "")
    }

    private fun getParkId(): Int{
        // Without an "id" extra this returns -1, which is then sent to the server as pid "-1".
        return intent.extras!!.getInt("id",-1)
    }

    /**
     * 加载数据
     */
    private fun onLoadDataAction() {
        val map = HashMap<String, String>()
        map["num"] = "20"
        map["page"] = mPage.toString()
        // Every page request carries the same park id, so paging stays within one park.
        map["pid"] = getParkId().toString()
        onRequestAction(HttpUrls.PARK_ITEM_LIST_URL, HttpUrls.getRequestBody(map), object : IRequestCallback {
            var loaded = false
            override fun onRequestSuccess(msg: String, data: String) {
                loaded = true
                val result = JSONObject(data).optString("data")
                // A null parse of the "data" field becomes an empty list so the checks below can
                // run.
                var list = Gson().fromJson<List<ParkResp>>(result, object : TypeToken<List<ParkResp>>() {}.type)
                if (list == null) list = ArrayList()
                // An empty page marks the footer as having no more data, even when it is the first
                // page.
                if (list.size == 0) {
                    smartRefreshLayout.finishLoadMoreWithNoMoreData()
                }
                if (mPage == 1) {
                    mAdapter!!.setData(list)
                } else {
                    mAdapter!!.addMoreData(list)
                }
                // This uses the adapter's total, so the empty view shows only when no items are
                // loaded at all.
                if (mAdapter!!.data.size == 0) {
                    collection_empty_layout.visibility = View.VISIBLE
                } else {
                    collection_empty_layout.visibility = View.GONE
                }
            }

            // A failed load-more has mPage stepped back in onRequestFinish, so that page is asked
            // for again on the next attempt.
            override fun onRequestError(msg: String) {
            }

            override fun onRequestFinish() {
                // Example: a load-more that fails at mPage 4 returns it to 3, while a failed
                // refresh keeps it at 1. loaded becomes true only inside onRequestSuccess.
                if (!loaded && mPage > 1) mPage--
                hideLoading()
                smartRefreshLayout.finishRefresh()
                smartRefreshLayout.finishLoadMore()
            }
        })
    }
}
