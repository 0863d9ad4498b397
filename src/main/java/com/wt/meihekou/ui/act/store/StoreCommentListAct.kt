/*
 * Shows all reviews of one store as a paged list, with the store id and total review count read
 * from the launching intent's extras. initView sets up refresh and load-more before initData
 * writes the count header and fetches page 1 through onLoadStoreCommentListAction. The request
 * callback parses data.list, then either replaces or appends the adapter data depending on mPage
 * and shows or hides the empty view. mPage is shared between the listeners and the callback, which
 * steps it back when a load-more page does not arrive.
 */
package com.wt.meihekou.ui.act.store

import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.valtavia.library.weight.font.RegularTextView
import com.wt.meihekou.R
import com.wt.meihekou.adapter.store.StoreDetailsCommentAdapter
import com.wt.meihekou.http.HttpUrls
import com.wt.meihekou.http.resp.CommentResp
import com.wt.meihekou.pro.IRequestCallback
import com.wt.meihekou.pro.ProAct

import kotlinx.android.synthetic.main.act_store_comment_list.*

import org.json.JSONObject

/**
 * @Description: 全部评论列表
 */
class StoreCommentListAct : ProAct() {

    var mAdapter: StoreDetailsCommentAdapter? = null

    /**
     * One-based page number; page 1 means replace the list, and any later page means append to it.
     */
    var mPage = 1

    override fun getLayoutId(): Int {
        return R.layout.act_store_comment_list
    }

    override fun initListener() {

    }

    override fun initView() {
        setTitle("商家评价")

        initRefreshLayout()

        initRecyclerView()
    }

    override fun initData() {
        val text_count = findViewById<RegularTextView>(R.id.text_count)
        // The count comes from the intent's "commentCount" extra, not from the server, and shows 0
        // when that key is missing.
        text_count.text = "共" + getCommentCount() + "条评价信息"

        showLoading("")
        mPage = 1
        onLoadStoreCommentListAction()
    }

    fun initRefreshLayout() {
        // Gives the refreshable area a white background instead of whatever the layout sets.
        smartRefreshLayout.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.white))

        smartRefreshLayout.setOnRefreshListener {
            mPage = 1
            onLoadStoreCommentListAction()
        }
        // Incremented before the request and stepped back in onRequestFinish if the page does
        // not load, so a failed page is asked for again on the next load-more.
        smartRefreshLayout.setOnLoadMoreListener {
            mPage ++
            onLoadStoreCommentListAction()
        }
    }

    fun initRecyclerView() {
        recyclerView.layoutManager = LinearLayoutManager(getContext())
        mAdapter = StoreDetailsCommentAdapter(recyclerView)
        recyclerView.adapter = mAdapter
        recyclerView.itemAnimator = DefaultItemAnimator()
        mAdapter!!.setOnItemChildClickListener { viewGroup, view, position ->
            val item: CommentResp = mAdapter!!.data[position]
            when (view.id) {
            }
        }

        collection_empty_layout.findViewById<TextView>(com.valtavia.library.R.id.base_empty_text).text = "暂无数据"
    }

    fun getStoreId(): Int {
        // -1 is the sentinel for a missing "storeId", which onLoadStoreCommentListAction checks
        // before building any request.
        return intent.extras!!.getInt("storeId", -1)
    }

    fun getCommentCount(): Int {
        return intent.extras!!.getInt("commentCount")
    }

    /**
     * 请求商家评论列表
     */
    private fun onLoadStoreCommentListAction() {
        // With no valid store id, the method shows a toast and returns before building or sending
        // a request.
        if (getStoreId() == -1) {
            showToast("商家id有误")
            return
        }
        val paramsMap = HashMap<String, String>()
        paramsMap["page"] = mPage.toString()
        paramsMap["uid"] = getUId().toString()

        /** 类型 2：店铺 */
        paramsMap["type"] = "2"
        // The store id is sent as return_id, paired with type 2 to pick store reviews.
        paramsMap["return_id"] = getStoreId().toString()

        paramsMap["see_type"] = "1"
        onRequestAction(
            HttpUrls.TIE_COMMENT_LIST_URL,
            HttpUrls.getRequestBody(paramsMap),
            object : IRequestCallback {
                // Set only in onRequestSuccess, so onRequestFinish rolls back mPage only for a
                // page that never arrived.
                var loaded = false
                override fun onRequestFinish() {
                    // For example, with mPage at 3 after a failed load-more, loaded is still
                    // false, so mPage goes back to 2; a failed page 1 stays at 1.
                    if (!loaded && mPage > 1) mPage--
                    hideLoading()
                    smartRefreshLayout.finishRefresh()
                    smartRefreshLayout.finishLoadMore()
                }

                override fun onRequestError(response: String) {
                }

                override fun onRequestSuccess(msg: String, response: String) {
                    loaded = true
                    val jsonObject = JSONObject(response)
                    // Reviews sit one level deeper than the store list, under data.list, so the
                    // data object is opened first.
                    val jsonInrObject = jsonObject.getJSONObject("data")
                    val listJsonStr: String = jsonInrObject.getString("list")
                    var commentList = Gson().fromJson<List<CommentResp>>(
                        listJsonStr,
                        object : TypeToken<List<CommentResp>>() {}.type
                    )
                    // A null parse result becomes an empty list, so the size check and the adapter
                    // calls below always work on a list.
                    if (commentList == null) {
                        commentList = ArrayList()
                    }
                    // Any empty page, including an empty first page, turns off further load-more.
                    if (commentList.size == 0) {
                        smartRefreshLayout.finishLoadMoreWithNoMoreData()
                    }
                    if (mPage == 1) {
                        mAdapter!!.setData(commentList)
                    } else {
                        mAdapter!!.addMoreData(commentList)
                    }

                    // Checks the adapter's total rows, so the empty view appears only when no
                    // reviews are held at all.
                    if (mAdapter!!.data.size == 0) {
                        collection_empty_layout.visibility = View.VISIBLE
                    } else {
                        collection_empty_layout.visibility = View.GONE
                    }
                }
            })
    }

}
