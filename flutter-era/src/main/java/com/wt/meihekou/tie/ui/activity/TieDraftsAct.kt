/*
 * Shows the user's draft posts in a two-column staggered grid with pull-to-refresh and paged
 * load-more, each page fetched from the post list endpoint. Fetched pages pile up in mTieList, and
 * the whole list goes to the adapter after every successful response. initData, pull-to-refresh
 * and returning from the edit screen all clear the list and go back to page 1 first. Tapping an
 * item opens TieDraftsReleaseAct for a result. Tapping delete asks for confirmation, then removes
 * the remembered row once the server accepts the deletion.
 */
package com.wt.meihekou.tie.ui.activity

import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.wt.meihekou.R
import com.wt.meihekou.base.IRequestCallback
import com.wt.meihekou.base.ProAct
import com.wt.meihekou.http.HttpUrls
import com.wt.meihekou.http.resp.TieResp
import com.wt.meihekou.tie.adapter.TieAdapter
import com.wt.meihekou.tie.utils.dialog.TipsDialog

import kotlinx.android.synthetic.main.act_tie_drafts.*

import org.json.JSONObject

class TieDraftsAct : ProAct() {

    //adapter
    var mAdapter: TieAdapter? = null
    //list
    var mTieList: ArrayList<TieResp>? = null
    //page
    var mPage = 1
    //select position
    var mSelectPosition = -1

    override fun getLayoutId(): Int {
        return R.layout.act_tie_drafts
    }

    override fun init() {
        setTitle("草稿箱")
        initRefreshLayout()
        initRecyclerView()
    }

    override fun initData() {
        mTieList = ArrayList()
        mPage = 1
        onLoadTieListAction()
    }

    override fun initListener() {

    }

    private fun initRefreshLayout() {
        smartRefreshLayout.setOnRefreshListener {
            // Clearing first makes page 1 replace the list instead of being appended to the old
            // entries.
            mTieList!!.clear()
            mPage = 1
            onLoadTieListAction()
        }
        smartRefreshLayout.setOnLoadMoreListener {
            // The page is advanced before the request, and onRequestError steps it back, so a
            // failed load-more retries the same page next time.
            mPage++
            onLoadTieListAction()
        }
    }

    private fun initRecyclerView() {
        recyclerView.setHasFixedSize(true)
        recyclerView.isNestedScrollingEnabled = false
        recyclerView.isFocusableInTouchMode = false
        recyclerView.layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        mAdapter = TieAdapter(recyclerView)
        mAdapter!!.isShowDeleteButton(true)
        recyclerView.adapter = mAdapter
        recyclerView.itemAnimator = DefaultItemAnimator()
        mAdapter!!.setOnItemChildClickListener { group, view, position ->
            val model = mAdapter!!.data[position] as TieResp
            // The position is kept so that onDeleteTieAction can remove this row after the server
            // replies, since its callback only receives the draft id.
            mSelectPosition = position
            if (view.id == R.id.itemLayout) {
                //跳转页面
                val bundle = Bundle()
                bundle.putInt("tieId", model.id)
                // The request code 8888 is what onActivityResult checks to reload the drafts.
                onIntentForResult(TieDraftsReleaseAct::class.java, bundle, 8888)
            } else if (view.id == R.id.deleteTV) {
                //删除
                onDeleteAction(model.id)
            }
        }
    }

    /**
     * 删除草稿
     */
    fun onDeleteAction(tieId: Int) {
        val dialog = TipsDialog(this.getContext()) { view ->
            if (view.id == R.id.submitTV) {
                // Only the submit button deletes; any other click reported by the dialog leaves
                // the draft in place.
                onDeleteTieAction(tieId)
            }
        }
        dialog.show()
        dialog.setTips("确定要删除该条帖子吗？")
    }

    private fun onLoadTieListAction() {
        showLoading("")
        val map: MutableMap<String, String> = hashMapOf()
        map["category_id"] = "-3"
        map["uid"] = getUId().toString()
        map["page"] = mPage.toString()
        onRequestAction(HttpUrls.TIE_LIST_URL, HttpUrls.getRequestBody(map), object : IRequestCallback {
            override fun onRequestSuccess(msg: String, response: String) {
                val jsonResponse = JSONObject(response)
                val jsonData = jsonResponse.getString("data")
                // The "data" field is read as a JSON array; a null result from Gson becomes an
                // empty list so the steps below can treat it like an empty page.
                var tieList = Gson().fromJson<List<TieResp>>(jsonData, object : TypeToken<List<TieResp>>() {}.type)
                if (tieList == null) {
                    tieList = arrayListOf()
                }
                // An empty page means the server has nothing past this point, so load-more is
                // marked as having no more data.
                if (tieList.isEmpty()) {
                    smartRefreshLayout.finishLoadMoreWithNoMoreData()
                }
                mTieList!!.addAll(tieList)
                mAdapter!!.setData(mTieList)
                // The empty view depends on the accumulated list, not the latest page: an empty
                // page 3 after two full pages still shows the grid.
                if (mTieList!!.size == 0) {
                    emptyLayout.visibility = View.VISIBLE
                    recyclerView.visibility = View.GONE
                } else {
                    emptyLayout.visibility = View.GONE
                    recyclerView.visibility = View.VISIBLE
                }
            }

            override fun onRequestError(response: String) {
                // Page 1 is never decremented, so a failed refresh keeps mPage at 1.
                if (mPage > 1) {
                    mPage--
                }
            }

            // This runs after both success and error, so the loading dialog and both refresh
            // indicators always stop.
            override fun onRequestFinish() {
                hideLoading()
                smartRefreshLayout.finishRefresh()
                smartRefreshLayout.finishLoadMore()
            }
        })
    }

    private fun onDeleteTieAction(tieId: Int) {
        showLoading("")
        val map: MutableMap<String, String> = hashMapOf()
        map["uid"] = getUId().toString()
        map["type"] = "1"
        map["id"] = tieId.toString()
        onRequestAction(HttpUrls.TIE_DELETE_URL, HttpUrls.getRequestBody(map), object : IRequestCallback {
            override fun onRequestSuccess(msg: String, response: String) {
                showToast(msg)
                mAdapter!!.removeItem(mSelectPosition)
            }

            override fun onRequestError(response: String) {

            }

            override fun onRequestFinish() {
                hideLoading()
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The list reloads for any result code, so it also refreshes when the edit screen is left
        // without saving.
        if (requestCode == 8888) {
            mTieList!!.clear()
            mPage = 1
            onLoadTieListAction()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        onCancelRequest()
    }
}
