/*
 * Loads one store booking order from the server and shows it, switching whole sections of the
 * screen by order type and by the user's order status. It also lets the user cancel, delete,
 * comment on, view comments for, or rebook the order. initView keeps the page hidden and sets up
 * pull-to-refresh and the product list. initData and each refresh call onLoadBookingDetailsAction,
 * which passes "data" to setOrderInfo first, so mOrderInfo, mStoreId and mOrderType are set before
 * the products are tagged and given to FoodAdapter. The button handlers read those fields, and
 * cancel and delete both go through onOperationOrderAction, which ends with result 7777 and closes
 * the screen.
 */
package com.wt.meihekou.ui.act.store.order

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.view.View

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.valtavia.library.utils.image.ImageUtil
import com.wt.meihekou.R
import com.wt.meihekou.http.HttpUrls
import com.wt.meihekou.http.resp.CommentItemResp
import com.wt.meihekou.http.resp.FoodResp
import com.wt.meihekou.http.resp.StoreOrderResp
import com.wt.meihekou.pro.IRequestCallback
import com.wt.meihekou.pro.ProAct
import com.wt.meihekou.pro.ProBean
import com.wt.meihekou.ui.act.store.StoreDetailsAct
import com.wt.meihekou.utils.dialog.TipsDialog

import kotlinx.android.synthetic.main.act_store_order_details.*

import org.json.JSONObject

/**
 * 店铺预约详情
 */
class StoreOrderDetailsAct : ProAct() {

    /**
     * Parsed "order_info" from the latest successful load; null until then, and the comment
     * handler dereferences it with !!.
     */
    var mOrderInfo: StoreOrderResp? = null
    /**
     * Copied from order_type; picks the info heading and row layout in setOrderInfo and is stamped
     * on every product item so FoodAdapter can choose which fields to show.
     */
    var mOrderType = 0

    /**
     * Set from shop_id on load; still 0 if the store row or rebook button is tapped before any
     * load succeeds.
     */
    var mStoreId = 0

    var mFoodAdapter: FoodAdapter? = null

    override fun initView() {
        // Stays hidden until setOrderInfo makes it visible, so an unloaded order never shows empty
        // placeholder fields.
        parent_layout.visibility = View.GONE
        initRefreshLayout()
        initRecyclerView()

    }

    override fun getLayoutId(): Int = R.layout.act_store_order_details

    override fun initListener() {
        // The store row and text_reset (rebook) both open StoreDetailsAct with the same "storeId"
        // bundle.
        store_layout.setOnClickListener {
            val bundle = Bundle()
            bundle.putInt("storeId", mStoreId)
            onIntent(StoreDetailsAct::class.java, bundle)
        }

        text_cancel.setOnClickListener {
            // The click handler is passed to the constructor and acts only when the clicked view
            // is tv_confirm, so any other dialog button just leaves the order alone.
            val dialog = TipsDialog(getContext()) {
                if (it.id == R.id.tv_confirm) {
                    onOperationOrderAction(HttpUrls.STORE_ORDER_CANCEL_URL)
                }
            }
            dialog.show()
            dialog.setTipsTitle("温馨提示")
            dialog.setTips("确定要取消该预约吗？")
        }

        text_delete.setOnClickListener {
            val dialog = TipsDialog(getContext())
            dialog.show()
            dialog.setTipsTitle("温馨提示")
            dialog.setTips("确定删除该条记录吗？")
            // Unlike cancel, the handler is attached after show() through setOnClickListener; it
            // has the same tv_confirm check.
            dialog.setOnClickListener {
                if (it.id == R.id.tv_confirm) {
                    onOperationOrderAction(HttpUrls.STORE_ORDER_DELETE_URL)
                }
            }
        }

        text_comment.setOnClickListener {
            // Comment type 2 with the shop id and order id, plus the shop title and image for the
            // new-comment screen, which is opened with request code 8888.
            val commentItem = CommentItemResp()
            commentItem.commentType = 2
            commentItem.commentReturnId = mStoreId
            commentItem.commentOrderId = getOrderId()
            // mOrderInfo must be loaded here; text_comment only becomes visible in setOrderInfo
            // for status 6, or for status 1/7 when is_comment is not 1.
            commentItem.itemTitle = mOrderInfo!!.shop_title
            commentItem.itemImgUrl = mOrderInfo!!.shop_imgs

            val bundle = Bundle()
            bundle.putSerializable("commentItem", commentItem)

            onIntentForResult(StoreOrderCommentAddAct::class.java, bundle, 8888)
        }

        text_query_comment.setOnClickListener {
            // Same comment target as above but without title or image, opened for viewing with no
            // result expected.
            val commentItem = CommentItemResp()
            commentItem.commentType = 2
            commentItem.commentReturnId = mStoreId
            commentItem.commentOrderId = getOrderId()

            val bundle = Bundle()
            bundle.putSerializable("commentItem", commentItem)

            onIntent(StoreOrderCommentAct::class.java, bundle)
        }

        text_reset.setOnClickListener {
            val bundle = Bundle()
            bundle.putInt("storeId", mStoreId)
            onIntent(StoreDetailsAct::class.java, bundle)
        }
    }

