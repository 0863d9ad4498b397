/*
 * Shows a hotel list for one brand id, with a banner carousel, a keyword or location search bar
 * and check-in/check-out date pickers. The list is fetched page by page through onRequestAction.
 * The query button, the search activity result, pull-to-refresh and a successful location fix all
 * reset mPage to 1 and reload, while load-more moves to the next page. mStartDate holds the chosen
 * check-in date and is read again when the check-out date is picked, to count the nights. Location
 * fixes are stored in SPUtils and sent with every list request as lng and lat.
 */
package com.wt.meihekou.ui.fragment.store

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import cn.bingoogolapple.baseadapter.BGAOnItemChildClickListener

import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.valtavia.library.utils.SPUtils
import com.valtavia.library.utils.image.ImageUtil
import com.valtavia.library.utils.log.HHLog
import com.valtavia.library.weight.font.MediumTextView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.stx.xhb.androidx.XBanner
import com.stx.xhb.androidx.transformers.Transformer
import com.wt.meihekou.R
import com.wt.meihekou.adapter.store.StoreHotelAdapter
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
import com.wt.meihekou.ui.act.store.StoreHotelSearchAct

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.HashMap

import org.json.JSONObject

/**
 * @PackageName: com.wt.meihekou.ui.fragment.store
 * @Description: 酒店  首页
 */
class StoreHotelFragment() : ProFragment(), IBannerInterface, AMapLocationListener {
    /**
     * Puts brandId into a new arguments bundle before assigning mKeywords, because the mKeywords
     * setter writes into that same bundle through requireArguments(), which throws while no
     * arguments are set.
     */
    constructor(brandId: Int, keywords: String) : this() {
        arguments = Bundle().apply { putInt("brandId", brandId) }
        mKeywords = keywords
    }

    /**
     * Read from the fragment arguments on each access; -1 stops onLoadStoreListAction from sending
     * a request, and the same value is returned as the banner type.
     */
    val mBrandId get() = requireArguments().getInt("brandId")
    /**
     * Backed by the "keywords" entry of the arguments bundle, so it reads as an empty string until
     * set, and setting it requires arguments to exist.
     */
    var mKeywords: String
        get() = requireArguments().getString("keywords", "")
        set(value) = requireArguments().putString("keywords", value)

    /**
     * Created in initRecyclerView; the list request callback and the item click handler
     * dereference it with !!.
     */
    var mAdapter: StoreHotelAdapter? = null
    /**
     * Created lazily by initLocation and released and nulled in onDestroyView, so the next
     * location tap builds a new client.
     */
    var mLocationClient: AMapLocationClient? = null

    /**分页*/
    var mPage: Int = 1
    /**
     * Check-in date shared by both pickers; setEndDate subtracts it from the check-out date to get
     * the number of nights.
     */
    var mStartDate = Calendar.getInstance()

    /**banner*/
    private var mBannerPresenter: BannerPresenter? = null
    /**
     * Filled by initHeaderBanner and refilled by setCourseBrandList, which uses !! on it, so
     * banner setup has to run before banner data is delivered.
     */
    private var mBannerList: ArrayList<BannerResp>? = null

    override fun getRootLayoutResID(): Int {
        return R.layout.act_store_hotel
    }

    override fun processLogic(savedInstanceState: Bundle?) {

    }

    /**
     * initHotelSearchView writes the default dates into the date text views that the pickers later
     * overwrite.
     */
    override fun initView() {
        hideToolbar()
        initRefreshLayout()
        initHeaderBanner()
        initHotelSearchView()
        initRecyclerView()
    }

    override fun initListener() {
        // The search activity is started with request code 9999, which onActivityResult checks
        // for.
        view!!.findViewById<MediumTextView>(R.id.text_hotel_keyword).setOnClickListener {
            onIntentForResult(StoreHotelSearchAct::class.java, null, 9999)
        }
        // The location client is built on the first tap and reused afterwards; each tap then
        // requests a fresh single fix.
        view!!.findViewById<LinearLayout>(R.id.location_layout).setOnClickListener {
            initLocation()
            onStartLocationAction()
        }
        // Both the check-in and the check-out rows open the check-in picker, which then opens the
        // check-out picker by itself.
        view!!.findViewById<LinearLayout>(R.id.start_layout).setOnClickListener {
            showStartTime()
        }
        view!!.findViewById<LinearLayout>(R.id.end_layout).setOnClickListener {
            showStartTime()
        }
        // Resets to the first page so that the response replaces the list instead of being
        // appended to it.
        view!!.findViewById<MediumTextView>(R.id.text_query).setOnClickListener {
            showLoading("")
            mPage = 1
            onLoadStoreListAction()
        }
    }

