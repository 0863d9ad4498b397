/*
 * Shows a two-column staggered list of posts that match a search keyword taken from the launching
 * intent, fetched one page at a time from the post-list endpoint. Pull-to-refresh resets mPage to
 * 1 and load-more increments it, and both then call onLoadMeiHeTieListAction. On success the
 * callback replaces the adapter data for page 1 and appends it for any later page, then switches
 * between the list and the empty layout. On finish it steps the page back if no success arrived
 * and ends the refresh and load-more animations. Tapping a card or its author area opens the post
 * details or the author's page for a result with request code 8888.
 */
package com.wt.meihekou.ui.act.tie

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.wt.meihekou.R
import com.wt.meihekou.adapter.tie.TieAdapter
import com.wt.meihekou.http.HttpUrls
import com.wt.meihekou.http.resp.TieResp
import com.wt.meihekou.pro.IRequestCallback
import com.wt.meihekou.pro.ProAct

import kotlinx.android.synthetic.main.act_tie_search_list.*

import org.json.JSONObject

class TieListAct : ProAct() {
    /**
     * 页码
     */
    var mPage = 1
    /**
     * 数据
     */
    var mAdapter: TieAdapter? = null

    override fun getLayoutId(): Int {
        return R.layout.act_tie_search_list
    }

    override fun initView() {
        setTitle("搜索")
        initRefreshLayout()
        initRecyclerView()
        // The placeholder text view comes from the library module's empty layout, so its id is
        // resolved through that module's R class.
        collection_empty_layout.findViewById<TextView>(com.valtavia.library.R.id.base_empty_text).text = "暂无数据"
    }

    override fun initListener() {

    }

    override fun initData() {
        mPage = 1
        onLoadMeiHeTieListAction()
    }

    private fun initRefreshLayout() {
        smartRefreshLayout.setOnRefreshListener {
            mPage = 1
            onLoadMeiHeTieListAction()
        }
        smartRefreshLayout.setOnLoadMoreListener {
            // The page is incremented before the request; a failed load is stepped back in
            // onRequestFinish, so the next load-more asks for that page again.
            mPage++
            onLoadMeiHeTieListAction()
        }
    }

    private fun initRecyclerView() {
        val staggeredGridLayoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        recyclerView.layoutManager = staggeredGridLayoutManager
        mAdapter = TieAdapter(recyclerView)
        recyclerView.adapter = mAdapter
        recyclerView.itemAnimator = DefaultItemAnimator()
        // The position indexes straight into the adapter's current data, so the clicked post's id
        // or uid is read from the same list the grid displays.
        mAdapter!!.setOnItemChildClickListener { parent, childView, position ->
            val tieResp = mAdapter!!.data[position] as TieResp
            if (childView.id == R.id.itemLayout) {
                val bundle = Bundle()
                bundle.putInt("tieId", tieResp.id)
                onIntentForResult(TieDetailsAct::class.java, bundle, 8888)
            } else if (childView.id == R.id.personal_layout) {
                val bundle = Bundle()
                bundle.putInt("userId", tieResp.uid)
                onIntentForResult(TiePersonalAct::class.java, bundle, 8888)
            }
        }
    }

    /**
     * Returns an empty string when the intent has no extras or no "keywords" entry, and in that
     * case the request leaves the keywords parameter out.
     */
    fun getIntentKeywords(): String {
        val intent: Intent = intent
        val extras: Bundle? = intent.extras ?: return ""
        return extras!!.getString("keywords", "")
    }

    /**
     * 获取数据
     */
    private fun onLoadMeiHeTieListAction() {
        showLoading("")
        val map = HashMap<String, String>()
        map["uid"] = getUId().toString()
        // Category is fixed at "0" for every search request.
        map["category_id"] = "0"
        val intentKeywords = getIntentKeywords()
        if (intentKeywords.isNotEmpty()) {
            map["keywords"] = intentKeywords
        }
        map["page"] = mPage.toString()
        onRequestAction(HttpUrls.TIE_LIST_URL, HttpUrls.getRequestBody(map), object : IRequestCallback {
            // Each request gets a new callback object, so this flag only records whether this
            // particular request reached onRequestSuccess.
            var loaded = false
            override fun onRequestSuccess(msg: String, response: String) {
                loaded = true
                val jsonObject = JSONObject(response)
                val json = jsonObject.getString("data")
                var list = Gson().fromJson<List<TieResp>?>(json, object : TypeToken<List<TieResp>>() {}.type)
                if (list == null) {
                    list = arrayListOf()
                }
                // An empty page, including an empty first page, stops further load-more attempts
                // until the layout is reset.
                if (list.size == 0) {
                    smartRefreshLayout.finishLoadMoreWithNoMoreData()
                }
                if (mPage == 1) {
                    mAdapter!!.setData(list)
                } else {
                    mAdapter!!.addMoreData(list)
                }
                // The empty view depends on the adapter's total data, not on this page alone, so
                // an empty later page keeps the existing list visible.
                if (mAdapter!!.data.size == 0) {
                    collection_empty_layout.visibility = View.VISIBLE
                    recyclerView.visibility = View.GONE
                } else {
                    collection_empty_layout.visibility = View.GONE
                    recyclerView.visibility = View.VISIBLE
                }

            }

            override fun onRequestError(response: String) {

            }

            override fun onRequestFinish() {
                // Example: a load-more that moves from page 2 to 3 and fails leaves mPage at 2.
                // Page 1 is never decremented, so a failed refresh stays on page 1.
                if (!loaded && mPage > 1) mPage--
                hideLoading()
                smartRefreshLayout.finishRefresh()
                smartRefreshLayout.finishLoadMore()
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        onCancelRequest()
    }
}
