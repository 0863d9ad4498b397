/*
 * Shows one trip's details, taken only from intent extras, inside the shared act_park_details
 * layout. initView hides the toolbar and the unused sections, pads the title bar and configures
 * the WebView. initData fills the title, the header image and the message title, then renders the
 * content as HTML. The activity expects to be started with a Bundle, as CustomTravelAct does.
 */
package com.wt.meihekou.ui.act.park.custom

import android.view.View
import android.webkit.WebSettings
import com.valtavia.library.utils.image.ImageUtil
import com.wt.meihekou.R
import com.wt.meihekou.app.Apps
import com.wt.meihekou.pro.ProAct
import com.wt.meihekou.utils.StringUtils
import kotlinx.android.synthetic.main.act_park_details.*

/**
 * @Description 定制行程详情
 */
class CustomTravelDetailsAct : ProAct() {
    override fun getLayoutId(): Int = R.layout.act_park_details

    override fun initView() {
        hideToolbar()
        // The top padding is the status bar height plus 20 px, because the toolbar is hidden; for
        // example, a 63 px status bar gives 83. The bottom padding is 10dp converted to pixels.
        title_bar.setPadding(0, getStatusBarHeight() + 20, 0, Apps.dp2px(10f))
        // Hides the sections of the shared layout that this page does not fill.
        item_layout.visibility = View.GONE
        text_introduce.visibility = View.GONE
        initWebView()
    }

    override fun initData() {
        text_title.text = getShowTitle()
        ImageUtil.getInstance().loadImage(getContext(), img_details, getImgUrl())
        text_msg_title.text = getMsgTitle()
        // The content is wrapped by StringUtils with font size 14 and black text, then loaded as
        // UTF-8 HTML with no base URL and no history URL.
        webView.loadDataWithBaseURL(
            null,
            StringUtils.getHtmlDataSetFontSizeAndColor(getWebContent(), 14, "#000000"),
            "text/html",
            "utf-8",
            null
        )
    }

    override fun initListener() {
        img_back.setOnClickListener{
            finish()
        }
    }

    private fun initWebView() {
        webView.settings.javaScriptEnabled = true //设置支持javaScript脚本语言
        webView.settings.setSupportZoom(false)      //关闭缩放
        webView.settings.builtInZoomControls = false
        //自适应手机
        webView.settings.useWideViewPort = true
        webView.settings.loadWithOverviewMode = true // 缩放至屏幕的大小
        webView.settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING
        // A textZoom of 100 keeps the page at its own font size, ignoring any text scaling from
        // WebView settings.
        webView.settings.textZoom = 100
    }

    private fun getShowTitle(): String {
        // The !! requires extras to be present; a missing key falls back to "".
        val bundle = intent.extras!!
        return bundle.getString("title", "")
    }

    private fun getImgUrl(): String {
        val bundle = intent.extras!!
        return bundle.getString("imgUrl", "")
    }

    private fun getMsgTitle(): String {
        val bundle = intent.extras!!
        return bundle.getString("msgTitle", "")
    }

    private fun getWebContent(): String {
        val bundle = intent.extras!!
        return bundle.getString("content", "")
    }

}
