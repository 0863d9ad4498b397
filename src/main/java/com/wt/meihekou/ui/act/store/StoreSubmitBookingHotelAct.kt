/*
 * Lets the user book a hotel room: it shows the stay dates, room count, total price, coupon state
 * and the room's notice, then creates an order and starts payment. initData copies the room from
 * the launching intent into mRoomInfo, and the date pickers write back into it. mTotalPrice times
 * mRoomNum drives both the shown price and the coupon spend threshold, so a new room count clears
 * the chosen coupon and reloads the list. Submitting checks the contact fields, opens the pay-type
 * dialog, posts the order, then either opens the result screen directly for pay type 3 or requests
 * pay data and passes it to PayUtils.
 */
package com.wt.meihekou.ui.act.store

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.valtavia.library.utils.log.HHLog
import com.valtavia.library.weight.font.BoldTextView
import com.valtavia.library.weight.font.MediumTextView
import com.valtavia.library.weight.font.RegularEditView
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.bean.SHARE_MEDIA
import com.wt.meihekou.R
import com.wt.meihekou.config.Configs
import com.wt.meihekou.http.HttpUrls
import com.wt.meihekou.http.resp.CouponResp
import com.wt.meihekou.http.resp.HotelRoomResp
import com.wt.meihekou.http.resp.OrderPrepayResp
import com.wt.meihekou.http.resp.StoreResp
import com.wt.meihekou.pro.IRequestCallback
import com.wt.meihekou.pro.ProAct
import com.wt.meihekou.utils.StringUtils
import com.wt.meihekou.utils.dialog.OrderSubmitCouponDialog
import com.wt.meihekou.utils.dialog.StoreBookingPayTypeDialog
import com.wt.meihekou.utils.dialog.StoreHotelRoomNumDialog
import com.wt.meihekou.utils.dialog.TipsDialog
import com.wt.meihekou.utils.pay.PayContact
import com.wt.meihekou.utils.pay.PayUtils
import com.wt.meihekou.utils.pay.alipay.AliPayResult
import com.wt.meihekou.utils.pay.alipay.IAliPayCallback
import com.wt.meihekou.wxapi.WXPayEntryActivity
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Calendar

class StoreSubmitBookingHotelAct : ProAct() {
    /**
     * Set once in initData from the intent extras; every later `!!` on it assumes initData has
     * already run, and the date setters change its inDate and outDate in place.
     */
    var mRoomInfo: HotelRoomResp? = null
    /**
     * Holds the room's single-unit price from initData; every total shown or sent is this value
     * times mRoomNum.
     */
    var mTotalPrice: Double = 0.0
    /**
     * Starts at 1 and changes only through the room-count dialog.
     */
    var mRoomNum: Int = 1

    var mCouponDialog: OrderSubmitCouponDialog? = null
    /**
     * Null means no coupon, which onSubmitAction sends as coupon_id "0"; it is cleared whenever
     * the room count changes.
     */
    var mSelectCoupon: CouponResp? = null

    var mPayTypeDialog: StoreBookingPayTypeDialog? = null
    /**
     * Stays -1 until a pay type is accepted in the pay-type dialog, and is sent as pay_type both
     * when creating and when paying the order.
     */
    var mPayType: Int = -1
    /**
     * Built on first use and reused, so its room list is filled only once.
     */
    var mRoomNumDialog: StoreHotelRoomNumDialog? = null
    override fun getLayoutId(): Int {
        return R.layout.act_store_submit_booking_hotel
    }

    override fun initView() {
        setTitle(storeInfo.title)
        initWebView()
    }

