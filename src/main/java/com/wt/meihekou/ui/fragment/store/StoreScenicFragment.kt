/*
 * Shows a brand's stores as a two-column grid under a banner header, with pull-to-refresh and
 * paged loading. initData and the refresh listener each start two separate requests: the banner
 * list through BannerPresenter, which reads getBannerType and getBannerMany and answers in
 * setCourseBrandList, and the store list through onLoadStoreListAction. mPage is the shared state
 * between the listeners and the store callback: page 1 replaces the adapter data, later pages
 * append to it. initView has to run before initData, because mAdapter, mBanner and mBannerList are
 * created there. Tapping a store item or a banner opens StoreDetailsAct with a storeId extra.
 */
package com.wt.meihekou.ui.fragment.store

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.valtavia.library.utils.SPUtils
import com.valtavia.library.utils.image.ImageUtil
import com.valtavia.library.utils.log.HHLog
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.stx.xhb.androidx.XBanner
import com.stx.xhb.androidx.transformers.Transformer
import com.wt.meihekou.R
import com.wt.meihekou.adapter.store.StoreScenicAdapter
import com.wt.meihekou.app.Apps
import com.wt.meihekou.config.Configs
import com.wt.meihekou.http.HttpUrls
import com.wt.meihekou.http.resp.BannerResp
import com.wt.meihekou.http.resp.ShopResp
import com.wt.meihekou.interface_.IBannerInterface
import com.wt.meihekou.presenter.BannerPresenter
import com.wt.meihekou.pro.IRequestCallback
import com.wt.meihekou.pro.ProFragment
import com.wt.meihekou.ui.act.store.StoreDetailsAct

import java.util.ArrayList
import java.util.HashMap

import org.json.JSONObject

class StoreScenicFragment() : ProFragment(), IBannerInterface {
    /**
     * Keeping the brand id in the arguments bundle lets the no-argument constructor recreate the
     * fragment and still have mBrandId read it back.
     */
    constructor(brandId: Int) : this() { arguments = Bundle().apply { putInt("brandId", brandId) } }

    //品牌id
    val mBrandId: Int get() = requireArguments().getInt("brandId")

    //页码
    var mPage = 1

    //adapter
    var mAdapter: StoreScenicAdapter? = null

    //banner
    private var mBanner: XBanner? = null
    /**
     * Created on first use in initData and reused by the refresh listener.
     */
    private var mBannerPresenter: BannerPresenter? = null
    /**
     * Created empty in initBanner and refilled on each banner response in setCourseBrandList.
     */
    private var mBannerList: ArrayList<BannerResp>? = null

    override fun getRootLayoutResID(): Int =
        R.layout.layout_recyclerview

    /**
     * Sets up the refresh listeners first, then the grid, its banner header and the empty-view
     * text.
     */
    override fun initView() {
        hideToolbar()

        //初始化刷新控件
        initRefreshLayout()

        //初始化recyclerView
        initRecyclerView()
    }

    override fun initData() {
        showLoading("")

        // The presenter is kept across repeated initData calls instead of being rebuilt.
        if (mBannerPresenter == null) {
            mBannerPresenter = BannerPresenter(this)
        }
        mBannerPresenter!!.onLoadBannerListAction()

        // Starting at page 1 makes the response replace the adapter data rather than append to it.
        mPage = 1
        onLoadStoreListAction()
    }

    override fun initListener() {

    }

    override fun processLogic(savedInstanceState: Bundle?) {

    }

    /**
     * 初始化刷新控件
     */
    fun initRefreshLayout() {
        // Pull-down reloads both the banner and the first store page.
        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setOnRefreshListener {
            mBannerPresenter!!.onLoadBannerListAction()

            mPage = 1
            onLoadStoreListAction()
        }

        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setOnLoadMoreListener {
            // The page counter is advanced before the request and is stepped back in
            // onRequestFinish if the page does not load, so a failed page is asked for again.
            mPage++
            onLoadStoreListAction()
        }
    }

    /**
     * 初始化recyclerView
     */
    fun initRecyclerView() {
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = GridLayoutManager(context, 2)
        mAdapter = StoreScenicAdapter(requireView().findViewById(R.id.recyclerView))
        // The RecyclerView is given the adapter's header/footer wrapper, so the banner header
        // added below is shown above the grid.
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = mAdapter!!.headerAndFooterAdapter
        requireView().findViewById<RecyclerView>(R.id.recyclerView).itemAnimator = DefaultItemAnimator()
        mAdapter!!.setOnItemChildClickListener { _, childView, position ->
            val resp = mAdapter!!.data[position]
            // Only clicks on the itemLayout child navigate; clicks on other child views are
            // ignored.
            if (childView.id == R.id.itemLayout) {
                val bundle = Bundle()
                bundle.putInt("storeId", resp.id)
                onIntent(StoreDetailsAct::class.java, bundle)
            }
        }

        //添加头布局
        val headerViewRoot = View.inflate(context, R.layout.layout_banner, null)
        mAdapter!!.addHeaderView(headerViewRoot)
        mBanner = headerViewRoot.findViewById(R.id.xbanner)
        initBanner()

        requireView().findViewById<View>(R.id.collection_empty_layout).findViewById<TextView>(com.valtavia.library.R.id.base_empty_text).text = "暂无数据"
    }

