/*
 * Builds a merchant services screen with a banner, four fixed category cards, a strip of category
 * tabs and a paged store list for the selected tab. initData shows one loading indicator and sends
 * two requests: the service request fills the banner and card images and then reveals the content,
 * and the category request rebuilds the tabs. Selecting a tab resets mPage to 1 and requests that
 * category's stores. Refresh repeats both requests, and load-more raises mPage before asking for
 * the next page. mTabList, mSelectTab, mPage and mStoreAdapter are shared by these callbacks, and
 * the store request reads mPage when it builds its params, so mPage must already hold the wanted
 * page when that request is sent.
 */
package com.wt.meihekou.ui.fragment.user

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper
import cn.bingoogolapple.photopicker.widget.BGAImageView

import com.androidkun.xtablayout.XTabLayout
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.valtavia.library.utils.SPUtils
import com.valtavia.library.utils.image.ImageUtil
import com.valtavia.library.utils.log.HHLog
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.stx.xhb.androidx.XBanner
import com.stx.xhb.androidx.transformers.Transformer
import com.wt.meihekou.R
import com.wt.meihekou.app.Apps
import com.wt.meihekou.config.Configs
import com.wt.meihekou.http.HttpUrls
import com.wt.meihekou.http.resp.BannerResp
import com.wt.meihekou.http.resp.BrandResp
import com.wt.meihekou.http.resp.ShopResp
import com.wt.meihekou.pro.IRequestCallback
import com.wt.meihekou.pro.ProAct
import com.wt.meihekou.pro.ProFragment
import com.wt.meihekou.ui.act.store.StoreBrandListAct
import com.wt.meihekou.ui.act.store.StoreDetailsAct
import com.wt.meihekou.ui.act.store.StoreSearchAct
import com.wt.meihekou.utils.recyclerview.LinearSpacingItemDecoration

import org.json.JSONObject

import per.wsj.library.AndRatingBar

//商家服务Fragment
class UserServeFragment : ProFragment() {

    /**
     * Created in initBanner and handed to XBanner by setBannerDatas, so initBanner must run before
     * any banner data arrives.
     */
    private var mBannerList: ArrayList<BannerResp>? = null
    /**
     * Matches the XTabLayout tabs index for index, because onTabSelected looks up the category by
     * tab position; it is cleared and refilled rather than replaced.
     */
    var mTabList: ArrayList<BrandResp>? = null
    /**
     * Null until a tab is selected; its id is sent as type1 in every store request.
     */
    var mSelectTab: BrandResp? = null
    /**
     * One-based page of the store list: set to 1 on tab selection and refresh, raised by
     * load-more, and lowered again when a page request does not succeed.
     */
    var mPage = 1

    var mStoreAdapter: StoreHotAdapter? = null

    override fun getRootLayoutResID(): Int {
        return R.layout.fragment_user_serve
    }

    override fun initView() {
        // Top padding is the status bar height plus 20 px so the title clears the status bar;
        // bottom padding is 10 dp converted to pixels.
        view!!.findViewById<LinearLayout>(R.id.title_bar).setPadding(0, getStatusBarHeight() + 20,0,Apps.dp2px(10f))
        // Stays hidden until the service request succeeds and makes it visible.
        view!!.findViewById<LinearLayout>(R.id.parent_layout).visibility = View.GONE
        initRefreshLayout()
        initBanner()
        initTabLayout()
        initRecyclerView()
    }

