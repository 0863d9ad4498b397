/*
 * Lets the user edit a free-text booking remark and hands it back to the calling screen as an
 * activity result. The edit box is prefilled from the incoming "remark" extra, and a counter under
 * it tracks the text length. When storeType is 1, quick labels are fetched from the server and
 * shown as chips, and tapping a chip appends its text to the remark. Tapping the toolbar's
 * right-hand text writes the trimmed remark back into the original extras, returns them and closes
 * the screen.
 */
package com.wt.meihekou.ui.act.store

import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.google.android.flexbox.FlexboxLayout
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.valtavia.library.weight.font.RegularEditView
import com.valtavia.library.weight.font.RegularTextView
import com.wt.meihekou.R
import com.wt.meihekou.http.HttpUrls
import com.wt.meihekou.http.resp.BrandResp
import com.wt.meihekou.pro.IRequestCallback
import com.wt.meihekou.pro.ProAct

import org.json.JSONObject

class StoreSubmitBookingRemarkAct : ProAct() {

    /**
     * Reads the incoming "remark" extra, or empty when the key is absent; the !! throws if the
     * activity was started without any extras.
     */
    val defultRemark: String
        get() {
            return intent.extras!!.getString("remark", "")
        }

    /**
     * Defaults to 1 when the extra is missing, which selects the label-loading branch in initData.
     */
    val storeType: Int
        get() {
            return intent.extras!!.getInt("storeType", 1)
        }
    /**
     * Read fresh from the edit box on each access and trimmed, so both the returned result and the
     * chip appending see the current text without surrounding whitespace.
     */
    val remark: String
        get() {
            return findViewById<RegularEditView>(R.id.edit_remark).text.toString().trim()
        }

    override fun getLayoutId(): Int {
        return R.layout.act_store_submit_booking_remark
    }

    override fun initView() {
        setTitle("备注")
        setRightTextColor(ContextCompat.getColor(getContext(), R.color.theme_color))
        setRightTextView("完成")
        if (defultRemark.isNotEmpty()) {
            findViewById<RegularEditView>(R.id.edit_remark).setText(defultRemark)
        }
    }

    override fun initListener() {

        toolbarRightText.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Reuses the incoming bundle, so every other key the caller passed goes back
                // unchanged, with "remark" overwritten by the trimmed text.
                var extras = intent.extras!!
                extras.putString("remark", remark)
                intent.putExtras(extras)
                // The caller must check for result code 9999 to pick up the remark.
                setResult(9999, intent)
                finish()
            }
        })

        findViewById<RegularEditView>(R.id.edit_remark).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Shows the current length against 50, e.g. typing "abc" shows "3/50字";
                // afterTextChanged writes the same value again.
                findViewById<RegularTextView>(R.id.text_num).setText("${s.length}/50字")
            }

            override fun afterTextChanged(s: Editable) {
                findViewById<RegularTextView>(R.id.text_num).setText("${s.length}/50字")
            }
        })

    }

    override fun initData() {
        // Store types other than 1 and 3 leave both views at their layout-defined visibility.
        if (storeType == 1) {
            findViewById<RegularTextView>(R.id.text_quick).visibility = View.VISIBLE
            findViewById<FlexboxLayout>(R.id.flexbox_label).visibility = View.VISIBLE
            showLoading("")
            onLoadRemarkListAction()
        } else if (storeType == 3) {
            findViewById<RegularTextView>(R.id.text_quick).visibility = View.GONE
            findViewById<FlexboxLayout>(R.id.flexbox_label).visibility = View.GONE
        }
    }

    private fun onLoadRemarkListAction() {
        showLoading("")
        val hashMap = HashMap<String, String>()
        // The server's "data" field is parsed as a list of BrandResp, and a null parse is replaced
        // by an empty list so the loop simply adds nothing.
        hashMap["type"] = "3"
        onRequestAction(HttpUrls.SEARCH_HOT_URL, HttpUrls.getRequestBody(hashMap), object : IRequestCallback {
            override fun onRequestFinish() {
                hideLoading()
            }

            override fun onRequestError(response: String) {

            }

            override fun onRequestSuccess(msg: String, response: String) {
                var json = JSONObject(response)
                val data = Gson().fromJson<MutableList<BrandResp>>(
                    json.getString("data"),
                    object : TypeToken<MutableList<BrandResp>>() {}.type
                ) ?: ArrayList()
                // Clears old chips first so that a repeated success callback does not duplicate
                // labels.
                findViewById<FlexboxLayout>(R.id.flexbox_label).removeAllViews()
                for (bean in data) {
                    var view1 = LayoutInflater.from(getContext()).inflate(R.layout.act_store_submit_booking_remark_item, null)
                    view1.findViewById<TextView>(R.id.text_title).setText(bean.hot_name)
                    findViewById<FlexboxLayout>(R.id.flexbox_label).addView(view1)
                    // Tapping a label appends it to the current remark
                    view1.setOnClickListener ( object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            var remarks = ""
                            // Uses the trimmed current text, e.g. "quiet" plus the label "window"
                            // gives "quiet window", while an empty remark gives just "window".
                            if (remark.isEmpty()) {
                                remarks += bean.hot_name
                            } else {
                                remarks  = "${remark} ${bean.hot_name}"
                            }
                            findViewById<RegularEditView>(R.id.edit_remark).setText(remarks)
                        }
                    })
                }
            }
        })
    }

}
