/*
 * Drives the shop tab screen: a banner carousel, two horizontal product sections, a row of brand
 * tabs, a two-column paged product grid for the selected brand, and a cart badge. The init methods
 * must run before any data arrives, because they create the lists and adapters that the request
 * callbacks later fill through non-null assertions. initData starts two requests. The home request
 * fills the banner and the two sections and then reveals the main layout. The brand request
 * rebuilds the tabs, and selecting a tab resets the page and loads that brand's products. mPage,
 * mSelectTab and the SmartRefreshLayout state are shared by pull-to-refresh, load-more, tab
 * selection and the product request's finish handler.
 */
package com.wt.meihekou.ui.fragment.tab

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.bingoogolapple.badgeview.BGABadgeRelativeLayout
import cn.bingoogolapple.baseadapter.BGAOnItemChildClickListener
import cn.bingoogolapple.photopicker.widget.BGAImageView

import com.androidkun.xtablayout.XTabLayout
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.valtavia.library.utils.image.ImageUtil
import com.valtavia.library.utils.log.HHLog
import com.valtavia.library.weight.font.BoldTextView
import com.valtavia.library.weight.font.MediumTextView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.stx.xhb.androidx.XBanner
import com.stx.xhb.androidx.transformers.Transformer
import com.wt.meihekou.R
import com.wt.meihekou.adapter.shop.ShopAdapter
import com.wt.meihekou.adapter.shop.ShopGroupAdapter
import com.wt.meihekou.app.Apps
import com.wt.meihekou.http.HttpUrls
import com.wt.meihekou.http.resp.BannerResp
import com.wt.meihekou.http.resp.BrandResp
import com.wt.meihekou.http.resp.ShopResp
import com.wt.meihekou.pro.IRequestCallback
import com.wt.meihekou.pro.ProFragment
import com.wt.meihekou.ui.act.shop.ShopCarAct
import com.wt.meihekou.ui.act.shop.ShopDetailsAct
import com.wt.meihekou.ui.act.shop.ShopListAct

import org.json.JSONObject

class TabShopFragment : ProFragment() {

    /**
     * Page number for the product grid request, starting at 1. Load-more raises it before
     * requesting, a failed request lowers it back, and tab selection or refresh resets it to 1.
     */
    var mPage = 1
    private var mBannerList: ArrayList<BannerResp>? = null
    /**
     * Brands behind the tabs, kept in tab order so a tab position indexes straight into this list.
     * It is created empty in initTabLayout and refilled in place by the brand request.
     */
    var mTabList: ArrayList<BrandResp>? = null
    /**
     * Brand whose products fill the grid. It stays null until a tab is selected, and load-more
     * checks it before paging.
     */
    var mSelectTab: BrandResp? = null
    var mAdapter: ShopAdapter? = null
    var mSalesAdapter: ShopGroupAdapter? = null
    var mGroupAdapter: ShopGroupAdapter? = null

    override fun getRootLayoutResID(): Int {
        return R.layout.fragment_tab_shop
    }

    override fun processLogic(savedInstanceState: Bundle?) {

    }

    override fun initView() {
        // Top padding is the status bar height plus 20 pixels, so the title bar sits below the
        // status bar.
        requireView()!!.findViewById<LinearLayout>(R.id.title_bar).setPadding(0, getStatusBarHeight() + 20, 0, Apps.dp2px(10f))
        //主体布局
        val main_layout = requireView()!!.findViewById<LinearLayout>(R.id.parent_layout)
        // Stays hidden until the home request succeeds and makes it visible; if that request never
        // succeeds, the layout stays hidden.
        main_layout.visibility = View.GONE
        //下拉和上拉
        initRefreshLayout()
        //轮播图
        initBanner()
        //限时秒杀
        initSalesRecyclerView()
        //拼团活动
        initGroupRecyclerView()
        //初始化tab
        initTabLayout()
        //初始化recyclerView
        initRecyclerView()
    }

