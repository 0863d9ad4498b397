/*
 * Displays the HTML content of a CultureResp, passed in through the fragment arguments, inside a
 * WebView, or an empty-state layout when that content is null or empty. The WebView is configured
 * once in initView, and the content is chosen and loaded each time the fragment becomes visible.
 */
package com.wt.meihekou.ui.fragment.user

import android.os.Bundle
import android.view.View
import android.webkit.WebSettings
import com.wt.meihekou.R
import com.wt.meihekou.http.resp.CultureResp
import com.wt.meihekou.pro.ProFragment
import com.wt.meihekou.utils.StringUtils
import kotlinx.android.synthetic.main.fragment_user_instructions.*

class UserInstructionsFragment() : ProFragment() {
    // Stores the details in the arguments bundle under "details", so an instance recreated by the
    // system through the no-argument constructor can still read them.
    constructor(details: CultureResp) : this() { arguments = Bundle().apply { putSerializable("details", details) } }

    // Read from the arguments on every access; requireArguments throws if no bundle was set.
    val mDetails: CultureResp get() = requireArguments().getSerializable("details") as CultureResp

    override fun initView() {
        hideToolbar()
        initWebView()
    }

    private fun initWebView() {
        webView.settings.javaScriptEnabled = true
        webView.settings.setSupportZoom(false)
        webView.settings.builtInZoomControls = false
        webView.settings.useWideViewPort = true
        webView.settings.loadWithOverviewMode = true
        webView.settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING
        webView.settings.textZoom = 100
    }

    override fun initListener() {
    }

    override fun processLogic(savedInstanceState: Bundle?) {
    }

    override fun initData() {
    }

    override fun onVisibleToUser() {
        super.onVisibleToUser()
        // Runs on every call to onVisibleToUser, so the layout swap and the reload repeat each
        // time the fragment is shown.
        if (mDetails.content.isNullOrEmpty()) {
            content_layout.visibility = View.GONE
            instructions_empty_layout.visibility = View.VISIBLE
            return
        }
        content_layout.visibility = View.VISIBLE
        instructions_empty_layout.visibility = View.GONE
        webView.loadDataWithBaseURL(
            null,
            StringUtils.getHtmlData(mDetails.content!!),
            "text/html",
            "utf-8",
            null
        )
    }

    override fun getRootLayoutResID(): Int {
        return R.layout.fragment_user_instructions
    }
}
