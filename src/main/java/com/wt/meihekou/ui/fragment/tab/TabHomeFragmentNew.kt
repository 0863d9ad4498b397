/*
 * Builds the home tab: a search bar, a location button, a hot-search row, an image banner, two
 * icon grids, shortcut tiles and a tabbed, paged feed of posts. initData starts two requests. The
 * home request fills the hot-search row, banner, grids and tiles, and shows parent_layout. The
 * brand request builds the tabs in mTabList. Selecting a tab resets mPage and loads that tab's
 * posts, and the post request's finish callback closes the loading dialog and the refresh
 * indicators. mPage, mSelectTab and mTabList are shared by the refresh listeners, the tab listener
 * and the post request, so each of them reads what the others last wrote.
 */
package com.wt.meihekou.ui.fragment.tab

import android.Manifest
import android.os.Bundle
import android.view.View
import android.widget.ImageView

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.androidkun.xtablayout.XTabLayout
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.valtavia.library.utils.SPUtils
import com.valtavia.library.utils.image.ImageUtil
import com.valtavia.library.utils.log.HHLog
import com.stx.xhb.androidx.XBanner
import com.stx.xhb.androidx.transformers.Transformer
import com.wt.meihekou.R
import com.wt.meihekou.adapter.tab.HomeBrandAdapter
import com.wt.meihekou.adapter.tab.HomeCategoryAdapter
import com.wt.meihekou.adapter.tab.HomeColumnAdapter
import com.wt.meihekou.adapter.tab.HomeExerciseAdapter
import com.wt.meihekou.adapter.tab.HomeHotSearchAdapter
import com.wt.meihekou.adapter.tie.TieAdapterNew
import com.wt.meihekou.app.Apps
import com.wt.meihekou.config.Configs
import com.wt.meihekou.http.HttpUrls
import com.wt.meihekou.http.resp.BannerResp
import com.wt.meihekou.http.resp.BrandResp
import com.wt.meihekou.http.resp.CategoryResp
import com.wt.meihekou.http.resp.ExerciseResp
import com.wt.meihekou.http.resp.ShopResp
import com.wt.meihekou.http.resp.TieResp
import com.wt.meihekou.pro.IRequestCallback
import com.wt.meihekou.pro.ProFragment
import com.wt.meihekou.ui.act.WebViewAct
import com.wt.meihekou.ui.act.park.custom.CustomTravelAct
import com.wt.meihekou.ui.act.park.map.MapAct
import com.wt.meihekou.ui.act.park.park.ParkListAct
import com.wt.meihekou.ui.act.park.schedule.ScheduleListAct
import com.wt.meihekou.ui.act.park.toilet.ToiletAct
import com.wt.meihekou.ui.act.park.weather.WeatherAct
import com.wt.meihekou.ui.act.shop.ShopDetailsAct
import com.wt.meihekou.ui.act.store.StoreAct
import com.wt.meihekou.ui.act.store.StoreDetailsAct
import com.wt.meihekou.ui.act.store.StoreSearchAct
import com.wt.meihekou.ui.act.store.StoreSearchListAct
import com.wt.meihekou.ui.act.store.StoreTopListAct
import com.wt.meihekou.ui.act.tab.HomeTabAct
import com.wt.meihekou.ui.act.tie.TieDetailsAct
import com.wt.meihekou.ui.act.tie.TiePersonalAct
import com.wt.meihekou.ui.act.user.CouponListAct
import com.wt.meihekou.ui.act.user.UserWonderfulDetailsAct
import com.wt.meihekou.utils.dialog.TipsDialog
import com.wt.meihekou.utils.helper.SearchRecordHelper
import com.wt.meihekou.utils.recyclerview.GridSpacingItemDecoration

import kotlinx.android.synthetic.main.fragment_tab_home_new.*

import org.json.JSONObject

import pub.devrel.easypermissions.EasyPermissions

class TabHomeFragmentNew: ProFragment() {
    var mHotSearchAdapter: HomeHotSearchAdapter? = null                 //热搜词适配器
    /**
     * Holds the same banner items handed to xbanner, so the click position taken from the banner
     * indexes straight into this list.
     */
    private var mBannerList: ArrayList<BannerResp>? = null
    var mCategoryAdapter: HomeCategoryAdapter? = null
    var mCategoryAdapter2: HomeCategoryAdapter? = null
    var mHotAdapter: HomeExerciseAdapter? = null
    var mColumnAdapter: HomeColumnAdapter? = null

