/*
 * Shows a paged, pull-to-refresh list of stores for one category id, with an auto-playing image
 * banner above it. initView builds the refresh listeners, the adapter and the banner header.
 * initData then starts the banner load through BannerPresenter and requests store page 1. Banner
 * data comes back through setCourseBrandList, which needs mBanner and mBannerList from initBanner,
 * so view setup must come before any data load. Each store response replaces the adapter data on
 * page 1 and appends it on later pages.
 */
package com.wt.meihekou.ui.fragment.store

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.bingoogolapple.baseadapter.BGAOnItemChildClickListener

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.valtavia.library.utils.SPUtils
import com.valtavia.library.utils.image.ImageUtil
import com.valtavia.library.utils.log.HHLog
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.stx.xhb.androidx.XBanner
import com.stx.xhb.androidx.transformers.Transformer
import com.wt.meihekou.R
import com.wt.meihekou.adapter.store.StoreHotAdapter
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

import org.json.JSONObject

class StoreListFragment() : ProFragment(), IBannerInterface {
    /**
     * The id is kept in the arguments bundle rather than in a field, so the no-argument
     * constructor that the framework uses to recreate the fragment still finds it.
     */
    constructor(brandId: Int) : this() { arguments = Bundle().apply { putInt("brandId", brandId) } }

    private var mBanner: XBanner? = null
    private var mBannerList: ArrayList<BannerResp>? = null

    private var mBannerPresenter: BannerPresenter? = null

    var mAdapter: StoreHotAdapter? = null

    /**
     * Holds the last requested page. It is reset to 1 on first load and on refresh, which makes
     * the success handler replace the data instead of appending to it.
     */
    var mPage = 1
    /**
     * Read from the arguments on every access: requireArguments throws when the fragment has no
     * arguments bundle, and getInt gives 0 when the key is missing.
     */
    val mBrandId get() = requireArguments().getInt("brandId")

    override fun initView() {
        hideToolbar()

        initRefreshLayout()
        initRecyclerView()
    }

    override fun getRootLayoutResID(): Int {
        return R.layout.layout_recyclerview
    }

    override fun initListener() {
    }

    override fun initData() {
        showLoading("")

        if (mBannerPresenter == null) {
            mBannerPresenter = BannerPresenter(this)
        }
        mBannerPresenter!!.onLoadBannerListAction()

        mPage = 1
        onLoadStoreListAction()
    }

    override fun processLogic(savedInstanceState: Bundle?) {
    }