    /**
     * Loads the banners and the first page of hotels together; a keyword passed to the constructor
     * is shown in the search bar before the request goes out.
     */
    override fun initData() {
        showLoading("")
        if (mBannerPresenter == null)
            mBannerPresenter = BannerPresenter(this)
        mBannerPresenter!!.onLoadBannerListAction()

        if (mKeywords.isNotEmpty()) {
            view!!.findViewById<MediumTextView>(R.id.text_hotel_keyword).text = mKeywords
        }

        mPage = 1
        onLoadStoreListAction()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only result code 8888 from request 9999 counts as a search; the keyword is read from the
        // "keyword" extra, and a missing keyword leaves the current list as it is.
        if (requestCode == 9999 && resultCode == 8888) {
            //搜索事件
            val keyword = data!!.extras!!.getString("keyword")
            if (null != keyword) {
                mKeywords = keyword
                view!!.findViewById<MediumTextView>(R.id.text_hotel_keyword).text = keyword
                showLoading("")
                mPage = 1
                onLoadStoreListAction()
            }
        }
    }

    fun initRefreshLayout() {
        // Pull-to-refresh reloads the banners as well as the first page of hotels.
        view!!.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setOnRefreshListener {
            mBannerPresenter!!.onLoadBannerListAction()
            mPage = 1
            onLoadStoreListAction()
        }
        view!!.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setOnLoadMoreListener {
            // The page number is increased before the request and is rolled back in
            // onRequestFinish if the request fails.
            mPage++
            onLoadStoreListAction()
        }
    }

    /**
     * The RecyclerView gets the adapter's header-and-footer wrapper, and taps are routed through
     * item-child clicks, so only the view with id itemLayout opens the details screen.
     */
    fun initRecyclerView() {
        view!!.findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(context)
        mAdapter = StoreHotelAdapter(view!!.findViewById<RecyclerView>(R.id.recyclerView))
        view!!.findViewById<RecyclerView>(R.id.recyclerView).adapter = mAdapter!!.getHeaderAndFooterAdapter()
        view!!.findViewById<RecyclerView>(R.id.recyclerView).itemAnimator = DefaultItemAnimator()
        mAdapter!!.setOnItemChildClickListener(object : BGAOnItemChildClickListener {
            override fun onItemChildClick(group: ViewGroup?, view: View, position: Int) {
                // position is used as an index into the adapter's data list.
                val data = mAdapter!!.getData()[position]
                if (view.id == R.id.itemLayout) {
                    val bundle = Bundle()
                    bundle.putInt("storeId", data.id)
                    onIntent(StoreDetailsAct::class.java, bundle)
                }
            }
        })
        //设置空白布局样式
        view!!.findViewById<View>(R.id.collection_empty_layout).findViewById<TextView>(com.valtavia.library.R.id.base_empty_text).text = "暂无数据"
        // The empty view stays hidden until a response leaves the adapter with no rows.
        view!!.findViewById<View>(R.id.collection_empty_layout).setBackgroundColor(ContextCompat.getColor(context!!, R.color.white))
    }