    override fun initListener() {
        view!!.findViewById<ImageView>(R.id.iv_store_back).setOnClickListener {
            (context as ProAct).finish()
        }
        //新店尝鲜
        view!!.findViewById<CardView>(R.id.new_layout).setOnClickListener {
            val bundle = Bundle()
            // The four cards open StoreBrandListAct with fixed ids 1 to 4 and a title; these ids
            // do not come from the loaded tab list.
            bundle.putInt("brandId", 1)
            bundle.putString("brandTitle", "新店尝鲜")
            onIntent(StoreBrandListAct::class.java, bundle)
        }
        //好店推荐
        view!!.findViewById<CardView>(R.id.good_layout).setOnClickListener {
            val bundle = Bundle()
            bundle.putInt("brandId", 2)
            bundle.putString("brandTitle", "好店推荐")
            onIntent(StoreBrandListAct::class.java, bundle)
        }
        //商家大促
        view!!.findViewById<CardView>(R.id.sales_layout).setOnClickListener {
            val bundle = Bundle()
            bundle.putInt("brandId", 3)
            bundle.putString("brandTitle", "商家大促")
            onIntent(StoreBrandListAct::class.java, bundle)
        }
        //本周人气
        view!!.findViewById<CardView>(R.id.sentiment_layout).setOnClickListener {
            val bundle = Bundle()
            bundle.putInt("brandId", 4)
            bundle.putString("brandTitle", "本周人气")
            onIntent(StoreBrandListAct::class.java, bundle)
        }

        view!!.findViewById<LinearLayout>(R.id.search_layout).setOnClickListener {
            onIntent(StoreSearchAct::class.java)
        }
    }

    override fun initData() {
        // One indicator covers both requests; the store request's finish hides it, or the category
        // request hides it when no tabs came back.
        showLoading("")
        loadDataAction()
        onLoadBrandAction()
    }

    fun initRefreshLayout() {
        view!!.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setOnRefreshListener {
            loadDataAction()
            // mPage is reset before the categories reload, so the store request sent after a tab
            // is selected again starts at page 1.
            mPage = 1
            onLoadBrandAction()
        }
        view!!.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setOnLoadMoreListener {
            // The page is advanced before the request, and the request reads mPage when it builds
            // its params. mSelectTab stays null until a tab has been selected, so a load-more
            // before any tab fires just closes the spinner.
            if (mSelectTab == null) {
                view!!.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishLoadMore()
                return@setOnLoadMoreListener
            }
            mPage++
            onLoadStoreListAction(mSelectTab!!.id)
        }
    }

    private fun initBanner() {
        val realWidth = Apps.dp2px(343f)
        val realHeight = Apps.dp2px(170f)
        val layoutParams = view!!.findViewById<XBanner>(R.id.xbanner).layoutParams
        layoutParams.width = Apps.getPhoneWidth()
        // Keeps the 343x170 dp aspect at full screen width. Multiplying before dividing keeps
        // integer precision: at width 1080 px and density 3, 1080 * 510 / 1029 = 535 px.
        layoutParams.height = Apps.getPhoneWidth() * realHeight / realWidth
        view!!.findViewById<XBanner>(R.id.xbanner).layoutParams = layoutParams
        mBannerList = ArrayList()
        view!!.findViewById<XBanner>(R.id.xbanner).setPageTransformer(Transformer.Default)
        view!!.findViewById<XBanner>(R.id.xbanner).setPageChangeDuration(1000)
        view!!.findViewById<XBanner>(R.id.xbanner).setSlideScrollMode(1)
        view!!.findViewById<XBanner>(R.id.xbanner).setAllowUserScrollable(true)
        view!!.findViewById<XBanner>(R.id.xbanner).setAutoPlayAble(true)
        view!!.findViewById<XBanner>(R.id.xbanner).setPointsIsVisible(true)
        view!!.findViewById<XBanner>(R.id.xbanner).setPointPosition(2)
        view!!.findViewById<XBanner>(R.id.xbanner).loadImage(object : XBanner.XBannerAdapter {
            override fun loadBanner(banner: XBanner?, model: Any?, view: View, position: Int) {
                val item = model as BannerResp
                val imgView = view.findViewById<ImageView>(R.id.iv_banner)
                // Each page loads its own image URL into the iv_banner view of
                // base_banner_radius_item.
                ImageUtil.getInstance().loadImage(context, imgView, item.imgurl)
                view.setOnLongClickListener(object : View.OnLongClickListener {
                    override fun onLongClick(v: View?): Boolean {
                        HHLog.w("长按了第几张：" + position + "，地址：" + item.imgurl)
                        // Returning false leaves the long press unconsumed; the press is only
                        // logged.
                        return false
                    }
                })
            }
        })
        view!!.findViewById<XBanner>(R.id.xbanner).setOnItemClickListener { banner, model, view, position ->
            val item = model as BannerResp
            val bundle = Bundle()
            // The banner's url field is parsed as a numeric store id. A non-numeric url is ignored.
            val storeId = item.url?.toIntOrNull() ?: return@setOnItemClickListener
            bundle.putInt("storeId", storeId)
            onIntent(StoreDetailsAct::class.java, bundle)
        }
    }

