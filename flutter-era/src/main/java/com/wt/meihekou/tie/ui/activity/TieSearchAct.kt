/*
 * Search screen for tie posts. It shows up to ten saved keywords and a server-supplied list of hot
 * terms as tappable chips. Submitting a search or tapping a chip opens TieListAct with the term
 * under the "keywords" extra. Saved keywords are kept by SearchRecordHelper under
 * TIE_SEARCH_RECORD. Every launch uses request code 9999, and the saved-keyword chips are rebuilt
 * when a result with that code comes back, so a newly added keyword appears on return. Pulling to
 * refresh fetches the hot terms again; the local records are not reloaded.
 */
package com.wt.meihekou.tie.ui.activity

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.ImageView
import android.widget.TextView

import com.google.android.flexbox.FlexboxLayout
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.valtavia.library.weight.font.MediumEditView
import com.valtavia.library.weight.font.MediumTextView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.wt.meihekou.R
import com.wt.meihekou.base.IRequestCallback
import com.wt.meihekou.base.ProAct
import com.wt.meihekou.config.Configs
import com.wt.meihekou.http.HttpUrls
import com.wt.meihekou.http.resp.BrandResp
import com.wt.meihekou.tie.utils.helper.SearchRecordHelper

import java.util.Collections
import java.util.HashMap

import org.json.JSONObject

/**
 * 贴搜索
 */

class TieSearchAct : ProAct() {

    override fun init() {
        hideToolbar()
        initRefreshLayout()
        initSearchListener()
    }