    /**
     * Filled by onLoadBrandAction in the same order the tabs are added, so a tab's position is
     * also its index here.
     */
    var mTabList: ArrayList<BrandResp>? = null
    /**
     * Stays null until a tab is selected; load-more does nothing while it is null.
     */
    var mSelectTab: BrandResp? = null
    /**
     * One-based page of the post list; the load-more listener raises it before a request, and the
     * request's finish callback lowers it again if no success arrived.
     */
    var mPage = 1
    var mBrandAdapter: HomeBrandAdapter? = null
    var mAdapter: TieAdapterNew? = null

    override fun getRootLayoutResID(): Int {
        return R.layout.fragment_tab_home_new
    }

    override fun processLogic(savedInstanceState: Bundle?) {
    }

    /**
     * 初始化试图控件
     */
    override fun initView() {
        // Pushes the title bar below the status bar, adding 20 pixels of extra space.
        title_bar.setPadding(0, getStatusBarHeight() + 20, 0, 0)
        // Kept hidden until the home request succeeds; if that request fails, the section stays
        // hidden.
        parent_layout.visibility = View.GONE

        // The views must be set up here before initData's requests return, because the callbacks
        // write into these adapters and lists with !!.
        initRefreshLayout()
        initHotSearchRecyclerView()
        initBanner()
        initCategoryRecyclerView()
        initCategoryRecyclerView2()
        initTabLayout()
        initRecyclerView()
    }

    /**
     * 刷新控件
     */
    fun initRefreshLayout() {
        // Pull-to-refresh reloads both the home data and the tabs. Rebuilding the tabs leads to a
        // fresh tab selection, which resets mPage and the no-more-data state again.
        smartRefreshLayout.setOnRefreshListener {
            loadHomeDataAction()
            mPage = 1
            onLoadBrandAction()
        }
        // Load-more needs a selected tab; without one it closes the footer at once so the
        // indicator does not spin forever.
        smartRefreshLayout.setOnLoadMoreListener {
            val tab = mSelectTab
            if (tab == null) {
                smartRefreshLayout.finishLoadMore()
                return@setOnLoadMoreListener
            }
            // The page is raised before the request; onLoadTieListAction's finish callback rolls
            // it back if the request did not succeed.
            mPage++
            onLoadTieListAction(tab.id)

        }
    }

    /**
     * 初始化事件
     */
    override fun initListener() {
        // Starts location only when fine location is already granted; otherwise it asks for it
        // with request code 5555, and onPermissionsGranted or onPermissionsDenied continue from
        // there.
        location_layout.setOnClickListener {
            if (hasLocationAndContactsPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
                onLocationStart()
            }
            else {
                EasyPermissions.requestPermissions(this@TabHomeFragmentNew, "玩转梅河口申请获取您的位置",
                    5555, Manifest.permission.ACCESS_FINE_LOCATION)
            }
        }
        // The StoreAct tiles differ only by brandId and title; hotel and homestay use 76 and 77.
        img_hotel.setOnClickListener {  //酒店
            val bundle = Bundle()
            bundle.putInt("brandId", 76)
            bundle.putString("title", "酒店")
            onIntent(StoreAct::class.java, bundle)
        }
        img_homestay.setOnClickListener {   //民宿客栈
            val bundle = Bundle()
            bundle.putInt("brandId", 77)
            bundle.putString("title", "民宿客栈")
            onIntent(StoreAct::class.java, bundle)
        }
        // The ranking tiles open StoreTopListAct. topType 2 is used only for this tile, while the
        // three score tiles below use topType 1 with brand ids 75, 76 and 73.
        img_special.setOnClickListener {    //特价榜单
            val bundle = Bundle()
            bundle.putInt("topType", 2)
            bundle.putInt("topBrandId", 76)
            onIntent(StoreTopListAct::class.java, bundle)
        }
        // Launches another installed app by its package id. If that package is missing, a toast is
        // shown instead, so getLaunchIntentForPackage is reached only after isMobile_spExist finds
        // it.
        ticket_layout.setOnClickListener {  //机票
            if (!isMobile_spExist()) {
                showToast("请下载安装携程APP")
                return@setOnClickListener
            }

            val launchIntentForPackage = context!!.getPackageManager().getLaunchIntentForPackage("ctrip.android.view")
            startActivity(launchIntentForPackage)
        }
        img_travel.setOnClickListener {     //出行
            onIntent(ScheduleListAct::class.java)
        }
        img_zhoubian.setOnClickListener {   //周边推荐
            val bundle = Bundle()
            bundle.putInt("brandId", 75)
            bundle.putString("title", "景点推荐")
            onIntent(StoreAct::class.java, bundle)
        }
        img_dingzhi.setOnClickListener {    //定制旅游
            onIntent(CustomTravelAct::class.java)
        }
        img_celebrity_score.setOnClickListener {   //名人打分
            val bundle = Bundle()
            bundle.putInt("topType", 1)
            bundle.putInt("topBrandId", 75)
            onIntent(StoreTopListAct::class.java, bundle)
        }
        img_hotel_score.setOnClickListener { //酒店打分
            val bundle = Bundle()
            bundle.putInt("topType", 1)
            bundle.putInt("topBrandId", 76)
            onIntent(StoreTopListAct::class.java, bundle)
        }
        img_food_score.setOnClickListener { //美食打分
            val bundle = Bundle()
            bundle.putInt("topType", 1)
            bundle.putInt("topBrandId", 73)
            onIntent(StoreTopListAct::class.java, bundle)
        }
        search_layout.setOnClickListener {
            onIntent(StoreSearchAct::class.java)
        }
    }

