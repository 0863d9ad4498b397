/*
 * Shows one park's details from a ParkResp passed in the launching intent under "details".
 * initData fills in the title, image, area, visitor count and item count, and renders the park's
 * HTML content in a WebView that initWebView sets up. Tapping the project row opens
 * ParkProjectListAct with the park's id and a fixed title.
 */
package com.wt.meihekou.ui.act.park.park

import android.os.Bundle
import android.webkit.WebSettings

import com.valtavia.library.utils.image.ImageUtil
import com.wt.meihekou.R
import com.wt.meihekou.app.Apps
import com.wt.meihekou.http.resp.ParkResp
import com.wt.meihekou.pro.ProAct
import com.wt.meihekou.utils.StringUtils

import kotlinx.android.synthetic.main.act_park_details.*

/**
 * 园区介绍
 */
class ParkDetailsAct : ProAct() {
    var mDetails: ParkResp? = null

    override fun getLayoutId(): Int {
        return R.layout.act_park_details
    }

    override fun initView() {
        hideToolbar()
        // The toolbar is hidden, so the custom title bar is pushed down below the status bar. The
        // 20 added on top is raw pixels, while the bottom 10 goes through dp2px.
        title_bar.setPadding(0, getStatusBarHeight() + 20, 0, Apps.dp2px(10f))
        initWebView()
    }

    override fun initListener() {
        img_back.setOnClickListener { finish() }
        project_layout.setOnClickListener {
            val bundle = Bundle()
            // ParkProjectListAct reads this as its pid with getInt("id", -1), and it uses "title"
            // as its screen title.
            bundle.putInt("id",getParkInfo().id)
            bundle.putString("title", "娱乐项目")
            onIntent(ParkProjectListAct::class.java,bundle)
        }
    }

    override fun initData() {
        val parkInfo = getParkInfo()
        text_title.text = parkInfo.title
        ImageUtil.getInstance().loadImage(getContext(), img_details, parkInfo.imgurl)
        text_area.text = "${parkInfo.area}m²"
        text_visitors.text = "${parkInfo.visitors}人"
        text_item_count.text = "${parkInfo.item_count}个"
        webView.loadDataWithBaseURL(null, StringUtils.getHtmlData(parkInfo.content), "text/html", "utf-8", null)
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

    private fun getParkInfo(): ParkResp {
        // The intent must carry extras holding a ParkResp under "details", as ParkListAct
        // supplies. Missing extras or a value of another type make this throw.
        return intent.extras!!.getSerializable("details") as ParkResp
    }

}