    override fun initData() {
        // Only the first load shows the loading view; pull-to-refresh calls the loader directly,
        // and onRequestFinish calls hideLoading in both cases.
        showLoading("")
        onLoadBookingDetailsAction()
    }

    fun initRefreshLayout() {
        // Pull-to-refresh only: the whole product list arrives in one response, so there is
        // nothing to page.
        smartRefreshLayout.setEnableLoadMore(false)
        smartRefreshLayout.setOnRefreshListener {
            onLoadBookingDetailsAction()
        }
    }

    fun initRecyclerView() {
        recyclerView.setHasFixedSize(true)
        // Nested scrolling is off so the list moves with the page instead of scrolling inside it.
        recyclerView.isNestedScrollingEnabled = false
        recyclerView.isFocusableInTouchMode = false
        recyclerView.layoutManager = LinearLayoutManager(getContext())
        mFoodAdapter = FoodAdapter(recyclerView)
        recyclerView.adapter = mFoodAdapter
        recyclerView.itemAnimator = DefaultItemAnimator()
    }

    private fun getOrderId(): Int {
        val intent = intent
        val bundle = intent.extras
        // Read from the launching intent on every call; gives -1 when "orderId" is absent, and the
        // !! throws if the intent has no extras at all.
        return bundle!!.getInt("orderId", -1)
    }