    fun initRefreshLayout() {
        requireView().findViewById<com.scwang.smart.refresh.layout.SmartRefreshLayout>(R.id.smartRefreshLayout).setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                // mBannerPresenter is only created in initData, so this handler relies on initData
                // having run before the first pull.
                mBannerPresenter!!.onLoadBannerListAction()

                mPage = 1
                onLoadStoreListAction()
            }
        })
        requireView().findViewById<com.scwang.smart.refresh.layout.SmartRefreshLayout>(R.id.smartRefreshLayout).setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // The page is advanced before the request and is stepped back in onRequestFinish
                // if the page does not load, so the next load-more asks for that page again.
                mPage += 1
                onLoadStoreListAction()
            }
        })
    }

    fun initRecyclerView() {
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(context)
        mAdapter = StoreHotAdapter(requireView().findViewById<RecyclerView>(R.id.recyclerView))
        // The RecyclerView gets the header-and-footer wrapper, so the banner header added below is
        // shown above the store rows.
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = mAdapter!!.headerAndFooterAdapter
        requireView().findViewById<RecyclerView>(R.id.recyclerView).itemAnimator = DefaultItemAnimator()
        mAdapter!!.setOnItemChildClickListener(object : BGAOnItemChildClickListener {
            override fun onItemChildClick(parent: ViewGroup?, childView: View, position: Int) {
                // position indexes mAdapter.data, and only taps on the row's itemLayout open the
                // store details, passing the store id as storeId.
                val resp: ShopResp = mAdapter!!.data[position]
                when (childView.id) {
                    R.id.itemLayout -> {
                        val bundle = Bundle()
                        bundle.putInt("storeId", resp.id)
                        onIntent(StoreDetailsAct::class.java, bundle)
                    }
                }
            }
        })

        // The header is added before initBanner runs, because initBanner reads and resizes
        // mBanner's layout params.
        val bannerView = View.inflate(context, R.layout.layout_banner, null)
        mAdapter!!.addHeaderView(bannerView)
        mBanner = bannerView.findViewById(R.id.xbanner)
        initBanner()

        val emptyLayout = requireView().findViewById<View>(R.id.collection_empty_layout)
        emptyLayout.findViewById<TextView>(com.valtavia.library.R.id.base_empty_text).text = "暂无数据"
    }

    //头部轮播
    private fun initBanner() {
        // The banner fills the screen width and keeps a 343:170 shape. If dp2px gives 1029 and
        // 510, a phone 1080 pixels wide gets 1080 * 510 / 1029 = 535 pixels of height. Multiplying
        // before the integer division keeps that precision.
        val sW = Apps.dp2px(343f)
        val sH = Apps.dp2px(170f)

        val layoutParams = mBanner!!.layoutParams
        layoutParams.width = Apps.getPhoneWidth()
        layoutParams.height = Apps.getPhoneWidth() * sH / sW

        mBanner!!.layoutParams = layoutParams
        // setCourseBrandList fills this list, so banner data must not arrive before initBanner has
        // created it.
        mBannerList = ArrayList()
        //banner
        mBanner!!.setPageTransformer(Transformer.Default)
        mBanner!!.setPageChangeDuration(1000)
        mBanner!!.setSlideScrollMode(1)
        //允许手动滑动
        mBanner!!.setAllowUserScrollable(true)
        //自动播放
        mBanner!!.setAutoPlayAble(true)

        //隐藏或显示指示器
        mBanner!!.setPointsIsVisible(true)
        mBanner!!.setPointPosition(2)

        // Each page is bound from its BannerResp by loading imgurl into iv_banner. A long press
        // only logs the position and URL, and returns false so the event is not consumed.
        mBanner!!.loadImage { banner, any, view, position ->
            val resp: BannerResp = any as BannerResp
            val imageView = view.findViewById<ImageView>(R.id.iv_banner)
            ImageUtil.getInstance().loadImage(context, imageView, resp.imgurl)
            view.setOnLongClickListener(object : View.OnLongClickListener {
                override fun onLongClick(v: View?): Boolean {
                    HHLog.w("长按了第几张：$position，地址：${resp.imgurl}")
                    return false
                }
            })
        }
        mBanner!!.setOnItemClickListener { banner, any, view, position ->
            val resp: BannerResp = any as BannerResp
            val bundle = Bundle()
            // The banner's url field is read as a store id; a non-numeric value is ignored.
            val storeId = resp.url?.toIntOrNull() ?: return@setOnItemClickListener
            bundle.putInt("storeId", storeId)
            onIntent(StoreDetailsAct::class.java, bundle)
        }
    }

    /**
     * Builds one request for page mPage at 20 rows per page, filtered by mBrandId. The longitude
     * and latitude come from SPUtils, defaulting to "0" when none is stored.
     */
    private fun onLoadStoreListAction() {
        // Without a valid category no request is sent, so the refresh states are ended here, as
        // onRequestFinish would. The loading shown by initData ends with the banner request.
        if (mBrandId == -1) {
            // 商家分类id有误
            showToast("商家分类id有误")
            requireView().findViewById<com.scwang.smart.refresh.layout.SmartRefreshLayout>(R.id.smartRefreshLayout).finishRefresh()
            requireView().findViewById<com.scwang.smart.refresh.layout.SmartRefreshLayout>(R.id.smartRefreshLayout).finishLoadMore()
            return
        }

        val maps = HashMap<String, String>()
        maps["page"] = mPage.toString()
        maps["num"] = "20"
        maps["cx_type"] = "1"
        maps["lng"] = SPUtils.get(Configs.BaseKey.LONGITUDE, "0").toString()
        maps["lat"] = SPUtils.get(Configs.BaseKey.LATITUDE, "0").toString()
        maps["type1"] = "$mBrandId"
        onRequestAction(HttpUrls.STORE_LIST_URL, HttpUrls.getRequestBody(maps), object : IRequestCallback {
            // Set only on success. It lives in this callback object, so each request carries its
            // own outcome to onRequestFinish.
            var loaded = false
            override fun onRequestSuccess(cd: String, response: String) {
                loaded = true
                val jsonObject = JSONObject(response)
                // getString throws when the response has no data field. A JSON null yields a null
                // list from Gson, which the next step turns into an empty one.
                val jsonDataStr = jsonObject.getString("data")

                var adv1 = Gson().fromJson<List<ShopResp>>(jsonDataStr, object : TypeToken<List<ShopResp>>() {
                }.type)
                if (adv1 == null) {
                    adv1 = ArrayList<ShopResp>()
                }
                // An empty page marks the list as having no more data, so the load-more footer
                // stops asking.
                if (adv1.size == 0) {
                    // 没有更多数据了
                    requireView().findViewById<com.scwang.smart.refresh.layout.SmartRefreshLayout>(R.id.smartRefreshLayout).finishLoadMoreWithNoMoreData()
                }
                // For example, a refresh returning 20 rows shows 20, and a following page 2
                // returning 5 rows brings the list to 25.
                if (mPage == 1) {
                    mAdapter!!.setData(adv1)
                } else {
                    mAdapter!!.addMoreData(adv1)
                }

                // Visibility follows the adapter's total count rather than this page, so an empty
                // later page keeps the earlier rows on screen.
                if (mAdapter!!.data.size == 0) {
                    requireView().findViewById<View>(R.id.collection_empty_layout).visibility = View.VISIBLE
                } else {
                    requireView().findViewById<View>(R.id.collection_empty_layout).visibility = View.GONE
                }
            }

            override fun onRequestError(cd: String) {
            }

            override fun onRequestFinish() {
                if (!loaded && mPage > 1) mPage--
                hideLoading()
                requireView().findViewById<com.scwang.smart.refresh.layout.SmartRefreshLayout>(R.id.smartRefreshLayout).finishRefresh()
                requireView().findViewById<com.scwang.smart.refresh.layout.SmartRefreshLayout>(R.id.smartRefreshLayout).finishLoadMore()
            }
        })
    }

    override fun getBannerType(): Int {
        return mBrandId
    }

    override fun getBannerMany(): Int {
        return 2
    }

    /**
     * Clearing before adding makes each banner reload replace the pages rather than add to them.
     * autoPlayTime is multiplied by 1000, so a value of 3 becomes 3000.
     */
    override fun setCourseBrandList(autoPlayTime: Int, bannerList: ArrayList<BannerResp>) {
        mBannerList!!.clear()
        mBannerList!!.addAll(bannerList)

        mBanner!!.setAutoPalyTime(autoPlayTime * 1000)
        mBanner!!.setBannerData(R.layout.base_banner_radius_item, mBannerList!!)
    }
}