    /**
     * 初始化banner
     */
    private fun initHeaderBanner() {
        //初始化
        val bannerBaseWidth = Apps.dp2px(343f)
        // dp2px sizes the 343×170 design box.
        val bannerBaseHeight = Apps.dp2px(170f)
        val layoutParams = view!!.findViewById<XBanner>(R.id.xbanner).layoutParams
        layoutParams.width = Apps.getPhoneWidth()
        // Keeps the banner at the design aspect ratio across the full screen width, using integer
        // division; for example, at 1080 px wide with 343 and 170 dp as 1029 and 510 px, the
        // height is 1080 × 510 / 1029 = 535 px.
        layoutParams.height = Apps.getPhoneWidth() * bannerBaseHeight / bannerBaseWidth
        view!!.findViewById<XBanner>(R.id.xbanner).layoutParams = layoutParams
        mBannerList = ArrayList()

        view!!.findViewById<XBanner>(R.id.xbanner).setPageTransformer(Transformer.Default) //设置banner显示效果参考Transformer类里面的常量
        view!!.findViewById<XBanner>(R.id.xbanner).setPageChangeDuration(1000) //更改动画时长
        view!!.findViewById<XBanner>(R.id.xbanner).setSlideScrollMode(ViewPager.SCROLL_STATE_DRAGGING) //设置viewpager的滑动模式
        view!!.findViewById<XBanner>(R.id.xbanner).setAllowUserScrollable(true) //设置viewpager是否允许滑动
        view!!.findViewById<XBanner>(R.id.xbanner).setAutoPlayAble(true) //设置viewpager是否允许自动滑动
        view!!.findViewById<XBanner>(R.id.xbanner).setPointsIsVisible(true) //设置指示点是否可见
        view!!.findViewById<XBanner>(R.id.xbanner).setPointPosition(2) //设置指示点位置

        /**
         * 加载网络image
         */
        view!!.findViewById<XBanner>(R.id.xbanner).loadImage(object : XBanner.XBannerAdapter {
            // Every model handed to the banner is cast to BannerResp, and its imgurl is loaded
            // into the item's iv_banner; the long-click listener only logs and returns false, so
            // the long press is not consumed.
            override fun loadBanner(banner: XBanner?, model: Any?, view: View?, position: Int) {
                val resp: BannerResp = model as BannerResp
                val ivBanner: ImageView = view!!.findViewById(R.id.iv_banner)
                ImageUtil.getInstance().loadImage(context, ivBanner, resp.imgurl)
                view.setOnLongClickListener {
                    HHLog.w("长按了第几张：$position，地址：" + resp.imgurl)
                    false
                }
            }
        })

        // Opens store details with the banner's url read as an integer store id.
        view!!.findViewById<XBanner>(R.id.xbanner).setOnItemClickListener { banner, model, view, position ->
            val resp: BannerResp = model as BannerResp
            val bundle = Bundle()
            // The banner's url field is parsed as a store id. Non-numeric text is ignored.
            val storeId = resp.url?.toIntOrNull() ?: return@setOnItemClickListener
            bundle.putInt("storeId", storeId)
            onIntent(StoreDetailsAct::class.java, bundle)
        }
    }

    /**
     * Defaults to a one-night stay, checking in today and checking out tomorrow. mStartDate is set
     * before setEndDate runs, because setEndDate counts the nights from it.
     */
    private fun initHotelSearchView() {
        //设置默认日期
        mStartDate = Calendar.getInstance()
        mStartDate.time = Calendar.getInstance().time
        setStartDate(mStartDate)
        val endDate = Calendar.getInstance()
        endDate.add(Calendar.DATE, 1)
        setEndDate(endDate)
    }

    /**
     * Sets up a single, high-accuracy fix that includes an address, and sends the result to
     * onLocationChanged on this fragment.
     */
    private fun initLocation() {
        if (mLocationClient == null) {
            //初始化client
            mLocationClient = AMapLocationClient(Apps.getApp())
            mLocationClient!!.setLocationListener(this)

            //设置定位参数
            val option = AMapLocationClientOption()
            //设置定位模式为AMapLocationMode.Hight_Accuracy，高精度模式。
            option.locationMode = AMapLocationClientOption.AMapLocationMode.Hight_Accuracy
            //获取一次定位结果
            option.isOnceLocation = true
            option.isNeedAddress = true //设置为true，就会返回地址信息
            //给定位客户端对象设置定位参数
            mLocationClient!!.setLocationOption(option)
        }
    }

    /**
     * Stopping before starting restarts the one-shot request, so a second tap asks for a new fix
     * even when the first is still pending.
     */
    private fun onStartLocationAction() {
        HHLog.w("酒店开始定位")
        if (null != mLocationClient) {
            mLocationClient!!.stopLocation() //停止定位
            mLocationClient!!.startLocation() //启动定位
        }
    }

