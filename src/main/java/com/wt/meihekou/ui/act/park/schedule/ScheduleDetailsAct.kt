/*
 * Shows one schedule entry passed in through the starting intent: a title, a header image, a
 * section heading and an HTML body. initView replaces the toolbar with the layout's own title bar,
 * hides two views of the details layout that this screen leaves unused, and configures the
 * WebView. initData then fills the views from four intent extras.
 */
package com.wt.meihekou.ui.act.park.schedule

import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout

import com.valtavia.library.utils.image.ImageUtil
import com.valtavia.library.weight.font.BoldTextView
import com.wt.meihekou.R
import com.wt.meihekou.app.Apps
import com.wt.meihekou.pro.ProAct
import com.wt.meihekou.utils.StringUtils

class ScheduleDetailsAct : ProAct() {

    override fun getLayoutId(): Int = R.layout.act_park_details

    override fun initView() {
        hideToolbar()
        // Top padding is the status bar height plus 20 pixels, so the custom title bar sits below
        // the status bar; bottom padding is 10dp converted to pixels.
        findViewById<RelativeLayout>(R.id.title_bar).setPadding(0, getStatusBarHeight() + 20, 0, Apps.dp2px(10f))

        findViewById<LinearLayout>(R.id.item_layout).visibility = View.GONE
        findViewById<BoldTextView>(R.id.text_introduce).visibility = View.GONE

        initWebView()
    }

    override fun initListener() {
        findViewById<ImageView>(R.id.img_back).setOnClickListener { finish() }
    }

    override fun initData() {
        findViewById<BoldTextView>(R.id.text_title).text = getShowTitle()

        ImageUtil.getInstance().loadImage(getContext(), findViewById<ImageView>(R.id.img_details), getImgUrl())

        findViewById<BoldTextView>(R.id.text_msg_title).text = getMsgTitle()
        // The content is wrapped by StringUtils.getHtmlData and loaded with a null base URL, so
        // relative links in it have no page to resolve against.
        findViewById<WebView>(R.id.webView).loadDataWithBaseURL(
            null,
            StringUtils.getHtmlData(getWebContent()),
            "text/html",
            "utf-8",
            null
        )
    }

    private fun initWebView() {
        findViewById<WebView>(R.id.webView).settings.javaScriptEnabled = true
        findViewById<WebView>(R.id.webView).settings.setSupportZoom(false)
        findViewById<WebView>(R.id.webView).settings.builtInZoomControls = false
        // A wide viewport with overview mode lays the page out at the view's width, and textZoom
        // 100 keeps the text at 100 percent scale.
        findViewById<WebView>(R.id.webView).settings.useWideViewPort = true
        findViewById<WebView>(R.id.webView).settings.loadWithOverviewMode = true
        findViewById<WebView>(R.id.webView).settings.layoutAlgorithm =
            WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING
        findViewById<WebView>(R.id.webView).settings.textZoom = 100
    }

    private fun getShowTitle(): String {
        // The intent must carry a bundle, but any key may be missing: getString then returns the
        // empty default and the view shows blank. The three getters below work the same way.
        return intent.extras!!.getString("title", "")
    }

    private fun getImgUrl(): String {
        return intent.extras!!.getString("imgUrl", "")
    }

    private fun getMsgTitle(): String {
        return intent.extras!!.getString("msgTitle", "")
    }

    private fun getWebContent(): String {
        return intent.extras!!.getString("content", "")
    }
}
