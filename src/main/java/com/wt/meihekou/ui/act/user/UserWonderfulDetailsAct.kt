/*
 * Shows one article. The article id comes from the intent extra "id", loadWonderfulDetailsAction
 * posts it as article_id, and setDetails fills the header image, title, date and WebView from the
 * returned details. initView hides the toolbar and configures the WebView once, and the request is
 * started from initData.
 */
package com.wt.meihekou.ui.act.user

import android.webkit.WebSettings

import com.google.gson.Gson
import com.valtavia.library.utils.image.ImageUtil
import com.wt.meihekou.R
import com.wt.meihekou.app.Apps
import com.wt.meihekou.http.HttpUrls
import com.wt.meihekou.http.resp.CultureResp
import com.wt.meihekou.pro.IRequestCallback
import com.wt.meihekou.pro.ProAct
import com.wt.meihekou.utils.StringUtils
import kotlinx.android.synthetic.main.act_user_wonderful_details.*

import org.json.JSONObject

class UserWonderfulDetailsAct : ProAct() {

    var mDetails: CultureResp? = null
    override fun getLayoutId(): Int {
        return R.layout.act_user_wonderful_details
    }

    override fun initView() {
        hideToolbar()
        // The toolbar is hidden, so the title bar's top padding is the status bar height plus 20
        // px; the bottom padding is 10 dp converted to pixels.
        title_bar.setPadding(0, getStatusBarHeight() + 20, 0, Apps.dp2px(10f))
        initWebView()
    }

    override fun initListener() {
        img_back.setOnClickListener { finish() }
    }

    override fun initData() {
        showLoading("")
        loadWonderfulDetailsAction()
    }

    /**
     * 初始化webView
     */
    private fun initWebView() {
        // A wide viewport with overview mode scales the page to the screen width. Text autosizing
        // and a fixed 100% text zoom control how the article text is sized.
        webView.settings.javaScriptEnabled = true
        //不支持缩放
        webView.settings.setSupportZoom(false)
        //不显示缩放控件
        webView.settings.builtInZoomControls = false
        webView.settings.useWideViewPort = true
        webView.settings.loadWithOverviewMode = true
        webView.settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING
        webView.settings.textZoom = 100 //设置字体缩放倍数
    }

    private fun getCultureId(): Int {
        // extras!! throws when the intent carries no extras; a missing "id" yields -1, which is
        // still sent as article_id.
        return intent.extras!!.getInt("id", -1)
    }

    fun setDetails(details: CultureResp) {
        ImageUtil.getInstance().loadImage(
            getContext(), img_details, details.imgurl
        )
        text_title.text = details.title
        text_create_time.text = details.create_date
        // The raw content is wrapped by StringUtils.getHtmlData and loaded with no base URL, so
        // relative links have nothing to resolve against.
        webView.loadDataWithBaseURL(null, StringUtils.getHtmlData(details.content), "text/html", "utf-8", null)
    }

    /**
     * 加载详情数据
     */
    fun loadWonderfulDetailsAction() {
        showLoading("")
        val hashMap: MutableMap<String, String> = HashMap()
        hashMap["article_id"] = getCultureId().toString()
        onRequestAction(HttpUrls.CULTURE_ARTICLE_DETAILS_URL, HttpUrls.getRequestBody(hashMap), object : IRequestCallback {
            override fun onRequestSuccess(msg: String, response: String) {
                // If the reply has no data object, nothing on screen changes.
                val jsonObject = JSONObject(response).optJSONObject("data") ?: return
                // An empty or missing "details" makes Gson return null, in which case the
                // details are not shown.
                val cultureResp = Gson().fromJson(jsonObject.optString("details"), CultureResp::class.java) ?: return
                setDetails(cultureResp)
            }

            override fun onRequestFinish() {
                hideLoading()
            }

            override fun onRequestError(response: String) {}
        })
    }
}
