/*
 * Runs the booking order screen for a store: it loads bookable dates and coupons, lets the user
 * change cart quantities of goods, then submits an order and moves on to payment. Dates come from
 * onLoadDateListAction, which keeps the full list in mDateList and shows at most three dates plus
 * a "more" tab; tab selection is what sets mSelectDate. Cart changes go through the
 * BaseStoreCartUtil singleton, refresh mTotalPrice and clear mSelectCoupon, because the coupon
 * query is filtered by that total. Submitting checks date, name and mobile, asks for a pay type
 * and posts the order. It then either opens WXPayEntryActivity directly for type 3, or requests
 * payment data and hands it to PayOrderCallback.
 */
package com.wt.meihekou.ui.act.store

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View

import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.bingoogolapple.baseadapter.BGADivider
import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter
import cn.bingoogolapple.baseadapter.BGARecyclerViewHolder
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper

import com.androidkun.xtablayout.XTabLayout
import com.google.gson.Gson
import com.valtavia.library.utils.image.ImageUtil
import com.valtavia.library.utils.log.HHLog
import com.valtavia.library.weight.font.BoldTextView
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.bean.SHARE_MEDIA
import com.wt.meihekou.R
import com.wt.meihekou.config.Configs
import com.wt.meihekou.http.HttpUrls
import com.wt.meihekou.http.resp.BookingDateResp
import com.wt.meihekou.http.resp.CouponResp
import com.wt.meihekou.http.resp.FoodResp
import com.wt.meihekou.http.resp.OrderPrepayResp
import com.wt.meihekou.http.resp.StoreResp
import com.wt.meihekou.pro.IRequestCallback
import com.wt.meihekou.pro.ProAct
import com.wt.meihekou.utils.dialog.OrderSubmitCouponDialog
import com.wt.meihekou.utils.dialog.StoreBookingPayTypeDialog
import com.wt.meihekou.utils.dialog.StoreOtherGoodsRuleDialog
import com.wt.meihekou.utils.dialog.TipsDialog
import com.wt.meihekou.utils.pay.PayContact
import com.wt.meihekou.utils.store.BaseStoreCartUtil
import com.wt.meihekou.wxapi.WXPayEntryActivity

import kotlinx.android.synthetic.main.act_store_submit_booking_scenic.*

import org.json.JSONArray
import org.json.JSONObject

/**
 * Expects the launching intent to carry a StoreResp under "storeInfo"; the goods list shows
 * whatever the BaseStoreCartUtil singleton holds when the view is built.
 */
class StoreSubmitBookingScenicAct : ProAct() {

    var mOtherGoodsAdapter: OtherGoodsAdapter? = null
    var mPayTypeDialog: StoreBookingPayTypeDialog? = null
    var mCouponDialog: OrderSubmitCouponDialog? = null


    /**
     * Full date list from the server; cleared and refilled on each load, and indexed directly by
     * tab position once the full list is shown.
     */
    var mDateList: ArrayList<BookingDateResp>? = null
    /**
     * Entries behind the default tabs: up to three real dates, plus a placeholder "more" entry
     * when the server returned four or more dates.
     */
    var mThreeDayList: ArrayList<BookingDateResp>? = null

    /**
     * Cart total before any coupon; the shown price is this minus the selected coupon's val, and
     * it is also sent as the coupon threshold when loading coupons.
     */
    var mTotalPrice: Double = 0.0
    /**
     * Null means no coupon and is sent as coupon_id "0"; it is reset whenever the cart changes,
     * since the available coupons depend on the total.
     */
    var mSelectCoupon: CouponResp? = null
    /**
     * Set only by tab selection; while it is null, submission is blocked with a toast.
     */
    var mSelectDate: BookingDateResp? = null

    @LayoutRes
    override fun getLayoutId(): Int {
        return R.layout.act_store_submit_booking_scenic
    }

    override fun initView() {

        setTitle("预定")
        initTabLayout()
        initOtherGoodsRecyclerView()
    }

    override fun initListener() {

        // Passes isShow true so the coupon dialog opens once the response arrives; the loading
        // indicator is cleared in that request's onRequestFinish.
        text_coupon.setOnClickListener {
            showLoading("")
            onLoadCouponListAction(true)
        }

        text_submit.setOnClickListener {
            //进入下单
            HHLog.e("商品信息：" + getFoodInfo())
            HHLog.e("选中的日期》》》》" + mSelectDate?.month_day)
            // Checks run in the order date, name, mobile; the first failure toasts and stops, and
            // the pay type dialog appears only when all three pass.
            if (mSelectDate == null) {
                showToast("请选择预定日期")
                return@setOnClickListener
            }
            if (getUserName().isEmpty()) {
                showToast("请输入联系人姓名")
                return@setOnClickListener
            }
            if (getUserMoblie().isEmpty()) {
                showToast("请输入联系人电话")
                return@setOnClickListener
            }
            showChoosePayTypeDialog()
        }

    }

