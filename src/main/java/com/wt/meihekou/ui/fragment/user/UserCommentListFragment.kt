/*
 * Shows the signed-in user's own comments as a paged list, and lets the user delete one after
 * confirming. initData, pull-to-refresh and load-more all go through onLoadCommentListAction,
 * which sends mPage and uId. Its callback either replaces the adapter data (page 1) or appends to
 * it (later pages). All paths share the mPage counter, and the request callback rolls it back when
 * a later page fails. Deletion sends a separate request and, on success, removes the row at the
 * clicked position and re-checks whether the empty view should show.
 */
package com.wt.meihekou.ui.fragment.user

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.wt.meihekou.R
import com.wt.meihekou.adapter.user.UserCommentAdapter
import com.wt.meihekou.http.HttpUrls
import com.wt.meihekou.http.resp.CommentResp
import com.wt.meihekou.pro.IRequestCallback
import com.wt.meihekou.pro.ProFragment
import com.wt.meihekou.utils.dialog.TipsDialog
import kotlinx.android.synthetic.main.fragment_user_comment_list.*
import org.json.JSONObject

class UserCommentListFragment : ProFragment() {

    var mAdapter: UserCommentAdapter? = null
    var mPage: Int = 1

    override fun getRootLayoutResID(): Int  = R.layout.fragment_user_comment_list

    override fun initView() {
        setTitle("我的评价")
        initRefreshLayout()
        initRecyclerView()
    }

    override fun initListener() {

    }

    override fun initData() {
        showLoading("")
        // Starts from page 1 so the first response replaces the adapter contents; unlike
        // pull-to-refresh, this path also shows the loading overlay.
        mPage = 1
        onLoadCommentListAction()
    }

    override fun processLogic(savedInstanceState: Bundle?) {

    }

    fun initRefreshLayout() {
        smartRefreshLayout.setBackgroundColor(ContextCompat.getColor(context!!, R.color.white))
        smartRefreshLayout.setOnRefreshListener {
            mPage = 1
            onLoadCommentListAction()
        }
        smartRefreshLayout.setOnLoadMoreListener {
            // The page number goes up before the request is sent. It stays increased if the
            // request returns an empty page, and is stepped back in onRequestFinish if the page
            // does not load.
            mPage++
            onLoadCommentListAction()
        }
    }

    fun initRecyclerView() {
        recyclerView.layoutManager = LinearLayoutManager(context)
        mAdapter = UserCommentAdapter(recyclerView)
        recyclerView.adapter = mAdapter
        recyclerView.itemAnimator = DefaultItemAnimator()
        mAdapter!!.setOnItemChildClickListener { listItemView, itemView, position ->
            val resp = mAdapter!!.data[position] as CommentResp
            when (itemView.id) {
                R.id.del_layout -> {
                    val tipsDialog = TipsDialog(context)
                    tipsDialog.show()
                    tipsDialog.setTips("确定要删除该评论吗？")
                    tipsDialog.setOnClickListener(object : TipsDialog.OnClick {
                        override fun click(view: View?) {
                            when (view!!.id) {
                                R.id.tv_confirm -> {
                                    // The position is captured when the row is clicked and reused
                                    // after the delete request succeeds, so the row is removed by
                                    // index rather than looked up by comment id.
                                    onDeleteCommentAction(resp.id, position)
                                }
                            }
                        }
                    })
                }
            }
        }
        // Only sets the text of the empty placeholder; its visibility is switched by the two
        // request callbacks.
        collection_empty_layout.findViewById<TextView>(com.valtavia.library.R.id.base_empty_text).text = "暂无数据"
    }


    /**
     * 获取评价列表
     */
    private fun onLoadCommentListAction() {
        val params = HashMap<String, String>()
        params["page"] = mPage.toString()
        params["uid"] = uId.toString()
        onRequestAction(HttpUrls.COMMENT_LIST_MINE_URL, HttpUrls.getRequestBody(params), object : IRequestCallback {
            // Per-request flag set only in onRequestSuccess. The rollback in onRequestFinish
            // depends on success running before finish for the same request.
            var loaded = false
            override fun onRequestSuccess(msg: String?, response: String) {
                loaded = true
                val jsonObject = JSONObject(response)
                var list = Gson().fromJson(jsonObject.optString("data"), object : TypeToken<List<CommentResp>>() {

                }.type) as List<CommentResp>?
                if(list == null){
                    // A null parse result is treated as an empty page, so the size checks below
                    // need no null handling.
                    list = ArrayList()
                }
                // An empty page switches the footer to "no more data". For example, if page 3
                // comes back empty, mPage stays 3 and load-more stops.
                if (list!!.size == 0) {
                    smartRefreshLayout.finishLoadMoreWithNoMoreData()
                }
                // Page 1 replaces everything, which is how refresh drops old rows; any other page
                // is appended to what is already shown.
                if (mPage == 1) {
                    mAdapter!!.setData(list)
                } else {
                    mAdapter!!.addMoreData(list!!)
                }
                // Checks the adapter's total count, not this page's size, so an empty later page
                // does not hide rows already loaded.
                if (mAdapter!!.data.size == 0) {
                    collection_empty_layout.visibility = View.VISIBLE
                } else {
                    collection_empty_layout.visibility = View.GONE
                }
            }

            override fun onRequestFinish() {
                // Undoes the load-more increment when no page was parsed. For example, going from
                // 2 to 3 fails, so mPage returns to 2 and the next load-more asks for 3 again;
                // page 1 is never decremented.
                if (!loaded && mPage > 1) mPage--
                hideLoading()
                smartRefreshLayout.finishRefresh()
                smartRefreshLayout.finishLoadMore()
            }

            override fun onRequestError(response: String?) {

            }
        })
    }


    /**
     * Deletes one comment by id and, only on success, removes the row at position and updates the
     * empty view the same way the list load does.
     */
    fun onDeleteCommentAction(commentId: Int, position: Int) {
        showLoading("")
        val params = HashMap<String, String>()
        params["uid"] = uId.toString()
        params["type"] = "2"
        params["comment_id"] = commentId.toString()
        onRequestAction(HttpUrls.TIE_COMMENT_DEL_URL, HttpUrls.getRequestBody(params), object : IRequestCallback {
            override fun onRequestSuccess(msg: String?, response: String) {
                showToast(msg)
                mAdapter!!.removeItem(position)
                if (mAdapter!!.data.size == 0) {
                    collection_empty_layout.visibility = View.VISIBLE
                } else {
                    collection_empty_layout.visibility = View.GONE
                }
            }

            override fun onRequestFinish() {
                hideLoading()
            }

            override fun onRequestError(response: String?) {

            }
        })
    }

}
