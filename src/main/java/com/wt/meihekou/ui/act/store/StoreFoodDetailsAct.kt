/*
 * Shows the details of one food item that the launching intent passes as a serializable "foodInfo"
 * extra. initView hides the toolbar, pads the title bar, and sets up pull-to-refresh, the image
 * banner and the web view. initData then reads the FoodResp, puts its one image into the banner,
 * sets both title views and renders its HTML content. initData needs initBanner to have run first,
 * because mBannerList is only created there. The banner click handler reads that same list to open
 * a photo preview.
 */
package com.wt.meihekou.ui.act.store

import android.os.Bundle
import android.os.Handler
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.ImageView
import android.widget.RelativeLayout
import cn.bingoogolapple.photopicker.activity.BGAPhotoPreviewActivity
import com.valtavia.library.utils.image.ImageUtil
import com.valtavia.library.weight.font.BoldTextView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.stx.xhb.androidx.XBanner
import com.stx.xhb.androidx.transformers.Transformer
import com.wt.meihekou.R
import com.wt.meihekou.http.resp.BannerResp
import com.wt.meihekou.http.resp.FoodResp
import com.wt.meihekou.pro.BaseSDPath
import com.wt.meihekou.pro.ProAct
import com.wt.meihekou.utils.StringUtils
import java.io.File

class StoreFoodDetailsAct : ProAct() {

    /**
     * Null until initBanner creates it; initData adds to it and the banner click handler reads it,
     * and both assume it already exists.
     */
    private var mBannerList: ArrayList<BannerResp>? = null

    override fun getLayoutId(): Int = R.layout.act_store_food_details

    override fun initView() {
        hideToolbar()
        // With the toolbar hidden, top padding equal to the status bar height keeps the custom
        // title bar from sitting under the status bar.
        findViewById<RelativeLayout>(R.id.titlebar).setPadding(0, getStatusBarHeight(), 0, 0)
        initRefreshLayout()
        initBanner()
        initWebView()
    }

    override fun initListener() {
        findViewById<ImageView>(R.id.iv_tie_back).setOnClickListener { finish() }
    }

    override fun initData() {

        val foodResp = foodInfo
        val r: BannerResp = BannerResp()
        r.imgurl = foodResp.imgurl
        // Only one image is added, so the banner always shows a single page built from the item's
        // imgurl.
        mBannerList!!.add(r)
        findViewById<XBanner>(R.id.xbanner).setBannerData(mBannerList!!)

        findViewById<BoldTextView>(R.id.tv_toolbar_title).text = foodResp.title
        findViewById<BoldTextView>(R.id.text_title).text = foodResp.title

        //加载富文本
        findViewById<WebView>(R.id.webView).loadDataWithBaseURL(
            null,
            StringUtils.getHtmlDataSetFontSizeAndColor(foodResp.content, 13, "#8B8B8B"),
            "text/html",
            "utf-8",
            null
        )
    }

    private fun initRefreshLayout() {
        // Load-more is marked finished at once because this page never loads further data.
        findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishLoadMoreWithNoMoreData()
        findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setOnRefreshListener {

            // A refresh reloads nothing: after 1000 ms the spinner is stopped and load-more is put
            // back into its no-more-data state.
            Handler().postDelayed({
                findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishRefresh()
                findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishLoadMoreWithNoMoreData()
            }, 1000)

        }
    }

    private fun initBanner() {
        mBannerList = ArrayList()
        findViewById<XBanner>(R.id.xbanner).setPageTransformer(Transformer.Default) //设置XBanner页面切换特效
        findViewById<XBanner>(R.id.xbanner).setPageChangeDuration(1000) //设置XBanner页面切换的时间，即动画时长
        findViewById<XBanner>(R.id.xbanner).setAutoPalyTime(3000) //定时间间隔轮播
        findViewById<XBanner>(R.id.xbanner).setSlideScrollMode(1)
        findViewById<XBanner>(R.id.xbanner).setAllowUserScrollable(true) //支持用户手动轮播
        findViewById<XBanner>(R.id.xbanner).setAutoPlayAble(true) //设置是否允许自动轮播，默认为true（注：当只有一条数据时不轮播）
        findViewById<XBanner>(R.id.xbanner).setPointsIsVisible(false) //设置是否显示指示点，默认为true
        findViewById<XBanner>(R.id.xbanner).setPointPosition(1) //设置指示点位置（左：XBanner.LEFT、中：XBanner.CENTER、右：XBanner.RIGHT），默认右边
        // Each page is an ImageView, center-cropped and filled from its model's imgurl; the casts
        // assume the banner supplies ImageView views and BannerResp models.
        findViewById<XBanner>(R.id.xbanner).loadImage(XBanner.XBannerAdapter { banner, model, view, position ->
            val ivImage = view as ImageView
            ivImage.scaleType = ImageView.ScaleType.CENTER_CROP
            val resp = model as BannerResp
            ImageUtil.getInstance().loadImage(context, ivImage, resp.imgurl)
        })

        // A click collects every image URL from mBannerList and opens a photo preview that can
        // save images into the album folder.
        findViewById<XBanner>(R.id.xbanner).setOnItemClickListener { banner, model, view, position ->
            val imgs: ArrayList<String> = ArrayList()
            for (resp in mBannerList!!) {
                imgs.add(resp.imgurl)
            }

            val file: File = File(BaseSDPath.BASE_ALBUM_IMG_PATH)
            val photoPickerPreviewBuilder: BGAPhotoPreviewActivity.IntentBuilder = BGAPhotoPreviewActivity.IntentBuilder(context).saveImgDir(file)
            // One image uses the single preview; several use the list preview starting at the
            // clicked page, so position 2 of 3 opens the third image.
            if (imgs.size == 1) {
                photoPickerPreviewBuilder.previewPhoto(imgs[0])
            } else if (imgs.size > 1) {
                photoPickerPreviewBuilder.previewPhotos(imgs).currentPosition(position)
            }
            startActivity(photoPickerPreviewBuilder.build())
        }
    }

    private fun initWebView() {
        // Zoom stays off, wide viewport with overview mode fits the page to the screen width, and
        // text is kept at 100 percent.
        findViewById<WebView>(R.id.webView).getSettings().setJavaScriptEnabled(true)
        findViewById<WebView>(R.id.webView).getSettings().setSupportZoom(false) //设置是否应该支持使用其屏幕缩放控件和手势缩放
        findViewById<WebView>(R.id.webView).getSettings().setBuiltInZoomControls(false) //设置是否应使用其内置的缩放机制
        findViewById<WebView>(R.id.webView).getSettings().setUseWideViewPort(true) //设置是否总是使用宽视(
        findViewById<WebView>(R.id.webView).getSettings().setLoadWithOverviewMode(true); //设置是否以概览模式加载页面，即缩小您全视图的内容以适合屏幕宽度。
        findViewById<WebView>(R.id.webView).getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING); //设置网页页面布局类型。
        findViewById<WebView>(R.id.webView).getSettings().setTextZoom(100); //设置文字缩放比例
    }

    /**
     * Read again from the intent on each access; it throws if the intent has no extras, or if the
     * extra is absent or not a FoodResp.
     */
    private val foodInfo: FoodResp
        get() {
            val bundle: Bundle = intent.getExtras()!!
            val obj: FoodResp = bundle.getSerializable("foodInfo") as FoodResp
            return obj
        }
}