    /**
     * 初始化banner
     */
    private fun initBanner() {
        val BANNER_WIDTH = 343
        val BANNER_HEIGHT = 170
        val dp2 = Apps.dp2px(BANNER_WIDTH.toFloat())
        val dp1 = Apps.dp2px(BANNER_HEIGHT.toFloat())
        val xbanner_layout = mBanner!!.layoutParams
        xbanner_layout.width = Apps.getPhoneWidth()
        // Height keeps the 343:170 shape at full screen width, e.g. width 1080 with dp2 = 1029 and
        // dp1 = 510 gives 1080 * 510 / 1029 = 535 after integer division.
        xbanner_layout.height = Apps.getPhoneWidth() * dp1 / dp2
        mBanner!!.layoutParams = xbanner_layout

        // setCourseBrandList clears and refills this list, so it must exist before the first
        // banner response.
        mBannerList = arrayListOf()

        mBanner!!.setPageTransformer(Transformer.Default) //设置页面切换动画
        mBanner!!.setPageChangeDuration(1000) //设置页面切换的时间
        mBanner!!.setSlideScrollMode(1) //设置滑动模式
        mBanner!!.setAllowUserScrollable(true) //设置是否允许用户滚动或者互动
        mBanner!!.setAutoPlayAble(true) //设置是否自动播放
        mBanner!!.setPointsIsVisible(true) //设置指示器是否显示
        mBanner!!.setPointPosition(2) //设置指示器位置
        // Binds each banner page: loads the image URL into iv_banner of the item layout. The
        // long-press handler only logs and returns false, so the long click is not consumed.
        mBanner!!.loadImage { banner, model, view, position ->
            val bannerResp = model as BannerResp
            val imageView = view.findViewById<ImageView>(R.id.iv_banner)
            ImageUtil.getInstance().loadImage(context, imageView, bannerResp.imgurl)
            view.setOnLongClickListener {
                HHLog.w("长按了第几张：$position，地址：${bannerResp.imgurl}")
                false
            }
        }
        mBanner!!.setOnItemClickListener { banner, model, view, position ->
            val banner = model as BannerResp
            val bundle = Bundle()
            // The banner's url field is read as a store id; a non-numeric url is ignored.
            val storeId = banner.url?.toIntOrNull() ?: return@setOnItemClickListener
            bundle.putInt("storeId", storeId)
            onIntent(StoreDetailsAct::class.java, bundle)
        }
    }

    /**
     * 获取商家列表
     */
    private fun onLoadStoreListAction() {
        // A brand id of -1 marks a missing category; no request is sent, so the refresh states are
        // ended here. The loading shown by initData ends with the banner request.
        if (mBrandId == -1) {
            showToast("商家分类id有误")
            requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishRefresh()
            requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishLoadMore()
            return
        }

        // Each request asks for 20 stores of page mPage near the stored coordinates, which default
        // to "0" when none are saved, filtered by the brand id as type1.
        val map: MutableMap<String, String> = HashMap()
        map["page"] = mPage.toString()
        map["num"] = "20"
        map["cx_type"] = "1"
        map["lng"] = SPUtils.get(Configs.BaseKey.LONGITUDE, "0").toString()
        map["lat"] = SPUtils.get(Configs.BaseKey.LATITUDE, "0").toString()
        map["type1"] = mBrandId.toString()

        onRequestAction(HttpUrls.STORE_LIST_URL, HttpUrls.getRequestBody(map), object :
            IRequestCallback {
            // One flag per request. It is set only in onRequestSuccess, and onRequestFinish reads
            // it to decide whether to step mPage back.
            var loaded = false
            override fun onRequestSuccess(msg: String?, response: String) {
                loaded = true
                val jsonObject = JSONObject(response)
                //数据
                val storeData = jsonObject.getString("data")
                // Gson gives null for a JSON null data value; an empty list is used in its place.
                var storeList =
                    Gson().fromJson<List<ShopResp>>(storeData, object : TypeToken<List<ShopResp>>() {}.type)
                if (storeList == null) {
                    storeList = arrayListOf()
                }
                // An empty page switches off load-more, including when page 1 itself is empty.
                if (storeList.size == 0) {
                    requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishLoadMoreWithNoMoreData()
                }
                if (mPage == 1) {
                    mAdapter!!.setData(storeList)
                } else {
                    mAdapter!!.addMoreData(storeList)
                }

                // The empty view follows the adapter's total data, not just this page, so an empty
                // later page keeps earlier items visible.
                if (mAdapter!!.data.size == 0) {
                    requireView().findViewById<View>(R.id.collection_empty_layout).visibility = View.VISIBLE
                } else {
                    requireView().findViewById<View>(R.id.collection_empty_layout).visibility = View.GONE
                }
            }

            // Nothing is done here; the loading and refresh states are ended in onRequestFinish.
            override fun onRequestError(msg: String?) {
            }

            // Ends the loading shown by initData and both refresh and load-more, whichever gesture
            // started this request.
            override fun onRequestFinish() {
                if (!loaded && mPage > 1) mPage--
                hideLoading()
                requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishRefresh()
                requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishLoadMore()
            }
        })
    }

    /**
     * Banners are requested by brand id, so each brand's fragment can show its own banners.
     */
    override fun getBannerType(): Int {
        return mBrandId
    }

    /**
     * A fixed value of 2 is passed to the presenter with every banner request.
     */
    override fun getBannerMany(): Int {
        return 2
    }

    override fun setCourseBrandList(autoPlayTime: Int, bannerList: ArrayList<BannerResp>) {
        mBannerList!!.clear()
        mBannerList!!.addAll(bannerList)

        // autoPlayTime arrives in seconds and XBanner takes milliseconds, e.g. 3 becomes 3000.
        mBanner!!.autoPalyTime = autoPlayTime * 1000
        // Pages use base_banner_radius_item, whose iv_banner view is filled by the loadImage
        // callback set in initBanner.
        mBanner!!.setBannerData(R.layout.base_banner_radius_item, mBannerList as List<BannerResp>)
    }
}
