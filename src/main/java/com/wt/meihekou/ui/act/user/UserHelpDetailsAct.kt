/*
 * Shows the paged CultureResp articles for a single help topic, whose id and title come from the
 * extras set by UserHelpAct. mPage is shared by the refresh listener, the load-more listener and
 * the request callback. Refresh resets it to 1, and load-more advances it before calling
 * onLoadDataAction, which sends it as "page". On success, page 1 replaces the adapter data and
 * later pages are appended. If a request does not succeed, the finish callback undoes the advance,
 * so the next load-more asks for the same page again.
 */
package com.wt.meihekou.ui.act.user

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.wt.meihekou.R
import com.wt.meihekou.adapter.user.UserHelpDetailsAdapter
import com.wt.meihekou.http.HttpUrls
import com.wt.meihekou.http.resp.CultureResp
import com.wt.meihekou.pro.IRequestCallback
import com.wt.meihekou.pro.ProAct
import kotlinx.android.synthetic.main.layout_recyclerview.*
import org.json.JSONObject

class UserHelpDetailsAct : ProAct() {

    var mAdapter: UserHelpDetailsAdapter? = null
    /**
     * This is the 1-based page that was requested last; the value 1 decides between replacing and
     * appending in the callback.
     */
    var mPage = 1

    override fun initView() {
        setTitle(getHelpTitle())
        initRefreshLayout()
        initRecyclerView()
    }

    override fun initData() {
        showLoading("")
        onLoadDataAction()
    }

    override fun initListener() {

    }

    fun initRefreshLayout() {
        smartRefreshLayout.setOnRefreshListener {
            mPage = 1
            onLoadDataAction()
        }
        smartRefreshLayout.setOnLoadMoreListener {
            // The page is advanced before the request and only rolled back in onRequestFinish when
            // no success arrived.
            mPage++
            onLoadDataAction()
        }
    }

    fun initRecyclerView() {
        recyclerView.layoutManager = LinearLayoutManager(context)
        mAdapter = UserHelpDetailsAdapter(recyclerView)
        recyclerView.adapter = mAdapter
        recyclerView.itemAnimator = DefaultItemAnimator()
        mAdapter!!.setOnItemChildClickListener { _, itemView, position ->
            val data = mAdapter!!.data[position]
            when (itemView.id) {

            }
        }
        collection_empty_layout.findViewById<TextView>(com.valtavia.library.R.id.base_empty_text).setText("暂无数据")
    }

    private fun getHelpId(): Int {
        // extras must be present, and a missing "helpId" is sent as typeid "-1".
        return intent.extras!!.getInt("helpId", -1)
    }

    private fun getHelpTitle(): String {
        return intent.extras!!.getString("helpTitle", "")
    }

    private fun onLoadDataAction() {

        val params = HashMap<String, String>()
        params["uid"] = getUId().toString()
        params["token"] = getToken()
        params["type"] = "4"
        params["page"] = mPage.toString()
        params["typeid"] = getHelpId().toString()
        onRequestAction(HttpUrls.CULTURE_ARTICLE_URL, HttpUrls.getRequestBody(params), object : IRequestCallback {
            // Each call creates a new callback object, so this flag belongs to a single request
            // and starts false every time.
            var loaded = false

            override fun onRequestSuccess(msg: String, response: String) {
                loaded = true
                val data = JSONObject(response).optJSONObject("data")
                var mList: List<CultureResp>? = Gson().fromJson(data.optString("list"), object : TypeToken<List<CultureResp>>() {}.type)
                if (mList == null) {
                    mList = ArrayList()
                }
                // An empty page, for example page 3 after two full pages, switches the footer to
                // no-more-data.
                if (mList.size == 0) {
                    smartRefreshLayout.finishLoadMoreWithNoMoreData()
                }
                // Page 1 covers both the first load and a refresh, so old items are discarded
                // rather than duplicated.
                if (mPage == 1) {
                    mAdapter!!.data = mList
                } else {
                    mAdapter!!.addMoreData(mList)
                }
                // The empty view depends on the adapter's total count, not on the size of this
                // page, so an empty later page keeps the earlier items visible.
                if (mAdapter!!.data.size == 0) {
                    collection_empty_layout.visibility = View.VISIBLE
                } else {
                    collection_empty_layout.visibility = View.GONE
                }
            }

            override fun onRequestError(response: String) {}

            override fun onRequestFinish() {
                // Example: a load-more at mPage 2 makes it 3; if that request fails, loaded stays
                // false and mPage returns to 2. Page 1 is never decremented.
                if (!loaded && mPage > 1) mPage--
                hideLoading()
                smartRefreshLayout.finishRefresh()
                smartRefreshLayout.finishLoadMore()
            }
        })

    }

    override fun getLayoutId(): Int {
        return R.layout.layout_recyclerview
    }

}
