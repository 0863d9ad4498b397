/*
 * Shows the details of one activity. It hides the standard toolbar and pads its own title bar
 * below the status bar, then keeps the content frame hidden while a detail request runs. When the
 * request succeeds, it fills in the image, title, date range, time and address, and renders the
 * HTML body in a WebView. The activity id comes from the launching intent's extras under
 * "exerciseId", and is sent to the server as "activit_id".
 */
package com.wt.meihekou.ui.act.park.exercise

import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout

import com.valtavia.library.utils.image.ImageUtil
import com.valtavia.library.weight.font.BoldTextView
import com.valtavia.library.weight.font.RegularTextView
import com.wt.meihekou.R
import com.wt.meihekou.app.Apps
import com.wt.meihekou.http.HttpUrls
import com.wt.meihekou.pro.IRequestCallback
import com.wt.meihekou.pro.ProAct
import com.wt.meihekou.utils.StringUtils

import org.json.JSONObject

class ExerciseDetailsAct : ProAct() {

    override fun initView() {
        hideToolbar()
        // The toolbar is hidden, so the top padding is the status bar height plus 20 px. This
        // keeps the back button and title out from under the status bar.
        findViewById<RelativeLayout>(R.id.title_bar).setPadding(0, getStatusBarHeight() + 20, 0, Apps.dp2px(10f))
        // This stays hidden until onRequestSuccess makes it visible, so empty placeholders are
        // never shown while loading or when no success arrives.
        findViewById<FrameLayout>(R.id.parent_layout).visibility = View.GONE
        initWebView()
    }

    override fun initListener() {
        findViewById<ImageView>(R.id.img_back).setOnClickListener {
            finish()
        }
    }

    override fun initData() {
        findViewById<BoldTextView>(R.id.text_title).text = "活动详情"
        onLoadDetailsAction()
    }

    private fun initWebView() {
        findViewById<WebView>(R.id.webView).settings.javaScriptEnabled = true
        findViewById<WebView>(R.id.webView).settings.setSupportZoom(false)
        findViewById<WebView>(R.id.webView).settings.builtInZoomControls = false
        // Wide viewport together with overview mode scales the page to the view's width. Zoom is
        // switched off both for gestures and for the on-screen controls.
        findViewById<WebView>(R.id.webView).settings.useWideViewPort = true
        findViewById<WebView>(R.id.webView).settings.loadWithOverviewMode = true
        findViewById<WebView>(R.id.webView).settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING
        findViewById<WebView>(R.id.webView).settings.apply {
            textZoom = 100
        }
    }

    private fun getId(): Int {
        // The extras!! call throws if the activity was started without any extras at all. If
        // extras exist but lack the key, the result is -1, and that value is still sent in the
        // request.
        return intent.extras!!.getInt("exerciseId", -1)
    }

    private fun onLoadDetailsAction() {
        // The loading indicator is cleared only in onRequestFinish.
        showLoading("")
        val params = HashMap<String, String>()
        params["activit_id"] = getId().toString()

        onRequestAction(
            HttpUrls.EXERCISE_DETAILS_URL,
            HttpUrls.getRequestBody(params),
            object : IRequestCallback {
                override fun onRequestSuccess(msg: String?, response: String?) {
                    val jObject = JSONObject(response)

                    val jData = jObject.optJSONObject("data")

                    findViewById<FrameLayout>(R.id.parent_layout).visibility = View.VISIBLE

                    ImageUtil.getInstance().loadImage(
                        context, findViewById<ImageView>(R.id.img_details), jData.optString("imgurl")
                    )

                    findViewById<BoldTextView>(R.id.text_msg_title).text = jData.optString("title")
                    findViewById<RegularTextView>(R.id.text_date).text =
                        "活动日期：" + jData.optString("dates") + " ~ " + jData.optString("end_dates")
                    findViewById<RegularTextView>(R.id.text_time).text = "活动时间：" + jData.optString("times")
                    findViewById<RegularTextView>(R.id.text_address).text = "活动地点：" + jData.optString("address")

                    // The "content" field is wrapped by StringUtils.getHtmlData and loaded as
                    // UTF-8 HTML. With a null base URL, relative links in the content have no
                    // origin to resolve against.
                    findViewById<WebView>(R.id.webView).loadDataWithBaseURL(
                        null,
                        StringUtils.getHtmlData(jData.optString("content")),
                        "text/html",
                        "utf-8",
                        null
                    )
                }

                override fun onRequestFinish() {
                    hideLoading()
                }

                override fun onRequestError(response: String?) {}
            })
    }

    override fun getLayoutId() = R.layout.act_exercise_details
}
