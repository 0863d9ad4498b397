/*
 * Shows a paged list of stores that match a keyword, loaded from the store list endpoint into a
 * RecyclerView inside a pull-to-refresh layout. The keyword comes from the launching intent, is
 * filled into the search box and is searched at once. Pressing the keyboard's search action,
 * pulling to refresh or scrolling to the end all reload through onLoadStoreListAction. mPage is
 * the shared state: page 1 replaces the adapter data and higher pages append, while a request that
 * never reaches onRequestSuccess steps the page back in onRequestFinish. Tapping a row opens that
 * store's details.
 */
package com.wt.meihekou.ui.act.store

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.bingoogolapple.baseadapter.BGAOnItemChildClickListener

import com.google.gson.Gson
import com.valtavia.library.utils.SPUtils
import com.valtavia.library.weight.font.MediumEditView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.wt.meihekou.R
import com.wt.meihekou.adapter.store.StoreHotAdapter
import com.wt.meihekou.app.Apps
import com.wt.meihekou.config.Configs
import com.wt.meihekou.http.HttpUrls
import com.wt.meihekou.http.resp.ShopResp
import com.wt.meihekou.pro.IRequestCallback
import com.wt.meihekou.pro.ProAct

import java.util.HashMap

import org.json.JSONObject

class StoreSearchListAct : ProAct() {


    /**
     * Created in initRecyclerView. The request callbacks dereference it with !!, so it must be set
     * before any response is handled.
     */
    var mAdapter: StoreHotAdapter? = null
    /**
     * A 1-based page sent as the page parameter. It is reset to 1 for a new search or a refresh
     * and raised by one for each load-more.
     */
    var mPage = 1

    override fun getLayoutId(): Int {
        return R.layout.act_store_search_list
    }


    override fun initView() {
        // Makes room for the hidden toolbar. Top padding is the status bar height plus 20 raw
        // pixels, and bottom padding is 10dp converted to pixels.
        findViewById<LinearLayout>(R.id.title_bar).setPadding(0, getStatusBarHeight() + 20, 0, Apps.dp2px(10F))
        hideToolbar()
        initRefreshLayout()
        initRecyclerView()
        // Sets the text shown in the empty view when no stores are found.
        findViewById<View>(R.id.collection_empty_layout).findViewById<TextView>(com.valtavia.library.R.id.base_empty_text)
            .text = "暂无数据"
    }