    /**
     * The client is stopped and destroyed before the view goes away, because onLocationChanged
     * touches view!!.
     */
    override fun onDestroyView() {
        mLocationClient?.stopLocation()
        mLocationClient?.onDestroy()
        mLocationClient = null
        super.onDestroyView()
    }

    //定位回调
    override fun onLocationChanged(amapLocation: AMapLocation?) {
        // An errorCode of 0 is treated as success. The coordinates are saved for later list
        // requests, the address is shown in the search bar and a query is triggered; on failure
        // the code and info are only logged.
        if (amapLocation != null) {
            if (amapLocation.errorCode == 0) {
                //定位成功回调信息，设置相关消息
                var locationType: Int = amapLocation.locationType //获取当前定位结果来源
                val accuracy = amapLocation.accuracy //获取精度信息
                val date = Date(amapLocation.time)
                var df: SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss") //定义时间格式，获取时间
                val date2 = df.format(date) //日期转字符串
                amapLocation.district //城区信息
                val longitude = amapLocation.longitude //获取经度
                val latitude = amapLocation.latitude //获取纬度

                // These are read back as the lng and lat request parameters, which fall back to
                // "0" when no fix has been stored.
                SPUtils.put(Configs.BaseKey.LONGITUDE, longitude)
                SPUtils.put(Configs.BaseKey.LATITUDE, latitude)

                //设置当前定位地址
                view!!.findViewById<MediumTextView>(R.id.text_hotel_keyword).text = amapLocation.address

                HHLog.e("酒店定位成功，当前城市名称：" + amapLocation.address)

                // Runs the query button's listener, which shows loading, resets to page 1 and
                // reloads with the new coordinates.
                view!!.findViewById<MediumTextView>(R.id.text_query).callOnClick()

            } else {
                //定位失败
                var errCode: Int = amapLocation.errorCode
                var errInfo: String? = amapLocation.errorInfo
                Log.e("AmapError", "location Error, ErrCode:$errCode, errInfo:$errInfo")
            }
        }
    }

    /**
     * 设置起始时间
     */
    private fun setStartDate(data: Calendar) {
        // Labels the check-in date as today, tomorrow or the day after, comparing month and day
        // only when the year matches the current year; any other year hides the label and adds the
        // year to the format. For example, if today is the 5th of March and the date is the 6th of
        // March, the label is 明天 and the text is 03月06日.
        val year = data.get(Calendar.YEAR)
        val month = data.get(Calendar.MONTH)
        val day = data.get(Calendar.DAY_OF_MONTH)
        val tomorrow = Calendar.getInstance()//获取明天
        tomorrow.add(Calendar.DATE, 1)
        val day2 = Calendar.getInstance()//获取后天
        day2.add(Calendar.DATE, 2)

        val sdf: SimpleDateFormat
        // A date in a different calendar year always falls into the else branch, so when today is
        // the 31st of December, the 1st of January is shown with its year and no label.
        if (data[Calendar.YEAR] == Calendar.getInstance()[Calendar.YEAR]) {
            if (data[Calendar.MONTH] == Calendar.getInstance()[Calendar.MONTH] && data[Calendar.DAY_OF_MONTH] == Calendar.getInstance()[Calendar.DAY_OF_MONTH]) {
                view!!.findViewById<MediumTextView>(R.id.text_start_day).visibility = View.VISIBLE
                view!!.findViewById<MediumTextView>(R.id.text_start_day).text = "今天"
                sdf = SimpleDateFormat("MM月dd日")
            } else if (data[Calendar.MONTH] == tomorrow[Calendar.MONTH] && data[Calendar.DAY_OF_MONTH] == tomorrow[Calendar.DAY_OF_MONTH]) {
                view!!.findViewById<MediumTextView>(R.id.text_start_day).visibility = View.VISIBLE
                view!!.findViewById<MediumTextView>(R.id.text_start_day).text = "明天"
                sdf = SimpleDateFormat("MM月dd日")
            } else {
                if (data[Calendar.MONTH] == day2[Calendar.MONTH] && data[Calendar.DAY_OF_MONTH] == day2[Calendar.DAY_OF_MONTH]) {
                    view!!.findViewById<MediumTextView>(R.id.text_start_day).visibility = View.VISIBLE
                    view!!.findViewById<MediumTextView>(R.id.text_start_day).text = "后天"
                    sdf = SimpleDateFormat("MM月dd日")
                } else {
                    view!!.findViewById<MediumTextView>(R.id.text_start_day).visibility = View.GONE
                    sdf = SimpleDateFormat("MM月dd日")
                }
            }
        } else {
            view!!.findViewById<MediumTextView>(R.id.text_start_day).visibility = View.GONE
            sdf = SimpleDateFormat("yyyy年MM月dd日")
        }
        view!!.findViewById<MediumTextView>(R.id.text_start_date).text = sdf.format(data.timeInMillis)
    }

