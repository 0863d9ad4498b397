/*
 * Loads a rich-text security article from the server and renders it in a WebView. initView
 * configures the WebView before initData sends the request, so content arrives in a view that is
 * already set up. The HTML from data.info.content is styled through StringUtils and loaded as a
 * string. onDestroy tears the WebView down before the fragment's own teardown runs.
 */
package com.wt.meihekou.ui.fragment.user

import android.os.Bundle
import android.view.ViewGroup
import android.view.ViewParent
import android.webkit.WebSettings
import android.webkit.WebView
import com.wt.meihekou.R
import com.wt.meihekou.http.HttpUrls
import com.wt.meihekou.pro.IRequestCallback
import com.wt.meihekou.pro.ProFragment
import com.wt.meihekou.utils.StringUtils
import org.json.JSONObject

class UserSecurityFragment : ProFragment() {

    override fun initView() {
        setTitle("安全")
        initWebView()
    }

    override fun getRootLayoutResID(): Int {
        return R.layout.act_user_security
    }

    override fun initListener() {

    }

    override fun processLogic(savedInstanceState: Bundle?) {

    }

    override fun initData() {
        onLoadSecurityDataAction()
    }

    private fun initWebView() {
        // Wide viewport with overview mode fits the page to the screen width, zoom is off, and
        // textZoom 100 keeps text at its normal scale.
        requireView().findViewById<WebView>(R.id.webView).settings.javaScriptEnabled = true
        requireView().findViewById<WebView>(R.id.webView).settings.setSupportZoom(false)
        requireView().findViewById<WebView>(R.id.webView).settings.builtInZoomControls = false
        requireView().findViewById<WebView>(R.id.webView).settings.useWideViewPort = true
        requireView().findViewById<WebView>(R.id.webView).settings.loadWithOverviewMode = true
        requireView().findViewById<WebView>(R.id.webView).settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING
        requireView().findViewById<WebView>(R.id.webView).settings.textZoom = 100
    }

    /**
     * 设置内容
     */
    private fun setContentMessage(contentStr: String) {
        // The HTML is passed with font size 14 and colour #3A3A3A, then loaded as text/html in
        // UTF-8 with no base URL.
        val data = StringUtils.getHtmlDataSetFontSizeAndColor(contentStr, 14, "#3A3A3A")
        requireView().findViewById<WebView>(R.id.webView).loadDataWithBaseURL(null, data, "text/html", "utf-8", null)
    }

    /**
     * 请求安全数据
     */
    private fun onLoadSecurityDataAction() {
        showLoading("")
        val paramsMap = HashMap<String, String>()
        // The request carries the user id, the token and type 5 to the article endpoint.
        paramsMap["uid"] = uId.toString()
        paramsMap["token"] = token
        paramsMap["type"] = "5"
        onRequestAction(HttpUrls.CULTURE_ARTICLE_URL, HttpUrls.getRequestBody(paramsMap), object : IRequestCallback {
            override fun onRequestSuccess(msg: String, response: String) {
                // Content is read from data.info.content; optString yields an empty string if the
                // key is missing.
                val contentStr = JSONObject(response).optJSONObject("data").optJSONObject("info").optString("content")
                setContentMessage(contentStr)
            }

            // Errors get no handling here, and hiding the loading indicator is left to
            // onRequestFinish.
            override fun onRequestError(response: String) {

            }

            override fun onRequestFinish() {
                hideLoading()
            }

        })
    }

    override fun onDestroy() {
        // view?. guards against the fragment having no view. The WebView is detached from its
        // parent before stopLoading and destroy, and super.onDestroy runs last.
        if (view?.findViewById<WebView>(R.id.webView) != null) {
            requireView().findViewById<WebView>(R.id.webView).clearCache(true)
            val parent: ViewParent = requireView().findViewById<WebView>(R.id.webView).parent
            if (parent != null) {
                (parent as ViewGroup).removeView(requireView().findViewById<WebView>(R.id.webView))
            }
            requireView().findViewById<WebView>(R.id.webView).stopLoading()
            requireView().findViewById<WebView>(R.id.webView).settings.javaScriptEnabled = false
            requireView().findViewById<WebView>(R.id.webView).clearHistory()
            requireView().findViewById<WebView>(R.id.webView).clearView()
            requireView().findViewById<WebView>(R.id.webView).removeAllViews()
            requireView().findViewById<WebView>(R.id.webView).destroy()
        }
        super.onDestroy()
    }
}