    /**
     * 初始化数据
     */
    override fun initData() {
        // The loading dialog opened here is closed only in the finish callbacks of
        // onLoadBrandAction (when no tab was loaded) or onLoadTieListAction.
        showLoading("拼命加载中...")
        //首页数据
        loadHomeDataAction()
        //品牌栏目
        onLoadBrandAction()
    }

    /**
     * 热门搜索
     */
    private fun initHotSearchRecyclerView() {
        // A horizontal single-row list of hot search words.
        val layoutManager = LinearLayoutManager(context)
        layoutManager.orientation = LinearLayoutManager.HORIZONTAL
        rvHotSearch.layoutManager = layoutManager
        mHotSearchAdapter = HomeHotSearchAdapter(rvHotSearch)
        rvHotSearch.adapter = mHotSearchAdapter
        // A tapped word is first saved to the store search history under STORE_SEARCH_RECORD, and
        // then the search result list opens with it as the keywords.
        mHotSearchAdapter!!.setOnItemChildClickListener { viewGroup, view, position ->
            //点击事件
            val name = (mHotSearchAdapter!!.data[position] as BrandResp).hot_name
            SearchRecordHelper.getInstance().addSearchRecord(Configs.BaseKey.STORE_SEARCH_RECORD, name)
            val bundle = Bundle()
            bundle.putString("keywords", name)
            onIntent(StoreSearchListAct::class.java, bundle)
        }
    }

