/*
 * Shows a two-column staggered list of posts loaded page by page from the post list endpoint,
 * optionally filtered by the search box text. Refresh, the initial load, the search action and
 * clearing the box set mPage to 1 and call onLoadMeiHeTieListAction; load-more increments mPage
 * first. The response handler replaces the adapter data for page 1 and appends it for later pages,
 * then shows either the list or the empty view. Tapping a post or its author opens a detail or
 * personal screen for result.
 */
package com.wt.meihekou.tie.ui.activity

import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.valtavia.library.utils.log.HHLog
import com.wt.meihekou.R
import com.wt.meihekou.base.IRequestCallback
import com.wt.meihekou.base.ProAct
import com.wt.meihekou.http.HttpUrls
import com.wt.meihekou.http.resp.TieResp
import com.wt.meihekou.tie.adapter.TieAdapter
import kotlinx.android.synthetic.main.act_tie_list.*
import org.json.JSONObject
import java.util.ArrayList
import java.util.HashMap

/*
 * 美河口人 tie 贴吧 发帖列表
 */
class TieListAct : ProAct() {
    var mAdapter: TieAdapter? = null
    /**
     * 1-based page number sent as "page"; a value of 1 makes the response replace the list, and
     * anything larger makes it append.
     */
    var mPage: Int = 1

    override fun init() {
        initRefreshLayout()
        initRecyclerView()
        initSearchListener()
    }

    override fun initListener() {
        img_back.setOnClickListener { finish() }
        img_return_top.setOnClickListener {
            recyclerView.smoothScrollToPosition(0)

            // The delayed jump puts the list at position 0 if the smooth scroll has not got there
            // within 500 ms.
            recyclerView.postDelayed({
                recyclerView.scrollToPosition(0)
            }, 500)
        }
    }

    override fun initData() {
        val intentKeywords = intentKeywords
        // The watcher's non-empty branch only hides the icon, so the keyword is picked up by the
        // load below.
        if (intentKeywords.isNotEmpty()) {
            edit_search.setText(intentKeywords)
        }
        mPage = 1
        onLoadMeiHeTieListAction()
    }

    private fun initRefreshLayout() {
        smartRefreshLayout.setOnRefreshListener {
            mPage = 1
            onLoadMeiHeTieListAction()
        }
        smartRefreshLayout.setOnLoadMoreListener {
            // Incremented before the request, so after pages 1 and 2 have loaded, the next
            // load-more sends page=3.
            mPage += 1
            onLoadMeiHeTieListAction()
        }
    }


    private fun initRecyclerView() {
        tie_empty.setBackgroundColor(Color.parseColor("#F2F3F5"))
        recyclerView.setHasFixedSize(true)
        recyclerView.isNestedScrollingEnabled = false
        recyclerView.isFocusableInTouchMode = false
        recyclerView.layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        mAdapter = TieAdapter(recyclerView)
        recyclerView.adapter = mAdapter
        recyclerView.itemAnimator = DefaultItemAnimator()

        mAdapter!!.setOnItemChildClickListener { _, childView, position ->
            val data = mAdapter!!.data[position]
            if (childView.id == R.id.itemLayout) {
                val bundle = Bundle()
                bundle.putInt("tieId", data.id)
                onIntentForResult(TieDetailsAct::class.java, bundle, 8888)
            } else if (childView.id == R.id.personal_layout) {
                val bundle = Bundle()
                bundle.putInt("userId", data.uid)
                onIntentForResult(TiePersonalAct::class.java, bundle, 8888)
            }
        }
    }

    private fun initSearchListener() {
        img_search_icon.visibility = View.VISIBLE
        edit_search.isCursorVisible = false
        edit_search.setOnClickListener { edit_search.isCursorVisible = true }

        edit_search.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable) {
                // Clearing the box reloads page 1 with no keywords and hides the cursor again.
                if (searchKeyWords.isEmpty()) {
                    mPage = 1
                    onLoadMeiHeTieListAction()
                    edit_search.isCursorVisible = false
                    img_search_icon.visibility = View.VISIBLE
                } else {
                    img_search_icon.visibility = View.GONE
                }
            }

            override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}

            override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}
        })


        edit_search.setOnEditorActionListener { _, actionId, _ ->
            when (actionId) {
                EditorInfo.IME_ACTION_SEARCH -> {
                    // An empty keyword consumes the search key without sending a request; other
                    // actions return false so they are not consumed.
                    if (searchKeyWords.isNotEmpty()) {
                        mPage = 1
                        onLoadMeiHeTieListAction()
                    }
                    return@setOnEditorActionListener true
                }
                EditorInfo.IME_ACTION_DONE -> {
                    HHLog.w("onEditorAction: IME_ACTION_DONE")
                    return@setOnEditorActionListener true
                }
            }
            return@setOnEditorActionListener false
        }
    }


    private val searchKeyWords: String
        get() = edit_search.text.toString().trim()

    val intentKeywords: String
        get() {
            // Returns an empty string when the intent carries no extras.
            val extras = intent.extras ?: return ""
            return extras.getString("keywords", "")
        }

    private fun onLoadMeiHeTieListAction() {
        showLoading("")
        val map = HashMap<String, String>()
        map["uid"] = uId.toString()
        // category_id is always "0"; keywords is added only when the box has non-blank text.
        map["category_id"] = "0"
        val searchKeyWords = searchKeyWords
        if (searchKeyWords.isNotEmpty()) {
            map["keywords"] = searchKeyWords
        }
        map["page"] = mPage.toString()

        onRequestAction(HttpUrls.TIE_LIST_URL, HttpUrls.getRequestBody(map), object : IRequestCallback {
            override fun onRequestSuccess(msg: String, response: String) {
                val result = JSONObject(response)
                val data = result.getString("data")
                val type = object : TypeToken<List<TieResp>>() {
                }.type
                // Gson can return null here, for example for a JSON null, so null is turned into
                // an empty list.
                var list: List<TieResp>? = Gson().fromJson<List<TieResp>>(data, type)
                if (list == null) {
                    list = ArrayList()
                }
                // Any empty page, including page 1, marks the list as having no more data.
                if (list.isEmpty()) {
                    smartRefreshLayout.finishLoadMoreWithNoMoreData()
                }
                if (mPage == 1) {
                    mAdapter!!.setData(list)
                } else {
                    mAdapter!!.addMoreData(list)
                }
                // Checks the adapter's total size, so an empty later page keeps the earlier posts
                // visible.
                if (mAdapter!!.data.size == 0) {
                    tie_empty.visibility = View.VISIBLE
                    smartRefreshLayout.visibility = View.GONE
                } else {
                    tie_empty.visibility = View.GONE
                    smartRefreshLayout.visibility = View.VISIBLE
                }
            }

            override fun onRequestError(Msg: String) {}

            // Runs after success or error, so the loading dialog and both refresh indicators are
            // always stopped.
            override fun onRequestFinish() {
                hideLoading()
                smartRefreshLayout.finishRefresh()
                smartRefreshLayout.finishLoadMore()
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels the outstanding list request when the screen is destroyed.
        onCancelRequest()
    }

    override fun getLayoutId(): Int {
        return R.layout.act_tie_list
    }
}
