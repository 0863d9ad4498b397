/*
 * Shows the detail page for the store whose id arrives as the "storeId" intent extra, and handles
 * its booking, collection, navigation and listing actions. initView wires the views. initData
 * clears the shared store cart and requests the details. On success, loadStoreDetailsAction fills
 * mDetails and the header through setStoreDetails, then fills the recommendation, comment and
 * check-in lists from the same response. setStoreDetails starts one more request chosen by is_food
 * (rooms, goods or scenic goods) and restarts the paged related-store list at page 1; most click
 * handlers read mDetails with !! and so depend on that first response having been applied.
 */
package com.wt.meihekou.ui.act.store

import android.annotation.SuppressLint
import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.webkit.WebSettings
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import cn.bingoogolapple.baseadapter.BGADivider
import cn.bingoogolapple.photopicker.activity.BGAPhotoPreviewActivity

import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.valtavia.library.utils.SPUtils
import com.valtavia.library.utils.image.ImageUtil
import com.valtavia.library.utils.log.HHLog
import com.stx.xhb.androidx.XBanner
import com.stx.xhb.androidx.transformers.Transformer
import com.wt.meihekou.R
import com.wt.meihekou.adapter.store.StoreDetailsCommentAdapter
import com.wt.meihekou.adapter.store.StoreDetailsFoodAdapter
import com.wt.meihekou.adapter.store.StoreDetailsHotelRoomAdapter
import com.wt.meihekou.adapter.store.StoreDetailsOtherGoodAdapter
import com.wt.meihekou.adapter.store.StoreHotAdapter
import com.wt.meihekou.adapter.store.StoreHotelAdapter
import com.wt.meihekou.adapter.tie.TieAdapter
import com.wt.meihekou.config.Configs
import com.wt.meihekou.http.HttpUrls
import com.wt.meihekou.http.resp.BannerResp
import com.wt.meihekou.http.resp.CommentResp
import com.wt.meihekou.http.resp.FoodBrandResp
import com.wt.meihekou.http.resp.FoodResp
import com.wt.meihekou.http.resp.HotelRoomResp
import com.wt.meihekou.http.resp.ShopResp
import com.wt.meihekou.http.resp.StoreResp
import com.wt.meihekou.http.resp.TieResp
import com.wt.meihekou.pro.BaseSDPath
import com.wt.meihekou.pro.IRequestCallback
import com.wt.meihekou.pro.ProAct
import com.wt.meihekou.ui.act.tie.TieDetailsAct
import com.wt.meihekou.ui.act.tie.TiePersonalAct
import com.wt.meihekou.ui.act.user.UserAct
import com.wt.meihekou.utils.CallPhoneUtil
import com.wt.meihekou.utils.StringUtils
import com.wt.meihekou.utils.map.MapUtil
import com.wt.meihekou.utils.store.BaseStoreCartUtil

import java.io.File
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date

import kotlinx.android.synthetic.main.act_store_details.*

import org.json.JSONObject

class StoreDetailsAct : ProAct() {

    /**
     * Set only by setStoreDetails and afterwards changed only by the collection toggle in
     * onCollectionAction; parent_layout stays GONE until the details response has been applied.
     */
    var mDetails: StoreResp? = null
    /**
     * Backs the banner: setStoreDetails replaces its content with one entry built from the store
     * image, and the banner click handler reads it to build the preview list.
     */
    private var mBannerList: ArrayList<BannerResp>? = null
    /**
     * 1-based page of the related-store list. setStoreDetails resets it to 1 and load-more raises
     * it before the request. onLoadStoreListAction lowers it again when a later page gets no
     * successful response.
     */
    var mPage: Int = 1
    /**
     * Total comment count read from comment.count.counts in the details response and forwarded to
     * StoreCommentListAct; it stays 0 until that response arrives.
     */
    var mCommentCounts: Int = 0
    var mFoodAdapter: StoreDetailsFoodAdapter? = null
    var mOtherGoodAdapter: StoreDetailsOtherGoodAdapter? = null
    var mCommentAdapter: StoreDetailsCommentAdapter? = null
    var mTieAdapter: TieAdapter? = null
    var mHotelRoomAdapter: StoreDetailsHotelRoomAdapter? = null
    var mHotelAdapter: StoreHotelAdapter? = null


    /**
     * Check-in and check-out days. initHotelRecyclerView seeds them with now and now plus one day,
     * setEndDate needs mStartDate already set, and onLoadHotelListAction sends both through
     * getFormatDate.
     */
    var mStartDate: Calendar? = null
    var mEndDate: Calendar? = null

    override fun getLayoutId(): Int {
        return R.layout.act_store_details
    }


    /**
     * parent_layout is hidden here and only made visible in the details success callback, so page
     * content appears once data exists. The top padding equals the status bar height, keeping the
     * title bar below it.
     */
    override fun initView() {
        titlebar.setPadding(0, getStatusBarHeight(), 0, 0)
        parent_layout.visibility = View.GONE
        initRefreshLayout()
        initBanner()
        initOtherGoodsRecyclerView()
        initHotelRecyclerView()
        initRecommendRecyclerView()
        initWebView()
        initCommentRecyclerView()
        initTieRecyclerView()
        initStoreRecyclerView()
    }

