/*
 * Lists schedule entries fetched from the server and opens ScheduleDetailsAct for a tapped entry.
 * initView sets up pull-to-refresh and the RecyclerView with its adapter. initData shows a loading
 * indicator and runs the same request that each pull-to-refresh triggers. A successful response
 * replaces the adapter's whole data set and toggles the empty-state view. Every finished request,
 * whether it succeeded or not, clears the loading and refresh state.
 */
package com.wt.meihekou.ui.act.park.schedule

import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.wt.meihekou.R
import com.wt.meihekou.adapter.park.ParkListAdapter
import com.wt.meihekou.http.HttpUrls
import com.wt.meihekou.http.resp.ParkResp
import com.wt.meihekou.pro.IRequestCallback
import com.wt.meihekou.pro.ProAct
import com.wt.meihekou.utils.recyclerview.LinearSpacingItemDecoration

import org.json.JSONObject

class ScheduleListAct : ProAct() {

    /**
     * Created in initRecyclerView. The click listener and the request callback dereference it with
     * !!, so a load depends on initRecyclerView having run first.
     */
    var mAdapter: ParkListAdapter? = null

    override fun getLayoutId(): Int = R.layout.layout_recyclerview

    override fun initView() {
        setTitle("游玩日程")

        initRefreshLayout()
        initRecyclerView()
    }

    override fun initData() {
        // Only this first load shows the loading indicator; a pull-to-refresh calls
        // onLoadDataAction directly and relies on the refresh header instead.
        showLoading("")
        onLoadDataAction()
    }

    override fun initListener() {
    }

    fun initRefreshLayout() {
        findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setOnRefreshListener {
            onLoadDataAction()
        }
    }

    fun initRecyclerView() {
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(getContext())
        findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(
            LinearSpacingItemDecoration(30, 30, 20, 20)
        )
        mAdapter = ParkListAdapter(findViewById<RecyclerView>(R.id.recyclerView))
        mAdapter!!.isPark = false
        findViewById<RecyclerView>(R.id.recyclerView).adapter = mAdapter
        findViewById<RecyclerView>(R.id.recyclerView).itemAnimator = DefaultItemAnimator()
        mAdapter!!.setOnItemChildClickListener { _, view, position ->
            val resp = mAdapter!!.data[position] as ParkResp
            when (view.id) {
                R.id.itemLayout -> {
                    // The keys match the extras ScheduleDetailsAct reads, and msgTitle is the
                    // fixed heading shown above the HTML content.
                    val bundle = Bundle()
                    bundle.putString("title", resp.title)
                    bundle.putString("imgUrl", resp.imgurl)
                    bundle.putString("msgTitle", "日程介绍")
                    bundle.putString("content", resp.content)
                    onIntent(ScheduleDetailsAct::class.java, bundle)
                }
            }
        }

        findViewById<View>(R.id.collection_empty_layout)
            .findViewById<TextView>(com.valtavia.library.R.id.base_empty_text).text = "暂无数据"
    }

    private fun onLoadDataAction() {
        val param: MutableMap<String, Any> = HashMap()
        onRequestAction(
            HttpUrls.SCHEDULE_LIST_URL,
            HttpUrls.getRequestBody(null),
            object : IRequestCallback {
                override fun onRequestSuccess(msg: String, response: String) {
                    // If the response has no data field, optString yields an empty string. Gson
                    // parses that to null, the next check turns it into an empty list, and the
                    // empty view then shows.
                    val data = JSONObject(response).optString("data")
                    var datas: List<ParkResp>? =
                        Gson().fromJson(data, object : TypeToken<List<ParkResp>>() {}.type)
                    if (datas == null) datas = ArrayList()
                    mAdapter!!.setData(datas)
                    if (mAdapter!!.data.size == 0) {
                        findViewById<View>(R.id.collection_empty_layout).visibility = View.VISIBLE
                    } else {
                        findViewById<View>(R.id.collection_empty_layout).visibility = View.GONE
                    }
                }

                override fun onRequestError(response: String) {

                }

                override fun onRequestFinish() {
                    hideLoading()
                    findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishRefresh()
                    // The whole list comes back in one request, so load-more is closed as having
                    // no further data.
                    findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishLoadMoreWithNoMoreData()
                }

            })
    }

}
