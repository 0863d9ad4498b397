/*
 * Shows draft posts for the current uid in a two-column staggered grid, loaded page by page from
 * the post list endpoint. initData resets the list and page and starts the first load.
 * Pull-to-refresh, load-more and a return from the draft editor all go through
 * onLoadTieListAction, which appends each page to mTieList and gives the whole list to the
 * adapter. Tapping a card opens the editor for a result, and tapping its delete icon asks for
 * confirmation before calling the delete endpoint. The click handlers and request callbacks share
 * mPage and mSelectPosition.
 */
package com.wt.meihekou.ui.act.tie

import android.content.Intent
import android.os.Bundle
import android.view.View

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
import com.wt.meihekou.utils.dialog.TipsDialog

import kotlinx.android.synthetic.main.act_tie_drafts.*

import org.json.JSONObject

/**
 * 文件描述：帖子草稿箱
 */
class TieDraftsAct : ProAct() {

    /**
     * Holds every page loaded so far. It is null until initData assigns it, and the handlers below
     * dereference it with !!.
     */
    var mTieList: ArrayList<TieResp>? = null
    var mAdapter: TieAdapter? = null
    /**
     * A 1-based page number, sent with each list request.
     */
    var mPage: Int = 1
    /**
     * The adapter position of the card whose child was last clicked. The delete success callback
     * removes this position, and it stays -1 until a click happens.
     */
    var mSelectPosition: Int = -1

    override fun getLayoutId(): Int {
        return R.layout.act_tie_drafts
    }

    override fun initView() {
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
        // Refresh empties the accumulated list and restarts at page 1, so the reloaded page
        // replaces the old items instead of being appended to them.
        smartRefreshLayout.setOnRefreshListener {
            mTieList!!.clear()
            mPage = 1
            onLoadTieListAction()
        }
        smartRefreshLayout.setOnLoadMoreListener {
            // The page is raised before the request and is stepped back in onRequestFinish if the
            // page does not load, so a failed load-more asks for that page again next time.
            mPage += 1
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
        // The position is stored before the branch, so the editor path and the later delete
        // callback both refer to the same tapped card.
        mAdapter!!.setOnItemChildClickListener { group, view, i ->
            val mTieResp = mAdapter!!.data[i] as TieResp
            mSelectPosition = i
            when (view.id) {
                R.id.itemLayout -> {
                    val intent = Bundle()
                    intent.putInt("tieId", mTieResp.id)
                    // Passes the draft id to the editor. onActivityResult matches the request code
                    // 8888.
                    onIntentForResult(TieDraftsReleaseAct::class.java, intent, 8888)
                }

                R.id.img_delete -> {
                    onDeleteAction(mTieResp.id)
                }
            }
        }
    }

    fun onDeleteAction(tieId: Int) {
        // Only the confirm button starts the delete. Any other view click in the dialog does
        // nothing here.
        val dialog = TipsDialog(context, object : TipsDialog.OnClick {
            override fun click(view: View?) {
                when (view!!.id) {
                    R.id.tv_confirm -> {
                        onDeleteTieAction(tieId)
                    }
                }
            }
        })
        dialog.show()
        dialog.setTips("确定要删除该条帖子吗？")
    }

    private fun onLoadTieListAction() {
        showLoading("")

        val params: HashMap<String, String> = HashMap()
        params["category_id"] = "-3"//草稿箱
        params["uid"] = "${getUId()}"
        params["page"] = "$mPage"
        onRequestAction(HttpUrls.TIE_LIST_URL, HttpUrls.getRequestBody(params), object : IRequestCallback {
            // This flag is set only when the success callback runs, so onRequestFinish can tell a
            // page that did not load from one that did.
            var loaded = false
            override fun onRequestError(response: String?) {

            }

            override fun onRequestSuccess(msg: String, response: String) {
                loaded = true
                val data = JSONObject(response).getString("data")
                var list: List<TieResp>? = Gson().fromJson(data, object : TypeToken<List<TieResp>>() {}.type)
                // Gson returns null when data is JSON null. An empty list is used instead, so the
                // size check and addAll below still work.
                if (list == null) {
                    list = ArrayList()
                }
                // An empty page stops further load-more. On page 1 it also leaves mTieList empty,
                // which shows the empty layout.
                if (list.size == 0) {
                    smartRefreshLayout.finishLoadMoreWithNoMoreData()//没有更多数据了
                }
                mTieList!!.addAll(list)
                mAdapter!!.setData(mTieList)

                // The choice depends on the total accumulated list, not on the page just received.
                if (mTieList!!.size == 0) {
                    emptyLayout.visibility = View.VISIBLE
                    recyclerView.visibility = View.GONE
                } else {
                    emptyLayout.visibility = View.GONE
                    recyclerView.visibility = View.VISIBLE
                }
            }

            override fun onRequestFinish() {
                // For example, a failed load-more of page 3 steps mPage back to 2. Page 1 is never
                // lowered.
                if (!loaded && mPage > 1) mPage--
                hideLoading()
                // Both indicators are stopped because either the refresh gesture or the load-more
                // gesture may have started this request.
                smartRefreshLayout.finishRefresh()
                smartRefreshLayout.finishLoadMore()
            }
        })
    }

    //删除帖子
    private fun onDeleteTieAction(tieId: Int) {
        showLoading("")

        val params: HashMap<String, String> = HashMap()
        params["uid"] = "${getUId()}"
        params["type"] = "1"//1草稿箱
        params["id"] = "$tieId"
        onRequestAction(HttpUrls.TIE_DELETE_URL, HttpUrls.getRequestBody(params), object : IRequestCallback {
            override fun onRequestError(response: String?) {

            }

            override fun onRequestSuccess(msg: String, response: String) {
                showToast(msg)
                mAdapter!!.removeItem(mSelectPosition)
            }

            override fun onRequestFinish() {
                hideLoading()
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 8888) {
            // Result code 1001 passes the result and data on to this screen's caller and closes
            // the screen. Any other result code from the editor reloads the list from page 1.
            if (resultCode == 1001) {
                setResult(resultCode, data)
                finish()
            } else {
                mTieList!!.clear()
                mPage = 1
                onLoadTieListAction()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        onCancelRequest()
    }
}
