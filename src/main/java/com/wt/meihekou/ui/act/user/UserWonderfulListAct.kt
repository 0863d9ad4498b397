/*
 * Shows a paged list of type-3 articles for the logged-in user. Pull-to-refresh resets mPage to 1
 * and replaces the adapter data, load-more raises mPage and appends, and both go through
 * onLoadDataAction. Each request's callback records whether success ran, so onRequestFinish can
 * undo the page raise and end both refresh and load-more states. Tapping an item's itemLayout
 * opens UserWonderfulDetailsAct with the article id.
 */
package com.wt.meihekou.ui.act.user

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager

import cn.bingoogolapple.baseadapter.BGAOnItemChildClickListener

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.wt.meihekou.R
import com.wt.meihekou.adapter.user.UserWonderfulAdapter
import com.wt.meihekou.http.HttpUrls
import com.wt.meihekou.http.resp.CultureResp
import com.wt.meihekou.pro.IRequestCallback
import com.wt.meihekou.pro.ProAct
import kotlinx.android.synthetic.main.layout_recyclerview.*

import org.json.JSONObject

/**
 * 精彩放送
 */
class UserWonderfulListAct : ProAct() {
    var mAdapter: UserWonderfulAdapter? = null
    /**
     * The page number is 1-based and shared by both listeners and the request callback; page 1
     * means the list is replaced rather than appended.
     */
    var mPage = 1

    override fun getLayoutId(): Int {
        return R.layout.layout_recyclerview
    }

    override fun initView() {
        setTitle("精彩放送")
        initRefreshLayout()
        initRecyclerView()
    }

    override fun initListener() {
    }

    override fun initData() {
        showLoading("")
        onLoadDataAction()
    }

    fun initRefreshLayout() {
        smartRefreshLayout.setOnRefreshListener {
            mPage = 1
            onLoadDataAction()
        }
        smartRefreshLayout.setOnLoadMoreListener {
            // The page is raised before the request; a failed request lowers it again.
            mPage++
            onLoadDataAction()
        }
    }

    /**
     * 初始化RV
     */
    fun initRecyclerView() {
        recyclerView.layoutManager = LinearLayoutManager(getContext())
        mAdapter = UserWonderfulAdapter(recyclerView)
        recyclerView.adapter = mAdapter
        recyclerView.itemAnimator = DefaultItemAnimator()
        // Only clicks on the child view itemLayout open details; the row's CultureResp id is
        // passed as the "id" extra that UserWonderfulDetailsAct reads.
        mAdapter!!.setOnItemChildClickListener(object : BGAOnItemChildClickListener {
            override fun onItemChildClick(parent: ViewGroup, childView: View, position: Int) {
                val model = mAdapter!!.data[position] as CultureResp
                if (childView.id == R.id.itemLayout) {
                    val bundle = Bundle()
                    bundle.putInt("id", model.id)
                    onIntent(UserWonderfulDetailsAct::class.java, bundle)
                }
            }
        })
        // Sets the text of the empty view that onRequestSuccess shows when the adapter has no
        // rows.
        collection_empty_layout.findViewById<TextView>(com.valtavia.library.R.id.base_empty_text).setText("暂无数据")
    }

    /**
     * 加载数据
     */
    private fun onLoadDataAction() {
        val hashMap: MutableMap<String, String> = HashMap()
        hashMap["uid"] = getUId().toString()
        hashMap["token"] = getToken()
        // The article type is fixed to "3"; uid and token come from the stored login.
        hashMap["type"] = "3"
        hashMap["page"] = mPage.toString()
        onRequestAction(HttpUrls.CULTURE_ARTICLE_URL, HttpUrls.getRequestBody(hashMap), object : IRequestCallback {
            // Each request gets its own flag, so a late reply cannot mark a newer request as
            // loaded.
            var loaded = false
            override fun onRequestSuccess(msg: String, response: String) {
                loaded = true
                val jsonObject = JSONObject(response).optJSONObject("data")
                var noteResps = Gson().fromJson<List<CultureResp>>(jsonObject.optString("list"), object : TypeToken<List<CultureResp?>?>() {}.type)
                if (noteResps == null) {
                    noteResps = ArrayList()
                }
                // Any empty page, page 1 included, marks the list as having no more data.
                if (noteResps.size == 0) {//没有更多数据
                    smartRefreshLayout.finishLoadMoreWithNoMoreData()
                }
                // For example, a refresh replaces the rows with page 1's items, while a load-more
                // of page 3 appends its items after the rows already shown.
                if (mPage == 1) {
                    mAdapter!!.data = noteResps
                } else {
                    mAdapter!!.addMoreData(noteResps)
                }
                // The empty view depends on the total row count, so an empty later page still
                // leaves earlier rows visible.
                if (mAdapter!!.data.size == 0) {
                    collection_empty_layout.visibility = View.VISIBLE
                } else {
                    collection_empty_layout.visibility = View.GONE
                }
            }

            override fun onRequestFinish() {
                // If load-more raised mPage from 2 to 3 and success never ran, the page drops back
                // to 2, so the next load-more asks for page 3 again; page 1 is never lowered.
                if (!loaded && mPage > 1) mPage--
                hideLoading()
                // Both finish calls run because the same method serves refresh and load-more,
                // whichever one started the request.
                smartRefreshLayout.finishRefresh()
                smartRefreshLayout.finishLoadMore()
            }

            override fun onRequestError(response: String) {}
        })
    }
}