    @SuppressLint("SetTextI18n")
    private fun setOrderInfo(dataObj: JSONObject) {
        parent_layout.visibility = View.VISIBLE

        val orderJson = dataObj.optString("order_info")
        // "order_info" is a nested JSON string mapped onto StoreOrderResp by Gson.
        mOrderInfo = Gson().fromJson(orderJson, StoreOrderResp::class.java)
        mOrderType = mOrderInfo!!.order_type

        mStoreId = mOrderInfo!!.shop_id
        text_store_title.text = mOrderInfo!!.shop_title
        text_username.text = mOrderInfo!!.order_user
        text_moblie.text = mOrderInfo!!.order_mobile
        text_time.text = mOrderInfo!!.order_date
        // Types 1 and 2 only change the heading. Type 4 swaps the booking-time, people and remark
        // rows for check-in, check-out and room count. Type 5 hides the remark. Any other type
        // keeps the layout's heading.
        when (mOrderType) {
            1 -> {
                text_info_title.text = "点餐信息"
            }

            2 -> {
                text_info_title.text = "套餐信息"
            }

            4 -> {
                text_info_title.text = "预订信息"

                yuyue_time_layout.visibility = View.GONE
                amount_layout.visibility = View.GONE
                remark_layout.visibility = View.GONE

                in_time_layout.visibility = View.VISIBLE
                out_time_layout.visibility = View.VISIBLE
                room_num_layout.visibility = View.VISIBLE

                text_in_time.text = mOrderInfo!!.in_date
                text_out_time.text = mOrderInfo!!.out_date
                text_room_num.text = mOrderInfo!!.num.toString()

            }

            5 -> {
                text_info_title.text = "预订信息"
                remark_layout.visibility = View.GONE
            }
        }
        // person_num is a string: ">10" is shown as "10人以上", otherwise for example "3" becomes
        // "3人".
        if (">10" == mOrderInfo!!.person_num) {
            text_amount.text = "10人以上"
        } else {
            text_amount.text = mOrderInfo!!.person_num + "人"
        }
        text_remark.text = mOrderInfo!!.remark
        // Only 1 and 2 are online payments; every other value, including 0, is shown as offline
        // payment.
        when (mOrderInfo!!.pay_type) {
            1 -> {
                text_pay_type.text = "支付宝"
            }

            2 -> {
                text_pay_type.text = "微信"
            }

            else -> {
                text_pay_type.text = "线下支付"
            }
        }

        // Without a coupon the row is hidden and the price text is reset to "0.00", so a refresh
        // does not keep an earlier coupon amount.
        if (mOrderInfo!!.coupon_info == null) {
            coupon_layout.visibility = View.GONE
            text_coupon_price.text = "0.00"
        } else {
            coupon_layout.visibility = View.VISIBLE
            val couponResp = mOrderInfo!!.coupon_info
            text_coupon_price.text = stringToFormat(couponResp.getVal())
        }
        text_pay_price.text = stringToFormat(mOrderInfo!!.total_price)

        val userOrderStatus = mOrderInfo!!.user_order_status

        // Title and both banners are reset to defaults before the status branch below turns on
        // only what the current status needs, since a refresh re-renders this same screen.
        setTitle("查看详情")
        success_layout.visibility = View.GONE
        status_layout.visibility = View.GONE
        text_rule.text = dataObj.optString("hexiao_rule")
        val shopOrderStatus = mOrderInfo!!.shop_order_status
        // A refund block appears only for orders paid by type 1 or 2 whose shop status is 4 (shown
        // as a user-initiated refund) or 5 (shown as the merchant refusing the order); otherwise
        // the redemption-rule heading is used.
        if ((mOrderInfo!!.pay_type == 1 || mOrderInfo!!.pay_type == 2) && (shopOrderStatus.status == 4 || shopOrderStatus.status == 5)) {
            text_status_msg.text = "退款信息"
            text_rule.visibility = View.GONE
            refund_layout.visibility = View.VISIBLE
            text_refund_why.text = if (shopOrderStatus.status == 4) {
                "用户主动退款"
            } else {
                "商家拒绝接单"
            }
            text_refund_time.text = mOrderInfo!!.refund_date
            text_refund_price.text = "￥" + stringToFormat(mOrderInfo!!.refund_money)
        } else {
            text_status_msg.text = "核销规则"
            text_rule.visibility = View.VISIBLE
            refund_layout.visibility = View.GONE
        }
        // All action buttons, text_status_msg and text_rule are hidden again here, even if shown
        // above, so only the status branch below decides what is visible; the block above only
        // sets their text and refund_layout.
        bottom_layout.visibility = View.GONE

        text_delete.visibility = View.GONE
        text_comment.visibility = View.GONE
        text_query_comment.visibility = View.GONE
        text_reset.visibility = View.GONE
        text_cancel.visibility = View.GONE
        text_status_msg.visibility = View.GONE
        text_rule.visibility = View.GONE

        //用户订单状态：2=预约成功，1/6/7=已核销，4/5=已关闭，3/10=已过期
        when (userOrderStatus.status) {
            // Booking confirmed: shows the redemption code and tip text from the response, the
            // cancel button and the rule area.
            2 -> {
                setTitle("预约成功")
                success_layout.visibility = View.VISIBLE

                text_booking_code.text = mOrderInfo!!.hexiao_code
                text_tips.text = dataObj.optString("hexiao_tishi")

                text_cancel.visibility = View.VISIBLE
                text_status_msg.visibility = View.VISIBLE
                text_rule.visibility = View.VISIBLE
            }

            // Expired: red banner, with delete and rebook actions.
            3, 10 -> {
                status_layout.visibility = View.VISIBLE
                status_background.setBackgroundColor(Color.parseColor("#E54535"))
                img_status_icon.setImageResource(R.mipmap.pic_store_order_overdue_icon)
                text_status.text = "预约已过期，如需使用，请重新预约"

                bottom_layout.visibility = View.VISIBLE
                text_delete.visibility = View.VISIBLE
                text_reset.visibility = View.VISIBLE
            }

            // Closed: like expired, but the status heading (set above to the refund or rule text)
            // is shown only for online-paid orders.
            4, 5 -> {
                status_layout.visibility = View.VISIBLE
                status_background.setBackgroundColor(Color.parseColor("#E54535"))
                img_status_icon.setImageResource(R.mipmap.pic_store_order_close_icon)
                text_status.text = "订单已关闭"

                bottom_layout.visibility = View.VISIBLE
                text_delete.visibility = View.VISIBLE
                text_reset.visibility = View.VISIBLE

                if (mOrderInfo!!.pay_type == 1 || mOrderInfo!!.pay_type == 2) {
                    text_status_msg.visibility = View.VISIBLE
                }
            }

            // Status 6 always offers the comment button, whatever is_comment holds.
            6 -> {
                status_layout.visibility = View.VISIBLE
                status_background.setBackgroundResource(R.mipmap.pic_store_booking_pay_success_bg)
                img_status_icon.setImageResource(R.mipmap.pic_store_order_success_icon)
                text_status.text = "核销成功！您可对该服务作出评价。"

                bottom_layout.visibility = View.VISIBLE
                text_delete.visibility = View.VISIBLE
                text_comment.visibility = View.VISIBLE
            }

            // For 1 and 7, is_comment == 1 switches the action from writing a comment to viewing
            // the existing one.
            1, 7 -> {
                status_layout.visibility = View.VISIBLE
                status_background.setBackgroundResource(R.mipmap.pic_store_booking_pay_success_bg)
                img_status_icon.setImageResource(R.mipmap.pic_store_order_success_icon)
                text_status.text = "核销成功！"

                bottom_layout.visibility = View.VISIBLE
                text_delete.visibility = View.VISIBLE

                if (mOrderInfo!!.is_comment == 1) {
                    text_status.text = "核销成功！"
                    text_query_comment.visibility = View.VISIBLE
                } else {
                    text_status.text = "核销成功！您可对该服务作出评价。"
                    text_comment.visibility = View.VISIBLE
                }
            }
        }


    }

