/*
 * Runs the store search entry screen: it shows the locally stored store-search history and a row
 * of hot keywords fetched from the server, each drawn as a tappable chip in a flexbox. Submitting
 * the keyboard's search action, tapping a history chip and tapping a hot chip all record the
 * keyword through SearchRecordHelper and open StoreSearchListAct for a result with request code
 * 9999. When that screen returns, onActivityResult rebuilds the history chips so the newly
 * recorded keyword appears. Pull-to-refresh requests the hot keywords again, and load-more is
 * closed at once because this screen does not page. Outstanding requests are cancelled in
 * onDestroy.
 */
package com.wt.meihekou.ui.act.store

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.wt.meihekou.R
import com.wt.meihekou.app.Apps
import com.wt.meihekou.config.Configs
import com.wt.meihekou.http.HttpUrls
import com.wt.meihekou.http.resp.BrandResp
import com.wt.meihekou.pro.IRequestCallback
import com.wt.meihekou.pro.ProAct
import com.wt.meihekou.utils.helper.SearchRecordHelper

import java.util.Collections

import kotlinx.android.synthetic.main.act_search.*

import org.json.JSONObject

class StoreSearchAct : ProAct() {

    override fun initView() {

        // Top padding is the status bar height plus 20 so the title bar sits below it; bottom
        // padding is 10dp converted to pixels.
        title_bar.setPadding(0, getStatusBarHeight() + 20, 0, Apps.dp2px(10f))

        initRefreshLayout()

        initSearchListener()

    }

    override fun initListener() {

        img_back.setOnClickListener { finish() }

        text_clear.setOnClickListener {

            // Clears the stored history under the store key, then redraws so the chips disappear
            // at once.
            SearchRecordHelper.getInstance().clearSearchRecords(Configs.BaseKey.STORE_SEARCH_RECORD)

            setRecordList()

        }

    }

    override fun initData() {

        setRecordList()

        onLoadShopDataAction()

    }

    private fun initRefreshLayout() {

        smartRefreshLayout.setEnableLoadMore(true)

        smartRefreshLayout.setOnRefreshListener {

            onLoadShopDataAction()

        }

        smartRefreshLayout.setOnLoadMoreListener {

            // Nothing pages here, so load-more is ended immediately; the hot callback also marks
            // it as having no more data.
            smartRefreshLayout.finishLoadMore()

        }

    }