    override fun initListener() {
        findViewById<BoldTextView>(R.id.text_coupon).setOnClickListener {
            // Passing true makes the coupon list open in a dialog once it loads, rather than only
            // updating the label.
            showLoading("")
            onLoadCouponListAction(true)
        }
        findViewById<MediumTextView>(R.id.text_start_date).setOnClickListener {
            showStartTime()
        }
        findViewById<MediumTextView>(R.id.text_end_date).setOnClickListener {
            showEndTime()
        }
        findViewById<BoldTextView>(R.id.text_room_num).setOnClickListener {
            // The room list comes from lave_stock and is set only right after the dialog is first
            // created, so later stock changes do not reach it.
            if (null == mRoomNumDialog) {
                mRoomNumDialog = StoreHotelRoomNumDialog(getContext(), object :
                    StoreHotelRoomNumDialog.OnClick {
                    override fun click(amount: Int) {
                        // Updates the count and the price. The old coupon is then dropped because
                        // its threshold may no longer hold, and the silent reload refreshes the
                        // coupon label for the new total.
                        mRoomNum = amount
                        setRoomNum()
                        // 重新选择房间
                        mSelectCoupon = null
                        onLoadCouponListAction(false)
                    }

                })
                mRoomNumDialog?.show()
                mRoomNumDialog?.let {
                    it.setRoomNumList(mRoomInfo!!.lave_stock)
                }
            } else {
                mRoomNumDialog?.show()
            }
        }
        findViewById<MediumTextView>(R.id.text_submit).setOnClickListener {
            HHLog.e("入店时间：" + getFormatDate(mRoomInfo!!.inDate));
            HHLog.e("离店时间：" + getFormatDate(mRoomInfo!!.outDate));
            // Checks are made in order and stop at the first empty field; both values are trimmed,
            // so a field holding only spaces counts as empty.
            when {
                userName.isEmpty() -> {
                    showToast("请输入联系人姓名")
                }
                userMoblie.isEmpty() -> {
                    showToast("请输入联系人电话")
                }
                else -> {
                    // 选择支付方式
                    showChoosePayTypeDialog()
                }
            }


        }
    }

    override fun initData() {
        // The room is read into mRoomInfo once here; from then on all code reads and changes
        // mRoomInfo.
        mRoomInfo = hotelRoomInfo
        // setStartDate may move outDate to the next day when outDate is not after inDate;
        // setEndDate's argument is read after that call, so it shows the adjusted date.
        setStartDate(mRoomInfo!!.inDate)
        setEndDate(mRoomInfo!!.outDate)
        mTotalPrice = mRoomInfo!!.price;
        setRoomNum()
        // The room's prnotice is wrapped by StringUtils at size 13 in grey and loaded with no base
        // URL and no history URL.
        findViewById<WebView>(R.id.webView).loadDataWithBaseURL(
            null,
            StringUtils.getHtmlDataSetFontSizeAndColor(mRoomInfo!!.prnotice, 13, "#999999"),
            "text/html",
            "utf-8",
            null
        )
        // Runs last because the coupon threshold needs mTotalPrice and mRoomNum to be set; false
        // only updates the coupon label.
        onLoadCouponListAction(false)
    }

    /**
     * 初始化WebView
     */
    @SuppressLint("SetJavaScriptEnabled")
    private fun initWebView() {
        //设置支持JavaScript操作
        findViewById<WebView>(R.id.webView).settings.javaScriptEnabled = true
        //设置是否支持变焦，若支持变焦，则显示变焦按钮
        findViewById<WebView>(R.id.webView).settings.setSupportZoom(false)
        //设置是否显示变焦按钮，若支持变焦，则此项必须为true
        findViewById<WebView>(R.id.webView).settings.builtInZoomControls = false
        // 支持各种分辨率
        findViewById<WebView>(R.id.webView).settings.useWideViewPort = true
        //扩大比例的缩放
        findViewById<WebView>(R.id.webView).settings.loadWithOverviewMode = true
        // 自适应屏幕
        findViewById<WebView>(R.id.webView).settings
            .layoutAlgorithm = WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING
        // Pins text zoom at 100 percent so the notice keeps one text scale.
        findViewById<WebView>(R.id.webView).settings.textZoom = 100
    }


    /**
     * 获取商铺信息
     */
    val storeInfo
        get() = intent.extras!!.getSerializable("storeInfo") as StoreResp

