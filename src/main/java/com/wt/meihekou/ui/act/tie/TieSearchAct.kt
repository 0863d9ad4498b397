/*
 * A search screen for the tie list: it shows the saved search history and a server-supplied list
 * of hot keywords as tappable chips in two flexbox rows. Typing a keyword and pressing the
 * keyboard's search action, or tapping any chip, saves the keyword under BaseKey.TIE_SEARCH_RECORD
 * through SearchRecordHelper. Each of these paths then opens TieListAct with request code 9999.
 * When that screen returns, onActivityResult rebuilds the history chips, so keywords saved before
 * launching appear on return. Pull-to-refresh only reloads the hot keywords.
 */
package com.wt.meihekou.ui.act.tie

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.flexbox.FlexboxLayout
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.valtavia.library.weight.font.MediumEditView
import com.valtavia.library.weight.font.MediumTextView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.wt.meihekou.R
import com.wt.meihekou.app.Apps
import com.wt.meihekou.config.Configs.BaseKey
import com.wt.meihekou.http.HttpUrls
import com.wt.meihekou.http.resp.BrandResp
import com.wt.meihekou.pro.IRequestCallback
import com.wt.meihekou.pro.ProAct
import com.wt.meihekou.utils.helper.SearchRecordHelper
import org.json.JSONObject
import java.util.Collections
import java.util.HashMap

class TieSearchAct : ProAct() {

    /**
     * The text is re-read and trimmed on every access, so a field holding only spaces yields an
     * empty string.
     */
    val keywords: String
        get() {
            val textView = findViewById<MediumEditView>(R.id.text_search_words)
            return textView.text.toString().trim()
        }

    override fun initView() {
        // Top padding is the status bar height plus 20 unconverted pixels. Bottom padding is 10dp
        // converted to pixels by Apps.dp2px.
        findViewById<LinearLayout>(R.id.title_bar).setPadding(0, statusBarHeight + 20, 0, Apps.dp2px(10f))
        initRefreshLayout()
        initSearchListener()
    }

    override fun initListener() {
        findViewById<ImageView>(R.id.img_back).setOnClickListener { finish() }
        findViewById<MediumTextView>(R.id.text_clear).setOnClickListener {
            // The chips are rebuilt right after clearing so the history row empties at once.
            SearchRecordHelper.getInstance().clearSearchRecords(BaseKey.TIE_SEARCH_RECORD)
            setRecordList()
        }
    }

    override fun initData() {
        setRecordList()
        onLoadShopDataAction()
    }

    /**
     * Refresh re-requests the hot keywords. There is no paging here, so the load-more handler ends
     * its indicator immediately without fetching anything.
     */
    private fun initRefreshLayout() {
        findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setEnableLoadMore(true)
        findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setOnRefreshListener {
            onLoadShopDataAction()
        }
        findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setOnLoadMoreListener {
            findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishLoadMore()
        }
    }