    /**
     * banner控件
     */
    private fun initBanner() {
        //banner图片宽高大小设置
        val width = 345F    //图片的宽
        val height = 105F   //图片的高
        //设置适配
        val layoutParams = xbanner.layoutParams
        // Sizes the banner to the full screen width and keeps the 345:105 image ratio. For
        // example, on a 1080-pixel-wide screen where dp2px returns 315 and 1035, the height is
        // 1080 * 315 / 1035 = 328 after integer division.
        layoutParams.width = Apps.getPhoneWidth()
        layoutParams.height = Apps.getPhoneWidth() * Apps.dp2px(height) / Apps.dp2px(width)
        xbanner.layoutParams = layoutParams

        // Created empty here so that setBannerDatas can clear and refill it later.
        mBannerList = ArrayList()
        xbanner.setPageTransformer(Transformer.Default)
        xbanner.setPageChangeDuration(1000)
        xbanner.setSlideScrollMode(1)
        xbanner.setAllowUserScrollable(true)        //设置touch事件，true，可滑动，false禁止滑动
        xbanner.setAutoPlayAble(true)       //是否可以自动播放，内部会根据可视状态自动管理轮播，true开始轮播
        xbanner.setPointsIsVisible(true)    //isVisible, true显示指示点，false隐藏指示点
        xbanner.pointPosition = 2      //指示点位置
        xbanner.loadImage(object :XBanner.XBannerAdapter {
            override fun loadBanner(banner: XBanner?, model: Any?, view: View?, position: Int) {
                // Each banner page binds one BannerResp image into the iv_banner view of the item
                // layout set in setBannerDatas.
                val resp = model as BannerResp
                val ivImage = view!!.findViewById<ImageView>(R.id.iv_banner)
                ImageUtil.getInstance().loadImage(context, ivImage, resp.imgurl)
                view.setOnLongClickListener(object : View.OnLongClickListener {
                    // Returning false leaves the long press unconsumed, so only a log line
                    // results.
                    override fun onLongClick(v: View?): Boolean {
                        HHLog.w("长按了第几张：" + position + "，地址：" + resp.imgurl)
                        return false
                    }
                })
            }
        })
        xbanner.setOnItemClickListener(object : XBanner.OnItemClickListener {
            override fun onItemClick(banner: XBanner?, model: Any?, view: View?, position: Int) {
                // linktype chooses where to go. For types 2, 3 and 4, url carries a numeric id
                // read with toInt. For type 5, it is the page content passed to WebViewAct. Any
                // other type does nothing.
                val resp = mBannerList!![position]
                val type = resp.linktype
                val data = resp.url

                when(type) {
                    2 -> {
                        //商品详情
                        val bundle = Bundle()
                        bundle.putInt("pId", data.toInt())
                        onIntent(ShopDetailsAct::class.java, bundle)
                    }
                    3 -> {
                        //商户详情
                        val bundle = Bundle()
                        bundle.putInt("storeId", data.toInt())
                        onIntent(StoreDetailsAct::class.java, bundle)
                    }
                    4 -> {
                        //用户惊喜详情
                        val bundle = Bundle()
                        bundle.putInt("id", data.toInt())
                        onIntent(UserWonderfulDetailsAct::class.java, bundle)
                    }
                    5 -> {
                        //网址
                        val bundle = Bundle()
                        bundle.putString("content", data)
                        bundle.putString("title", "玩转梅河口")
                        onIntent(WebViewAct::class.java, bundle)
                    }
                }
            }
        })
    }

    /**
     * 首页图标控件
     */
    private fun initCategoryRecyclerView() {
        // A five-column grid of icons. The action for each icon is chosen by the server-sent sort
        // value, not by the icon's position.
        val layoutManager = GridLayoutManager(context, 5)
        rvCategory.layoutManager = layoutManager
        mCategoryAdapter = HomeCategoryAdapter(rvCategory)
        rvCategory.adapter = mCategoryAdapter
        mCategoryAdapter!!.setOnItemChildClickListener { viewGroup, view, position ->
            val resp = mCategoryAdapter!!.data[position] as CategoryResp
            val sort = resp.sort
            // For example, an icon with sort 3 opens StoreAct with brandId 73 and the icon's own
            // title. Sort 5 switches the host activity to its tab at index 1, which requires this
            // fragment to sit inside HomeTabAct. Unknown sort values are ignored.
            when(sort) {
                2 -> {
                    val bundle = Bundle()
                    bundle.putInt("brandId", 74)
                    bundle.putString("title", resp.title)
                    onIntent(StoreAct::class.java, bundle)
                }
                3 -> {
                    val bundle = Bundle()
                    bundle.putInt("brandId", 73)
                    bundle.putString("title", resp.title)
                    onIntent(StoreAct::class.java, bundle)
                }
                1 -> {
                    //停车场
                    onIntent(ParkListAct::class.java)
                }
                4 -> {
                    showToast("该板块暂未开放")
                }
                5 -> {
                    (context as HomeTabAct).setCurrentItemIndex(1)
                }
            }
        }
    }

    /**
     * The second icon grid follows the same pattern, but here the sort values map to different
     * screens than in the first grid.
     */
    private fun initCategoryRecyclerView2() {
        val layoutManager = GridLayoutManager(context, 5)
        rvCategory2.layoutManager = layoutManager
        mCategoryAdapter2 = HomeCategoryAdapter(rvCategory2)
        rvCategory2.adapter = mCategoryAdapter2
        mCategoryAdapter2!!.setOnItemChildClickListener { viewGroup, view, position ->
            val resp = mCategoryAdapter2!!.data[position] as CategoryResp
            val sort = resp.sort
            // Sort 4 shows a toast that the section is not open yet; sort values other than 1 to 5
            // do nothing.
            when(sort) {
                1 -> {
                    //天气
                    onIntent(WeatherAct::class.java)
                }
                5 -> {
                    //厕所
                    onIntent(ToiletAct::class.java)
                }
                3 -> {
                    //优惠券
                    onIntent(CouponListAct::class.java)
                }
                2 -> {
                    //地图导航
                    onIntent(MapAct::class.java)
                }
                4 -> {
                    showToast("该板块暂未开放")
                }
            }
        }
    }