    /**
     * Adapter for the related-store list; it is attached to rvStore only in setStoreList, when
     * page 1 arrives.
     */
    var mStoreAdapter: StoreHotAdapter? = null
    override fun initListener() {
        iv_tie_back.setOnClickListener { finish() }
        img_collection.setOnClickListener {
            // Collecting requires a logged-in user; the server result is mirrored locally by
            // onCollectionAction's toggle.
            if (isValidaLogin()) {
                onCollectionAction(mDetails!!.id)
            }
        }
        text_address.setOnClickListener {


            HHLog.e("经纬度：" + "lon：" + mDetails!!.lon + "，lat：" + mDetails!!.lat)

            // Navigation runs only when MapUtil.isGdMapInstalled returns true; otherwise a toast
            // is shown. The destination is passed latitude first, then longitude, and the
            // remaining arguments are fixed values.
            if (MapUtil.isGdMapInstalled()) {
                MapUtil.openGaoDeNavi(
                    context,
                    0.0,
                    0.0,
                    "",
                    mDetails!!.lat,
                    mDetails!!.lon,
                    ""
                )
            } else {
                showToast("未安装高德地图！")
            }
        }
        sign_layout.setOnClickListener(TieReleaseClickListener(this))
        contact_layout.setOnClickListener {
            if (isValidaLogin()) {
                CallPhoneUtil.callPhoneToDial(context, mDetails!!.mobile)
            }
        }
        // With need_order 1, is_food 1 opens StoreBookingAct and is_food 3 opens
        // StoreSubmitBookingAct, both with the whole StoreResp as "storeInfo". Any other is_food
        // does nothing here, and setStoreDetails hides this button for 2 and 4. When need_order is
        // not 1, UserAct opens with showType 1 and a null "userInfo".
        text_buy.setOnClickListener {
            if (isValidaLogin()) {
                if (mDetails!!.need_order == 1) {
                    if (mDetails!!.is_food == 1) {
                        val bundle = Bundle()
                        bundle.putSerializable("storeInfo", mDetails)
                        onIntent(StoreBookingAct::class.java, bundle)
                    } else if (mDetails!!.is_food == 3) {
                        val bundle = Bundle()
                        bundle.putSerializable("storeInfo", mDetails)
                        onIntent(StoreSubmitBookingAct::class.java, bundle)
                    }
                } else {
                    //出示会员码
                    val bundle = Bundle()
                    bundle.putInt("showType", 1)
                    bundle.putSerializable("userInfo", null)
                    onIntent(UserAct::class.java, bundle)
                }
            }
        }
        // Opens the store list filtered by this store's type1, passed as "brandId".
        text_more.setOnClickListener {
            val bundle = Bundle()
            bundle.putInt("brandId", mDetails!!.type1)
            bundle.putString("title", "景点推荐")
            onIntent(StoreAct::class.java, bundle)
        }

        // The scenic booking screen needs at least one item in the shared BaseStoreCartUtil cart.
        // initData clears that cart when this page loads, so the check sees only items added since
        // then.
        text_buy2.setOnClickListener {
            if (isValidaLogin()) {
                if (BaseStoreCartUtil.getInstance().cartFoodList.size == 0) {
                    showToast("请选择要预约的门票")
                    return@setOnClickListener
                }
                val bundle = Bundle()
                bundle.putSerializable("storeInfo", mDetails)
                onIntent(StoreSubmitBookingScenicAct::class.java, bundle)
            }
        }

        // The "all" links for recommendations and check-ins pass only storeId, so they do not need
        // mDetails. The comment link also requires login and carries mCommentCounts.
        text_recommend_all.setOnClickListener {
            val bundle = Bundle()
            bundle.putInt("storeId", storeId)
            onIntent(StoreRecommendFoodAct::class.java, bundle)
        }
        text_comment_all.setOnClickListener {
            if (isValidaLogin()) {
                val bundle = Bundle()
                bundle.putInt("storeId", storeId)
                bundle.putInt("commentCount", mCommentCounts)
                onIntent(StoreCommentListAct::class.java, bundle)
            }
        }
        text_tie_all.setOnClickListener {
            val bundle = Bundle()
            bundle.putInt("storeId", storeId)
            onIntent(StoreSignTieAct::class.java, bundle)
        }
        // Both date labels open the check-in picker, which then chains into the check-out picker.
        text_start_date.setOnClickListener {
            showStartTime()
        }
        text_end_date.setOnClickListener {
            showStartTime()
        }
        // Ranking links use topType 2 for the popularity label and 1 for the good-comment label,
        // both scoped by type1. Each label is visible only when the details response reported a
        // positive rank.
        text_sentiment.setOnClickListener {
            val bundle = Bundle()
            bundle.putInt("topType", 2)
            bundle.putInt("topBrandId", mDetails!!.type1)
            onIntent(StoreTopListAct::class.java, bundle)
        }
        text_good_comment.setOnClickListener {
            val bundle = Bundle()
            bundle.putInt("topType", 1)
            bundle.putInt("topBrandId", mDetails!!.type1)
            onIntent(StoreTopListAct::class.java, bundle)
        }

    }

    /**
     * Clearing the cart before any request makes the text_buy2 check start from an empty cart. The
     * loading indicator shown here is hidden by the related-store request that setStoreDetails
     * starts, not by the details request itself.
     */
    override fun initData() {
        BaseStoreCartUtil.getInstance().clear()
        showLoading("")
        loadStoreDetailsAction()

    }

    /**
     * Pull-to-refresh re-requests the whole details, which resets mPage to 1 through
     * setStoreDetails. Load-more only advances mPage and asks for the next related-store page.
     */
    private fun initRefreshLayout() {
        smartRefreshLayout.setOnRefreshListener { loadStoreDetailsAction() }
        smartRefreshLayout.setOnLoadMoreListener {
            mPage++
            onLoadStoreListAction()
        }
    }

