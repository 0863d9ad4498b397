/*
 * Builds the home tab: a banner carousel, grids of category and service buttons, horizontal lists
 * of activities and shops, a row of tabs and a two-column staggered list of posts for the selected
 * tab. initView must run first, because it creates every adapter and mBannerList that the data
 * setters later dereference with !!. initData then starts two requests. The home-data request
 * fills the banner and the four lists from one JSON "data" object. The tab request fills mTabList
 * and the tab row, and selecting a tab loads page 1 of posts. mPage, mSelectTab and mTabList are
 * shared between the refresh, tab and request callbacks.
 */
package com.wt.meihekou.ui.fragment.tab

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import cn.bingoogolapple.baseadapter.BGAOnItemChildLongClickListener
import cn.bingoogolapple.photopicker.activity.BGAPhotoPreviewActivity

import com.androidkun.xtablayout.XTabLayout
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.valtavia.library.utils.image.ImageUtil
import com.valtavia.library.utils.log.HHLog
import com.valtavia.library.weight.font.MediumTextView
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.stx.xhb.androidx.XBanner
import com.stx.xhb.androidx.transformers.Transformer
import com.wt.meihekou.R
import com.wt.meihekou.adapter.tab.HomeBrandAdapter
import com.wt.meihekou.adapter.tab.HomeCategoryAdapter
import com.wt.meihekou.adapter.tab.HomeColumnAdapter
import com.wt.meihekou.adapter.tab.HomeExerciseAdapter
import com.wt.meihekou.adapter.tie.TieAdapter
import com.wt.meihekou.app.Apps
import com.wt.meihekou.http.HttpUrls
import com.wt.meihekou.http.resp.BannerResp
import com.wt.meihekou.http.resp.BrandResp
import com.wt.meihekou.http.resp.CategoryResp
import com.wt.meihekou.http.resp.ExerciseResp
import com.wt.meihekou.http.resp.ShopResp
import com.wt.meihekou.http.resp.TieResp
import com.wt.meihekou.pro.BaseSDPath
import com.wt.meihekou.pro.IRequestCallback
import com.wt.meihekou.pro.ProFragment
import com.wt.meihekou.ui.act.park.exercise.ExerciseDetailsAct
import com.wt.meihekou.ui.act.park.map.MapAct
import com.wt.meihekou.ui.act.park.park.ParkListAct
import com.wt.meihekou.ui.act.park.schedule.ScheduleListAct
import com.wt.meihekou.ui.act.park.weather.WeatherAct
import com.wt.meihekou.ui.act.store.StoreAct
import com.wt.meihekou.ui.act.store.StoreDetailsAct
import com.wt.meihekou.ui.act.store.StoreSearchAct
import com.wt.meihekou.ui.act.tie.TieDetailsAct
import com.wt.meihekou.ui.act.tie.TiePersonalAct
import com.wt.meihekou.ui.act.user.UserAct
import com.wt.meihekou.utils.dialog.TipsDialog

import java.io.File

import kotlinx.android.synthetic.main.fragment_tab_home.*

import org.json.JSONObject

class TabHomeFragment : ProFragment() {

    /**
     * Same list instance that the banner click handler reads, so setBannerDatas refills it instead
     * of replacing it.
     */
    private var mBannerList: ArrayList<BannerResp>? = null
    var mCategoryAdapter: HomeCategoryAdapter? = null
    var mBrandAdapter: HomeBrandAdapter? = null
    var mHotAdapter: HomeExerciseAdapter? = null
    var mColumnAdapter: HomeColumnAdapter? = null
    var mAdapter: TieAdapter? = null
    var mTabList: ArrayList<BrandResp>? = null
    /**
     * Stays null until a tab is selected, and load-more does nothing while it is null.
     */
    var mSelectTab: BrandResp? = null
    /**
     * 1-based post page: reset to 1 on tab change or refresh, raised by load-more, and lowered
     * again if that load fails.
     */
    var mPage = 1

    override fun getRootLayoutResID(): Int {
        return R.layout.fragment_tab_home
    }

    override fun processLogic(savedInstanceState: Bundle?) {}

