/*
 * Shows a paged, searchable list of shops fetched from the server and hands the tapped shop back
 * to the calling screen. One page counter, mPage, and the trimmed search-box text drive every
 * request. Refresh, search submission and the action button reset the page to 1, load-more
 * advances it, and onLoadShopListAction builds the request from both values. Page 1 replaces the
 * adapter's data and later pages are appended, then either the empty view or the list is shown.
 * The success callback dereferences mAdapter, so initRecyclerView must have run before any load
 * completes.
 */
package com.wt.meihekou.tie.ui.activity

import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.bingoogolapple.baseadapter.BGAOnItemChildClickListener

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.valtavia.library.utils.log.HHLog
import com.valtavia.library.weight.font.MediumEditView
import com.valtavia.library.weight.font.MediumTextView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.wt.meihekou.R
import com.wt.meihekou.base.IRequestCallback
import com.wt.meihekou.base.ProAct
import com.wt.meihekou.http.HttpUrls
import com.wt.meihekou.http.resp.ShopResp
import com.wt.meihekou.tie.adapter.TieShopAdapter

import org.json.JSONObject

/**
 * 帖子相关商家
 */
class TieShopAct : ProAct() {

    /**
     * Builds the UI pieces in order: refresh listeners, the list with its adapter, then the search
     * box. The adapter exists only after initRecyclerView.
     */
    override fun init() {
        setTitle("选择商家")
        initRefreshLayout()
        initRecyclerView()
        initSearchListener()
    }

    override fun initListener() {
        findViewById<MediumTextView>(R.id.text_action).setOnClickListener(object : View.OnClickListener {
            override fun onClick(it: View?) {
                val textAction = findViewById<MediumTextView>(R.id.text_action)
                // The button label records the search state. When it reads cancel, emptying the
                // box fires afterTextChanged below, which reloads the unfiltered page 1 and sets
                // the label back to search. Otherwise the current keywords are searched from page
                // 1.
                if (textAction.text == "取消") {
                    val editSearch = findViewById<MediumEditView>(R.id.edit_search)
                    editSearch.setText("")
                } else {
                    mPage = 1
                    onLoadShopListAction()
                    val textAction = findViewById<MediumTextView>(R.id.text_action)
                    textAction.text = "取消"
                }
            }
        })
    }

    /**
     * First load uses page 1 and whatever text is in the search box.
     */
    override fun initData() {
        onLoadShopListAction()
    }