    /**
     * Autoplays every 3000 ms with 1000 ms page transitions and the indicator points hidden. The
     * image loader casts each model to BannerResp, so only BannerResp items may be passed to
     * setBannerData.
     */
    private fun initBanner() {
        mBannerList = ArrayList()
        xbanner.setPageTransformer(Transformer.Default)
        xbanner.setPageChangeDuration(1000)
        xbanner.setAutoPalyTime(3000)
        xbanner.setSlideScrollMode(1)
        xbanner.setAllowUserScrollable(true)
        xbanner.setAutoPlayAble(true)
        xbanner.setPointsIsVisible(false)
        xbanner.setPointPosition(1)
        xbanner.loadImage { banner: XBanner?, model: Any, view: View, position: Int ->
            (view as ImageView).scaleType = ImageView.ScaleType.CENTER_CROP
            val resp = model as BannerResp
            ImageUtil.getInstance().loadImage(context, view, resp.imgurl)
        }
        // setStoreDetails always leaves exactly one banner entry, so the single-photo branch is
        // the one normally taken. With several entries, the preview opens at the tapped position.
        // Saved images go to BaseSDPath.BASE_ALBUM_IMG_PATH.
        xbanner.setOnItemClickListener { banner: XBanner?, model: Any, view: View, position: Int ->
            val imgUrls = arrayListOf<String>()
            mBannerList!!.forEach {
                imgUrls.add(it.imgurl)
            }
            val saveImgFile = File(BaseSDPath.BASE_ALBUM_IMG_PATH)
            val intentBuilder =
                BGAPhotoPreviewActivity.IntentBuilder(context).saveImgDir(saveImgFile)
            if (imgUrls.size == 1) { // 预览单张图片
                intentBuilder.previewPhoto(imgUrls[0])
            } else if (imgUrls.size > 1) { // 预览多张图片
                intentBuilder.previewPhotos(imgUrls).currentPosition(position)
            }
            startActivity(intentBuilder.build())
        }
    }

    /**
     * 初始化 店铺商品列表
     */
    private fun initOtherGoodsRecyclerView() {
        // Stays hidden until setOtherGoodsList receives a non-empty list from the goods or scenic
        // goods request.
        rvStoreGoods.visibility = View.GONE
        rvStoreGoods.setHasFixedSize(true)
        rvStoreGoods.isNestedScrollingEnabled = false
        rvStoreGoods.isFocusableInTouchMode = false
        rvStoreGoods.addItemDecoration(
            BGADivider.newDrawableDivider(R.drawable.base_divider_line_10)
                .setStartSkipCount(0)
                .setEndSkipCount(0)
                .setMarginLeftResource(R.dimen.qb_px_0)
                .setMarginRightResource(R.dimen.qb_px_0)
        )
        //RecyclerView以垂直列表的方式显示条目
        rvStoreGoods.layoutManager = LinearLayoutManager(context)
        mOtherGoodAdapter = StoreDetailsOtherGoodAdapter(rvStoreGoods)
        rvStoreGoods.adapter = mOtherGoodAdapter
        //初始化条目子控件点击事件
        mOtherGoodAdapter!!.setOnItemChildClickListener { parent, view, position ->
            val resp = mOtherGoodAdapter!!.data[position] as FoodBrandResp
            when (view.id) {
                else -> {

                }
            }
        }
    }

    /**
     * 初始化 景区/酒店订单
     */
    private fun initHotelRecyclerView() {
        // The hotel block starts hidden; setStoreDetails shows it for is_food 2 under need_order
        // 1. The start date must be set before the end date because setEndDate reads mStartDate to
        // count nights.
        hotel_layout.visibility = View.GONE
        val today = Calendar.getInstance()
        setStartDate(today)

        // tomorrow comes from its own getInstance call after today and is shifted by one day. The
        // gap is therefore just over 24 hours, and the initial label reads one night.
        val tomorrow = Calendar.getInstance()
        tomorrow.add(Calendar.DAY_OF_MONTH, 1)
        setEndDate(tomorrow)

        rvHotel.setHasFixedSize(true)
        rvHotel.isNestedScrollingEnabled = false
        rvHotel.isFocusableInTouchMode = false
        rvHotel.addItemDecoration(
            BGADivider.newDrawableDivider(R.drawable.base_divider_line_1)
                .setStartSkipCount(0)
                .setEndSkipCount(0)
                .setMarginLeftResource(R.dimen.qb_px_0)
                .setMarginRightResource(R.dimen.qb_px_0)
        )
        //RecyclerView以垂直列表的方式显示条目
        rvHotel.layoutManager = LinearLayoutManager(context)
        mHotelRoomAdapter = StoreDetailsHotelRoomAdapter(rvHotel)
        rvHotel.adapter = mHotelRoomAdapter

        //初始化条目子控件点击事件
        mHotelRoomAdapter!!.setOnItemChildClickListener(HotelRoomItemChildClickListener(this))
    }

    /**
     * 初始化 推荐商品列表
     */
    private fun initRecommendRecyclerView() {
        // Horizontal strip of FoodResp items; a tap on itemLayout opens StoreFoodDetailsAct with
        // the item as "foodInfo".
        val linearLayoutManager = LinearLayoutManager(context)
        linearLayoutManager.orientation = LinearLayoutManager.HORIZONTAL
        rvRecommend.layoutManager = linearLayoutManager
        mFoodAdapter = StoreDetailsFoodAdapter(rvRecommend)
        rvRecommend.adapter = mFoodAdapter

        //初始化条目子控件点击事件
        mFoodAdapter!!.setOnItemChildClickListener { parent, view, position ->
            val resp = mFoodAdapter!!.data[position] as FoodResp
            when (view.id) {
                R.id.itemLayout -> {
                    val bundle = Bundle()
                    bundle.putSerializable("foodInfo", resp)
                    onIntent(StoreFoodDetailsAct::class.java, bundle)
                }
                else -> {

                }
            }
        }
    }