    private fun onLoadBookingDetailsAction() {
        val mRequestMap = HashMap<String, String>()
        mRequestMap["uid"] = getUId().toString()
        mRequestMap["order_id"] = getOrderId().toString()
        // Sends uid, order_id and a fixed see_type of "1"; unlike onOperationOrderAction, no token
        // is sent.
        mRequestMap["see_type"] = "1"

        onRequestAction(HttpUrls.STORE_ORDER_DETAILS_URL, HttpUrls.getRequestBody(mRequestMap), object : IRequestCallback {
            override fun onRequestSuccess(msg: String, response: String) {
                val jsonObject = JSONObject(response)
                val dataObj = jsonObject.optJSONObject("data")
                // Called before the product list is parsed so that mOrderType is already set for
                // the stamping loop below.
                setOrderInfo(dataObj)

                val foodJson = dataObj.optString("product_list")
                // Gson gives null for an empty string, which is what optString returns when
                // "product_list" is missing, so the empty-list fallback below clears the adapter
                // instead of failing.
                var foodList = Gson().fromJson<List<OrderFoodResp>>(foodJson, object : TypeToken<List<OrderFoodResp>>() {}.type)
                if (foodList == null) {
                    foodList = java.util.ArrayList()
                }
                for (foodItem in foodList) {
                    // Each item needs the order type because FoodAdapter decides per item which
                    // fields to read.
                    foodItem.orderType = mOrderType
                }
                mFoodAdapter!!.data = foodList
            }

            override fun onRequestFinish() {
                hideLoading()
                smartRefreshLayout.finishRefresh()
            }

            override fun onRequestError(response: String) {

            }

        })
    }