    /**
     * 设置结束时间
     */
    private fun setEndDate(data: Calendar) {
        val year = data.get(Calendar.YEAR)
        val month = data.get(Calendar.MONTH)
        val day = data.get(Calendar.DAY_OF_MONTH)
        val tomorrow = Calendar.getInstance()//获取明天
        tomorrow.add(Calendar.DATE, 1)
        val day2 = Calendar.getInstance()//获取后天
        day2.add(Calendar.DATE, 2)

        val sdf: SimpleDateFormat
        if (data[Calendar.YEAR] == Calendar.getInstance()[Calendar.YEAR]) {
            if (data[Calendar.MONTH] == tomorrow[Calendar.MONTH] && data[Calendar.DAY_OF_MONTH] == tomorrow[Calendar.DAY_OF_MONTH]) {
                view!!.findViewById<MediumTextView>(R.id.text_end_day).visibility = View.VISIBLE
                view!!.findViewById<MediumTextView>(R.id.text_end_day).text = "明天"
                sdf = SimpleDateFormat("MM月dd日")
            } else if (data[Calendar.MONTH] == day2[Calendar.MONTH] && data[Calendar.DAY_OF_MONTH] == day2[Calendar.DAY_OF_MONTH]) {
                view!!.findViewById<MediumTextView>(R.id.text_end_day).visibility = View.VISIBLE
                view!!.findViewById<MediumTextView>(R.id.text_end_day).text = "后天"
                sdf = SimpleDateFormat("MM月dd日")
            } else {
                view!!.findViewById<MediumTextView>(R.id.text_end_day).visibility = View.GONE
                sdf = SimpleDateFormat("MM月dd日")
            }
        } else {
            view!!.findViewById<MediumTextView>(R.id.text_end_day).visibility = View.GONE
            sdf = SimpleDateFormat("yyyy年MM月dd日")
        }

        view!!.findViewById<MediumTextView>(R.id.text_end_date).text = sdf.format(data.timeInMillis)


        //设置间隔日期
        HHLog.e(">>>>>>>>默认开始时间：${mStartDate.timeInMillis}")
        // The millisecond gap is divided by 86,400,000 and truncated; for example, a gap of
        // 172,800,000 ms gives 2 nights.
        val amount = ((data.timeInMillis - mStartDate.timeInMillis) / (1000 * 60 * 60 * 24)).toInt()
        HHLog.e("相差天数>>>>>>>>>>>>>>>$amount")
        setEveningAmountText(amount)
    }

    /**
     * 设置多少晚
     */
    private fun setEveningAmountText(amount: Int) {
        // Shows the count as 共N晚.
        view!!.findViewById<MediumTextView>(R.id.text_evening_num).text = "共${amount}晚"
    }