    /**
     * 初始化富文本
     */
    @SuppressLint("SetJavaScriptEnabled")
    private fun initWebView() {
        // JavaScript is enabled for the HTML built from details.content. Wide viewport plus
        // overview mode fits the page to the view width, and textZoom 100 pins text scaling at 100
        // percent.
        webView.getSettings().setJavaScriptEnabled(true)
        webView.getSettings().setSupportZoom(false)
        webView.getSettings().setBuiltInZoomControls(false)
        webView.getSettings().setUseWideViewPort(true)
        webView.getSettings().setLoadWithOverviewMode(true)
        webView.getSettings()
            .setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING)
        webView.settings.textZoom = 100
    }

    /**
     * 初始化 店铺评论列表
     */
    private fun initCommentRecyclerView() {
        rvComment.layoutManager = LinearLayoutManager(context)
        mCommentAdapter = StoreDetailsCommentAdapter(rvComment)
        rvComment.adapter = mCommentAdapter

        //初始化条目子控件点击事件
        mCommentAdapter!!.setOnItemChildClickListener { parent, view, position ->
            val resp = mCommentAdapter!!.data[position] as CommentResp
            when (view.id) {
                R.id.itemLayout -> {

                }
                else -> {

                }
            }
        }
    }

    /**
     * 初始化 打卡信息列表
     */
    private fun initTieRecyclerView() {
        // Two-column vertical staggered grid for check-in posts.
        val staggeredGridLayoutManager =
            StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        rvTie.layoutManager = staggeredGridLayoutManager
        mTieAdapter = TieAdapter(rvTie)
        rvTie.adapter = mTieAdapter
        rvTie.itemAnimator = DefaultItemAnimator()

        //初始化条目子控件点击事件
        mTieAdapter!!.setOnItemChildClickListener { parent, view, position ->
            val resp = mTieAdapter!!.data[position] as TieResp
            // Both the post body and the author area open their screens for a result with request
            // code 8888. They pass the post id as "tieId" or the author uid as "userId".
            when (view.id) {
                R.id.itemLayout -> {
                    val bundle = Bundle()
                    bundle.putInt("tieId", resp.id)
                    onIntentForResult(TieDetailsAct::class.java, bundle, 8888)
                }

                R.id.personal_layout -> {
                    val bundle = Bundle()
                    bundle.putInt("userId", resp.uid)
                    onIntentForResult(TiePersonalAct::class.java, bundle, 8888)
                }

                else -> {

                }
            }
        }
    }

    /**
     * 初始化 相关推荐列表
     */
    fun initStoreRecyclerView() {
        // No adapter is attached here; setStoreList attaches mStoreAdapter when page 1 arrives. A
        // tap on itemLayout opens another StoreDetailsAct for the tapped store's id.
        rvStore.layoutManager = LinearLayoutManager(context)
        mStoreAdapter = StoreHotAdapter(rvStore)
        rvStore.itemAnimator = DefaultItemAnimator()
        mStoreAdapter!!.setOnItemChildClickListener { parent, view, position ->
            val resp = mStoreAdapter!!.data[position] as ShopResp
            when (view.id) {
                R.id.itemLayout -> {
                    val bundle = Bundle()
                    bundle.putInt("storeId", resp.id)
                    onIntent(StoreDetailsAct::class.java, bundle)
                }
                else -> {

                }
            }
        }


        mHotelAdapter = StoreHotelAdapter(rvStore)
        mHotelAdapter!!.setOnItemChildClickListener { parent, view, position ->
            val resp = mHotelAdapter!!.data[position] as ShopResp


            when (view.id) {
                R.id.itemLayout -> {
                    val bundle = Bundle()
                    bundle.putInt("storeId", resp.id)
                    onIntent(StoreDetailsAct::class.java, bundle)
                }
                else -> {

                }
            }
        }
    }

    /**
     * Read from the intent on every access. It returns -1 when the extras lack "storeId", and the
     * !! throws when the intent carries no extras at all.
     */
    val storeId: Int
        get() = this.intent.extras!!.getInt("storeId", -1)

    /**
     * 转化为店铺信息
     */
    fun getStoreInfo(): ShopResp {
        val resp = ShopResp()
        resp.id = mDetails!!.id
        resp.imgurl = mDetails!!.imgurl
        resp.title = mDetails!!.title
        resp.address = mDetails!!.address
        resp.comment_score = mDetails!!.comment_score
        resp.brandId = mDetails!!.type1
        resp.brandTitle = mDetails!!.type1_title
        return resp
    }

    //酒店详情相关
    private fun setStartDate(calendar: Calendar) {
        mStartDate = calendar
        val today = Calendar.getInstance()
        var formatDate: SimpleDateFormat? = null
        if (calendar.get(Calendar.YEAR) == today.get(Calendar.YEAR)) {
            formatDate = SimpleDateFormat("MM月dd日")
        } else {
            formatDate = SimpleDateFormat("yyyy年MM月dd日")
        }
        text_start_date.text = "${formatDate.format(calendar.timeInMillis)}(入住)"
    }

    /**
     * Uses the same year rule as setStartDate. Nights are the millisecond difference divided by
     * one day and truncated, so an end 50 hours after the start gives 50 / 24 = 2. mStartDate must
     * be set first.
     */
    private fun setEndDate(calendar: Calendar) {
        mEndDate = calendar
        val today = Calendar.getInstance()
        var formatDate: SimpleDateFormat? = null
        if (calendar.get(Calendar.YEAR) == today.get(Calendar.YEAR)) {
            formatDate = SimpleDateFormat("MM月dd日")
        } else {
            formatDate = SimpleDateFormat("yyyy年MM月dd日")
        }
        text_end_date.text = "${formatDate.format(calendar.timeInMillis)}(离店)"

        val day = ((calendar.timeInMillis - mStartDate!!.timeInMillis) / (1000 * 60 * 60 * 24))
        HHLog.e("相差天数>>>>>>>>>>>>>>>$day")

        text_duration.text = "共${day}晚"
    }

    /**
     * Request format for in_date and out_date: four-digit year, then two-digit month and day,
     * joined by hyphens.
     */
    private fun getFormatDate(date: Calendar): String {
        val dateFormat = SimpleDateFormat("yyyy-MM-dd")
        return dateFormat.format(date.timeInMillis)
    }

    /**
     * mDetails is assigned first because onLoadStoreListAction (type1), the click handlers and the
     * later setRecommendList call all read it. The banner list is cleared and rebuilt from the
     * single store image, so refreshes do not accumulate entries.
     */
    private fun setStoreDetails(details: StoreResp) {
        mDetails = details

        setStoreCollectionStatus(details)
        mBannerList!!.clear()
        val resp = BannerResp()
        resp.imgurl = details.imgurl
        mBannerList!!.add(resp)
        xbanner.setBannerData(mBannerList!!)

        text_title.text = details.title
        text_bref.text = details.xc_bref
        ratingBar.setIsIndicator(true)
        ratingBar.rating = details.comment_score.toFloat()
        text_score.text = "${details.comment_score}"

        val person_money = details.person_money
        // Per-person spend is shown only for is_food 1 with a positive amount; every other case
        // hides the label.
        if (details.is_food == 1 && person_money > 0) {
            text_person_money.visibility = View.VISIBLE
            text_person_money.text = "人均消费：￥${details.stringToFormat("${person_money}")}"
        } else {
            text_person_money.visibility = View.GONE
        }

        text_address.text = "店铺地址  ${details.address}"
        text_start_time.text = "营业时间  ${details.yingye_time}"
        // Loads with no base URL and no history URL. The HTML comes from StringUtils with font
        // size 13 and a grey text color.
        webView.loadDataWithBaseURL(
            null,
            StringUtils.getHtmlDataSetFontSizeAndColor(details.content, 13, "#8B8B8B"),
            "text/html",
            "utf-8",
            null

        )

        val isFood = details.is_food

        //need_order  是否需要预定商品， 1:需要
        if (details.need_order == 1) {
            when (isFood) {
                1 -> {
                    text_buy.text = "去预约点餐"
                    text_store_title.text = "周边景区及酒店"
                }

                2 -> {
                    hotel_layout.visibility = View.VISIBLE
                    //1是餐饮、2是酒店、3是零售、4是景区
                    text_buy.visibility = View.GONE

                    img_introduce_title.text = "酒店详情"
                    text_comment_title.text = "酒店评价"

                    text_store_title.text = "周边景区及商家"
                }
                3 -> {
                    text_buy.text = "立即预约"
                }

                4 -> {
                    //1是餐饮、2是酒店、3是零售、4是景区
                    text_buy.visibility = View.GONE

                    scenic_layout.visibility = View.VISIBLE

                    img_introduce_title.text = "景区介绍"
                    text_comment_title.text = "景区评价"
                }
            }
        } else {
            text_buy.text = "出示会员码"
        }


        //1是餐饮、2是酒店、3是零售、4是景区
        if (isFood != 1) {
            if (isFood == 2) {
                onLoadHotelListAction()
            } else if (isFood == 3) {
                onLoadOtherGoodListAction()
            } else if (isFood == 4) {
                onLoadScenicGoodListAction()
            }
        }
        // Every details load restarts the related list at page 1, so a pull-to-refresh replaces
        // that list rather than appending to it.
        mPage = 1
        onLoadStoreListAction()
    }

    /**
     * Only is_collect 1 shows the selected icon; every other value shows the normal one.
     */
    fun setStoreCollectionStatus(details: StoreResp) {
        if (details.is_collect == 1) {
            img_collection.setImageResource(R.mipmap.pic_store_collection_select)
        } else {
            img_collection.setImageResource(R.mipmap.pic_store_collection_normal)
        }

    }

    /**
     * count comes from tj_list_count, separately from the list, so the title can differ from the
     * number of items shown. For is_food 2 the whole block is hidden, although the list below is
     * still filled.
     */
    fun setRecommendList(count: Int, list: List<FoodResp>) {
        if (mDetails!!.is_food == 4) {
            text_recommend_title.text = "景区推荐($count)"
        } else {
            if (mDetails!!.is_food == 2) {
                recommend_layout.visibility = View.GONE
            } else {
                text_recommend_title.text = "商家推荐($count)"
            }
        }

        // An empty list hides the RecyclerView and shows the empty layout, whose text is set in
        // code.
        if (list.size > 0) {
            mFoodAdapter!!.setData(list)
            rvRecommend.visibility = View.VISIBLE
            food_empty_layout.visibility = View.GONE
        } else {
            rvRecommend.visibility = View.GONE
            food_empty_layout.visibility = View.VISIBLE
            food_empty_layout.findViewById<TextView>(com.valtavia.library.R.id.base_empty_text).text = "暂无数据"
        }

    }

    /**
     * Follows the same empty-state pattern as the recommendation list; a non-empty list replaces
     * the adapter data.
     */
    fun setStoreCommentList(list: List<CommentResp>) {
        if (list.size > 0) {
            mCommentAdapter!!.setData(list)
            rvComment.visibility = View.VISIBLE
            comment_empty_layout.visibility = View.GONE
        } else {
            rvComment.visibility = View.GONE
            comment_empty_layout.visibility = View.VISIBLE
            comment_empty_layout.findViewById<TextView>(com.valtavia.library.R.id.base_empty_text).text = "暂无数据"
        }

    }

    fun setTieList(list: List<TieResp>) {
        if (list.size > 0) {
            mTieAdapter!!.setData(list)
            rvTie.visibility = View.VISIBLE
            tie_empty_layout.visibility = View.GONE
        } else {
            rvTie.visibility = View.GONE
            tie_empty_layout.visibility = View.VISIBLE
            tie_empty_layout.findViewById<TextView>(com.valtavia.library.R.id.base_empty_text).text = "暂无数据"
        }

    }

    /**
     * Page 1 attaches the adapter and replaces its data, and later pages append. Emptiness is
     * judged on the adapter's accumulated data, so an empty page 3 leaves the rows of pages 1 and
     * 2 visible.
     */
    fun setStoreList(storeList: List<ShopResp>) {

        if (mPage == 1) {
            rvStore.adapter = mStoreAdapter
            mStoreAdapter!!.setData(storeList)
        } else {
            mStoreAdapter!!.addMoreData(storeList)
        }

        if (mStoreAdapter!!.data.size == 0) {
            store_empty_layout.visibility = View.VISIBLE
            rvStore.visibility = View.GONE
            store_empty_layout.findViewById<TextView>(com.valtavia.library.R.id.base_empty_text).text = "暂无数据"
        } else {
            store_empty_layout.visibility = View.GONE
            rvStore.visibility = View.VISIBLE
        }
    }


    /**
     * An empty result hides the list but leaves any earlier rows inside the adapter.
     */
    fun setHotelRoomList(roomList: List<HotelRoomResp>) {
        if (roomList.size == 0) {
            rvHotel.visibility = View.GONE
        } else {
            rvHotel.visibility = View.VISIBLE
            mHotelRoomAdapter!!.setData(roomList)
        }

    }

    /**
     * Shared by the goods and scenic goods requests; a non-empty list is assigned to the adapter's
     * data property directly, unlike the setData calls used elsewhere.
     */
    fun setOtherGoodsList(goodList: List<FoodBrandResp>) {
        if (goodList.size == 0) {
            rvStoreGoods.visibility = View.GONE
        } else {
            rvStoreGoods.visibility = View.VISIBLE
            mOtherGoodAdapter!!.data = goodList
        }

    }


    /**
     * 店铺详情
     */
    fun loadStoreDetailsAction() {
        // Sends the current user id together with the shop id.
        val map = hashMapOf<String, String>()
        map["uid"] = getUId().toString()
        map["shop_id"] = storeId.toString()
        onRequestAction(
            HttpUrls.STORE_DETAILS_URL,
            HttpUrls.getRequestBody(map),
            object : IRequestCallback {
                // Only ends the pull-to-refresh animation. Hiding the loading indicator shown in
                // initData is left to the related-store request started from setStoreDetails.
                override fun onRequestFinish() {
                    smartRefreshLayout.finishRefresh()
                }

                override fun onRequestError(response: String?) {
                    showToast("加载失败")
                }

                override fun onRequestSuccess(msg: String?, response: String?) {
                    // The hour and mint values under yy_times start and end sit outside "details",
                    // so they are copied onto the Gson-parsed StoreResp before it is applied.
                    val data = JSONObject(response).optJSONObject("data")

                    parent_layout.visibility = View.VISIBLE
                    val yyTimes = data.optJSONObject("yy_times")

                    val startObjct = yyTimes.optJSONObject("start")
                    val start_hour = startObjct.optInt("hour")
                    val start_mint = startObjct.optInt("mint")

                    val endObjct = yyTimes.optJSONObject("end")
                    val end_hour = endObjct.optInt("hour")
                    val end_mint = endObjct.optInt("mint")

                    val new_details = data.optString("details")
                    val details = Gson().fromJson(new_details, StoreResp::class.java)
                    details.startHour = start_hour
                    details.startMinute = start_mint
                    details.endHour = end_hour
                    details.endMinute = end_mint

                    // Must run before setRecommendList, which reads mDetails.is_food.
                    setStoreDetails(details)


                    //人气榜
                    val local_top_count_rqbd = data.optInt("rq_counts")
                    // Rank labels appear only for positive counts; optInt yields 0 when a key is
                    // missing, which hides the label.
                    if (local_top_count_rqbd > 0) {
                        text_sentiment.visibility = View.VISIBLE
                        text_sentiment.text = "  人气榜:TOP$local_top_count_rqbd"
                    } else {
                        text_sentiment.visibility = View.GONE
                    }

                    //好评榜
                    val local_top_count_psbd = data.optInt("hppm_counts")

                    if (local_top_count_psbd > 0) {
                        text_good_comment.visibility = View.VISIBLE
                        text_good_comment.text = "  好评榜:TOP$local_top_count_psbd"
                    } else {
                        text_good_comment.visibility = View.GONE
                    }


                    //推荐
                    val recommendCount = data.optInt("tj_list_count")
                    // optString returns an empty string when tj_list is absent, and Gson returns
                    // null for empty input, hence the fallback to an empty list. The same holds
                    // for the comment and check-in lists below.
                    val newRecommendList = data.optString("tj_list")
                    var recommendList =
                        Gson().fromJson<ArrayList<FoodResp>>(
                            newRecommendList,
                            object : TypeToken<ArrayList<FoodResp>>() {}.type
                        )
                    if (recommendList == null) {
                        recommendList = arrayListOf()
                    }
                    setRecommendList(recommendCount, recommendList)

                    //评论列表
                    val comment = data.optJSONObject("comment")
                    val counts = comment.optJSONObject("count")
                    // Stored for the comment list link in initListener.
                    mCommentCounts = counts.optInt("counts")
                    val new_commentList = comment.optString("comment_list")
                    var commentList =
                        Gson().fromJson<ArrayList<CommentResp>>(
                            new_commentList,
                            object : TypeToken<ArrayList<CommentResp>>() {}.type
                        )
                    if (commentList == null) {
                        commentList = arrayListOf()
                    }
                    setStoreCommentList(commentList)

                    //打卡列表
                    val new_tieList = data.optString("daka_list")
                    var tieList =
                        Gson().fromJson<ArrayList<TieResp>>(
                            new_tieList,
                            object : TypeToken<ArrayList<TieResp>>() {}.type
                        )
                    if (tieList == null) {
                        tieList = arrayListOf()
                    }
                    setTieList(tieList)

                }

            }
        )
    }

    /**
     * 酒店预定列表
     */
    private fun onLoadHotelListAction() {
        // Sends the current check-in and check-out days. Both must be non-null, which
        // initHotelRecyclerView ensures before any details response can trigger this.
        showLoading("")
        val map = hashMapOf<String, String>()
        map["shop_id"] = storeId.toString()
        map["in_date"] = getFormatDate(mStartDate!!)
        map["out_date"] = getFormatDate(mEndDate!!)
        onRequestAction(
            HttpUrls.STORE_HOTEL_ROOM_LIST_URL,
            HttpUrls.getRequestBody(map),
            object : IRequestCallback {
                override fun onRequestFinish() {
                    hideLoading()
                }

                override fun onRequestError(response: String?) {
                }

                override fun onRequestSuccess(msg: String?, response: String?) {
                    // Unlike the details request, this reads data with getString, which throws a
                    // JSONException when the key is absent. An empty data string parses to null
                    // and is replaced by an empty list.
                    val data = JSONObject(response).getString("data")
                    var hotelRoomList =
                        Gson().fromJson<ArrayList<HotelRoomResp>>(
                            data,
                            object : TypeToken<ArrayList<HotelRoomResp>>() {}.type
                        )
                    if (hotelRoomList == null) {
                        hotelRoomList = arrayListOf()
                    }
                    setHotelRoomList(hotelRoomList)
                }

            })
    }

    /**
     * 其他商品列表
     */
    private fun onLoadOtherGoodListAction() {
        // Goods request for is_food 3; the result goes through setOtherGoodsList into
        // rvStoreGoods.
        showLoading("")
        val map = hashMapOf<String, String>()
        map["shop_id"] = storeId.toString()
        onRequestAction(
            HttpUrls.STORE_OTHER_GOOD_LIST_URL,
            HttpUrls.getRequestBody(map),
            object : IRequestCallback {
                override fun onRequestFinish() {
                    hideLoading()
                }

                override fun onRequestError(response: String?) {
                }

                override fun onRequestSuccess(msg: String?, response: String?) {
                    val data = JSONObject(response).getString("data")
                    var goodList =
                        Gson().fromJson<ArrayList<FoodBrandResp>>(
                            data,
                            object : TypeToken<ArrayList<FoodBrandResp>>() {}.type
                        )
                    if (goodList == null) {
                        goodList = arrayListOf()
                    }
                    setOtherGoodsList(goodList)
                }

            })
    }

    /**
     * 景区商品列表
     */
    private fun onLoadScenicGoodListAction() {
        // Uses the scenic goods endpoint but feeds the same setOtherGoodsList and rvStoreGoods as
        // the is_food 3 path.
        showLoading("")
        val map = hashMapOf<String, String>()
        map["shop_id"] = storeId.toString()
        onRequestAction(
            HttpUrls.STORE_SCENIC_GOOD_LIST_URL,
            HttpUrls.getRequestBody(map),
            object : IRequestCallback {
                override fun onRequestFinish() {
                    hideLoading()
                }

                override fun onRequestError(response: String?) {
                }

                override fun onRequestSuccess(msg: String?, response: String?) {
                    val data = JSONObject(response).getString("data")
                    var goodList =
                        Gson().fromJson<ArrayList<FoodBrandResp>>(
                            data,
                            object : TypeToken<ArrayList<FoodBrandResp>>() {}.type
                        )
                    if (goodList == null) {
                        goodList = arrayListOf()
                    }
                    setOtherGoodsList(goodList)
                }

            })
    }

    /**
     * 相关推荐
     */
    private fun onLoadStoreListAction() {
        // Pages are fixed at 20 items. Location comes from SPUtils, defaulting to "0" when nothing
        // is saved, and type1 requires mDetails to be set.
        val map = hashMapOf<String, String>()
        map["page"] = mPage.toString()
        map["num"] = "20"
        map["cx_type"] = "1"
        map["lng"] = SPUtils.get(Configs.BaseKey.LONGITUDE, "0").toString()
        map["lat"] = SPUtils.get(Configs.BaseKey.LATITUDE, "0").toString()
        map["xqtj_type"] = "1"
        map["shop_id"] = storeId.toString()
        map["type1"] = mDetails!!.type1.toString()

        onRequestAction(
            HttpUrls.STORE_LIST_URL,
            HttpUrls.getRequestBody(map),
            object : IRequestCallback {
                // loaded records that onRequestSuccess ran. If finish runs without it on a page
                // after the first, mPage steps back so the next load-more repeats that page; for
                // example, an unsuccessful page 3 returns mPage to 2.
                var loaded = false
                override fun onRequestFinish() {
                    if (!loaded && mPage > 1) mPage--
                    hideLoading()
                    smartRefreshLayout.finishRefresh()
                    smartRefreshLayout.finishLoadMore()
                }

                override fun onRequestError(response: String?) {

                }

                override fun onRequestSuccess(msg: String?, response: String?) {
                    loaded = true
                    val data = JSONObject(response).getString("data")
                    var storeList =
                        Gson().fromJson<ArrayList<ShopResp>>(
                            data,
                            object : TypeToken<ArrayList<ShopResp>>() {}.type
                        )
                    if (storeList == null) {
                        storeList = arrayListOf()
                    }

                    // An empty page stops further load-more. It is still passed on, so that on
                    // page 1 the empty layout appears.
                    if (storeList.size == 0) {
                        smartRefreshLayout.finishLoadMoreWithNoMoreData()
                    }

                    setStoreList(storeList)
                }
            })
    }

    /**
     * 收藏/取消操作
     */
    fun onCollectionAction(id: Int) {
        // Sends the user id, the store id as return_id, and a fixed collect_type.
        showLoading("")
        val map = hashMapOf<String, String>()
        map["uid"] = getUId().toString()
        map["return_id"] = id.toString()
        map["collect_type"] = "2"
        onRequestAction(
            HttpUrls.SHOP_COLLECT_URL,
            HttpUrls.getRequestBody(map),
            object : IRequestCallback {
                override fun onRequestFinish() {
                    hideLoading()
                }

                override fun onRequestError(response: String?) {
                }

                override fun onRequestSuccess(msg: String?, response: String?) {
                    showToast(msg)
                    // The state is toggled locally instead of refetched: 1 becomes 2, any other
                    // value becomes 1, and then the icon is redrawn.
                    mDetails!!.is_collect = if (mDetails!!.is_collect == 1) 2 else 1
                    setStoreCollectionStatus(mDetails!!)
                }
            })
    }

    /**
     * Check-in picker limited to days from today up to a fixed far-future date, showing only year,
     * month and day columns. Confirming does not store the day yet; it opens the check-out picker
     * with it.
     */
    private fun showStartTime() {

        val today = Calendar.getInstance()
        val endDate = Calendar.getInstance()
        endDate.set(2200, 1, 1, 0, 0, 0)

        val timePickerView = TimePickerBuilder(context, OnTimeSelectListener { date: Date?, v: View? ->
            val startDate = Calendar.getInstance()
            startDate.time = date
            showEndTime(startDate)
        })
            .setType(booleanArrayOf(true, true, true, false, false, false))
            .isDialog(true)
            .setTitleText("选择入住时间")
            .setSubmitColor(ContextCompat.getColor(context, R.color.theme_color))
            .setCancelColor(ContextCompat.getColor(context, R.color.edit_hint))
            .setDividerColor(ContextCompat.getColor(context, R.color.line))
            .setTextColorCenter(ContextCompat.getColor(context, R.color.theme_color))
            .setDate(today)
            .setRangDate(today, endDate)
            .isAlphaGradient(true)
            .build()
        //修改动画样式
        val dialog: Dialog = timePickerView.dialog
        // Anchors the dialog container full-width at the bottom of the screen, with the slide
        // animation and a 0.3 background dim.
        if (null != dialog) {
            val params = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM)
            params.leftMargin = 0
            params.rightMargin = 0
            timePickerView.dialogContainerLayout.layoutParams = params
            val dialogWindow = dialog.window
            dialogWindow?.setWindowAnimations(R.style.picker_view_slide_anim)
            dialogWindow?.setGravity(Gravity.BOTTOM)
            dialogWindow?.setDimAmount(0.3f)
        }

        // 弹出选择器
        timePickerView.show()
    }

    /**
     * Check-out picker whose earliest selectable day is one day after the chosen check-in, with
     * the same far-future upper bound.
     */
    private fun showEndTime(startDate: Calendar) {
        val endDate = Calendar.getInstance()
        endDate.set(2200, 1, 1, 0, 0, 0)

        val today = Calendar.getInstance()
        today.time = startDate.time
        today.add(Calendar.DATE, 1)

        val timePickerView = TimePickerBuilder(context, OnTimeSelectListener { date: Date?, v: View? ->
            setStartDate(startDate)
            val endDate = Calendar.getInstance()
            endDate.time = date
            setEndDate(endDate)
            // This showLoading call is followed by another one at the start of
            // onLoadHotelListAction.
            showLoading("")
            onLoadHotelListAction()

        })
            .setType(booleanArrayOf(true, true, true, false, false, false))
            .isDialog(true)
            .setTitleText("选择离店时间")
            .setSubmitColor(ContextCompat.getColor(context, R.color.theme_color))
            .setCancelColor(ContextCompat.getColor(context, R.color.edit_hint))
            .setDividerColor(ContextCompat.getColor(context, R.color.line))
            .setTextColorCenter(ContextCompat.getColor(context, R.color.theme_color))
            .setDate(today)
            .setRangDate(today, endDate)
            .isAlphaGradient(true)
            .build()
        //修改动画样式
        val dialog: Dialog = timePickerView.dialog
        if (null != dialog) {
            val params = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM)
            params.leftMargin = 0
            params.rightMargin = 0
            timePickerView.dialogContainerLayout.layoutParams = params
            val dialogWindow = dialog.window
            dialogWindow?.setWindowAnimations(R.style.picker_view_slide_anim)
            dialogWindow?.setGravity(Gravity.BOTTOM)
            dialogWindow?.setDimAmount(0.3f)
        }

        // 弹出选择器
        timePickerView.show()
    }
}