    override fun initData() {
        // Both requests start together; the coupon load passes false, so only the count label is
        // updated and no dialog opens.
        onLoadDateListAction()
        onLoadCouponListAction(false)
    }


    fun initTabLayout() {
        // Both lists are created here so the tab listener and the response handlers can
        // dereference them with !!.
        mThreeDayList = ArrayList()
        mDateList = ArrayList()

        xTabLayout.setTabMode(0)
        // Zero indicator height hides the selection bar under the tabs.
        xTabLayout.setSelectedTabIndicatorHeight(0)
        xTabLayout.addOnTabSelectedListener(object : XTabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: XTabLayout.Tab?) {
                // position is an index into whichever list the tabs currently show.
                val position = tab!!.position
                // In default mode, index 3 is the "more" placeholder: tapping it replaces the tabs
                // with the full list and reselects lastPosition, which fires this listener again
                // with isShowInit false. Example: the user taps the second date (lastPosition 1),
                // then "more"; the full list opens with index 1 selected, the same date, because
                // the three default dates are the first three of mDateList.
                if (isShowInit){
                    if (position == 3){
                        setDateList(mDateList!!)
                        return
                    }
                    lastPosition = position
                    mSelectDate = mThreeDayList!![position]
                }else{
                    mSelectDate = mDateList!![position]
                }

            }

            override fun onTabReselected(tab: XTabLayout.Tab?) {

            }

            override fun onTabUnselected(tab: XTabLayout.Tab?) {

            }
        })
    }

    fun initOtherGoodsRecyclerView() {
        // Divider is drawn under every row, with no skipped items and no side margins.
        rvOtherGoods.addItemDecoration(
            BGADivider.newDrawableDivider(R.drawable.base_divider_line_1)
                .setStartSkipCount(0)
                .setEndSkipCount(0)
                .setMarginLeftResource(R.dimen.qb_px_0)
                .setMarginRightResource(R.dimen.qb_px_0)
        )
        rvOtherGoods.setHasFixedSize(true)
        // Nested scrolling is off, so the list moves with its scrolling parent instead of on its
        // own.
        rvOtherGoods.isNestedScrollingEnabled = false
        rvOtherGoods.isFocusableInTouchMode = false
        rvOtherGoods.layoutManager = LinearLayoutManager(context)
        mOtherGoodsAdapter = OtherGoodsAdapter(rvOtherGoods)
        rvOtherGoods.adapter = mOtherGoodsAdapter
        rvOtherGoods.itemAnimator = DefaultItemAnimator()
        // text_attention is the only child registered in the adapter, so this handler opens the
        // purchase notice dialog with the tapped item's prnotice.
        mOtherGoodsAdapter!!.setOnItemChildClickListener { parent, childView, position ->
            val model = mOtherGoodsAdapter!!.data[position]
            when (childView.id) {
                //购买须知
                R.id.text_attention -> {
                    val notesDialog = StoreOtherGoodsRuleDialog(context)
                    notesDialog.show()
                    notesDialog.setContentMessage(model.prnotice)
                }

            }
        }

        mOtherGoodsAdapter!!.setFunClickListener(object : OtherGoodsAdapter.IFunClickListener {

            // Adds one unit to the cart, redraws only the amount text via the payload, and
            // recomputes the total. It then drops the chosen coupon and reloads the list for the
            // new total, since a coupon picked for the old total may no longer apply.
            override fun onJiaClick(position: Int, item: FoodResp) {
                BaseStoreCartUtil.getInstance().addFood(item)
                mOtherGoodsAdapter!!.notifyItemChanged(position, "update-Amount")
                updateTotalPrice()
                mSelectCoupon = null
                onLoadCouponListAction(false)
            }

            override fun onJianClick(position: Int, item: FoodResp) {
                // At amount 1 the press does nothing, so this button never takes an item below one
                // unit or out of the cart.
                if (BaseStoreCartUtil.getInstance().getFoodAmount(item) == 1) {

                } else {
                    BaseStoreCartUtil.getInstance().removeFood(item)
                    mOtherGoodsAdapter!!.notifyItemChanged(position, "update-Amount")
                    updateTotalPrice()
                    mSelectCoupon = null
                    onLoadCouponListAction(false)
                }
            }

        })
        // Rows are built from the cart's food list once, at setup; later quantity changes only
        // rebind rows and do not reload this list.
        val cartFoodList = BaseStoreCartUtil.getInstance().cartFoodList
        other_goods_layout.visibility = View.VISIBLE
        mOtherGoodsAdapter!!.data = cartFoodList
        payprice_layout.visibility = View.VISIBLE
        updateTotalPrice()

    }

    /**
     * Read from the launching intent on every access; it throws if the extras are absent or the
     * value is not a StoreResp.
     */
    val storeInfo: StoreResp
        get() = intent.extras!!.getSerializable("storeInfo") as StoreResp


    //联系人姓名
    fun getUserName(): String {
        // Trimmed, so input made only of whitespace counts as empty in the submit checks; the
        // mobile field below is treated the same way.
        return edit_username.text.toString().trim()
    }

    //联系人电话
    fun getUserMoblie(): String {
        return edit_moblie.text.toString().trim()
    }

    //获取商品信息
    fun getFoodInfo(): String {
        val cartFoodList = BaseStoreCartUtil.getInstance().cartFoodList
        // An empty cart yields an empty string rather than "[]".
        if (cartFoodList.size == 0) {
            return ""
        }
        // One object per cart food with its id and current cart amount; for example, a cart
        // holding food id 7 at amount 2 gives [{"product_id":7,"num":2}].
        val product_info = JSONArray()
        for (foodResp in cartFoodList) {
            val foodInfo = JSONObject()
            foodInfo.put("product_id", foodResp.id)
            foodInfo.put("num", BaseStoreCartUtil.getInstance().getFoodAmount(foodResp))
            product_info.put(foodInfo)
        }
        return product_info.toString()
    }

    //日期展示列表---默认三天
    fun setDefultList(dateList: List<BookingDateResp>) {
        // Default mode is set before the tabs are rebuilt, so any selection fired while tabs are
        // added, or by the explicit select below, is read against mThreeDayList.
        isShowInit = true
        // mThreeDayList must match the tabs entry for entry, because the listener indexes it by
        // tab position.
        mThreeDayList!!.clear()
        mThreeDayList!!.addAll(dateList)

        xTabLayout.removeAllTabs()
        var index = -1
        val size = dateList.size
        for (item in dateList) {
            index++
            val tab = xTabLayout.newTab()
            // Each tab uses a custom view showing month_day; the placeholder's text contains a
            // line break, so it spans two lines.
            val tabContent = LayoutInflater.from(context).inflate(R.layout.item_tab_date, null)
            val text_title = tabContent.findViewById<BoldTextView>(R.id.text_title)
            text_title.text = item.month_day
            tab.customView = tabContent

            xTabLayout.addTab(tab)
            if (index == size - 1) {
                break
            }
        }
        //默认选中第一个
        val tabAt = xTabLayout.getTabAt(0)
        // getTabAt returns null when no tabs were added; the ?. call then skips selection and
        // mSelectDate keeps its previous value.
        tabAt?.select()
    }
    //是否展示的是默认的三天列表
    var isShowInit = true
    //点击更多日期之前选中的位置
    var lastPosition = 0
    //日期展示列表
    fun setDateList(dateList: List<BookingDateResp>) {
        // Full-list mode is set before tabs are added, so every selected index maps straight into
        // mDateList.
        isShowInit = false
        xTabLayout.removeAllTabs()
        for (item in dateList) {
            val tab = xTabLayout.newTab()
            val tabContent = LayoutInflater.from(context).inflate(R.layout.item_tab_date, null)
            val text_title = tabContent.findViewById<BoldTextView>(R.id.text_title)
            text_title.text = item.month_day
            tab.customView = tabContent

            xTabLayout.addTab(tab)
        }
        //之前位置选中
        val tabAt = xTabLayout.getTabAt(lastPosition)
        // lastPosition can only be 0 to 2, and the "more" tab exists only when mDateList has four
        // or more entries, so this index stays in range.
        tabAt!!.select()
    }

    //刷新总价
    fun updateTotalPrice() {
        // The total comes from the cart singleton; showing it as the pay price removes any coupon
        // discount from the display, matching the callers that clear mSelectCoupon.
        mTotalPrice = BaseStoreCartUtil.getInstance().cartTotal
        setPayPrice(mTotalPrice)
    }

    fun setPayPrice(payPrice: Double) {
        // The Double is converted to a string and passed through stringToFormat before the ￥
        // prefix is added.
        text_pay_price.text = "￥" + stringToFormat(payPrice.toString() + "")
    }

    //提示安装微信
    fun showErrorDialog() {
        // Shown instead of submitting when pay type 2 is chosen and UMShareAPI reports WeChat as
        // not installed.
        val tipsDialog = TipsDialog(context)
        tipsDialog.show()
        tipsDialog.setTipsTitle("温馨提示")
        tipsDialog.setTips("请先下载微信APP，才能使用微信支付")
    }


    //显示优惠券列表
    private fun showCouponDialog(couponList: ArrayList<CouponResp>) {
        // An empty list only shows a toast; the dialog is not created or shown.
        if (couponList.size == 0) {
            showToast("无可用优惠券")
            return
        }
        // The dialog and its listener are built once and reused, so the listener reads mTotalPrice
        // as it stands at click time.
        if (mCouponDialog == null) {
            mCouponDialog = OrderSubmitCouponDialog(context, object : OrderSubmitCouponDialog.OnClick {
                override fun click(coupon: CouponResp?) {
                    mSelectCoupon = coupon
                    // Choosing no coupon restores the full total and leaves the dialog open.
                    // Choosing a coupon shows its val as a discount and closes the dialog; for
                    // example, a total of 120.0 with a coupon val of 20 shows -￥20 and a pay price
                    // built from 100.0.
                    if (coupon == null) {
                        text_coupon!!.text = "不使用优惠券"
                        setPayPrice(mTotalPrice)
                    } else {
                        text_coupon!!.text = "-￥" + stringToFormat(coupon.`val`.toString() + "")
                        setPayPrice(mTotalPrice - coupon.`val`)
                        mCouponDialog!!.dismiss()
                    }
                }
            })
        }

        // The list is freshly parsed, so the earlier choice is re-marked by matching id before the
        // list reaches the dialog; only the first match is flagged.
        if (mSelectCoupon != null) {
            for (couponResp in couponList) {
                if (couponResp.id == mSelectCoupon!!.id) {
                    couponResp.isSelect = true
                    break
                }
            }
        }

        mCouponDialog!!.show()
        mCouponDialog!!.setCouponList(couponList)
    }

    /**
     * Pay type picked in the dialog, -1 until then; onSubmitAction, onPayOrderAction and
     * PayOrderCallback all read it from this field.
     */
    var mPayType = -1

    private fun showChoosePayTypeDialog() {
        if (mPayTypeDialog == null) {
            mPayTypeDialog = StoreBookingPayTypeDialog(context, object : StoreBookingPayTypeDialog.OnClick {
                override fun click(payType: Int) {
                    // Only type 2 is checked for WeChat; if it is missing, the choice is discarded
                    // and mPayType keeps its prior value.
                    if (payType == 2) { //没安装微信，提示下载微信
                        if (!UMShareAPI.get(context).isInstall(this@StoreSubmitBookingScenicAct, SHARE_MEDIA.WEIXIN)) {
                            showErrorDialog()
                            return
                        }
                    }
                    // Stored before submitting because the order request, the payment request and
                    // the payment callback all read it from here.
                    mPayType = payType
                    showLoading("")
                    onSubmitAction()
                }
            })
            mPayTypeDialog!!.show()
        } else {
            mPayTypeDialog!!.show()
        }
    }


    //获取日期列表
    private fun onLoadDateListAction() {
        showLoading("")
        // The date request is sent with no parameters.
        onRequestAction(HttpUrls.STORE_SCENIC_DATE_URL, HttpUrls.getRequestBody(null), object : IRequestCallback {
            override fun onRequestSuccess(msg: String, response: String) {
                val json = JSONObject(response)
                val dataInfo = json.optString("data")
                // Gson returns null for an empty data string, so the fallback keeps the list
                // non-null.
                val dateList: ArrayList<BookingDateResp> = Gson().fromJson(dataInfo,  BookingDateListTypeToken().type)?: ArrayList()
                // The full list is stored first for the "more" switch, then at most four default
                // tabs are built from it.
                mDateList!!.clear()
                mDateList!!.addAll(dateList)

                val templateList: ArrayList<BookingDateResp> = ArrayList()
                var index = -1
                val size = dateList.size
                // Examples: 10 dates give three dates plus "more"; 4 dates also give three plus
                // "more"; 3 dates give three tabs and no placeholder.
                for (item in dateList) {
                    index++
                    if (index < 3) {
                        templateList.add(item)
                    } else if (index == 3) {
                        // The placeholder has only month_day set; it is never taken as a date,
                        // because the listener turns index 3 into the full-list switch.
                        val moreItem = BookingDateResp()
                        moreItem.month_day = "更多\n日期"
                        templateList.add(moreItem)
                    } else {
                        break
                    }
                    // Stops on the last entry, so shorter lists end without a placeholder.
                    if (index == size - 1) {
                        break
                    }
                }
                setDefultList(templateList)

            }


            override fun onRequestFinish() {
                hideLoading()
            }

            override fun onRequestError(response: String) {

            }
        })
    }

    //获取优惠券列表
    private fun onLoadCouponListAction(isShow: Boolean) {
        showLoading("")
        val map = HashMap<String, String>()
        map["uid"] = getUId().toString() + ""
        map["token"] = getToken()
        map["type"] = "1"
        // The cart total is sent as manzu, so the returned coupons depend on it; this is why cart
        // changes reset the chosen coupon and reload the list.
        map["manzu"] = mTotalPrice.toString() + ""
        map["c_type"] = storeInfo.is_food.toString() + "" //商户类型
        map["shop_id"] = storeInfo.id.toString() + ""
        onRequestAction(HttpUrls.COUPON_MINE_URL, HttpUrls.getRequestBody(map), object : IRequestCallback {
            override fun onRequestSuccess(msg: String, response: String) {

                val json = JSONObject(response)
                val dataInfo = json.optString("data")
                val couponList: ArrayList<CouponResp> = Gson().fromJson(dataInfo,  CouponListTypeToken().type) ?: ArrayList()
                // Each load overwrites text_coupon with the count, replacing any discount text
                // shown for a selected coupon.
                val countTip = if (couponList.size == 0) "无可用优惠券" else "可用" + couponList.size + "张优惠券"
                text_coupon.text = countTip
                // Only a tap on text_coupon passes true; the other loads just update the label.
                if (isShow) {
                    showCouponDialog(couponList)
                }
            }


            override fun onRequestFinish() {
                hideLoading()
            }

            override fun onRequestError(response: String) {

            }
        })
    }

    //提交订单
    private fun onSubmitAction() {
        val shopId = storeInfo.id
        // An id of -1 stops submission with a toast before any request is made.
        if (shopId == -1) {
            showToast("商家id有误")
            return
        }

        val map: MutableMap<String, String> = HashMap()
        map["uid"] = getUId().toString() + ""
        map["token"] = getToken()
        map["shop_id"] = shopId.toString() + ""

        map["order_user"] = getUserName() //联系人姓名
        map["order_mobile"] = getUserMoblie() //联系人手机号
        // The !! relies on the submit click check that mSelectDate is set; the server receives
        // year_month_day, while the tabs show month_day.
        map["order_date"] = mSelectDate!!.year_month_day //预定日期
        map["person_num"] = ""// 预订人数
        map["pay_type"] = "$mPayType" //支付方式
        map["product_info"] = getFoodInfo() //商品信息
        map["order_type"] = "5" //订单类型

        //优惠券选择
        if (mSelectCoupon == null) map["coupon_id"] = "0" else map["coupon_id"] = mSelectCoupon!!.id.toString() + ""
        // Like person_num above, the remark is sent as an empty string; coupon_id is "0" when no
        // coupon is chosen.
        map["remark"] = "" // 备注
        onRequestAction(HttpUrls.STORE_ADD_ORDER_URL, HttpUrls.getRequestBody(map), object : IRequestCallback {
            override fun onRequestSuccess(msg: String, response: String) {
                showToast(msg)

                val json = JSONObject(response)
                val dataInfo = json.getString("data")
                val resp = Gson().fromJson(dataInfo, OrderPrepayResp::class.java)
                // Gson returns null when data is empty, and that case toasts instead of
                // continuing.
                if (resp == null) {
                    showToast("订单信息有误")
                    return
                }

                // Order id and number are written to PayContact's shared fields before the branch,
                // so they are set whether payment is skipped or requested.
                PayContact.ORDER_ID = resp.order_id
                PayContact.ORDER_NUMBER = resp.order_number
                // Pay type 3 makes no payment request: ORDER_TYPE becomes 3 and the result screen
                // opens with payType 1, the same extras PayUtilsCallback sends after an Alipay
                // success. All other types go on to request payment data.
                if (mPayType == 3) {
                    PayContact.ORDER_TYPE = 3
                    val extras = Bundle()
                    extras.putInt("payType", 1)
                    onIntent(WXPayEntryActivity::class.java, extras)
                } else {
                    onPayOrderAction(resp)
                }
            }


            override fun onRequestFinish() {
                hideLoading()
            }

            override fun onRequestError(response: String) {

            }
        })
    }


    //支付订单
    private fun onPayOrderAction(order: OrderPrepayResp) {
        showLoading("")
        val map: MutableMap<String, String> = HashMap()
        map["uid"] = getUId().toString() + ""
        map["token"] = getToken()
        // The order is identified by the order_number from the submit response; data_type,
        // screen_type and version are sent as fixed values.
        map["order_number"] = order.order_number
        map["pay_type"] = "$mPayType" //支付方式
        map["data_type"] = "1" //设备类型
        map["screen_type"] = "2"
        map["version"] = Configs.VERSION_CODE
        // PayOrderCallback receives the response, reads mPayType from this activity and starts
        // PayUtils with the returned data.
        onRequestAction(HttpUrls.STORE_ORDER_PAY_URL, HttpUrls.getRequestBody(map), PayOrderCallback(this))
    }


    /**
     * Row adapter for cart goods: binding happens entirely in onBindViewHolder, with a payload
     * path that updates only the amount, and plus and minus presses are forwarded to mListener.
     */
    class OtherGoodsAdapter(recyclerView: RecyclerView?) : BGARecyclerViewAdapter<FoodResp>(recyclerView, R.layout.act_store_submit_booking_scenic_item) {
        var mListener: IFunClickListener? = null

        override fun setItemChildListener(helper: BGAViewHolderHelper, viewType: Int) {
            // Registering text_attention here is what routes its clicks to the activity's
            // setOnItemChildClickListener.
            helper.setItemChildClickListener(R.id.text_attention)
        }

        fun setFunClickListener(listener: IFunClickListener) {
            mListener = listener
        }


        /**
         * Left empty because both onBindViewHolder overrides do the binding themselves.
         */
        override fun fillData(helper: BGAViewHolderHelper, position: Int, model: FoodResp) {

        }

        override fun onBindViewHolder(holder: BGARecyclerViewHolder, position: Int, payloads: MutableList<Any>) {
            // Any payload, such as "update-Amount" from the activity, rewrites only text_amount
            // from the cart, leaving the image and listeners as they are; with no payload the row
            // is fully rebound.
            if (payloads.isEmpty()) {
                onBindViewHolder(holder, position)
            } else {
                val model = mData[position]
                holder.viewHolderHelper.setText(R.id.text_amount, BaseStoreCartUtil.getInstance().getFoodAmount(model).toString() + "")
            }
        }

        override fun onBindViewHolder(viewHolder: BGARecyclerViewHolder, position: Int) {
            val model = mData[position]
            val viewHolderHelper = viewHolder.viewHolderHelper
            viewHolderHelper.setText(R.id.text_title, model.title)
            // new_price is formatted by the model's own stringToFormat.
            viewHolderHelper.setText(R.id.text_price, model.stringToFormat(model.new_price.toString() + ""))
            val textAttention = viewHolderHelper.getTextView(R.id.text_attention)
            textAttention.setTextColor(Color.parseColor("#2B56D9"))
            textAttention.text = "购买须知 >"
            val imgThumb = viewHolderHelper.getImageView(R.id.img_thumb)
            ImageUtil.getInstance().loadImage(mContext, imgThumb, model.imgurl)

            //商品数量及加减
            viewHolderHelper.setText(R.id.text_amount, BaseStoreCartUtil.getInstance().getFoodAmount(model).toString() + "")
            // Amounts always come from BaseStoreCartUtil, not from the FoodResp, and these
            // listeners keep the position and model captured by this full bind.
            viewHolderHelper.getImageView(R.id.img_jia).setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    // Presses made before setFunClickListener is called are dropped.
                    if (mListener != null) {
                        mListener!!.onJiaClick(position, model)
                    }
                }
            })
            viewHolderHelper.getImageView(R.id.img_jian).setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    if (mListener != null) {
                        mListener!!.onJianClick(position, model)
                    }
                }
            })
        }

        /**
         * Implemented by the activity: plus adds one unit, and minus removes one unless the amount
         * is 1.
         */
        interface IFunClickListener {
            fun onJiaClick(position: Int, item: FoodResp)
            fun onJianClick(position: Int, item: FoodResp)
        }

    }
}