    private fun initRefreshLayout() {
        findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(it: RefreshLayout) {
                mPage = 1
                onLoadShopListAction()
            }
        })
        // Load-more and the request share mPage, so a failed load-more leaves the counter on the
        // last page that loaded.
        findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore(it: RefreshLayout) {
                // mPage is advanced before the request and is rolled back if the request
                // fails.
                mPage++
                onLoadShopListAction()
            }
        })
    }

    /**
     * Created in initRecyclerView. It holds every shop loaded so far across pages.
     */
    var mAdapter: TieShopAdapter? = null

    private fun initRecyclerView() {
        findViewById<View>(R.id.product_empty).setBackgroundColor(Color.parseColor("#F2F3F5"))
        findViewById<RecyclerView>(R.id.recyclerView).setHasFixedSize(true)
        findViewById<RecyclerView>(R.id.recyclerView).isNestedScrollingEnabled = false
        findViewById<RecyclerView>(R.id.recyclerView).isFocusableInTouchMode = false
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(context)
        mAdapter = TieShopAdapter(findViewById<RecyclerView>(R.id.recyclerView))
        findViewById<RecyclerView>(R.id.recyclerView).adapter = mAdapter
        findViewById<RecyclerView>(R.id.recyclerView).itemAnimator = DefaultItemAnimator()
        // A child-view click picks that row's shop. It is returned with result code 9999 in the
        // activity's own intent under the key selectShop, and the screen closes.
        mAdapter!!.setOnItemChildClickListener(object : BGAOnItemChildClickListener {
            override fun onItemChildClick(parent: ViewGroup?, view: View?, position: Int) {
                val dataList = mAdapter!!.data
                val shop = dataList[position] as ShopResp
                val bundle = Bundle()
                bundle.putSerializable("selectShop", shop)
                intent.putExtras(bundle)
                setResult(9999, intent)
                finish()
            }
        })
    }

    /**
     * 初始化搜索框
     */
    private fun initSearchListener() {
        val imgSearchIcon = findViewById<ImageView>(R.id.img_search_icon)
        imgSearchIcon.visibility = View.VISIBLE

        val editSearch = findViewById<MediumEditView>(R.id.edit_search)
        // The cursor stays hidden until the box is tapped and is hidden again when the text
        // becomes empty.
        editSearch.isCursorVisible = false

        findViewById<MediumEditView>(R.id.edit_search).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val editSearch = findViewById<MediumEditView>(R.id.edit_search)
                editSearch.isCursorVisible = true
            }
        })

        //搜索框编辑动作监听
        findViewById<MediumEditView>(R.id.edit_search).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) {
                // Keywords are trimmed, so a box holding only spaces counts as empty. It reloads
                // the unfiltered list and resets the icon, cursor and label. Any non-empty text
                // just hides the icon and does not search until the keyboard's search action or
                // the button is used.
                if (getSearchKeywords().isEmpty()) {
                    mPage = 1
                    onLoadShopListAction()
                    val editSearch = findViewById<MediumEditView>(R.id.edit_search)
                    editSearch.isCursorVisible = false
                    val imgSearchIcon = findViewById<ImageView>(R.id.img_search_icon)
                    imgSearchIcon.visibility = View.VISIBLE
                    val textAction = findViewById<MediumTextView>(R.id.text_action)
                    textAction.text = "搜索"
                } else {
                    val imgSearchIcon = findViewById<ImageView>(R.id.img_search_icon)
                    imgSearchIcon.visibility = View.GONE
                }
            }
        })

        //搜索框弹出的键盘动作监听
        findViewById<MediumEditView>(R.id.edit_search)
            .setOnEditorActionListener(object : TextView.OnEditorActionListener {
                override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                    // The done action is consumed without loading anything. The search action only
                    // loads when keywords are non-empty, but it still reports the event as handled
                    // either way.
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        HHLog.w("onEditorAction: IME_ACTION_DONE")
                        return true
                    } else if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        HHLog.w("开始搜索：${getSearchKeywords()}")
                        if (getSearchKeywords().isNotEmpty()) {
                            mPage = 1
                            onLoadShopListAction()
                            val textAction = findViewById<MediumTextView>(R.id.text_action)
                            textAction.text = "取消"
                        }
                        return true
                    }
                    return false
                }
            })
    }

    /**
     * 返回搜索框的关键字
     */
    private fun getSearchKeywords(): String {
        // Every request and the adapter's keyword read the box through this, so the sent keywords
        // always match the trimmed visible text.
        val editSearch = findViewById<MediumEditView>(R.id.edit_search)
        val str = editSearch.text.toString()
        return str.trim()
    }

    /**
     * Pages are numbered from 1. The value 1 also tells the success callback to replace rather
     * than append the list.
     */
    var mPage = 1

    override fun getLayoutId(): Int {
        return R.layout.act_tie_shop_list
    }

    /**
     * 获取商家列表
     */
    private fun onLoadShopListAction() {
        showLoading("")

        // For example, page 3 with the text " noodle " sends page=3, num=20, keywords=noodle and
        // cx_type=2. With an empty box the keywords entry is left out.
        val params = HashMap<String, String>()
        params["page"] = mPage.toString()
        params["num"] = "20"
        val keywords = getSearchKeywords()
        if (keywords.isNotEmpty()) {
            params["keywords"] = keywords
        }
        params["cx_type"] = "2"
        onRequestAction(HttpUrls.SHOP_LIST_URL,
            HttpUrls.getRequestBody(params),
            object : IRequestCallback {
                override fun onRequestSuccess(msg: String?, response: String?) {
                    // The list is read from the data field of the JSON response as a JSON array of
                    // ShopResp. A null parse result is treated as an empty page.
                    val jsonObject = JSONObject(response)
                    val string = jsonObject.getString("data")
                    val listType = object : TypeToken<List<ShopResp>>() {}.type
                    var shopList: List<ShopResp>? = Gson().fromJson(string, listType)
                    if (shopList == null) {
                        shopList = ArrayList()
                    }
                    // An empty page marks load-more as exhausted. This includes an empty first
                    // page.
                    if (shopList.size == 0) {
                        findViewById<SmartRefreshLayout>(com.wt.meihekou.R.id.smartRefreshLayout).finishLoadMoreWithNoMoreData()
                    }

                    // The adapter is given the keywords used for this request before the rows are
                    // bound.
                    mAdapter!!.setKeyWord(getSearchKeywords())
                    // Page 1 replaces the adapter's data, so a new search or a refresh discards
                    // earlier pages. Later pages are appended.
                    if (mPage == 1) {
                        mAdapter!!.setData(shopList)
                    } else {
                        mAdapter!!.addMoreData(shopList)
                    }

                    // The check uses the adapter's total data, not this page. An empty later page
                    // leaves the list visible, and only an empty page 1 shows the empty view.
                    if (mAdapter!!.data.size == 0) {
                        findViewById<View>(com.wt.meihekou.R.id.product_empty).visibility = View.VISIBLE
                        findViewById<RecyclerView>(com.wt.meihekou.R.id.recyclerView).visibility = View.GONE
                    } else {
                        findViewById<View>(com.wt.meihekou.R.id.product_empty).visibility = View.GONE
                        findViewById<RecyclerView>(com.wt.meihekou.R.id.recyclerView).visibility = View.VISIBLE
                    }
                }

                override fun onRequestError(code: String?) {
                    // The guard keeps the counter at 1 or above, so a failed refresh or search
                    // stays on page 1.
                    if (mPage > 1) {
                        mPage--
                    }
                    Toast.makeText(this@TieShopAct, "加载失败", Toast.LENGTH_SHORT).show()
                }

                // Ends the loading indicator and both the refresh and load-more animations,
                // whichever one started this request.
                override fun onRequestFinish() {
                    hideLoading()
                    findViewById<SmartRefreshLayout>(com.wt.meihekou.R.id.smartRefreshLayout).finishRefresh()
                    findViewById<SmartRefreshLayout>(com.wt.meihekou.R.id.smartRefreshLayout).finishLoadMore()
                }
            })
    }
}