    private fun onOperationOrderAction(url: String) {
        showLoading("")
        val mRequestMap = HashMap<String, String>()
        mRequestMap["uid"] = getUId().toString()
        mRequestMap["token"] = getToken()
        mRequestMap["order_id"] = getOrderId().toString()

        // Cancel and delete share this request; the extra user_type field depends on the URL text,
        // so renaming the delete endpoint path would drop it.
        if (url.contains("del_recode")) {
            mRequestMap["user_type"] = "1"
        }
        onRequestAction(url, HttpUrls.getRequestBody(mRequestMap), object : IRequestCallback {
            override fun onRequestSuccess(msg: String, response: String) {
                showToast(msg)
                // The toast shows the server message, then after 500 ms the screen sets result
                // code 7777 and closes.
                Handler().postDelayed({
                    setResult(7777)
                    finish()
                }, 500)
            }

            override fun onRequestFinish() {
                hideLoading()
            }

            override fun onRequestError(response: String) {

            }

        })
    }

    /**
     * One product row of the order. orderType is not read from the JSON; it is set after parsing.
     * info_json holds the product details used for every order type except 4.
     */
    class OrderFoodResp : ProBean() {

        var id = 0
        var title = ""
        var imgurl = ""
        var one_price = 0.0
        var num = 0
        var orderType = 0
        var info_json: FoodResp? = null

    }

    /**
     * Reuses the booking-submit row layout and registers child clicks on itemLayout.
     */
    class FoodAdapter(recyclerView: RecyclerView) : BGARecyclerViewAdapter<OrderFoodResp>(recyclerView, R.layout.act_store_submit_booking_item) {

        override fun setItemChildListener(helper: BGAViewHolderHelper, viewType: Int) {
            helper.setItemChildClickListener(R.id.itemLayout)
        }

        @SuppressLint("SetTextI18n")
        public override fun fillData(helper: BGAViewHolderHelper, position: Int, model: OrderFoodResp) {

            val title: String
            val imgUrl: String
            val newPrice: Double
            // Type 4 reads title, image and one_price directly and hides the count. Type 5 joins
            // c_title and title from info_json, e.g. "A" and "B" give "A B". Other types use
            // info_json's title alone. For every type except 4, info_json!! throws if it is null.
            when (model.orderType) {
                4 -> {
                    helper.setVisibility(R.id.text_num, View.GONE)

                    title = model.title
                    imgUrl = model.imgurl
                    newPrice = model.one_price
                }
                5 -> {
                    helper.setVisibility(R.id.text_num, View.VISIBLE)
                    helper.setText(R.id.text_num, "x " + model.num)

                    val foodInfo = model.info_json!!
                    title = foodInfo.c_title + " " + foodInfo.title
                    imgUrl = foodInfo.imgurl
                    newPrice = foodInfo.new_price
                }
                else -> {
                    helper.setVisibility(R.id.text_num, View.VISIBLE)
                    helper.setText(R.id.text_num, "x " + model.num)

                    val foodInfo = model.info_json!!
                    title = foodInfo.title
                    imgUrl = foodInfo.imgurl
                    newPrice = foodInfo.new_price
                }
            }
            helper.setText(R.id.text_title, title)
            // The Double is turned into text before formatting, e.g. 12.5 becomes "12.5" before
            // stringToFormat, and is shown after "￥".
            helper.setText(R.id.text_new_price, "￥" + model.stringToFormat(newPrice.toString()))

            val imgView = helper.getImageView(R.id.img)
            // The image comes from the top-level imgurl for type 4 and from info_json for the
            // other types.
            ImageUtil.getInstance().loadImage(mContext, imgView, imgUrl)
        }

    }

}