    override fun initListener() {
        findViewById<ImageView>(R.id.img_back).setOnClickListener {
            finish()
        }
        // Hides the search icon while the box holds any text and shows it again once the box is
        // cleared. Spaces alone count as text here, unlike in getKeywords, which trims.
        findViewById<MediumEditView>(R.id.edit_search_words).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                if (s.toString().isNotEmpty()) {
                    findViewById<ImageView>(R.id.img_search).visibility = View.GONE
                } else {
                    findViewById<ImageView>(R.id.img_search).visibility = View.VISIBLE
                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

        })
        findViewById<MediumEditView>(R.id.edit_search_words)
            .setOnEditorActionListener(object : TextView.OnEditorActionListener {
                override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                    // Only the keyboard's search action starts a fresh page-1 query and consumes
                    // the event. Other actions return false, so default handling goes on.
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        onHideSoftInput(findViewById(R.id.edit_search_words))
                        showLoading("")
                        mPage = 1
                        onLoadStoreListAction()
                        return true
                    }
                    return false
                }
            })
    }

    override fun initData() {
        var keywords = getIntentKeywords()
        findViewById<MediumEditView>(R.id.edit_search_words).setText(keywords)
        // Puts the cursor after the filled-in text. With no keyword the length is 0.
        findViewById<MediumEditView>(R.id.edit_search_words).setSelection(keywords.length)
        showLoading("")
        mPage = 1
        onLoadStoreListAction()
    }


    private fun initRefreshLayout() {
        findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)
            .setOnRefreshListener(object : OnRefreshListener {
                override fun onRefresh(refreshLayout: RefreshLayout) {
                    mPage = 1
                    onLoadStoreListAction()
                }
            })
        findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)
            .setOnLoadMoreListener(object : OnLoadMoreListener {
                override fun onLoadMore(refreshLayout: RefreshLayout) {
                    // Raised before the request is sent. If the page fails to load,
                    // onRequestFinish steps it back, so 2 becomes 3 and then returns to 2.
                    mPage++
                    onLoadStoreListAction()
                }
            })
    }


    private fun initRecyclerView() {
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(context)
        mAdapter = StoreHotAdapter(findViewById<RecyclerView>(R.id.recyclerView))
        findViewById<RecyclerView>(R.id.recyclerView).adapter = mAdapter
        findViewById<RecyclerView>(R.id.recyclerView).itemAnimator = DefaultItemAnimator()
        // Any clickable child of a row opens the store details with the row's id as storeId. The
        // child view itself is not checked.
        mAdapter!!.setOnItemChildClickListener(object : BGAOnItemChildClickListener {
            override fun onItemChildClick(parent: ViewGroup?, childView: View?, position: Int) {
                var resp = mAdapter!!.data[position]
                val bundle = Bundle()
                bundle.putInt("storeId", resp.id)
                onIntent(StoreDetailsAct::class.java, bundle)
            }
        })
    }


    fun getKeywords(): String {
        var s = findViewById<MediumEditView>(R.id.edit_search_words).text.toString()
        // Trimmed, so "  tea " is sent as "tea" and a box holding only spaces sends an empty
        // keyword.
        return s.trim()
    }

    fun getIntentKeywords(): String {
        // Falls back to an empty string when the intent has no extras or no keywords entry.
        var bundle = intent.extras ?: return ""
        return bundle.getString("keywords", "")
    }

    private fun onLoadStoreListAction() {
        val map = HashMap<String, String>()
        map["uid"] = getUId().toString()
        map["page"] = mPage.toString()
        // Page size of 20 items per request.
        map["num"] = "20"
        map["cx_type"] = "1"
        // Coordinates are read from stored preferences and default to "0" when none were saved.
        map["lng"] = SPUtils.get(Configs.BaseKey.LONGITUDE, "0").toString()
        map["lat"] = SPUtils.get(Configs.BaseKey.LATITUDE, "0").toString()
        map["keywords"] = getKeywords()
        onRequestAction(HttpUrls.STORE_LIST_URL, HttpUrls.getRequestBody(map),
            object : IRequestCallback {
                // Set only by onRequestSuccess. Each request builds a new callback object, so the
                // flag starts false every time.
                var loaded = false
                override fun onRequestSuccess(msg: String?, response: String) {
                    loaded = true
                    val json = JSONObject(response)
                    var list: MutableList<ShopResp>? =
                        Gson().fromJson(json.getString("data"), StoreSearchListTypeToken().type)

                    if (list == null) {
                        list = mutableListOf()
                    }

                    // An empty page marks the end, so further load-more is turned off. This also
                    // happens when page 1 comes back empty.
                    if (list.size == 0) {
                        findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishLoadMoreWithNoMoreData()
                    }
                    if (mPage == 1) {
                        mAdapter!!.setData(list)
                    } else {
                        mAdapter!!.addMoreData(list)
                    }
                    // Visibility follows the adapter's total row count rather than this page, so
                    // an empty later page keeps the earlier rows on screen.
                    if (mAdapter!!.data.size == 0) {
                        findViewById<View>(R.id.collection_empty_layout).visibility = View.VISIBLE
                        findViewById<RecyclerView>(R.id.recyclerView).visibility = View.GONE
                    } else {
                        findViewById<View>(R.id.collection_empty_layout).visibility = View.GONE
                        findViewById<RecyclerView>(R.id.recyclerView).visibility = View.VISIBLE
                    }
                }

                override fun onRequestError(response: String?) {
                }


                override fun onRequestFinish() {
                    // Runs after both success and failure. Without a success, a load-more page is
                    // undone so the next scroll retries the same page, while page 1 is left
                    // unchanged.
                    if (!loaded && mPage > 1) mPage--
                    hideLoading()
                    findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishRefresh()
                    findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishLoadMore()
                }
            })
    }


    override fun onDestroy() {
        super.onDestroy()
        onCancelRequest()
    }
}
