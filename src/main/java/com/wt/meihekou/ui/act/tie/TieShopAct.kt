/*
 * Shows a searchable, paged list of shops and returns the one the user picks to the calling
 * screen. Setup wires the refresh layout, list and search box, and initData loads the first page.
 * Refresh, load-more, the action button, the keyboard search key and emptying the box each set
 * mPage and call onLoadShopListAction. That method posts the page, size and trimmed keyword, then
 * either replaces or appends the adapter data. Tapping an item child puts its ShopResp in the
 * intent under "selectShop", sets result code 9999 and finishes.
 */
package com.wt.meihekou.ui.act.tie

import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.valtavia.library.utils.log.HHLog
import com.valtavia.library.weight.font.MediumEditView
import com.valtavia.library.weight.font.MediumTextView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.wt.meihekou.R
import com.wt.meihekou.adapter.tie.TieShopAdapter
import com.wt.meihekou.http.HttpUrls
import com.wt.meihekou.http.resp.ShopResp
import com.wt.meihekou.pro.IRequestCallback
import com.wt.meihekou.pro.ProAct
import java.util.ArrayList
import java.util.HashMap
import org.json.JSONObject

/**
 * 选择商家
 */
class TieShopAct : ProAct() {

    /**
     * One-based page shared by every loader: refresh and searches reset it to 1, load-more
     * increments it, and onRequestFinish steps it back when no success arrived; on success, 1
     * replaces the list and anything higher appends.
     */
    var mPage = 1
    override fun initView() {

        setTitle("选择商家")

        initRefreshLayout()

        initRecyclerView()

        initSearchListener()
    }

    override fun initListener() {

        // The button text acts as a mode flag: "取消" clears the box, which reloads page 1 through
        // afterTextChanged and sets the text back to "搜索"; any other text searches from page 1 and
        // switches the text to "取消". Unlike the keyboard path, there is no empty-keyword check
        // here.
        findViewById<MediumTextView>(R.id.text_action).setOnClickListener {

            val textView: MediumTextView = findViewById<MediumTextView>(R.id.text_action)
            if (textView.text.equals("取消")) {
                findViewById<MediumEditView>(R.id.edit_search).setText("");
            } else {
                mPage = 1
                onLoadShopListAction()
                val textView2: MediumTextView = findViewById<MediumTextView>(R.id.text_action)
                textView2.setText("取消")
            }
        }

    }

    override fun initData() {

        onLoadShopListAction()
    }

    private fun initRefreshLayout() {

        // Resetting to page 1 makes the success handler replace the adapter data rather than
        // append to it.
        findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setOnRefreshListener(OnRefreshListener {
            mPage = 1
            onLoadShopListAction()

        })

        findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setOnLoadMoreListener(OnLoadMoreListener {
            // mPage is advanced before the request and is stepped back in onRequestFinish if the
            // page does not load, so a retry asks for that page again.
            mPage++
            onLoadShopListAction()

        })

    }

    var mAdapter: TieShopAdapter? = null
    private fun initRecyclerView() {
        findViewById<View>(R.id.product_empty).setBackgroundColor(Color.parseColor("#F2F3F5"))
        findViewById<RecyclerView>(R.id.recyclerView).setHasFixedSize(true)
        findViewById<RecyclerView>(R.id.recyclerView).isNestedScrollingEnabled = false
        findViewById<RecyclerView>(R.id.recyclerView).isFocusableInTouchMode = false
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(getContext())
        mAdapter = TieShopAdapter(findViewById<RecyclerView>(R.id.recyclerView))
        findViewById<RecyclerView>(R.id.recyclerView).adapter = mAdapter
        findViewById<RecyclerView>(R.id.recyclerView).itemAnimator = DefaultItemAnimator()

        // The position indexes mAdapter.data directly; the activity's own launch intent is reused
        // as the result intent, so a caller must match result code 9999 and read the "selectShop"
        // extra.
        mAdapter!!.setOnItemChildClickListener { parent, childView, position ->

            val selectResp = mAdapter!!.data[position]
            val bundle = Bundle()
            bundle.putSerializable("selectShop",selectResp)
            intent.putExtras(bundle)
            setResult(9999, intent)
            finish()

        }
    }