    /**
     * 获取房间信息
     */
    val hotelRoomInfo
        get() = intent.extras!!.getSerializable("roomInfo") as HotelRoomResp

    /**
     * Read from the edit field on each access, trimmed, so the submit check and the order request
     * use the same value.
     */
    val userName
        get() = findViewById<RegularEditView>(R.id.edit_username).text.toString().trim()

    val userMoblie
        get() = findViewById<RegularEditView>(R.id.edit_moblie).text.toString().trim()

    /**
     * Formats as year-month-day using the device's default locale and time zone; the time of day
     * is dropped.
     */
    private fun getFormatDate(date: Calendar): String {
        return SimpleDateFormat("yyyy-MM-dd").format(date.timeInMillis)
    }

    /**
     * Keeps check-out after check-in: if the new check-in is on or after the current check-out,
     * check-out becomes check-in plus one day. For example, check-in on the 10th with check-out on
     * the 10th moves check-out to the 11th.
     */
    private fun setStartDate(calendar: Calendar) {
        mRoomInfo!!.inDate = calendar
        findViewById<MediumTextView>(R.id.text_start_date).text = getFormatDate(calendar)
        // 入住时间与离店时间对比
        if (calendar.timeInMillis >= mRoomInfo!!.outDate.timeInMillis) {
            // A new Calendar is built so the check-out object is separate from the check-in
            // Calendar passed in.
            val newEndDate = Calendar.getInstance()
            newEndDate.timeInMillis = calendar.timeInMillis
            //指定时间+1
            newEndDate.add(Calendar.DATE, 1)
            setEndDate(newEndDate)
        }
    }

    /**
     * Sets check-out without checking it against check-in; showEndTime's picker range is what
     * keeps it later.
     */
    private fun setEndDate(calendar: Calendar) {
        mRoomInfo!!.outDate = calendar
        findViewById<MediumTextView>(R.id.text_end_date).text = getFormatDate(calendar)
    }

    /**
     * Shows the count and resets the price to the full total, so any coupon discount drops off the
     * shown price.
     */
    internal fun setRoomNum() {
        findViewById<BoldTextView>(R.id.text_room_num).text = mRoomNum.toString()
        setPayPrice(mTotalPrice * mRoomNum)
    }

    /**
     * The amount is passed through stringToFormat before the currency sign is added.
     */
    fun setPayPrice(payPrice: Double) {
        findViewById<BoldTextView>(R.id.text_pay_price).text = "￥" + stringToFormat(payPrice.toString())
    }

    //------------------------------------------------------dialog------------------------------------------------

    fun showErrorDialog() {
        // Shown when the user picks pay type 2 and the check finds WeChat not installed.
        val dialog = TipsDialog(getContext())
        dialog.show()
        dialog.setTipsTitle("温馨提示")
        dialog.setTips("请先下载微信APP，才能使用微信支付")
    }