    /**
     * Tab列表
     */
    private fun initTabLayout() {
        mTabList = ArrayList()
        // Up to five tabs are shown across the width; setTabDataList later switches the layout to
        // scrolling mode.
        xTabLayout.setxTabDisplayNum(5)
        xTabLayout.addOnTabSelectedListener(object : XTabLayout.OnTabSelectedListener{
            override fun onTabSelected(tab: XTabLayout.Tab?) {
                // The tab position is used as the index into mTabList, which depends on
                // setTabDataList adding the tabs in list order.
                mSelectTab = mTabList!![tab!!.position]
                mPage = 1
                // Clears the no-more-data state left by a previous tab, so load-more works again
                // on the new tab.
                smartRefreshLayout.resetNoMoreData()
                onLoadTieListAction(mSelectTab!!.id)
            }

            override fun onTabReselected(tab: XTabLayout.Tab?) {}
            override fun onTabUnselected(tab: XTabLayout.Tab?) {}

        })
    }

    /**
     * 帖子列表
     */
    private fun initRecyclerView() {
        // Posts are shown in two staggered vertical columns.
        val layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        recyclerView.layoutManager = layoutManager
        recyclerView.addItemDecoration(GridSpacingItemDecoration(2, 30, true))
        mAdapter = TieAdapterNew(recyclerView)
        recyclerView.adapter = mAdapter
        recyclerView.itemAnimator = DefaultItemAnimator()
        // The child view that was tapped decides the target: itemLayout opens the post's details
        // by its id, and personal_layout opens the author's page by uid. Both use request code
        // 8888.
        mAdapter!!.setOnItemChildClickListener { viewGroup, view, position ->
            val resp = mAdapter!!.data[position] as TieResp
            if (view.id == R.id.itemLayout) {
                //详情
                val bundle = Bundle()
                bundle.putInt("tieId", resp.id)
                onIntentForResult(TieDetailsAct::class.java, bundle, 8888)
            }
            else if (view.id == R.id.personal_layout) {
                //个人信息
                val bundle = Bundle()
                bundle.putInt("userId", resp.uid)
                onIntentForResult(TiePersonalAct::class.java, bundle, 8888)
            }
        }
        // A long press only opens the save dialog. Returning true consumes the event so no click
        // follows.
        mAdapter!!.setOnItemChildLongClickListener { viewGroup, view, position ->
            val resp = mAdapter!!.data[position] as TieResp
            val tipsDialog = TipsDialog(context, object : TipsDialog.OnClick {
                override fun click(view: View?) {
                    when(view!!.id) {
                        R.id.tv_confirm -> {
                        }
                    }
                }
            })
            tipsDialog.show()
            tipsDialog.setTipsTitle("保存")
            tipsDialog.setTips("保存到相册")
            true
        }
    }