    private fun initSearchListener() {

        text_search_words.hint = "搜索商家关键字"

        // The cursor stays hidden until the field is tapped, and afterTextChanged hides it again
        // once the field is emptied.
        text_search_words.isCursorVisible = false

        text_search_words.setOnClickListener { text_search_words.isCursorVisible = true }

        text_search_words.addTextChangedListener(object : TextWatcher {

            override fun afterTextChanged(editable: Editable) {

                // The text is trimmed, so a field holding only spaces counts as empty and brings
                // the search icon back.
                if (getKeywords().isEmpty()) {

                    text_search_words.isCursorVisible = false

                    img_search.visibility = View.VISIBLE

                } else {

                    img_search.visibility = View.GONE

                }

            }

            override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}

            override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}

        })

        text_search_words.setOnEditorActionListener(object : TextView.OnEditorActionListener {

            override fun onEditorAction(view: TextView?, actionId: Int, event: KeyEvent?): Boolean {

                when (actionId) {

                    EditorInfo.IME_ACTION_SEARCH ->  {

                        val keywords = getKeywords()

                        // A blank query launches nothing but still returns true, so the search
                        // action is consumed.
                        if (!keywords.isEmpty()) {

                            val dataBundle = Bundle()

                            dataBundle.putString("keywords", keywords)

                            onIntentForResult(StoreSearchListAct::class.java, dataBundle, 9999)

                            onHideSoftInput(view)

                            // The keyword is recorded after the launch; the history chips are
                            // redrawn only when the result for 9999 comes back.
                            SearchRecordHelper.getInstance().addSearchRecord(Configs.BaseKey.STORE_SEARCH_RECORD, keywords)

                        }

                        return true

                    }

                    // Returning true marks Done as handled, so the framework's default action for
                    // it is skipped.
                    EditorInfo.IME_ACTION_DONE -> {

                        return true

                    }

                    else -> {

                        return false

                    }

                }

            }

        })

    }

    fun getKeywords() : String {

        return text_search_words.text.toString().trim()

    }

    fun setRecordList() {

        val recordList = SearchRecordHelper.getInstance().getResordList(Configs.BaseKey.STORE_SEARCH_RECORD)

        // The history for the store key is reversed, so the last entry the helper returns is drawn
        // first.
        Collections.reverse(recordList)

        record_flexbox.removeAllViews()

        // At most ten chips are drawn: with 14 records only indices 0 through 9 appear, while with
        // 7 records all seven do.
        if (recordList.size > 10) {

            for (i in 0..9) {

                val record = recordList[i]

                val recordView = LayoutInflater.from(getContext()).inflate(R.layout.item_search_record, null)

                recordView.findViewById<TextView>(R.id.text_title).text = record

                record_flexbox.addView(recordView)

                recordView.setOnClickListener {

                    // A tapped record is added again before the list opens, taking the same path
                    // as a typed search.
                    SearchRecordHelper.getInstance().addSearchRecord(Configs.BaseKey.STORE_SEARCH_RECORD, record)

                    val dataBundle = Bundle()

                    dataBundle.putString("keywords", record)

                    onIntentForResult(StoreSearchListAct::class.java, dataBundle, 9999)

                }

            }

        } else {

            for (record in recordList) {

                val recordView = LayoutInflater.from(getContext()).inflate(R.layout.item_search_record, null)

                recordView.findViewById<TextView>(R.id.text_title).text = record

                record_flexbox.addView(recordView)

                recordView.setOnClickListener {

                    SearchRecordHelper.getInstance().addSearchRecord(Configs.BaseKey.STORE_SEARCH_RECORD, record)

                    val dataBundle = Bundle()

                    dataBundle.putString("keywords", record)

                    onIntentForResult(StoreSearchListAct::class.java, dataBundle, 9999)

                }

            }

        }

    }

    private fun onLoadShopDataAction() {

        // The loading indicator is hidden in HotSearchCallback.onRequestFinish.
        showLoading("")

        val requestMap = HashMap<String, String>()

        requestMap.put("type", "2")

        onRequestAction(HttpUrls.SEARCH_HOT_URL, HttpUrls.getRequestBody(requestMap), HotSearchCallback(this))

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        super.onActivityResult(requestCode, resultCode, data)

        when (requestCode) {

            // 9999 is the request code every search launch here uses; on return the history is
            // redrawn whatever the result code.
            9999 -> setRecordList()

        }

    }

    override fun onDestroy() {

        super.onDestroy()

        // Outstanding requests are cancelled here because HotSearchCallback holds this activity
        // and writes to its views.
        onCancelRequest()

    }

    override fun getLayoutId(): Int {

        return R.layout.act_search

    }

    /**
     * Parses the data array of the hot-keyword response as BrandResp items and rebuilds
     * hot_flexbox with one chip per item, labelled with its hot_name; a null parse result leaves
     * the row empty. Being a nested rather than inner class, it reaches the activity only through
     * the act reference it is given.
     */
    private class HotSearchCallback(private val act : StoreSearchAct) : IRequestCallback {

        override fun onRequestSuccess(msg: String, response: String) {

            val jsonObj = JSONObject(response)

            val tempResp = jsonObj.getString("data")

            val itemType = object : TypeToken<List<BrandResp>>() {}.type

            var foodList : MutableList<BrandResp>? = Gson().fromJson(tempResp, itemType)

            if (foodList == null) {

                foodList = mutableListOf()

            }

            // Cleared first, so a pull-to-refresh replaces the chips instead of adding a second
            // set.
            act.hot_flexbox.removeAllViews()

            for (hot in foodList) {

                val hotView = LayoutInflater.from(act.getContext()).inflate(R.layout.item_search_record, null)

                hotView.findViewById<TextView>(R.id.text_title).text = hot.hot_name

                act.hot_flexbox.addView(hotView)

                hotView.setOnClickListener(HotKeywordClick(act, hot))

            }

        }

        override fun onRequestFinish() {

            act.hideLoading()

            act.smartRefreshLayout.finishRefresh()

            // Load-more is marked as exhausted because the hot list arrives in a single response.
            act.smartRefreshLayout.finishLoadMoreWithNoMoreData()

        }

        override fun onRequestError(msg: String) {

        }

    }

    /**
     * Handles clicks for one hot keyword by recording it and opening StoreSearchListAct with
     * request code 9999, so the history is redrawn on return just as after a typed search.
     */
    private class HotKeywordClick(private val act: StoreSearchAct, private val hot: BrandResp) : View.OnClickListener {

        override fun onClick(view: View?) {

            SearchRecordHelper.getInstance().addSearchRecord(Configs.BaseKey.STORE_SEARCH_RECORD, hot.hot_name)

            val dataBundle = Bundle()

            dataBundle.putString("keywords", hot.hot_name)

            act.onIntentForResult(StoreSearchListAct::class.java, dataBundle, 9999)

        }

    }

}