    private fun initSearchListener() {


        val imgSearchIcon: ImageView = findViewById<ImageView>(R.id.img_search_icon)
        imgSearchIcon.visibility = View.VISIBLE

        // The cursor stays hidden until the box is tapped, and is hidden again whenever the
        // trimmed text becomes empty.
        findViewById<MediumEditView>(R.id.edit_search).isCursorVisible = false
        findViewById<MediumEditView>(R.id.edit_search).setOnClickListener {

            findViewById<MediumEditView>(R.id.edit_search).isCursorVisible = true
        }
        findViewById<MediumEditView>(R.id.edit_search).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            // Because the keyword is trimmed, typing only spaces counts as empty and reloads the
            // unfiltered first page; setText("") from the cancel button takes this same path.
            override fun afterTextChanged(p0: Editable?) {
                if (this@TieShopAct.getSearchKeywords().isEmpty()) {
                    mPage = 1
                    onLoadShopListAction()

                    findViewById<MediumEditView>(R.id.edit_search).isCursorVisible = false

                    val textView: ImageView = findViewById<ImageView>(R.id.img_search_icon)
                    textView.visibility = View.VISIBLE

                    val textView2: MediumTextView = findViewById<MediumTextView>(R.id.text_action)
                    textView2.setText("搜索")
                } else {
                    val textView: ImageView = findViewById<ImageView>(R.id.img_search_icon)
                    textView.visibility = View.GONE
                }
            }
        })

        // Returns true, meaning consumed, for DONE and SEARCH, and false for other actions; a
        // search with an empty keyword is consumed without sending a request.
        findViewById<MediumEditView>(R.id.edit_search).setOnEditorActionListener(TextView.OnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                HHLog.w("onEditorAction: IME_ACTION_DONE")
            } else if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                HHLog.w("开始搜索：${getSearchKeywords()}")
                if (getSearchKeywords().isEmpty()) return@OnEditorActionListener true

                mPage = 1
                onLoadShopListAction()

                val textView2: MediumTextView = findViewById<MediumTextView>(R.id.text_action)
                textView2.setText("取消")
            } else {
                return@OnEditorActionListener false
            }
            true
        })
    }

    /**
     * Trimmed box text, read for the request parameters, the adapter highlight keyword and every
     * empty check.
     */
    private fun getSearchKeywords(): String {
        return findViewById<MediumEditView>(R.id.edit_search).text.toString().trim()
    }

    /**
     * 加载商家数据
     */
    private fun onLoadShopListAction() {
        // Each showLoading here is matched by the hideLoading in onRequestFinish.
        showLoading("")
        val map = HashMap<String, String>()
        map["page"] = mPage.toString()
        map["num"] = "20"
        val searchKeywords = getSearchKeywords()
        // The keywords parameter is left out entirely when empty, so the request returns the
        // unfiltered list.
        if (searchKeywords.isNotEmpty()) {
            map["keywords"] = searchKeywords
        }
        map["cx_type"] = "2"
        onRequestAction(HttpUrls.STORE_LIST_URL, HttpUrls.getRequestBody(map), object : IRequestCallback {
            // Set only in onRequestSuccess; onRequestFinish reads it to decide whether to roll
            // back the page advance made by load-more.
            var loaded = false
            override fun onRequestSuccess(msg: String, response: String) {
                loaded = true
                val jsonObject = JSONObject(response)
                val dataJSONObject = jsonObject.getString("data")
                var mShopList: List<ShopResp>? = Gson().fromJson(dataJSONObject, object :
                    TypeToken<List<ShopResp>>() {}.type)
                // Gson yields null when "data" is JSON null, so that case is handled as an empty
                // page.
                if (mShopList == null) {
                    mShopList = ArrayList()
                }

                // An empty page stops further load-more, including on page 1.
                if (mShopList.size == 0) {
                    findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishLoadMoreWithNoMoreData()
                }
                mAdapter!!.setKeyWord(getSearchKeywords())

                if (mPage == 1) {
                    mAdapter!!.setData(mShopList)
                } else {
                    mAdapter!!.addMoreData(mShopList)
                }

                // The empty view depends on the adapter's total count after the merge, not on the
                // size of this page.
                if (mAdapter!!.data.size == 0) {
                    findViewById<View>(R.id.product_empty).visibility = View.VISIBLE
                    findViewById<RecyclerView>(R.id.recyclerView).visibility = View.GONE
                } else {
                    findViewById<View>(R.id.product_empty).visibility = View.GONE
                    findViewById<RecyclerView>(R.id.recyclerView).visibility = View.VISIBLE
                }

            }

            override fun onRequestError(response: String?) {

            }

            override fun onRequestFinish() {
                // Example: load-more from page 3 sets mPage to 4; if no success arrives it returns
                // to 3. Page 1 is never decremented.
                if (!loaded && mPage > 1) mPage--
                hideLoading()
                // Both refresh and load-more animations are closed whichever one started this
                // request.
                findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishRefresh()
                findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishLoadMore()
            }
        })
    }

    override fun getLayoutId(): Int {
        return R.layout.act_tie_shop_list
    }
}