    private fun initTabLayout() {
        mTabList = ArrayList()
        view!!.findViewById<XTabLayout>(R.id.xTabLayout).setTabMode(0)
        view!!.findViewById<XTabLayout>(R.id.xTabLayout).setxTabDisplayNum(6)
        view!!.findViewById<XTabLayout>(R.id.xTabLayout).addOnTabSelectedListener(object : XTabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: XTabLayout.Tab?) {}

            override fun onTabUnselected(tab: XTabLayout.Tab?) {}

            override fun onTabSelected(tab: XTabLayout.Tab?) {
                val position = tab!!.position
                // The tab position indexes mTabList directly, which holds only while tabs are
                // added in the list's order.
                mSelectTab = mTabList!![position]
                mPage = 1
                // Clears a "no more data" state left by the previous category so load-more works
                // for the new one.
                view!!.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).resetNoMoreData()
                showLoading("")
                onLoadStoreListAction(mSelectTab!!.id)
            }

        })
    }

    private fun initRecyclerView() {
        view!!.findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(LinearSpacingItemDecoration(30, 30, 20, 20))
        view!!.findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(context)
        mStoreAdapter = StoreHotAdapter(view!!.findViewById<RecyclerView>(R.id.recyclerView))
        view!!.findViewById<RecyclerView>(R.id.recyclerView).adapter = mStoreAdapter
        view!!.findViewById<RecyclerView>(R.id.recyclerView).itemAnimator = DefaultItemAnimator()
        mStoreAdapter!!.setOnItemChildClickListener { parent, childView, position ->
            val model = mStoreAdapter!!.data[position]
            val bundle = Bundle()
            bundle.putInt("storeId", model.id)
            onIntent(StoreDetailsAct::class.java, bundle)
        }
    }

    fun setBannerDatas(autoPlayTime: Int, banners: List<BannerResp>) {
        mBannerList!!.clear()
        mBannerList!!.addAll(banners)
        // The server sends the interval in seconds; for example, 3 becomes 3000 ms.
        view!!.findViewById<XBanner>(R.id.xbanner).setAutoPalyTime(autoPlayTime * 1000)
        // Passes the same list instance each time; it is cleared and refilled on every refresh.
        view!!.findViewById<XBanner>(R.id.xbanner).setBannerData(R.layout.base_banner_radius_item, mBannerList!!)
    }

    fun setNewStoreList(storeList: List<ShopResp>) {
        // Only the first store's image is shown on the card; an empty list leaves the card's
        // current image unchanged. The next three setters work the same way for their own cards.
        if (storeList.size > 0) {
            val item = storeList[0]
            ImageUtil.getInstance().loadImage(context, view!!.findViewById<BGAImageView>(R.id.img_new_store), item.imgurl)
        }
    }

    fun setGoodStoreList(storeList: List<ShopResp>) {
        if (storeList.size > 0) {
            val item = storeList[0]
            ImageUtil.getInstance().loadImage(context, view!!.findViewById<BGAImageView>(R.id.img_good_store), item.imgurl)
        }
    }

    fun setSalesStoreList(storeList: List<ShopResp>) {
        if (storeList.size > 0) {
            val item = storeList[0]
            ImageUtil.getInstance().loadImage(context, view!!.findViewById<BGAImageView>(R.id.img_sales_store), item.imgurl)
        }
    }

    fun setSentimentStoreList(storeList: List<ShopResp>) {
        if (storeList.size > 0) {
            val item = storeList[0]
            ImageUtil.getInstance().loadImage(context, view!!.findViewById<BGAImageView>(R.id.img_sentiment_store), item.imgurl)
        }
    }

    private fun setTabDataList(datas: ArrayList<BrandResp>?) {
        // Old tabs are removed first so a refresh does not duplicate them; null data leaves the
        // strip empty.
        view!!.findViewById<XTabLayout>(R.id.xTabLayout).removeAllTabs()
        if (null != datas) {
            for (item in datas) {
                view!!.findViewById<XTabLayout>(R.id.xTabLayout).addTab(view!!.findViewById<XTabLayout>(R.id.xTabLayout).newTab().setText(item.title))
            }
        }
    }

    override fun processLogic(savedInstanceState: Bundle?) {

    }

    /**
     * 请求服务数据
     * */
    fun loadDataAction() {
        val param = HashMap<String, String>()
        onRequestAction(HttpUrls.SERVE_LIST_URL, HttpUrls.getRequestBody(null), object : IRequestCallback {
            override fun onRequestSuccess(msg: String?, response: String?) {
                val json_data = JSONObject(response).optJSONObject("data")
                // timeout is the banner interval in seconds, passed to setBannerDatas.
                val timeout = json_data.optInt("timeout")
                val banner_jsonarray = json_data.optString("banner")
                // A null Gson result is replaced with an empty list, so each setter always
                // receives a list; the four store sections below are parsed the same way.
                var banner = Gson().fromJson<ArrayList<BannerResp>>(banner_jsonarray, object : TypeToken<List<BannerResp>>() {}.type)
                if (null == banner) {
                    banner = ArrayList<BannerResp>()
                }
                setBannerDatas(timeout, banner)
                val newStore_jsonarray = json_data.optString("xdcx_info")
                var newStores = Gson().fromJson<ArrayList<ShopResp>>(newStore_jsonarray, object : TypeToken<List<ShopResp>>() {}.type)
                if (null == newStores) {
                    newStores = ArrayList<ShopResp>()
                }
                setNewStoreList(newStores)
                val goodStore_jsonarray = json_data.optString("hdtj_info")
                var goodStores = Gson().fromJson<ArrayList<ShopResp>>(goodStore_jsonarray, object : TypeToken<List<ShopResp>>() {}.type)
                if (null == goodStores) {
                    goodStores = ArrayList<ShopResp>()
                }
                setGoodStoreList(goodStores)
                val salesStore_jsonarray = json_data.optString("sjdc_info")
                var salesStores = Gson().fromJson<ArrayList<ShopResp>>(salesStore_jsonarray, object : TypeToken<List<ShopResp>>() {}.type)
                if (null == salesStores) {
                    salesStores = ArrayList<ShopResp>()
                }
                setSalesStoreList(salesStores)
                val sentimentStore_jsonarray = json_data.optString("bzrq_info")
                var sentimentStores = Gson().fromJson<ArrayList<ShopResp>>(sentimentStore_jsonarray, object : TypeToken<List<ShopResp>>() {}.type)
                if (null == sentimentStores) {
                    sentimentStores = ArrayList<ShopResp>()
                }
                setSentimentStoreList(sentimentStores)
                // The content appears only after every section has been parsed and applied in this
                // success path.
                view!!.findViewById<LinearLayout>(R.id.parent_layout).visibility = View.VISIBLE
            }

            override fun onRequestError(errorCode: String?) {

            }

            override fun onRequestFinish() {

            }

        })
    }

    //获取服务分类列表
    private fun onLoadBrandAction() {
        val param = HashMap<String, String>()
        param.put("type", "2")
        // uid is sent only when uId is not -1.
        if (uId != -1) {
            param.put("uid", uId.toString())
        }
        onRequestAction(HttpUrls.TIE_BRAND_URL, HttpUrls.getRequestBody(param), object : IRequestCallback {
            var tabLoaded = false
            override fun onRequestSuccess(msg: String?, response: String?) {
                val json_str = JSONObject(response).getString("data")
                var data = Gson().fromJson<ArrayList<BrandResp>>(json_str, object : TypeToken<List<BrandResp>>() {}.type)
                if (null == data) {
                    data = ArrayList<BrandResp>()
                }
                // The existing list is cleared and refilled so that onTabSelected keeps reading
                // the same instance.
                if (mTabList!!.size > 0) {
                    mTabList!!.clear()
                }
                mTabList!!.addAll(data)
                setTabDataList(mTabList)
                // True only when at least one category came back, because only then can a tab
                // selection send the store request that closes the indicators.
                tabLoaded = mTabList!!.isNotEmpty()
            }

            override fun onRequestFinish() {
                // Without a selected tab no store request follows to close the indicators.
                if (!tabLoaded) {
                    hideLoading()
                    view!!.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishRefresh()
                }
            }

            override fun onRequestError(errorCode: String?) {

            }
        })
    }

    //获取服务商家列表
    private fun onLoadStoreListAction(brandId: Int) {
        // An id of -1 is rejected with a toast, and no request is sent.
        if (brandId == -1) {
            showToast("商家分类id有误")
            return
        }
        val param = HashMap<String, String>()
        // Pages hold 20 stores, and the page number is read here when the request is built.
        param.put("page", mPage.toString())
        param.put("num", "20")
        param.put("cx_type", "1")
        // Location comes from stored preferences, with "0" as the default for both longitude and
        // latitude.
        param.put("lng", SPUtils.get(Configs.BaseKey.LONGITUDE, "0").toString())
        param.put("lat", SPUtils.get(Configs.BaseKey.LATITUDE, "0").toString())
        param.put("type1", brandId.toString())
        onRequestAction(HttpUrls.STORE_LIST_URL, HttpUrls.getRequestBody(param), object : IRequestCallback {
            // Set only by onRequestSuccess; onRequestFinish uses it to tell whether the page
            // actually arrived.
            var loaded = false
            override fun onRequestSuccess(msg: String?, response: String?) {
                loaded = true
                val json_str = JSONObject(response).getString("data")
                var data = Gson().fromJson<List<ShopResp>>(json_str, object : TypeToken<List<ShopResp>>() {}.type)
                if (null == data) {
                    data = ArrayList<ShopResp>()
                }
                // An empty page puts the layout into its "no more data" state; mPage keeps that
                // page's number, and onTabSelected later clears the state.
                if (data.size == 0) {
                    view!!.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishLoadMoreWithNoMoreData()
                }
                // Page 1 replaces the list, for example after a tab change or refresh; any later
                // page is appended.
                if (mPage == 1) {
                    mStoreAdapter!!.setData(data)
                } else {
                    mStoreAdapter!!.addMoreData(data)
                }
            }

            override fun onRequestFinish() {
                // Undoes the load-more increment when success never ran. For example, load-more
                // raises mPage from 2 to 3, the request fails, and mPage returns to 2, so the next
                // load-more asks for page 3 again.
                if (!loaded && mPage > 1) mPage--
                hideLoading()
                // Both indicators are closed here whichever of them was running, so refresh and
                // load-more share this one exit path.
                view!!.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishRefresh()
                view!!.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishLoadMore()
            }

            override fun onRequestError(errorCode: String?) {

            }
        })
    }

    /**
     * Binds ShopResp rows to fragment_user_serve_item; taps are reported as child clicks on
     * itemLayout rather than as item clicks.
     */
    class StoreHotAdapter : BGARecyclerViewAdapter<ShopResp> {
        constructor(recyclerView: RecyclerView?) : super(recyclerView, R.layout.fragment_user_serve_item) {

        }

        override fun setItemChildListener(helper: BGAViewHolderHelper, viewType: Int) {
            // Registers itemLayout as the clickable child whose clicks reach the fragment's
            // setOnItemChildClickListener.
            helper.setItemChildClickListener(R.id.itemLayout)
        }

        override fun fillData(helper: BGAViewHolderHelper, position: Int, model: ShopResp) {
            val imgView = helper.getImageView(R.id.iv_view)
            ImageUtil.getInstance().loadImage(mContext, imgView, model.imgurl)
            helper.setText(R.id.tv_store_name, model.title)
            helper.setText(R.id.tv_xc_bref, model.xc_bref)
            // For example, a score of 4.5 shows as "4.5分" and a distance of 1.2 as "1.2km".
            helper.setText(R.id.tv_comment_score, model.comment_score.toString() + "分")
            helper.setText(R.id.tv_ju_li, model.ju_li.toString() + "km")
            val ratingBar = helper.getView(R.id.ratingBar) as AndRatingBar
            // The bar shows the same score as the text and is set as an indicator, so the user
            // cannot change it.
            ratingBar.rating = model.comment_score
            ratingBar.setIsIndicator(true)
        }

    }

}