    private fun showStartTime() {
        // 时间选择器
        val startDate = Calendar.getInstance()
        // Check-in may be any day from today up to a far fixed upper bound.
        val endDate = Calendar.getInstance()
        // Kotlin's indexed set calls Calendar.set(year, month, day, hour, minute, second); the
        // month is zero-based.
        endDate[2200, 1, 1, 0, 0] = 0
        val pvTime1 =
            TimePickerBuilder(getContext(), OnTimeSelectListener { date, v ->
                val calendar = Calendar.getInstance()
                calendar.time = date
                // Going through setStartDate rather than setting the field keeps the check-out
                // adjustment.
                setStartDate(calendar)
            })
                .setType(booleanArrayOf(true, true, true, false, false, false))
                .isDialog(true)
                .setTitleText("选择入住时间")
                .setSubmitColor(ContextCompat.getColor(getContext(), R.color.theme_color))
                .setCancelColor(ContextCompat.getColor(getContext(), R.color.edit_hint))
                .setDividerColor(ContextCompat.getColor(getContext(), R.color.line))
                .setTextColorCenter(ContextCompat.getColor(getContext(), R.color.theme_color))//设置选中文本的颜色值
                .setDate(startDate)
                .setRangDate(startDate, endDate)
                .isAlphaGradient(true)
                .build()
        // The dialog exists only because isDialog(true) is set; it is stretched full width and
        // anchored to the bottom.
        val mDialog = pvTime1.dialog
        if (mDialog != null) {
            val params = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM
            )
            params.leftMargin = 0
            params.rightMargin = 0
            pvTime1.dialogContainerLayout.layoutParams = params
            val dialogWindow = mDialog.window
            if (dialogWindow != null) {
                dialogWindow.setWindowAnimations(R.style.picker_view_slide_anim) //修改动画样式
                dialogWindow.setGravity(Gravity.BOTTOM) //改成Bottom,底部显示
                dialogWindow.setDimAmount(0.3f)
            }
        }
        pvTime1.show()
    }

    private fun showEndTime() {
        // 时间选择器
        val endDate = Calendar.getInstance()
        endDate[2200, 1, 1, 0, 0] = 0
        // The earliest selectable check-out is one day after the current check-in, so a picked
        // check-out is always later than check-in.
        val startDate = Calendar.getInstance()
        startDate.time = mRoomInfo!!.inDate.time
        startDate.add(Calendar.DATE, 1)
        val pvTime =
            TimePickerBuilder(getContext(), OnTimeSelectListener { date, v ->
                val calendar = Calendar.getInstance()
                calendar.time = date
                // No check against check-in is needed here because the picker range already starts
                // the day after it.
                setEndDate(calendar)
            })
                .setType(booleanArrayOf(true, true, true, false, false, false))
                .isDialog(true)
                .setTitleText("选择离店时间")
                .setSubmitColor(ContextCompat.getColor(getContext(), R.color.theme_color))
                .setCancelColor(ContextCompat.getColor(getContext(), R.color.edit_hint))
                .setDividerColor(ContextCompat.getColor(getContext(), R.color.line))
                .setTextColorCenter(ContextCompat.getColor(getContext(), R.color.theme_color))//设置选中文本的颜色值
                .setDate(startDate)
                .setRangDate(startDate, endDate)
                .isAlphaGradient(true)
                .build()
        val mDialog = pvTime.dialog
        if (mDialog != null) {
            val params = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM
            )
            params.leftMargin = 0
            params.rightMargin = 0
            pvTime.dialogContainerLayout.layoutParams = params
            val dialogWindow = mDialog.window
            if (dialogWindow != null) {
                dialogWindow.setWindowAnimations(R.style.picker_view_slide_anim) //修改动画样式
                dialogWindow.setGravity(Gravity.BOTTOM) //改成Bottom,底部显示
                dialogWindow.setDimAmount(0.3f)
            }
        }
        pvTime.show()
    }

    private fun showCouponDialog(list: ArrayList<CouponResp>) {
        // An empty list never opens the dialog; the user only gets a toast.
        if (list.size == 0) {
            showToast("无可用优惠券")
            return
        }

        // Created once; its callback reads mTotalPrice and mRoomNum at click time, so it uses the
        // current room count.
        if (null == mCouponDialog) {
            mCouponDialog = OrderSubmitCouponDialog(getContext(), object : OrderSubmitCouponDialog.OnClick {

                override fun click(coupon: CouponResp?) {
                    mSelectCoupon = coupon
                    // Null means the user chose no coupon, which restores the full total. A chosen
                    // coupon subtracts its val from the total, e.g. price 200, 2 rooms, val 50
                    // gives 350.
                    if (coupon == null) {
                        findViewById<BoldTextView>(R.id.text_coupon).text = "不使用优惠券"
                        setPayPrice(mTotalPrice * mRoomNum)
                    } else {
                        findViewById<BoldTextView>(R.id.text_coupon).text =
                            "-￥" + stringToFormat(coupon.`val`.toString())
                        setPayPrice(mTotalPrice * mRoomNum - coupon.`val`)
                        mCouponDialog?.dismiss();
                    }

                }

            })
        }

        // 设置选中的优惠券
        if (mSelectCoupon != null) {
            // The list is freshly parsed, so the current coupon is marked again by matching id;
            // only the first match is marked.
            for (item in list) {
                if (item.id == mSelectCoupon!!.id) {
                    item.setSelect(true)
                    break
                }
            }
        }

        // The list is set after show(), so the dialog always shows the newest list.
        mCouponDialog?.show()
        mCouponDialog?.let {
            it.setCouponList(list)
        }
    }

    private fun showChoosePayTypeDialog() {
        // 选择支付方式
        if (null == mPayTypeDialog) {
            mPayTypeDialog = StoreBookingPayTypeDialog(getContext(), object : StoreBookingPayTypeDialog.OnClick {
                override fun click(payType: Int) {
                    // 判断微信是否安装
                    if (payType == 2
                        && !UMShareAPI.get(getContext())
                            .isInstall(this@StoreSubmitBookingHotelAct, SHARE_MEDIA.WEIXIN)
                    ) {
                        showErrorDialog();
                        return;
                    }
                    // The pay type is stored before submitting because onSubmitAction and
                    // onPayOrderAction both read mPayType. The loading shown here is hidden by the
                    // order request's finish callback.
                    mPayType = payType;
                    showLoading("");
                    onSubmitAction();
                }

            });
            mPayTypeDialog?.show();
        } else {
            mPayTypeDialog?.show()
        }
    }

    //------------------------------------------------------http------------------------------------------------

    /**
     * 获取优惠券
     *
     * @param isShow 是否显示dialog
     */
    internal fun onLoadCouponListAction(isShow: Boolean) {
        // The coupon click also shows loading before calling here; onRequestFinish hides it on
        // both success and error.
        showLoading("")
        val map: MutableMap<String, String> = HashMap()
        map["uid"] = getUId().toString()
        map["token"] = getToken()
        map["type"] = "1"
        // The spend threshold sent is the price of one room times mRoomNum. Changing the room
        // count reloads the list with the new threshold.
        map["manzu"] = (mTotalPrice * mRoomNum).toString()        // 满足价格
        // is_food and id come from the store passed in the intent.
        map["c_type"] = storeInfo.is_food.toString()        // 分类
        map["shop_id"] = storeInfo.id.toString()
        onRequestAction(HttpUrls.COUPON_MINE_URL, HttpUrls.getRequestBody(map), object : IRequestCallback {
            // Errors are ignored here, so the coupon label keeps its previous text.
            override fun onRequestError(response: String?) {}

            override fun onRequestFinish() {
                hideLoading()
            }

            override fun onRequestSuccess(msg: String, response: String) {
                // A missing "data" gives an empty string through optString. A null parse result is
                // replaced with an empty list, so the label then reads as no coupons.
                val json = JSONObject(response)
                var couponList = Gson().fromJson<ArrayList<CouponResp>>(
                    json.optString("data"),
                    object : TypeToken<List<CouponResp>>() {}.type
                )
                if (null == couponList) {
                    couponList = ArrayList()
                }
                findViewById<BoldTextView>(R.id.text_coupon).text =
                    if (couponList.size == 0) "无可用优惠券" else "可用" + couponList.size + "张优惠券"
                // Only the coupon click passes true; the initial load and the room-count reload
                // only update the label.
                if (isShow) {
                    showCouponDialog(couponList)
                }
            }

        })
    }

    /**
     * 生成订单
     */
    private fun onSubmitAction() {
        val shopId = storeInfo.id
        // A shop id of -1 stops the order before any request and leaves the pay-type choice
        // stored.
        if (shopId == -1) {
            showToast("商家id有误");
            return;
        }
        val map = HashMap<String, String>()
        map["uid"] = getUId().toString()             // uid
        map["token"] = getToken()                    // token
        map["shop_id"] = shopId.toString()      // 商家id
        map["room_id"] = mRoomInfo!!.id.toString()            // 房间id
        map["order_user"] = userName     // 客户姓名
        map["order_mobile"] = userMoblie // 用户电话
        map["in_date"] = getFormatDate(mRoomInfo!!.inDate)            // 入住时间
        map["out_date"] = getFormatDate(mRoomInfo!!.outDate)            // 离店时间
        map["num"] = mRoomNum.toString()            // 数量
        map["pay_type"] = mPayType.toString()            // 支付类型
        map["order_type"] = "4"            // 订单类型
        // 优惠券
        if (mSelectCoupon == null) {
            // "0" stands for no coupon.
            map["coupon_id"] = "0"
        } else {
            map["coupon_id"] = mSelectCoupon!!.id.toString()
        }
        map["product_info"] = ""   //    产品列表
        map["remark"] = ""            //  备注

        // As with coupons, errors are not handled here beyond hiding the loading in
        // onRequestFinish.
        onRequestAction(HttpUrls.STORE_ADD_ORDER_URL, HttpUrls.getRequestBody(map), object : IRequestCallback {
            override fun onRequestError(response: String?) {}
            override fun onRequestFinish() {
                hideLoading()
            }

            override fun onRequestSuccess(msg: String, response: String) {
                showToast(msg)
                // getString throws if "data" is absent, and Gson returns null for an empty or null
                // body, which the check below catches.
                val json = JSONObject(response).getString("data")
                val orderInfo = Gson().fromJson<OrderPrepayResp>(json, OrderPrepayResp::class.java)
                if (orderInfo == null) {
                    showToast("订单信息有误")
                    return
                }

                // Saved in PayContact, which is shared state, so the result screen and payment
                // flow can read which order is being paid.
                PayContact.ORDER_ID = orderInfo.order_id;
                PayContact.ORDER_NUMBER = orderInfo.order_number;

                // Pay type 3 skips the pay request: it sets ORDER_TYPE to 3 and opens the result
                // screen straight away.
                if (mPayType == 3) {
                    PayContact.ORDER_TYPE = 3
                    val bundle = Bundle()
                    bundle.putInt("payType", 1)
                    onIntent(WXPayEntryActivity::class.java, bundle)
                    return
                }

                // 支付订单
                onPayOrderAction(orderInfo)
            }

        })
    }

    /**
     * 支付接口
     */
    private fun onPayOrderAction(order: OrderPrepayResp) {
        // Loading is shown again because the order request's finish callback has already hidden
        // it.
        showLoading("")
        val map = HashMap<String, String>()
        map["uid"] = getUId().toString()
        map["token"] = getToken()
        map["order_number"] = order.order_number
        map["pay_type"] = mPayType.toString()
        map["data_type"] = "1"
        map["screen_type"] = "2"
        map["version"] = Configs.BaseKey.VERSION_CODE

        onRequestAction(HttpUrls.STORE_ORDER_PAY_URL, HttpUrls.getRequestBody(map), object : IRequestCallback {
            override fun onRequestError(response: String?) {}
            override fun onRequestFinish() {
                hideLoading()
            }

            override fun onRequestSuccess(msg: String, response: String) {
                hideLoading()

                // onSubmitAction never calls this method when mPayType is 3, so this return is not
                // reached through that path.
                if (mPayType == 3) {
                    return
                }

                // The "data" string holds the pay parameters; PayUtils gets it together with
                // mPayType.
                val payInfo = JSONObject(response).getString("data") as String
                // 支付请求
                val utils = PayUtils(this@StoreSubmitBookingHotelAct, 3, object : IAliPayCallback {
                    // A successful payment opens the same result screen that pay type 3 opens
                    // right after the order is created.
                    override fun aliPaySuccess() {
                        // 支付成功, 转到结果页面
                        val bundle = Bundle()
                        bundle.putInt("payType", 1)
                        onIntent(WXPayEntryActivity::class.java, bundle)
                    }

                    override fun aliPayFail(result: AliPayResult) {
                        showToast(result.memo)
                    }

                })
                // Starts the payment; the outcome arrives through the callbacks above.
                utils.onPayAction(mPayType, payInfo)
            }

        })
    }
}