    /**
     * 开始弹出时间选择器
     */
    private fun showStartTime() {
        // Upper limit of the selectable range; the indexed set passes the year, the zero-based
        // month, the day, the hour and the minute, and the assigned 0 is the seconds.
        val endDate = Calendar.getInstance()
        //可选的最大日期
        endDate[2200, 1, 1, 0, 0] = 0
        // Resetting to now makes the current moment both the preselected day and the earliest
        // allowed day. The check-in label is only redrawn after a check-out date is picked, in
        // showEndTime's callback.
        mStartDate = Calendar.getInstance()
        val pickerView = TimePickerBuilder(context, object : OnTimeSelectListener {
            override fun onTimeSelect(date: Date, v: View?) {//选中事件回调
                // Writes into the shared mStartDate, which showEndTime reads to build its own
                // range.
                mStartDate.time = date
                //调用日期选择器
                showEndTime()
            }
        })//年月日时分秒 的显示与否，不设置则默认全部显示
                .setType(booleanArrayOf(true, true, true, false, false, false)) //是否显示为对话框样式
                .isDialog(true) //设置标题
                .setTitleText("选择入住时间") //submit、cancel 按钮颜色
                .setSubmitColor(ContextCompat.getColor(context!!, R.color.theme_color))
                .setCancelColor(ContextCompat.getColor(context!!, R.color.edit_hint)) //分割线颜色
                .setDividerColor(ContextCompat.getColor(context!!, R.color.line)) //中心文字颜色
                .setTextColorCenter(ContextCompat.getColor(context!!, R.color.theme_color)) //滚动选中的那条数据的默认时间为当前时间
                .setDate(mStartDate) //设置年月选择范围
                .setRangDate(mStartDate, endDate) //true表示两边字体慢慢变淡
                .isAlphaGradient(true) //创建时间选择器
                .build()
        // Shows the picker as a full-width bottom sheet with a slide animation and a 0.3 dim
        // behind it.
        val dialog = pickerView.dialog
        if (null != dialog) {
            val layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM)
            layoutParams.leftMargin = 0
            layoutParams.rightMargin = 0
            pickerView!!.dialogContainerLayout.layoutParams = layoutParams
            val dialogWindow = dialog.window
            if (null != dialogWindow) {
                dialogWindow.setWindowAnimations(R.style.picker_view_slide_anim)
                dialogWindow.setGravity(Gravity.BOTTOM)
                dialogWindow.setDimAmount(0.3f)
            }
        }
        pickerView.show()
    }

    /**
     * 开始弹出时间选择器
     */
    private fun showEndTime() {
        val endDate = Calendar.getInstance()
        //可选的最大日期
        endDate[2200, 1, 1, 0, 0] = 0
        // Check-in plus one day is both the preselected value and the lower bound, so check-out
        // can never be earlier than the day after check-in.
        val defaultDate = Calendar.getInstance()
        defaultDate.time = mStartDate.time
        defaultDate.add(Calendar.DATE, 1) //自动添加一天
        val pickerView = TimePickerBuilder(context, object : OnTimeSelectListener {
            override fun onTimeSelect(date: Date, v: View?) {//选中事件回调
                // Redraws the check-in label first, then the check-out label, and setEndDate
                // recomputes the nights from mStartDate.
                setStartDate(mStartDate)
                val data = Calendar.getInstance()
                data.time = date
                setEndDate(data)
            }
        })//年月日时分秒 的显示与否，不设置则默认全部显示
                .setType(booleanArrayOf(true, true, true, false, false, false)) //是否显示为对话框样式
                .isDialog(true) //设置标题
                .setTitleText("选择离店时间") //submit、cancel 按钮颜色
                .setSubmitColor(ContextCompat.getColor(context!!, R.color.theme_color))
                .setCancelColor(ContextCompat.getColor(context!!, R.color.edit_hint)) //分割线颜色
                .setDividerColor(ContextCompat.getColor(context!!, R.color.line)) //中心文字颜色
                .setTextColorCenter(ContextCompat.getColor(context!!, R.color.theme_color)) //滚动选中的那条数据的默认时间为入住时间的后一天
                .setDate(defaultDate) //设置年月选择范围
                .setRangDate(defaultDate, endDate) //true表示两边字体慢慢变淡
                .isAlphaGradient(true) //创建时间选择器
                .build()
        val dialog = pickerView.dialog
        if (null != dialog) {
            val layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM)
            layoutParams.leftMargin = 0
            layoutParams.rightMargin = 0
            pickerView!!.dialogContainerLayout.layoutParams = layoutParams
            val dialogWindow = dialog.window
            if (null != dialogWindow) {
                dialogWindow.setWindowAnimations(R.style.picker_view_slide_anim)
                dialogWindow.setGravity(Gravity.BOTTOM)
                dialogWindow.setDimAmount(0.3f)
            }
        }
        pickerView.show()
    }

    /**
     * Returns whatever the search bar shows, which can be a keyword or a location address, not
     * mKeywords.
     */
    fun getSearchKeyWord(): String {
        return view!!.findViewById<MediumTextView>(R.id.text_hotel_keyword).text.toString()
    }

    /**
     * 获取商店列表
     */
    private fun onLoadStoreListAction() {
        // -1 marks an invalid brand id; no request is sent, so the loading and the refresh and
        // load-more spinners are ended here, as onRequestFinish would.
        if (mBrandId == -1) {
            showToast("商家分类id有误")
            hideLoading()
            view!!.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishRefresh()
            view!!.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishLoadMore()
            return
        }
        // Sends 20 items per page, the current page, the stored coordinates, the brand id as type1
        // and, when it is not empty, the keyword.
        val args: MutableMap<String, String> = HashMap()
        args["page"] = mPage.toString()
        args["num"] = "20"
        args["cx_type"] = "1"
        args["lng"] = SPUtils.get(Configs.BaseKey.LONGITUDE, "0").toString()
        args["lat"] = SPUtils.get(Configs.BaseKey.LATITUDE, "0").toString()
        args["type1"] = mBrandId.toString()
        if (mKeywords.isNotEmpty()) {
            args["keywords"] = mKeywords
        }
        onRequestAction(HttpUrls.STORE_LIST_URL, HttpUrls.getRequestBody(args), object : IRequestCallback {
            // Set only by a successful response. For example, if load-more moves from page 2 to 3
            // and the request fails, onRequestFinish puts mPage back to 2, so the next load-more
            // asks for page 3 again.
            var loaded = false
            override fun onRequestSuccess(msg: String?, response: String?) {
                loaded = true
                // The "data" field is parsed as a list of ShopResp; a null result becomes an empty
                // list, and an empty page turns off further load-more.
                val jsonObject = JSONObject(response)
                val shopRespList = jsonObject.getString("data")
                var result: MutableList<ShopResp>? = Gson().fromJson<MutableList<ShopResp>>(shopRespList, object : TypeToken<MutableList<ShopResp>>() {}.type)
                if (null == result) {
                    result = ArrayList()
                }
                //没有数据了
                if (result.size == 0) view!!.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishLoadMoreWithNoMoreData()
                // The first page replaces the adapter contents, and later pages are appended.
                if (mPage == 1) {
                    mAdapter!!.setData(result)
                } else {
                    mAdapter!!.addMoreData(result)
                }

                // The empty view depends on the total number of rows, so an empty later page still
                // leaves the earlier rows visible.
                if (mAdapter!!.getData().size == 0) {
                    view!!.findViewById<View>(R.id.collection_empty_layout).visibility = View.VISIBLE
                    view!!.findViewById<RecyclerView>(R.id.recyclerView).visibility = View.GONE
                } else {
                    view!!.findViewById<View>(R.id.collection_empty_layout).visibility = View.GONE
                    view!!.findViewById<RecyclerView>(R.id.recyclerView).visibility = View.VISIBLE
                }
            }

            // Ends the loading dialog and both refresh spinners whether or not the request
            // succeeded.
            override fun onRequestFinish() {
                if (!loaded && mPage > 1) mPage--
                hideLoading()
                view!!.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishRefresh()
                view!!.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishLoadMore()
            }

            override fun onRequestError(response: String?) {
            }
        })
    }

    /**
     * 获取banner的typeid
     */
    override fun getBannerType(): Int {
        // The banner presenter filters banners by the same brand id that is used for the list.
        return mBrandId
    }

    /**
     * 设置banner数据
     */
    override fun setCourseBrandList(autoPlayTime: Int, bannerList: ArrayList<BannerResp>) {
        // Copies into the list owned by this fragment before handing it to the banner;
        // autoPlayTime is in seconds, so 3 becomes 3000 ms.
        mBannerList!!.clear()
        mBannerList!!.addAll(bannerList)
        view!!.findViewById<XBanner>(R.id.xbanner).setAutoPalyTime(autoPlayTime * 1000)
        view!!.findViewById<XBanner>(R.id.xbanner).setBannerData(R.layout.base_banner_radius_item, mBannerList!!)
    }

    override fun getBannerMany(): Int {
        return 2
    }
}