    /**
     * After a denial, the dialog offers to ask again, using the same request code 5555 as the
     * first request.
     */
    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
        super.onPermissionsDenied(requestCode, perms)
        val dialog = TipsDialog(context, object : TipsDialog.OnClick {
            override fun click(view: View?) {
                if (view!!.id == R.id.tv_confirm) {
                    EasyPermissions.requestPermissions(this@TabHomeFragmentNew, "玩转梅河口申请获取您的位置",
                        5555, Manifest.permission.ACCESS_COARSE_LOCATION)
                }
            }
        })
        dialog.show()
        dialog.setTips("获取当前位置失败，请打开位置权限")
        dialog.setConfirmText("打开")
        dialog.setCancelText("取消")
    }

    /**
     * Any grant under this fragment starts a location fix.
     */
    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        super.onPermissionsGranted(requestCode, perms)
        onLocationStart()
    }

    private fun onLocationStart() {
        // A new client is built on each call, so every tap on the location button makes its own
        // one-off request.
        val mLocationClient = AMapLocationClient(context)        //初始化定位
        val mLocationOption = AMapLocationClientOption()         //初始化AMapLocationClientOption对象
        mLocationOption!!.isNeedAddress = true      //设置是否返回地址信息（默认返回地址信息）
        mLocationOption!!.isOnceLocation = true     //设置是否只定位一次,默认为false
        mLocationOption!!.isOnceLocationLatest = true   //认识是否获取等待wifi刷新2秒内的定位结果，默认为false，如果wifi间隔2-3秒不断的切换，会导致定位不准
        mLocationClient!!.setLocationListener(object : AMapLocationListener {
            override fun onLocationChanged(aMapLocation: AMapLocation?) {
                // On a fix with errorCode 0, the longitude and latitude are stored through
                // SPUtils, and the city name replaces the location icon. On a nonzero code, only a
                // log line is written and the UI keeps the icon.
                if (null != aMapLocation) {
                    if (aMapLocation!!.errorCode == 0) {
                        val city = aMapLocation.city
                        //定位得位置
                        HHLog.w(">>>>>>>>定位获取当前位置：" + city)
                        //保存到spf
                        val longitude = aMapLocation.longitude
                        val latitude = aMapLocation.latitude
                        SPUtils.put(Configs.BaseKey.LONGITUDE, longitude)
                        SPUtils.put(Configs.BaseKey.LATITUDE, latitude)
                        img_location.visibility = View.GONE
                        text_city.visibility = View.VISIBLE
                        text_city.text = city
                    }
                    else {
                        HHLog.w("location Error, ErrCode:"
                            + aMapLocation.errorCode + ", errInfo:"
                            + aMapLocation.errorInfo)
                    }
                }
            }
        })
        mLocationOption!!.locationMode = AMapLocationClientOption.AMapLocationMode.Hight_Accuracy       //设置定位模式为高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
        //设置定位间隔,单位毫秒,默认为2000ms，最低1000ms。
        mLocationOption!!.interval = 60 * 60 * 1000
        //设置定位参数
        mLocationClient!!.setLocationOption(mLocationOption)

        //启动定位
        mLocationClient.startLocation()
    }

    /**
     * 是否安装携程APP
     */
    fun isMobile_spExist() : Boolean {
        // Scans every installed package and compares names case-insensitively, returning on the
        // first match.
        val pinfo = context!!.getPackageManager().getInstalledPackages(0)
        for (i in pinfo.indices){
            if(pinfo[i].packageName
                    .equals("ctrip.android.view",ignoreCase = true))return true
        }
        return false
    }

    /**
     * 设置热搜词列表
     */
    fun setHotSearchList(hotList: List<BrandResp>) {
        // An empty list hides the whole hot-search section; otherwise the section is shown and the
        // adapter's data is replaced.
        if (hotList.size == 0) {
            hot_search_layout.visibility = View.GONE
        } else {
            hot_search_layout.visibility = View.VISIBLE
            mHotSearchAdapter!!.setData(hotList)
        }
    }

    /**
     * 设置Banner数据
     */
    fun setBannerDatas(autoPlayTime: Int, banners: List<BannerResp>) {
        // Refills the shared list in place instead of replacing it, so the click listener's lookup
        // by position sees the new items.
        mBannerList!!.clear()
        mBannerList!!.addAll(banners)
        // The server gives the delay in seconds. For example, a timeout of 3 becomes 3000 ms, and
        // a missing timeout reads as 0.
        xbanner.setAutoPalyTime(autoPlayTime * 1000)
        xbanner.setBannerData(R.layout.base_banner_radius_item, mBannerList!!)
    }

    /**
     * 设置图标列表
     */
    fun setCategoryDatas(funList: List<CategoryResp>) {
        mCategoryAdapter!!.setData(funList)
    }

    /**
     * 酒店是否显示
     */
    fun isShowHotel(isShow: Int) {
        // Only the value 1 shows the section; 0, which optInt returns for a missing key, and any
        // other value hide it.
        hotel_layout.visibility = if (isShow == 1) View.VISIBLE else View.GONE
    }

    /**
     * 机票是否显示
     */
    fun isShowTicket(isShow: Int) {
        ticket_layout.visibility = if (isShow == 1) View.VISIBLE else View.GONE
    }

    /**
     * 出行是否显示
     */
    fun isShowTravel(isShow: Int) {
        travel_layout.visibility = if (isShow == 1) View.VISIBLE else View.GONE
    }

    /**
     * 设置图标列表
     */
    fun setCategoryDatas2(funList: List<CategoryResp>) {
        mCategoryAdapter2!!.setData(funList)
    }

    /**
     * 设置名人打分数据
     */
    fun setCategoryDatas3(funList: List<CategoryResp>) {
        // The three score tiles take their images from the first three items by position. Extra
        // items are ignored; with fewer items, the remaining tiles keep their current image.
        if (funList.size == 0) {
            catalog_layout3.visibility = View.GONE
        }
        else {
            catalog_layout3.visibility = View.VISIBLE
            if (funList.size >= 1) {
                ImageUtil.getInstance().loadImage(context, img_celebrity_score, funList[0].imgurl)
            }
            if (funList.size >= 2) {
                ImageUtil.getInstance().loadImage(context, img_hotel_score, funList[1].imgurl)
            }
            if (funList.size >= 3) {
                ImageUtil.getInstance().loadImage(context, img_food_score, funList[2].imgurl)
            }
        }
    }

    private fun setTabDataList(list: ArrayList<BrandResp>?) {
        // Removes the old tabs before adding new ones, so a refresh does not duplicate them.
        // Adding the first tab after removal is what leads to a new onTabSelected call and the
        // first post request.
        xTabLayout.removeAllTabs()
        xTabLayout.tabMode = XTabLayout.MODE_SCROLLABLE
        if (null != list) {
            for (resp in list) {
                xTabLayout.addTab(xTabLayout.newTab().setText(resp.title))
            }
        }
    }

    /**
     * TODO=首页功能项信息
     */
    fun loadHomeDataAction() {
        val map = HashMap<String, String>()
        // A uId of -1 means no uid parameter is sent.
        if (uId != -1) {
            map["uid"] = uId.toString()
        }
        onRequestAction(HttpUrls.HOME_URL, HttpUrls.getRequestBody(map),
            object : IRequestCallback {
                override fun onRequestSuccess(msg: String, response: String) {
                    // optString returns an empty string for a missing key, and Gson parses an
                    // empty string to null. Each null check below therefore turns an absent
                    // section into an empty list.
                    val dataJson = JSONObject(response).optJSONObject("data")
                    //热搜词
                    var hotSearch = Gson().fromJson<ArrayList<BrandResp>>(dataJson.optString("hot_search"), object : TypeToken<List<BrandResp>>() {}.type)
                    if (null == hotSearch) {
                        hotSearch = ArrayList()
                    }
                    // Sections are applied one by one in this order. A missing flag such as
                    // hotel_status reads as 0 through optInt and hides its section.
                    setHotSearchList(hotSearch)
                    //首页查询板块信息
                    var funList = Gson().fromJson<ArrayList<CategoryResp>>(dataJson.optString("nav_one"), object : TypeToken<List<CategoryResp>>() {}.type)
                    if (null == funList) {
                        funList = ArrayList()
                    }
                    setCategoryDatas(funList)
                    //酒店是否显示
                    val hotel_status = dataJson.optInt("hotel_status")
                    isShowHotel(hotel_status)
                    //机票
                    val ticket_tatus = dataJson.optInt("ticket_tatus")
                    isShowTicket(ticket_tatus)
                    //出行
                    val tour_status = dataJson.optInt("tour_status")
                    isShowTravel(tour_status)
                    //首页查询板块信息
                    var funList2 = Gson().fromJson<ArrayList<CategoryResp>>(dataJson.optString("nav_two"), object : TypeToken<List<CategoryResp>>() {}.type)
                    if (null == funList2) {
                        funList2 = ArrayList()
                    }
                    setCategoryDatas2(funList2)
                    //banner轮播配置时间
                    val timeout = dataJson.optInt("timeout")
                    //轮播图
                    var banners = Gson().fromJson<ArrayList<BannerResp>>(dataJson.optString("banner"), object : TypeToken<List<BannerResp>>() {}.type)
                    if (null == banners) {
                        banners = ArrayList()
                    }
                    setBannerDatas(timeout, banners)
                    //名人打分
                    var funList3 = Gson().fromJson<ArrayList<CategoryResp>>(dataJson.optString("nav_three"), object : TypeToken<List<CategoryResp>>() {}.type)
                    if (null == funList3) {
                        funList3 = ArrayList()
                    }
                    setCategoryDatas3(funList3)
                    //特惠专区
                    var liveList = Gson().fromJson<ArrayList<CategoryResp>>(dataJson.optString("service_list"), object : TypeToken<List<CategoryResp>>() {}.type)
                    if (null == liveList) {
                        liveList = ArrayList()
                    }
                    //旅游活动
                    var hotList = Gson().fromJson<ArrayList<ExerciseResp>>(dataJson.optString("activit_list"), object : TypeToken<List<ExerciseResp>>() {}.type)
                    if (null == hotList) {
                        hotList = ArrayList()
                    }
                    //精品推荐
                    var merchantList = Gson().fromJson<ArrayList<ShopResp>>(dataJson.optString("shop_list"), object : TypeToken<List<ShopResp>>() {}.type)
                    if (null == merchantList) {
                        merchantList = ArrayList()
                    }
                    // The home sections become visible only after every setter above has run.
                    parent_layout.visibility = View.VISIBLE
                }

                override fun onRequestError(response: String) {

                }

                override fun onRequestFinish() {

                }
            }
        )
    }

    /**
     * TODO=品牌栏目
     */
    private fun onLoadBrandAction() {
        val map = HashMap<String, String>()
        // type is always sent as 1; uid is added only when uId is not -1.
        map["type"] = "1"
        if (uId != -1) {
            map["uid"] = uId.toString()
        }
        onRequestAction(HttpUrls.TIE_BRAND_URL, HttpUrls.getRequestBody(map),
            object : IRequestCallback {
                // Records whether any tab was built, so that onRequestFinish knows whether a post
                // request will follow to close the indicators.
                var tabLoaded = false
                override fun onRequestSuccess(msg: String, response: String) {
                    val dataJson = JSONObject(response)
                    val dataList = dataJson.getString("data")
                    var list = Gson().fromJson<ArrayList<BrandResp>>(dataList, object : TypeToken<List<BrandResp>>() {}.type)
                    if (null == list) {
                        list = ArrayList()
                    }
                    // mTabList is cleared and refilled in place, so onTabSelected keeps indexing
                    // the same list instance.
                    if (mTabList!!.size > 0) {
                        mTabList!!.clear()
                    }
                    mTabList!!.addAll(list!!)
                    setTabDataList(mTabList)
                    tabLoaded = mTabList!!.isNotEmpty()
                }

                override fun onRequestError(response: String) {

                }

                override fun onRequestFinish() {
                    // Without a selected tab no post request follows to close the indicators.
                    if (!tabLoaded) {
                        hideLoading()
                        smartRefreshLayout.finishRefresh()
                    }
                }
            }
        )
    }

    /**
     * TODO=帖子列表数据
     */
    private fun onLoadTieListAction(brandId: Int) {
        val map = HashMap<String, String>()
        // Only the category ids -1 and -3 carry the uid. Every request sends category_id and page.
        if (brandId == -1 || brandId == -3) {
            map["uid"] = uId.toString()        //uid（关注专栏、个人信息帖子请求该参数）
        }
        map["category_id"] = brandId.toString()
        val keywords = ""
        if (keywords.isNotEmpty()) {
            map["keywords"] = keywords
        }
        map["page"] = mPage.toString()
        onRequestAction(HttpUrls.TIE_LIST_URL, HttpUrls.getRequestBody(map),
            object : IRequestCallback {
                // Set at the start of onRequestSuccess. onRequestFinish reads it to tell a
                // successful page from a failed one.
                var loaded = false
                override fun onRequestSuccess(msg: String, response: String) {
                    loaded = true
                    val dataJson = JSONObject(response)
                    val dataList = dataJson.getString("data")
                    var list = Gson().fromJson<List<TieResp>>(dataList, object : TypeToken<List<TieResp>>() {}.type)
                    if (null == list) {
                        list = ArrayList()
                    }
                    // An empty page marks the end of the list, so load-more stops until a tab
                    // selection resets it.
                    if (list!!.size == 0) {
                        smartRefreshLayout.finishLoadMoreWithNoMoreData()
                    }
                    // Page 1 replaces the adapter's data, while later pages append to it. For
                    // example, a refresh or tab change shows only the first page.
                    if (mPage == 1) {
                        mAdapter!!.setData(list)
                    }
                    else {
                        mAdapter!!.addMoreData(list)
                    }
                }

                override fun onRequestError(response: String) {
                }

                override fun onRequestFinish() {
                    // Rolls back the page that was raised for load-more. For example, if page 3
                    // fails, mPage returns to 2, so the next load-more asks for page 3 again. Page
                    // 1 is never lowered.
                    if (!loaded && mPage > 1) mPage--
                    //隐藏弹框
                    hideLoading()
                    smartRefreshLayout.finishRefresh()
                    smartRefreshLayout.finishLoadMore()
                }
            }
        )
    }
}