    override fun initListener() {
        findViewById<ImageView>(R.id.img_back).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })
        findViewById<MediumTextView>(R.id.text_clear).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Clears the stored keywords and then rebuilds the chip group at once, so the
                // emptied list is visible without leaving the screen.
                SearchRecordHelper.getInstance().clearSearchRecords(Configs.BaseKey.TIE_SEARCH_RECORD)
                setRecordList()
            }
        })
    }

    override fun initData() {
        setRecordList()
        onLoadShopDataAction()
    }

    private fun initRefreshLayout() {
        // Load more is enabled, but its listener only ends the animation. After each hot-term
        // fetch the footer is also marked as having no more data.
        findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setEnableLoadMore(true)
        findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                onLoadShopDataAction()
            }
        })
        findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishLoadMore()
            }
        })
    }

    private fun initSearchListener() {
        // The cursor stays hidden until the field is tapped. afterTextChanged hides it again
        // whenever the trimmed text becomes empty.
        findViewById<MediumEditView>(R.id.text_search_words).isCursorVisible = false

        findViewById<MediumEditView>(R.id.text_search_words).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                findViewById<MediumEditView>(R.id.text_search_words).isCursorVisible = true
            }
        })

        findViewById<MediumEditView>(R.id.text_search_words).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Uses the trimmed text, so input of only spaces counts as empty: the search icon
                // stays visible and the cursor is hidden.
                if (getKeywords().isEmpty()) {
                    findViewById<MediumEditView>(R.id.text_search_words).isCursorVisible = false
                    findViewById<ImageView>(R.id.img_search).visibility = View.VISIBLE
                } else {
                    findViewById<ImageView>(R.id.img_search).visibility = View.GONE
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        findViewById<MediumEditView>(R.id.text_search_words).setOnEditorActionListener { view, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                return@setOnEditorActionListener true
            }
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                // An empty trimmed keyword is consumed silently. A non-empty one opens the list,
                // hides the keyboard and is saved.
                val keywords = getKeywords()
                if (keywords.isNotEmpty()) {
                    var bundle = Bundle()
                    bundle.putString("keywords", keywords)
                    onIntentForResult(TieListAct::class.java, bundle, 9999)
                    onHideSoftInput(view)
                    // The keyword is stored after the launch, but the chips only change when the
                    // 9999 result arrives in onActivityResult.
                    SearchRecordHelper.getInstance().addSearchRecord(Configs.BaseKey.TIE_SEARCH_RECORD, keywords)
                }
                return@setOnEditorActionListener true
            }
            // Returning false leaves every other editor action to the default handling.
            false
        }
    }

    /**
     * Trimmed contents of the search field. They serve both as the empty check and as the search
     * term.
     */
    fun getKeywords(): String {
        return findViewById<MediumEditView>(R.id.text_search_words).text.toString().trim()
    }

    fun setRecordList() {
        var record = SearchRecordHelper.getInstance().getResordList(Configs.BaseKey.TIE_SEARCH_RECORD)
        // The list returned by the helper is reversed in place, so chips follow the stored order
        // from its end backwards.
        Collections.reverse(record)
        findViewById<FlexboxLayout>(R.id.record_flexbox).removeAllViews()
        // With more than ten records only indices 0 to 9 of the reversed list are shown. For
        // example, 15 records gives the last ten in stored order, shown last-first. With ten or
        // fewer records, all of them are shown.
        if (record.size > 10) {
            for (i in 0..9) {
                val record = record.get(i)
                var view = LayoutInflater.from(getContext()).inflate(R.layout.item_search_record, null)
                view.findViewById<TextView>(R.id.text_title).text = record
                findViewById<FlexboxLayout>(R.id.record_flexbox).addView(view)
                view.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        // Tapping a saved chip adds the same keyword again before the launch. How
                        // a repeated keyword is stored is left to SearchRecordHelper.
                        SearchRecordHelper.getInstance().addSearchRecord(Configs.BaseKey.TIE_SEARCH_RECORD, record)
                        var bundle = Bundle()
                        bundle.putString("keywords", record)
                        onIntentForResult(TieListAct::class.java, bundle, 9999)
                    }
                })
            }
        } else {
            // Same chip building as the capped branch, applied to every record.
            record.forEach { record ->
                var view = LayoutInflater.from(getContext()).inflate(R.layout.item_search_record, null)
                view.findViewById<TextView>(R.id.text_title).text = record
                findViewById<FlexboxLayout>(R.id.record_flexbox).addView(view)
                view.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        SearchRecordHelper.getInstance().addSearchRecord(Configs.BaseKey.TIE_SEARCH_RECORD, record)
                        var bundle = Bundle()
                        bundle.putString("keywords", record)
                        onIntentForResult(TieListAct::class.java, bundle, 9999)
                    }
                })
            }
        }
    }

    private fun onLoadShopDataAction() {
        // The loading view shown here is hidden in onRequestFinish, together with ending the
        // refresh.
        showLoading("")
        val params = HashMap<String, String>()
        params["type"] = "1"
        onRequestAction(HttpUrls.SEARCH_HOT_URL, HttpUrls.getRequestBody(params), object : IRequestCallback {
            override fun onRequestSuccess(msg: String?, response: String?) {
                // The response must be a JSON object whose "data" field is read as a string
                // holding an array of BrandResp. If the field is missing, getString throws.
                val body = JSONObject(response)
                val str = body.getString("data")
                var list =
                    Gson().fromJson<List<BrandResp>>(str, object : TypeToken<List<BrandResp>>() {}.type) ?: ArrayList()
                // The group is cleared before adding, so repeated refreshes replace the chips
                // instead of appending duplicates.
                findViewById<FlexboxLayout>(R.id.hot_flexbox).removeAllViews()
                list.forEach { resp ->
                    var view = LayoutInflater.from(getContext()).inflate(R.layout.item_search_record, null)
                    view.findViewById<TextView>(R.id.text_title).text = resp.getHot_name()
                    findViewById<FlexboxLayout>(R.id.hot_flexbox).addView(view)
                    view.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            // Tapping a hot term also saves it into the user's own search records.
                            SearchRecordHelper.getInstance().addSearchRecord(Configs.BaseKey.TIE_SEARCH_RECORD, resp.getHot_name())
                            var bundle = Bundle()
                            bundle.putString("keywords", resp.getHot_name())
                            onIntentForResult(TieListAct::class.java, bundle, 9999)
                        }
                    })
                }
            }

            // Errors are ignored, so the hot-term group keeps whatever chips it had before.
            override fun onRequestError(response: String?) {
            }

            override fun onRequestFinish() {
                hideLoading()
                findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishRefresh()
                // Runs after success or error. It stops the header animation and marks the footer
                // as having no more data, matching the no-op load-more listener.
                findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishLoadMoreWithNoMoreData()
            }
        })

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, result: Intent?) {
        super.onActivityResult(requestCode, resultCode, result)
        // The result code is not checked. Any return for request 9999 rebuilds the records to pick
        // up keywords added before the launch.
        if (requestCode == 9999) {
            setRecordList()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        onCancelRequest()
    }

    override fun getLayoutId(): Int {
        return R.layout.act_shop_search
    }

}