    private fun initSearchListener() {
        // The cursor stays hidden until the field is tapped, and it is hidden again when the text
        // becomes empty.
        findViewById<MediumEditView>(R.id.text_search_words).isCursorVisible = false
        findViewById<MediumEditView>(R.id.text_search_words).setOnClickListener {
            findViewById<MediumEditView>(R.id.text_search_words).isCursorVisible = true
        }
        findViewById<MediumEditView>(R.id.text_search_words).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}
            override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}
            override fun afterTextChanged(editable: Editable) {
                // The check uses the trimmed keywords, so spaces-only input also brings back the
                // search icon and hides the cursor.
                if (TextUtils.isEmpty(keywords)) {
                    findViewById<MediumEditView>(R.id.text_search_words).isCursorVisible = false
                    findViewById<ImageView>(R.id.img_search).visibility = View.VISIBLE
                } else {
                    findViewById<ImageView>(R.id.img_search).visibility = View.GONE
                }
            }
        })
        // DONE is consumed with no action. SEARCH is always consumed, even when the keywords are
        // empty, in which case nothing happens. Any other action returns false so the default
        // handling runs.
        findViewById<MediumEditView>(R.id.text_search_words).setOnEditorActionListener(TextView.OnEditorActionListener { v, action, _ ->
            if (action == EditorInfo.IME_ACTION_DONE) {
                return@OnEditorActionListener true
            } else if (action == EditorInfo.IME_ACTION_SEARCH) {
                val keywords = keywords
                if (!TextUtils.isEmpty(keywords)) {
                    val bundle = Bundle()
                    bundle.putString("keywords", keywords)
                    onIntentForResult(TieListAct::class.java, bundle, 9999)
                    onHideSoftInput(v)
                    // The record is saved after launching the list. The history row is refreshed
                    // only when the result for 9999 comes back.
                    SearchRecordHelper.getInstance().addSearchRecord(BaseKey.TIE_SEARCH_RECORD, keywords)
                }
                return@OnEditorActionListener true
            }
            false
        })
    }

    /**
     * The list from the helper is reversed before display, and at most the first ten entries are
     * shown. For example, with 12 stored records, reversed indexes 0..9 become chips and the last
     * two are skipped. With ten or fewer records, all are shown, and an empty list leaves the row
     * blank.
     */
    fun setRecordList() {
        val recordList = SearchRecordHelper.getInstance().getResordList(BaseKey.TIE_SEARCH_RECORD)
        Collections.reverse(recordList)
        // Old chips are removed first, so repeated calls replace the row rather than append to it.
        findViewById<FlexboxLayout>(R.id.record_flexbox).removeAllViews()
        if (recordList.size > 10) {
            for (i in 0..9) {
                val record = recordList[i]
                // Inflating with a null parent drops the item root's layout params, so the flexbox
                // applies its own defaults when the view is added.
                val view1 = LayoutInflater.from(context).inflate(R.layout.item_search_record, null)
                val textTitle = view1.findViewById<TextView>(R.id.text_title)
                textTitle.text = record
                findViewById<FlexboxLayout>(R.id.record_flexbox).addView(view1)
                view1.setOnClickListener {
                    // Tapping a history chip saves the keyword again before opening the list, the
                    // same way a typed search does.
                    SearchRecordHelper.getInstance().addSearchRecord(BaseKey.TIE_SEARCH_RECORD, record)
                    val bundle = Bundle()
                    bundle.putString("keywords", record)
                    onIntentForResult(TieListAct::class.java, bundle, 9999)
                }
            }
        } else {
            for (record in recordList) {
                val view1 = LayoutInflater.from(context).inflate(R.layout.item_search_record, null)
                val textTitle = view1.findViewById<TextView>(R.id.text_title)
                textTitle.text = record
                findViewById<FlexboxLayout>(R.id.record_flexbox).addView(view1)
                view1.setOnClickListener {
                    SearchRecordHelper.getInstance().addSearchRecord(BaseKey.TIE_SEARCH_RECORD, record)
                    val bundle = Bundle()
                    bundle.putString("keywords", record)
                    onIntentForResult(TieListAct::class.java, bundle, 9999)
                }
            }
        }
    }

    /**
     * A request with type "1" fetches hot keywords. The response's "data" field is parsed as a
     * JSON array of BrandResp, and each hot_name becomes a chip that behaves like a history chip.
     */
    private fun onLoadShopDataAction() {
        showLoading("")
        val params: MutableMap<String, String> = HashMap()
        params["type"] = "1"
        onRequestAction(HttpUrls.SEARCH_HOT_URL, HttpUrls.getRequestBody(params), object : IRequestCallback {
            override fun onRequestSuccess(msg: String, response: String) {
                val data_str = JSONObject(response).getString("data")
                val data = Gson().fromJson<List<BrandResp>>(data_str, object : TypeToken<List<BrandResp>>() {}.type)
                // Gson yields null when "data" holds JSON null, and the empty fallback then simply
                // clears the row.
                val records: List<BrandResp> = data ?: ArrayList()
                findViewById<FlexboxLayout>(R.id.hot_flexbox).removeAllViews()
                for (record in records) {
                    val view1 = LayoutInflater.from(context).inflate(R.layout.item_search_record, null)
                    val textTitle = view1.findViewById<TextView>(R.id.text_title)
                    textTitle.text = record.hot_name
                    findViewById<FlexboxLayout>(R.id.hot_flexbox).addView(view1)
                    view1.setOnClickListener {
                        SearchRecordHelper.getInstance().addSearchRecord(BaseKey.TIE_SEARCH_RECORD, record.hot_name)
                        val bundle = Bundle()
                        bundle.putString("keywords", record.hot_name)
                        onIntentForResult(TieListAct::class.java, bundle, 9999)
                    }
                }
            }

            // On error the hot row keeps whatever chips it already had.
            override fun onRequestError(response: String) {}
            override fun onRequestFinish() {
                hideLoading()
                // This ends the pull-to-refresh animation and marks load-more as having no more
                // data, since the hot list is fetched in one piece.
                findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishRefresh()
                findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishLoadMoreWithNoMoreData()
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The history is rebuilt for any result code, including a cancelled return, because the
        // keyword was saved before the launch.
        if (requestCode == 9999) {
            setRecordList()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        onCancelRequest()
    }

    override fun getLayoutId(): Int {
        return R.layout.act_search
    }
}