    override fun initListener() {
        //购物车
        requireView()!!.findViewById<BGABadgeRelativeLayout>(R.id.car_layout).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // isValidaLogin decides whether the user may open the cart; when it returns false
                // the click just returns.
                if (!isValidaLogin()) {
                    return
                }
                onIntent(ShopCarAct::class.java)
            }
        })
        //限时秒杀更多
        requireView()!!.findViewById<MediumTextView>(R.id.text_sales_more).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val bundle = Bundle()
                // showType 1 goes with the sales section's "more" link and 2 with the group
                // section's, so ShopListAct receives the same key with different values.
                bundle.putInt("showType", 1)
                bundle.putString("title", "限时秒杀")
                onIntent(ShopListAct::class.java, bundle)
            }
        })
        //拼单活动
        requireView()!!.findViewById<MediumTextView>(R.id.text_spell_more).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val bundle = Bundle()
                bundle.putInt("showType", 2)
                bundle.putString("title", "拼团活动")
                onIntent(ShopListAct::class.java, bundle)
            }
        })
    }

    override fun initData() {
        // The loading dialog is closed by the product request's finish handler, or by the brand
        // request's finish handler when no tabs were built.
        showLoading("拼命加载中...")
        //商城首页数据
        loadShopDataAction()
        //顶部品牌
        onLoadBrandAction()
    }

    override fun onVisibleToUser() {
        super.onVisibleToUser()
        // Runs each time the fragment becomes visible, so the cart badge reflects changes made on
        // other screens.
        loadShopCarNumAction()
    }

    /**
     * 初始化下拉刷新和上拉加载
     */
    fun initRefreshLayout() {
        //下拉
        requireView()!!.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)!!.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(it: RefreshLayout) {
                // Refresh does not request products directly; it reloads the home data and the
                // brands. The refresh indicator is finished by the product request, or by the
                // brand request when it builds no tabs.
                loadShopDataAction()
                //品牌列表
                mPage = 1
                onLoadBrandAction()
            }
        })
        //上拉
        requireView()!!.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)!!.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore(it: RefreshLayout) {
                val selectTab = mSelectTab
                // With no brand selected there is nothing to page, so the load-more indicator is
                // closed at once and mPage stays unchanged.
                if (selectTab == null) {
                    it.finishLoadMore()
                    return
                }
                // Raised before the request is sent; if the request does not succeed, its finish
                // handler lowers it back.
                ++mPage
                onLoadShopListAction(selectTab.getId())
            }
        })
    }

    /**
     * 轮播图
     */
    private fun initBanner() {
        val dp2px = Apps.dp2px(343.toFloat())
        val pxHeight = Apps.dp2px(170.toFloat())
        val banner = requireView()!!.findViewById<XBanner>(R.id.xbanner)
        val layoutParams = banner.layoutParams
        layoutParams.width = Apps.getPhoneWidth()
        // Keeps the 343:170 design ratio at full screen width. For example, with a 1080-pixel
        // screen and dp2px giving 1029 and 510, the height is 1080 * 510 / 1029 = 535 pixels after
        // integer division. Multiplying before dividing keeps the fraction from being lost early.
        layoutParams.height = Apps.getPhoneWidth() * pxHeight / dp2px
        requireView()!!.findViewById<XBanner>(R.id.xbanner).layoutParams = layoutParams
        // Must exist before setBannerDatas, which clears and refills this list with non-null
        // assertions.
        this.mBannerList = ArrayList<BannerResp>()
        requireView()!!.findViewById<XBanner>(R.id.xbanner).setPageTransformer(Transformer.Default)
        requireView()!!.findViewById<XBanner>(R.id.xbanner).setPageChangeDuration(1000)
        requireView()!!.findViewById<XBanner>(R.id.xbanner).setSlideScrollMode(1)
        requireView()!!.findViewById<XBanner>(R.id.xbanner).setAllowUserScrollable(true)
        requireView()!!.findViewById<XBanner>(R.id.xbanner).setAutoPlayAble(true)
        requireView()!!.findViewById<XBanner>(R.id.xbanner).setPointsIsVisible(true)
        requireView()!!.findViewById<XBanner>(R.id.xbanner).setPointPosition(2)
        requireView()!!.findViewById<XBanner>(R.id.xbanner).loadImage(object : XBanner.XBannerAdapter {
            override fun loadBanner(banner: XBanner, model: Any?, view: View, position: Int) {
                // Each model passed back is one of the BannerResp items handed to setBannerData,
                // so the cast holds for data set through setBannerDatas.
                val resp = model as BannerResp
                val ibGoodsIcon = view.findViewById<ImageView>(R.id.iv_banner)
                ImageUtil.getInstance().loadImage(getContext(), ibGoodsIcon, resp.getImgurl())
                view.setOnLongClickListener(object : View.OnLongClickListener {
                    override fun onLongClick(v: View?): Boolean {
                        HHLog.w("长按了第几张：" + position + "，地址：" + resp.getImgurl())
                        // Returning false leaves the long press unconsumed; the handler only logs
                        // the position and the image url.
                        return false
                    }
                })
            }
        })
        requireView()!!.findViewById<XBanner>(R.id.xbanner).setOnItemClickListener(object : XBanner.OnItemClickListener {
            override fun onItemClick(banner: XBanner, model: Any?, view: View, position: Int) {
                val resp = model as BannerResp
                val bundle = Bundle()
                // The clicked banner opens the product details screen with the product id taken
                // from the banner; a url that is not a number is ignored.
                val pId = resp.url?.toIntOrNull() ?: return
                bundle.putInt("pId", pId)
                onIntent(ShopDetailsAct::class.java, bundle)
            }
        })
    }


    /**
     * 限时秒杀
     */
    private fun initSalesRecyclerView() {
        val layoutManager = LinearLayoutManager(getContext())
        layoutManager.orientation = LinearLayoutManager.HORIZONTAL
        requireView()!!.findViewById<RecyclerView>(R.id.rvSales)!!.layoutManager = layoutManager
        mSalesAdapter = ShopGroupAdapter(requireView()!!.findViewById<RecyclerView>(R.id.rvSales))
        // The sales and group sections share ShopGroupAdapter and differ only by this flag: false
        // here, true for the group section.
        mSalesAdapter!!.setIsGroup(false)
        requireView()!!.findViewById<RecyclerView>(R.id.rvSales)!!.adapter = mSalesAdapter
        mSalesAdapter!!.setOnItemChildClickListener(object : BGAOnItemChildClickListener {
            override fun onItemChildClick(parent: ViewGroup?, childView: View?, position: Int) {
                // The position comes from this adapter, so it indexes the adapter's current data;
                // the tapped product's id is passed as pId to the details screen.
                val resp = mSalesAdapter!!.data[position] as ShopResp
                val bundle = Bundle()
                bundle.putInt("pId", resp.getId())
                onIntent(ShopDetailsAct::class.java, bundle)
            }
        })
    }

    private fun initGroupRecyclerView() {
        val layoutManager = LinearLayoutManager(getContext())
        layoutManager.orientation = LinearLayoutManager.HORIZONTAL
        requireView()!!.findViewById<RecyclerView>(R.id.rvGroup)!!.layoutManager = layoutManager
        mGroupAdapter = ShopGroupAdapter(requireView()!!.findViewById<RecyclerView>(R.id.rvGroup))
        mGroupAdapter!!.setIsGroup(true)
        requireView()!!.findViewById<RecyclerView>(R.id.rvGroup)!!.adapter = mGroupAdapter
        mGroupAdapter!!.setOnItemChildClickListener(object : BGAOnItemChildClickListener {
            override fun onItemChildClick(parent: ViewGroup?, childView: View?, position: Int) {
                val resp = mGroupAdapter!!.data[position] as ShopResp
                val bundle = Bundle()
                bundle.putInt("pId", resp.getId())
                onIntent(ShopDetailsAct::class.java, bundle)
            }
        })
    }

    /**
     * 初始化品牌分类
     */
    private fun initTabLayout() {
        this.mTabList = ArrayList()
        requireView()!!.findViewById<XTabLayout>(R.id.xTabLayout).tabMode = 0
        requireView()!!.findViewById<XTabLayout>(R.id.xTabLayout).setxTabDisplayNum(6)
        //监听
        requireView()!!.findViewById<XTabLayout>(R.id.xTabLayout).addOnTabSelectedListener(object : XTabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: XTabLayout.Tab?) {
                // The tab position indexes mTabList, which holds because setTabDataList adds one
                // tab per list item in the same order.
                mSelectTab = mTabList!![tab!!.getPosition()]
                mPage = 1
                //重置没有更多数据
                requireView()!!.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).resetNoMoreData()
                showLoading("拼命加载中...")
                // The finish handler of this request closes the loading dialog shown just above.
                onLoadShopListAction(mSelectTab!!.getId())
            }

            override fun onTabUnselected(tab: XTabLayout.Tab?) {

            }

            override fun onTabReselected(tab: XTabLayout.Tab?) {

            }
        })
    }

    /**
     * 商品列表
     */
    private fun initRecyclerView() {
        // The two-column grid's adapter is filled page by page by onLoadShopListAction.
        requireView()!!.findViewById<RecyclerView>(R.id.recyclerView)!!.layoutManager = GridLayoutManager(getContext(), 2)
        mAdapter = ShopAdapter(requireView()!!.findViewById<RecyclerView>(R.id.recyclerView))
        requireView()!!.findViewById<RecyclerView>(R.id.recyclerView)!!.adapter = mAdapter
        requireView()!!.findViewById<RecyclerView>(R.id.recyclerView)!!.itemAnimator = DefaultItemAnimator()
        mAdapter!!.setOnItemChildClickListener(object : BGAOnItemChildClickListener {
            override fun onItemChildClick(parent: ViewGroup?, childView: View?, position: Int) {
                val resp = mAdapter!!.data[position] as ShopResp
                val bundle = Bundle()
                bundle.putInt("pId", resp.getId())
                onIntent(ShopDetailsAct::class.java, bundle)
            }
        })
    }

    /**
     * 设置轮播图数据
     */
    fun setBannerDatas(autoPlayTime: Int, banners: List<BannerResp>) {
        // The banner is given mBannerList, refilled from the caller's list, rather than the
        // caller's list itself.
        mBannerList!!.clear()
        mBannerList!!.addAll(banners)
        // Multiplied by 1000 for the banner's auto-play time, so a value of 3 becomes 3000.
        requireView()!!.findViewById<XBanner>(R.id.xbanner).setAutoPalyTime(autoPlayTime * 1000)
        requireView()!!.findViewById<XBanner>(R.id.xbanner).setBannerData(R.layout.base_banner_radius_item, mBannerList!!)
    }

    /**
     * 限时秒杀
     */
    fun setSalesDatas(salesList: List<ShopResp>) {
        // An empty list hides the whole card and leaves the adapter's previous items in place;
        // otherwise the card is shown and its items are replaced.
        if (salesList.size == 0) {
            requireView()!!.findViewById<CardView>(R.id.card_sales)!!.visibility = View.GONE
        } else {
            requireView()!!.findViewById<CardView>(R.id.card_sales)!!.visibility = View.VISIBLE
            mSalesAdapter!!.setData(salesList)
        }
    }

    /**
     * 拼单活动
     */
    fun setGroupDatas(groupList: List<ShopResp>) {
        // Same rule as setSalesDatas, applied to the group card and its adapter.
        if (groupList.size == 0) {
            requireView()!!.findViewById<CardView>(R.id.card_group)!!.visibility = View.GONE
        } else {
            requireView()!!.findViewById<CardView>(R.id.card_group)!!.visibility = View.VISIBLE
            mGroupAdapter!!.setData(groupList)
        }
    }

    private fun setTabDataList(list: ArrayList<BrandResp>?) {
        // All tabs are removed first, so each call rebuilds the row from the list; a null list
        // leaves the row empty.
        requireView()!!.findViewById<XTabLayout>(R.id.xTabLayout).removeAllTabs()
        list?.let {
            for (resp in list) {
                val tab = requireView()!!.findViewById<XTabLayout>(R.id.xTabLayout).newTab()
                // Each tab gets its own inflated view holding the brand image, the title and an
                // underline cursor.
                val rootView = LayoutInflater.from(getContext()).inflate(R.layout.item_shop_brand, null)
                val img_brand = rootView.findViewById<BGAImageView>(R.id.img_brand)!!
                ImageUtil.getInstance().loadImage(getContext(), img_brand, resp.getImgurl())
                val text_title = rootView.findViewById<BoldTextView>(R.id.text_title)!!
                text_title.setText(resp.getTitle())
                val v_cursor = rootView.findViewById<View>(R.id.v_cursor)
                val layoutParams = v_cursor.layoutParams
                // The cursor is 40 dp wide under titles longer than two characters and 20 dp
                // otherwise; for example, a three-character title gets 40 dp.
                if (resp.getTitle().length > 2) {
                    layoutParams.width = Apps.dp2px(40.toFloat())
                } else {
                    layoutParams.width = Apps.dp2px(20.toFloat())
                }
                v_cursor.layoutParams = layoutParams
                tab.customView = rootView
                requireView()!!.findViewById<XTabLayout>(R.id.xTabLayout).addTab(tab)
            }
        }
    }

    /**
     * 设置购物车数据
     */
    private fun setCarNums(num: Int) {
        // Zero hides the badge, 1 to 10 show the number, and anything above 10 shows "10+". For
        // example, 11 shows "10+" while 10 shows "10".
        if (num == 0) {
            requireView()!!.findViewById<BGABadgeRelativeLayout>(R.id.car_layout).hiddenBadge()
        } else if (num > 10) {
            requireView()!!.findViewById<BGABadgeRelativeLayout>(R.id.car_layout).showTextBadge("10+")
        } else {
            requireView()!!.findViewById<BGABadgeRelativeLayout>(R.id.car_layout).showTextBadge(num.toString())
        }
    }

    /**
     * 商城数据接口
     */
    fun loadShopDataAction() {
        val params = HashMap<String, String>()
        // The uid parameter is sent only when uId is not -1.
        if (uId != -1) {
            params["uid"] = uId.toString()
        }
        onRequestAction(HttpUrls.SHOP_HOME_URL, HttpUrls.getRequestBody(params), object : IRequestCallback {

            override fun onRequestSuccess(msg: String, response: String) {
                // optString returns an empty string for a missing key, and Gson returns null for
                // empty input. The null checks below turn that into empty lists, so the setters
                // always receive a list.
                val data = JSONObject(response).optJSONObject("data")
                //轮播图
                val auto_time = data.optInt("timeout")
                var bannerDatas = Gson().fromJson<List<BannerResp>>(data.optString("banner"), object : TypeToken<List<BannerResp>>() {}.type)
                if (bannerDatas == null) {
                    bannerDatas = ArrayList()
                }
                setBannerDatas(auto_time, bannerDatas)
                //限时秒杀
                var salesDatas = Gson().fromJson<List<ShopResp>>(data.optString("spike_product"), object : TypeToken<List<ShopResp>>() {}.type)
                if (salesDatas == null) {
                    salesDatas = ArrayList()
                }
                setSalesDatas(salesDatas)
                //拼单活动
                var groupDatas = Gson().fromJson<List<ShopResp>>(data.optString("spell_product"), object : TypeToken<List<ShopResp>>() {}.type)
                if (groupDatas == null) {
                    groupDatas = ArrayList()
                }
                setGroupDatas(groupDatas)
                //设置布局显示
                requireView()!!.findViewById<LinearLayout>(R.id.parent_layout).visibility = View.VISIBLE
            }

            override fun onRequestError(response: String) {

            }

            override fun onRequestFinish() {
            }
        })
    }

    /**
     * 品牌列表接口
     */
    private fun onLoadBrandAction() {
        val params = HashMap<String, String>()
        params["pid"] = ""
        onRequestAction(HttpUrls.SHOP_PRODUCT_BRAND_URL, HttpUrls.getRequestBody(params), object : IRequestCallback {
            // Per-request flag, set on success when at least one tab was built; onRequestFinish
            // reads it to decide who closes the indicators.
            var tabLoaded = false

            override fun onRequestSuccess(msg: String, response: String) {
                val data = JSONObject(response)
                val dataArr = data.getString("data")
                //品牌
                var bannerDatas = Gson().fromJson<List<BrandResp>>(dataArr, object : TypeToken<List<BrandResp>>() {}.type)
                if (bannerDatas == null) {
                    bannerDatas = ArrayList()
                }
                //加入数据
                if (mTabList!!.size > 0) {
                    mTabList!!.clear()
                }
                mTabList!!.addAll(bannerDatas)
                //设置选中第一个
                setTabDataList(mTabList)
                tabLoaded = mTabList!!.isNotEmpty()
            }

            override fun onRequestError(response: String) {

            }

            override fun onRequestFinish() {
                // Without a selected tab no product request follows to close the indicators.
                if (!tabLoaded) {
                    hideLoading()
                    requireView()!!.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishRefresh()
                }
            }
        })
    }

    /**
     * 拼命商品列表接口
     */
    private fun onLoadShopListAction(brandId: Int) {
        val params = HashMap<String, String>()
        // The request pages through the selected brand: page comes from mPage and type1 from the
        // brand id.
        params["page"] = mPage.toString()
        params["type1"] = brandId.toString()
        if ("".length != 0) {
            params["keywords"] = ""
        }
        onRequestAction(HttpUrls.SHOP_PRODUCT_LIST_URL, HttpUrls.getRequestBody(params), object : IRequestCallback {
            // Becomes true once a response reaches onRequestSuccess; the finish handler uses it to
            // undo the page increment.
            var loaded = false

            override fun onRequestSuccess(msg: String, response: String) {
                loaded = true
                val data = JSONObject(response).optJSONObject("data")
                //商品列表
                var shopList = Gson().fromJson<List<ShopResp>>(data.optString("product_list"), object : TypeToken<List<ShopResp>>() {}.type)
                if (shopList == null) {
                    shopList = ArrayList()
                }
                //判断是否加载完所有数据
                if (shopList.size == 0) {
                    requireView()!!.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishLoadMoreWithNoMoreData()
                }
                // Page 1 replaces the grid's items and any later page appends to them, so
                // switching brands drops the previous brand's products.
                if (mPage == 1) {
                    mAdapter!!.setData(shopList)
                } else {
                    mAdapter!!.addMoreData(shopList)
                }
                //空数据
                if (mAdapter!!.data.size == 0) {
                    requireView()!!.findViewById<LinearLayout>(R.id.base_empty_layout).visibility = View.VISIBLE
                } else {
                    requireView()!!.findViewById<LinearLayout>(R.id.base_empty_layout).visibility = View.GONE
                }
            }

            override fun onRequestError(response: String) {

            }

            override fun onRequestFinish() {
                // Only a load-more page is rolled back; page 1 stays 1. For example, if page 3
                // fails, mPage goes back to 2, so the next load-more asks for page 3 again.
                if (!loaded && mPage > 1) mPage--
                hideLoading()
                // Both indicators are finished because this request serves refresh, tab selection
                // and load-more alike.
                requireView()!!.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishRefresh()
                requireView()!!.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishLoadMore()
            }
        })
    }

    /**
     * 购物车商品数量
     */
    fun loadShopCarNumAction() {
        val params = HashMap<String, String>()
        // The uid is sent as it is, -1 included, unlike in loadShopDataAction.
        params["uid"] = uId.toString()
        onRequestAction(HttpUrls.SHOP_PRODUCT_LIST_URL, HttpUrls.getRequestBody(params), object : IRequestCallback {

            override fun onRequestSuccess(msg: String, response: String) {
                val data = JSONObject(response)
                // The count is read from data.my_car_nums; a missing key gives 0, which hides the
                // badge.
                val carNums = data.optJSONObject("data").optInt("my_car_nums")
                setCarNums(carNums)
            }

            override fun onRequestError(response: String) {

            }

            override fun onRequestFinish() {
            }
        })
    }

}