    override fun initView() {
        // Top padding adds 20 to statusBarHeight so the title bar content clears the status bar;
        // the bottom gets 10dp.
        title_bar.setPadding(0, statusBarHeight + 20, 0, Apps.dp2px(10f))
        // Hidden until the home-data request succeeds, so a half-filled screen is never shown.
        parent_layout.visibility = View.GONE
        // 加载下拉上拉进度条
        initRefreshLayout()
        // 初始化Banner
        initBanner()
        // 初始化功能按钮
        initCategoryRecyclerView()
        // 初始化便民按钮
        initBrandRecyclerView()
        // 初始化热门活动
        initHotExerciseRecyclerView()
        // 初始化推荐商家列表
        initColumnRecyclerView()
        // 添加Tab列表
        initTabLayout()
        // 初始化帖子列表
        initRecyclerView()
    }

    override fun initListener() {
        // 跳转获取更多推荐商家接口
        text_recommend_store.setOnClickListener(object : View.OnClickListener{
            // Both "more" links open StoreAct with a fixed brandId and title instead of one taken
            // from list data: 1001 here, 1002 below.
            override fun onClick(p0: View?) {
                val bundle = Bundle()
                bundle.putInt("brandId", 1001)
                bundle.putString("title", "推荐商家")
                onIntent(StoreAct::class.java, bundle)
            }
        })
        // 跳转获取更多热门活动接口
        text_exercise_more.setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {
                val bundle = Bundle()
                bundle.putInt("brandId", 1002)
                bundle.putString("title", "热门活动")
                onIntent(StoreAct::class.java, bundle)
            }
        })
        img_activi_right.setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {
                // Forwards to the "more activities" link so both views share one handler.
                text_exercise_more.callOnClick()
            }
        })
        search_layout.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                onIntent(StoreSearchAct::class.java)
            }
        })
    }

    override fun initData() {
        // The loading dialog is closed by the post request, or by the tab request when it yields
        // no tabs; the home-data request never closes it.
        showLoading("拼命加载中...")
        loadHomeDataAction()
        onLoadBrandAction()
    }

    /**
     * 加载下拉上拉进度条
     */
    fun initRefreshLayout() {
        smartRefreshLayout.setOnRefreshListener(object : OnRefreshListener {
            // A refresh reruns both initial requests; the post list reloads only through the tab
            // selection that follows the rebuilt tab row.
            override fun onRefresh(it: RefreshLayout) {
                // 刷新列表数据
                loadHomeDataAction()
                // Setting page 1 here keeps a load-more that races the tab reload from asking for
                // a stale page number.
                mPage = 1
                onLoadBrandAction()
            }
        })
        smartRefreshLayout.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore(it: RefreshLayout) {
                // Before any tab exists there is no category to page through, so the indicator is
                // closed at once.
                if (mSelectTab == null) {
                    it.finishLoadMore()
                    return
                }
                // Raised before the request; onLoadTieListAction's finish step lowers it again if
                // no response arrived. For example, page 3 failing returns mPage to 2, so the next
                // pull retries page 3.
                mPage ++
                onLoadTieListAction(mSelectTab!!.id)
            }
        })
    }

    /**
     * 初始化Banner
     */
    private fun initBanner() {
        // banner根据手机尺寸计算宽、高
        val bannerWidth = Apps.dp2px(343f)
        // The banner keeps a 343:170 aspect ratio and stretches to the full phone width.
        val bannerHeight = Apps.dp2px(170f)
        val lp = xbanner.layoutParams
        lp.width = Apps.getPhoneWidth()
        // Multiplying before dividing keeps integer precision. For example, at 3x density
        // bannerHeight is 510 and bannerWidth is 1029, so a 1080-wide phone gives 510 * 1080 /
        // 1029 = 535. Dividing first would truncate 1080 / 1029 to 1.
        lp.height = bannerHeight * Apps.getPhoneWidth() / bannerWidth
        xbanner.layoutParams = lp

        // 初始化Banner列表
        mBannerList = ArrayList()
        xbanner.setPageTransformer(Transformer.Default) // 设置XBanner滑动动画
        xbanner.setPageChangeDuration(1000)//XBanner滑动动画时长，单位ms

        xbanner.setSlideScrollMode(1)//设置XBanner滑动方式
        xbanner.setAllowUserScrollable(true)//设置XBanner是否能够屏幕滑动
        xbanner.setAutoPlayAble(true)//如果XBanner需要定时播放，true,不定时false
        xbanner.setPointsIsVisible(true)//设置XBanner滑动导航小红点是否显示
        xbanner.setPointPosition(2)//设置XBanner滑动导航小红点显示的位置

        // 设置图片加载器
        xbanner.loadImage(object : XBanner.XBannerAdapter {
            override fun loadBanner(
                banner: XBanner?, model: Any?,
                view: View,
                i: Int
            ) {
                // Each model is a BannerResp because setBannerDatas hands mBannerList to the
                // banner.
                val resp = model as BannerResp
                val imageView: ImageView = view.findViewById(R.id.iv_banner)
                ImageUtil.getInstance().loadImage(context, imageView, resp.imgurl)
                // Returning false leaves the long press unconsumed after logging.
                view.setOnLongClickListener { HHLog.w("长按了第几张：" + i + "，地址：" + resp.imgurl);
                    false
                }
            }
        })
        // Opens a photo preview of every banner image, saving downloads under BASE_ALBUM_IMG_PATH.
        xbanner.setOnItemClickListener { banner: XBanner?, model: Any?, view: View?, i: Int ->
            val imageList = java.util.ArrayList<String>()
            for (item in mBannerList!!) {
                imageList.add(item.imgurl)
            }
            val downloadImageSavePath =
                File(BaseSDPath.BASE_ALBUM_IMG_PATH)
            val intentBuilder = BGAPhotoPreviewActivity.IntentBuilder(context)
                .saveImgDir(downloadImageSavePath)
            // A single image uses the one-photo preview; with more images the preview opens at the
            // tapped index i.
            if (imageList.size == 1) {
                intentBuilder.previewPhoto(imageList[0])
            } else if (imageList.size > 1) {
                intentBuilder.previewPhotos(imageList).currentPosition(i)
            }
            startActivity(intentBuilder.build())
        }
    }

    /**
     * 初始化功能按钮
     */
    private fun initCategoryRecyclerView() {
        rvCategory.layoutManager = GridLayoutManager(context, 5)
        mCategoryAdapter = HomeCategoryAdapter(rvCategory)
        rvCategory.adapter = mCategoryAdapter

        mCategoryAdapter!!.setOnItemChildClickListener { parent, view, position ->
            val item = mCategoryAdapter!!.data[position]
            val resp = item as CategoryResp
            val brandId = resp.id
            when(brandId) {
                // Only id 75 gets a fixed title; ids 73, 74 and 76 pass the item's own title to
                // the same StoreAct screen.
                75 -> {
                    val bundle = Bundle()
                    bundle.putInt("brandId", brandId)
                    bundle.putString("title", "景点推荐")
                    onIntent(StoreAct::class.java, bundle)
                }
                73 -> {
                    val bundle = Bundle()
                    bundle.putInt("brandId", brandId)
                    bundle.putString("title", resp.title)
                    onIntent(StoreAct::class.java, bundle)
                }
                74 -> {
                    val bundle = Bundle()
                    bundle.putInt("brandId", brandId)
                    bundle.putString("title", resp.title)
                    onIntent(StoreAct::class.java, bundle)
                }
                76 -> {
                    val bundle = Bundle()
                    bundle.putInt("brandId", brandId)
                    bundle.putString("title", resp.title)
                    onIntent(StoreAct::class.java, bundle)
                }
                107 -> {
                    // 107 opens the user page only when isValidaLogin() passes.
                    if(!isValidaLogin())
                        return@setOnItemChildClickListener
                    val bundle = Bundle()
                    bundle.putInt("showType", 1)
                    bundle.putSerializable("userInfo", null)
                    onIntent(UserAct::class.java, bundle)
                }
            }
        }
    }

    /**
     * 初始化便民按钮
     */
    private fun initBrandRecyclerView() {
        rvBrand.layoutManager = GridLayoutManager(context, 2)
        mBrandAdapter = HomeBrandAdapter(rvBrand)
        rvBrand.adapter = mBrandAdapter

        mBrandAdapter!!.setOnItemChildClickListener { parent, view, position ->
            val item = mBrandAdapter!!.data[position]
            val resp = item as CategoryResp
            val brandId = resp.id
            when(brandId) {
                102 -> {
                    onIntent(ParkListAct::class.java)
                }
                103 -> {
                    onIntent(MapAct::class.java)
                }
                104 -> {
                    onIntent(ScheduleListAct::class.java)
                }
                105 -> {
                    onIntent(WeatherAct::class.java)
                }
            }
        }
    }

    /**
     * 热门活动
     */
    private fun initHotExerciseRecyclerView() {
        val layoutManager = LinearLayoutManager(context)
        layoutManager.orientation = LinearLayoutManager.HORIZONTAL
        rvHot.layoutManager = layoutManager
        mHotAdapter = HomeExerciseAdapter(rvHot)
        rvHot.adapter = mHotAdapter

        mHotAdapter!!.setOnItemChildClickListener { parent, view, position ->
            val item = mHotAdapter!!.data[position]
            val resp = item as ExerciseResp
            val bundle = Bundle()
            bundle.putInt("exerciseId", resp.id)
            onIntent(ExerciseDetailsAct::class.java, bundle)
        }
    }

    /**
     * 推荐商家
     */
    private fun initColumnRecyclerView() {
        val layoutManager = LinearLayoutManager(context)
        layoutManager.orientation = LinearLayoutManager.HORIZONTAL
        rvColumn.layoutManager = layoutManager
        mColumnAdapter = HomeColumnAdapter(rvColumn)
        rvColumn.adapter = mColumnAdapter

        mColumnAdapter!!.setOnItemChildClickListener { parent, view, position ->
            val item = mColumnAdapter!!.data[position]
            val resp = item as ShopResp
            val bundle = Bundle()
            bundle.putInt("storeId", resp.id)
            onIntent(StoreDetailsAct::class.java, bundle)
        }
    }

    /**
     * 添加Tab列表
     */
    private fun initTabLayout() {
        mTabList = ArrayList()

        xTabLayout.setTabMode(0) // Tab布局方式：可滚动
        xTabLayout.setxTabDisplayNum(6) // Tab布局一屏内最多显示的子项
        xTabLayout.addOnTabSelectedListener(object : XTabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: XTabLayout.Tab) {
                // Tab positions match mTabList indexes because setTabDataList adds one tab per
                // entry, in list order.
                mSelectTab = mTabList!!.get(tab.position)
                mPage = 1;
                // Clears any "no more data" state left by the previous tab, so load-more works
                // again for the new category.
                smartRefreshLayout.resetNoMoreData()
                showLoading("拼命加载中...")
                // This is the only place page 1 of posts is requested.
                onLoadTieListAction(mSelectTab!!.id)
            }

            override fun onTabUnselected(tab: XTabLayout.Tab) {}
            override fun onTabReselected(tab: XTabLayout.Tab) {}
        })
    }

    /**
     * 初始化帖子列表
     */
    private fun initRecyclerView() {
        // Two columns of uneven height, so posts of different sizes pack without gaps.
        val layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        recyclerView.layoutManager = layoutManager
        mAdapter = TieAdapter(recyclerView)
        recyclerView.adapter = mAdapter
        recyclerView.itemAnimator = DefaultItemAnimator()

        mAdapter!!.setOnItemChildClickListener { parent, view, position ->
            // 设置子控件点击事件
            val item = mAdapter!!.data[position]
            val tieResp = item as TieResp
            // One listener serves two child views, told apart by view id. Both open their screens
            // with request code 8888.
            when (view.id) {
                R.id.itemLayout -> {
                    // 跳转帖子详情界面
                    val bundle = Bundle()
                    bundle.putInt("tieId", tieResp.id)
                    onIntentForResult(TieDetailsAct::class.java, bundle, 8888)
                }
                R.id.personal_layout -> {
                    // 跳转个人贴吧主页
                    val bundle = Bundle()
                    bundle.putInt("userId", tieResp.uid)
                    onIntentForResult(TiePersonalAct::class.java, bundle, 8888)
                }
            }
        }

        mAdapter!!.setOnItemChildLongClickListener(object :BGAOnItemChildLongClickListener{
            override fun onItemChildLongClick(
                parent: ViewGroup,
                view: View,
                position: Int
            ): Boolean {
                // 设置子控件长按事件
                val item = mAdapter!!.data[position]
                val tieResp = item as TieResp
                val dialog =
                    TipsDialog(context) { view: View ->
                        view.id
                    }
                dialog.show()
                dialog.setTipsTitle("保存")
                dialog.setTips("保存到相册")
                // Returning true consumes the long press.
                return true
            }
        })
    }

    /**
     * 设置Banner数据
     */
    fun setBannerDatas(autoPlayTime: Int, list: List<BannerResp>) {
        // Cleared and refilled in place because the click handler iterates this same list.
        mBannerList!!.clear()
        mBannerList!!.addAll(list)
        // The server sends the interval in seconds, so a timeout of 5 becomes 5000 ms.
        xbanner.setAutoPalyTime(autoPlayTime * 1000) //XBanner播放的时间间隔，单位ms
        xbanner.setBannerData(R.layout.base_banner_radius_item, mBannerList!!)
    }

    /**
     * 设置功能按钮数据
     */
    fun setCategoryDatas(funList: List<CategoryResp>) {
        mCategoryAdapter!!.setData(funList)
    }

    /**
     * 设置便民按钮数据
     */
    fun setBrandDatas(brandList: List<CategoryResp>) {
        mBrandAdapter!!.setData(brandList)
    }

    /**
     * 设置热门活动数据
     */
    fun setHotExerciseDatas(hotList: List<ExerciseResp>) {
        // An empty list swaps the list for a placeholder with its own text.
        if(hotList.size == 0) {
            rvHot.visibility = View.GONE
            empty_hot.visibility = View.VISIBLE
            empty_hot.findViewById<MediumTextView>(R.id.base_empty_text).text = "暂无活动"
            return
        }

        // Both visibilities are set again because a refresh may follow an empty result.
        rvHot.visibility = View.VISIBLE
        empty_hot.visibility = View.GONE
        mHotAdapter!!.setData(hotList)
    }

    /**
     * 设置推荐商家数据
     */
    fun setColumnDatas(columnList: List<ShopResp>) {
        // Same empty-placeholder handling as the activity list, with a shop-specific message.
        if(columnList.size == 0) {
            rvColumn.visibility = View.GONE
            empty_column.visibility = View.VISIBLE
            empty_column.findViewById<MediumTextView>(R.id.base_empty_text).text = "暂无推荐商家"
            return
        }

        rvColumn.visibility = View.VISIBLE
        empty_column.visibility = View.GONE
        mColumnAdapter!!.setData(columnList)
    }

    private fun setTabDataList(list: java.util.ArrayList<BrandResp>?) {
        // Clearing first stops a refresh from appending a second set of tabs. A null list leaves
        // the row empty.
        xTabLayout.removeAllTabs()

        if(list != null) {
            for (xTabItem in list) {
                xTabLayout.addTab(xTabLayout.newTab().setText(xTabItem.title))
            }
        }
    }

    /**
     * 首页数据加载
     */
    fun loadHomeDataAction() {
        val params = HashMap<String, String>()
        // uId of -1 leaves uid out of the request.
        if(uId != -1)
            params["uid"] = uId.toString()

        onRequestAction(HttpUrls.RECOMMEND_URL, HttpUrls.getRequestBody(params), object : IRequestCallback {
            override fun onRequestSuccess(msg: String, response: String) {
                val `object` = JSONObject(response)
                // Every section below is parsed from this one object. optString yields the
                // section's JSON text, and an empty string when the key is absent.
                val data = `object`.optJSONObject("data")

                // Banner机制
                val timeout = data.optInt("timeout")
                val bannerJson = data.optString("banner")
                // Gson returns null for empty input, so a missing key falls back to an empty list
                // instead of null.
                val banner =  Gson().fromJson<ArrayList<BannerResp>>(bannerJson, object : TypeToken<List<BannerResp>>(){}.type) ?: ArrayList<BannerResp>()
                setBannerDatas(timeout, banner)

                // 功能按钮
                val funJson = data.optString("nav_list")
                val fun_list =  Gson().fromJson<ArrayList<CategoryResp>>(funJson, object : TypeToken<List<CategoryResp>>(){}.type) ?: ArrayList<CategoryResp>()
                setCategoryDatas(fun_list)

                // 便民按钮
                val brandJson = data.optString("service_list")
                val brand_list =  Gson().fromJson<ArrayList<CategoryResp>>(brandJson, object : TypeToken<List<CategoryResp>>(){}.type) ?: ArrayList<CategoryResp>()
                setBrandDatas(brand_list)

                // 热门活动
                val hotJson = data.optString("activit_list")
                val hot_list =  Gson().fromJson<ArrayList<ExerciseResp>>(hotJson, object : TypeToken<List<ExerciseResp>>(){}.type) ?: ArrayList<ExerciseResp>()
                setHotExerciseDatas(hot_list)

                // 推荐商家
                val columnJson = data.optString("shop_list")
                val column_list =  Gson().fromJson<ArrayList<ShopResp>>(columnJson, object : TypeToken<List<ShopResp>>(){}.type) ?: ArrayList<ShopResp>()
                setColumnDatas(column_list)
                // Revealed only after every section has been handed to its setter.
                parent_layout.visibility = View.VISIBLE
            }
            override fun onRequestError(response: String) {}
            override fun onRequestFinish() {}
        })
    }

    private fun onLoadBrandAction() {
        val params = HashMap<String, String>()
        // Asks for the tab list; uid is sent only when uId is not -1, as in the home request.
        params["type"] = "1"
        if(uId != -1)
            params["uid"] = uId.toString()

        onRequestAction(HttpUrls.TIE_BRAND_URL, HttpUrls.getRequestBody(params), object : IRequestCallback {
            // Belongs to this one request object, so every tab request starts with it false.
            var tabLoaded = false
            override fun onRequestSuccess(msg: String, response: String) {
                val `object` = JSONObject(response)
                val result = `object`.getString("data")
                var list =  Gson().fromJson<ArrayList<BrandResp>>(result, object : TypeToken<List<BrandResp>>(){}.type)
                if(list == null) list = ArrayList<BrandResp>()
                // mTabList is cleared and refilled, never replaced, because onTabSelected indexes
                // into this same list.
                if(mTabList!!.size > 0)
                    mTabList!!.clear()

                mTabList!!.addAll(list)
                setTabDataList(mTabList)
                // Set only after the tab row is rebuilt. Any non-empty result leaves closing the
                // indicators to the post request.
                tabLoaded = mTabList!!.isNotEmpty()
            }

            override fun onRequestError(response: String) {}
            override fun onRequestFinish() {
                // Without a selected tab no post request follows to close the indicators.
                if (!tabLoaded) {
                    // With no tabs, nothing else closes the loading dialog or the refresh header,
                    // so it happens here.
                    hideLoading()
                    smartRefreshLayout.finishRefresh()
                }
            }
        })
    }

    private fun onLoadTieListAction(brandId: Int) {
        val params = HashMap<String, String>()
        // For category ids -1 and -3, uid is always sent, even when uId is -1.
        if(brandId == -1 || brandId == -3)
            params["uid"] = uId.toString()

        params["category_id"] = brandId.toString()
        if("".isNotEmpty())
            params["keywords"] = ""
        // mPage is read when the request is built, so the value raised by load-more is the page
        // asked for.
        params["page"] = mPage.toString()

        onRequestAction(HttpUrls.TIE_LIST_URL, HttpUrls.getRequestBody(params), object : IRequestCallback {
            // Marks that a response arrived; the finish step uses it to undo a failed load-more's
            // page increment.
            var loaded = false
            override fun onRequestSuccess(msg: String, response: String) {
                loaded = true
                val `object` = JSONObject(response)
                val result = `object`.getString("data")
                var list = Gson().fromJson<List<TieResp>>(result, object : TypeToken<List<TieResp>>(){}.type)
                if(list == null) list = ArrayList<TieResp>()
                // An empty page stops further load-more until resetNoMoreData runs on the next tab
                // selection.
                if(list.size == 0)
                    smartRefreshLayout.finishLoadMoreWithNoMoreData()
                // Page 1 replaces the list, as on a tab change or refresh; later pages append.
                if(mPage == 1)
                    mAdapter!!.setData(list)
                else
                    mAdapter!!.addMoreData(list)
            }

            override fun onRequestError(response: String) {}
            override fun onRequestFinish() {
                // Only pages above 1 are rolled back, so mPage never drops below 1.
                if (!loaded && mPage > 1) mPage--
                hideLoading()
                // Both indicators are closed because this request can follow either a refresh or a
                // load-more.
                smartRefreshLayout.finishRefresh()
                smartRefreshLayout.finishLoadMore()
            }
        })
    }
}
