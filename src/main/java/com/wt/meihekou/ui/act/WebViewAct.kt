/*
 * Shows either a web page or an HTML fragment passed in the intent. A "content" extra starting
 * with http: or https: is loaded as a URL with custom WebView settings; anything else is rendered
 * as HTML with a script that fits images to the width. The "title" extra sets the screen title.
 * The "backType" extra decides whether going back from the last open activity leads to the login
 * screen. onDestroy tears the WebView down before the base class runs.
 */
package com.wt.meihekou.ui.act

import android.view.ViewGroup
import android.view.ViewParent
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import com.valtavia.library.base.BaseActivity
import com.valtavia.library.utils.log.HHLog
import com.wt.meihekou.R
import com.wt.meihekou.pro.ProAct
import com.wt.meihekou.ui.act.user.UserLoginAct

/**
 * 说明: 加载html页面
 */
class WebViewAct : ProAct() {
    override fun getLayoutId(): Int {
        return R.layout.act_webview
    }

    override fun initView() {
        setTitle(showTitle)
    }

    override fun onBackAction() {
        super.onBackAction()
        HHLog.w("打开了几个Activity：" + BaseActivity.mActivitys.size)
        HHLog.w("返回了：" + backType)
        // Opens UserLoginAct only when at most one activity is tracked and backType is 1. For
        // example, one activity with backType 1 opens login, but two activities do not.
        if (BaseActivity.mActivitys.size <= 1 && backType == 1) {
            onIntent(UserLoginAct::class.java)
        }
    }

    override fun initData() {
        val content = content
        if (content.startsWith("http:") || content.startsWith("https:")) {
            setWebViewSetting(content)
        } else {
            // The prepended script runs on page load and sets every img to 100% width and auto
            // height. Relative links in the fragment resolve against the given base URL.
            findViewById<WebView>(R.id.webView).loadDataWithBaseURL("http://webhost.net","<script type='text/javascript'> " +
                    "window.onload = function(){var \$img = document.getElementsByTagName('img');for(var p in  \$img){\$img[p].style.width = '100%'; \$img[p].style.height ='auto'}}" +
                    "</script>" + content, "text/html", "UTF-8",null);
        }
    }

    override fun initListener() {}
    private val showTitle: String
        private get() {
            val extras = intent.extras
            return if (extras == null) {
                ""
            } else extras.getString("title", "")
        }
    private val content: String
        private get() {
            val extras = intent.extras
            return if (extras == null) {
                ""
            } else extras.getString("content", "")
        }
    private val backType: Int
        private get() {
            val extras = intent.extras
            // Unlike the title and content getters, this throws IllegalStateException when the
            // intent has no extras; a missing key gives 0.
            return checkNotNull(extras).getInt("backType", 0)
        }

    /**
     * 设置webview
     *
     * @param url
     */
    private fun setWebViewSetting(url: String?) {
        // These settings are applied only on the URL path; HTML fragments load with the WebView's
        // defaults.
        findViewById<WebView>(R.id.webView).requestFocus()
        findViewById<WebView>(R.id.webView).settings.setSupportZoom(false)
        findViewById<WebView>(R.id.webView).settings.setBuiltInZoomControls(false)
        findViewById<WebView>(R.id.webView).settings.setJavaScriptEnabled(true)
        //不使用缓存
        findViewById<WebView>(R.id.webView).settings.setCacheMode(WebSettings.LOAD_NO_CACHE)
        //排列html文本
        findViewById<WebView>(R.id.webView).settings
            .setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING)
        // Wide viewport plus overview mode lay the page out at its own declared width and start
        // zoomed out to fit the screen.
        findViewById<WebView>(R.id.webView).settings.setUseWideViewPort(true)
        findViewById<WebView>(R.id.webView).settings.setLoadWithOverviewMode(true)
        findViewById<WebView>(R.id.webView).setWebChromeClient(HelloWebChromeClient())
        findViewById<WebView>(R.id.webView).setWebViewClient(HelloWebViewClient())
        findViewById<WebView>(R.id.webView).loadUrl(url)
    }

    override fun onDestroy() {
        if (findViewById<WebView>(R.id.webView) != null) {
            val webView = findViewById<WebView>(R.id.webView)
            webView.clearCache(true)
            // The view is detached from its parent before it is stopped, cleared and destroyed.
            // super.onDestroy runs only after this teardown.
            val parent: ViewParent = webView.parent
            parent?.let {
                (parent as ViewGroup).removeView(webView)
            }
            webView.stopLoading()
            webView.settings.setJavaScriptEnabled(false)
            webView.clearHistory()
            webView.clearView()
            webView.removeAllViews()
            webView.destroy()
        }
        super.onDestroy()
    }

    private class HelloWebViewClient : WebViewClient() {
        /**
         * Every link is loaded in this same WebView, and returning true keeps the system from
         * passing it to another app.
         */
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            view.loadUrl(url)
            return true
        }
    }

    private class HelloWebChromeClient : WebChromeClient() {
        /**
         * Only calls the base implementation; progress is not shown anywhere.
         */
        override fun onProgressChanged(view: WebView, newProgress: Int) {
            super.onProgressChanged(view, newProgress)
        }
    }
}
