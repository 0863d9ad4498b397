/*
 * Shows one store booking order and lets the user cancel it. initData shows a loader and posts the
 * details request, keyed by the order id and number held in PayContact. On success, setOrderInfo
 * fills the header fields and switches sections by order type, the shop id is kept for the store
 * row, and order_list is parsed into OrderFoodResp rows that are stamped with the order type and
 * handed to FoodAdapter. Pull-to-refresh reruns the same request. Cancelling asks for
 * confirmation, posts the cancel URL, then closes the hosting activity after a short delay.
 */
package com.wt.meihekou.ui.fragment.store.order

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
import com.wt.meihekou.http.resp.FoodResp
import com.wt.meihekou.pro.IRequestCallback
import com.wt.meihekou.pro.ProAct
import com.wt.meihekou.pro.ProBean
import com.wt.meihekou.pro.ProFragment
import com.wt.meihekou.ui.act.store.StoreDetailsAct
import com.wt.meihekou.utils.dialog.TipsDialog
import com.wt.meihekou.utils.pay.PayContact

import kotlinx.android.synthetic.main.fragment_store_booking_order_details.*

import org.json.JSONObject

class StoreBookingOrderDetailsFragment : ProFragment() {

    /**
     * Shop id taken from the last successful details response; it stays 0 until a load succeeds,
     * so tapping the store row earlier passes 0 as "storeId".
     */
    var mStoreId: Int = 0
    var mFoodAdapter: FoodAdapter? = null
    /**
     * Order type stored by setOrderInfo; the adapter rows get their own copy through
     * OrderFoodResp.orderType rather than reading this field.
     */
    var mOrderType: Int = 0

    override fun getRootLayoutResID(): Int {
        return R.layout.fragment_store_booking_order_details
    }

    /**
     * The refresh layout and the adapter must exist before any load returns, because the request
     * callbacks call finishRefresh and mFoodAdapter!!.setData.
     */
    override fun initView() {
        hideToolbar()
        initRefreshLayout()
        initRecyclerView()
    }

    override fun processLogic(savedInstanceState: Bundle?) {

    }

    override fun initListener() {
        store_layout.setOnClickListener {
            val bundle = Bundle()
            bundle.putInt("storeId", mStoreId)
            onIntent(StoreDetailsAct::class.java, bundle)
        }

        text_cancel.setOnClickListener {
            // The dialog reports which view was tapped; only tv_confirm starts the cancel request,
            // and any other button leaves the order untouched.
            val dialog = TipsDialog(context, object : TipsDialog.OnClick {
                override fun click(v: View?) {
                    when (v!!.id) {
                        R.id.tv_confirm -> {
                            onOperationOrderAction(HttpUrls.STORE_ORDER_CANCEL_URL)
                        }
                    }
                }
            })
            dialog.show()
            dialog.setTips("确定要取消该预约吗？")
        }
    }

    override fun initData() {
        // The loader shown here is hidden in the request's onRequestFinish.
        showLoading("")
        onLoadBookingDetailsAction()
    }

    fun initRefreshLayout() {
        // Loading more is disabled because the details arrive as one response; a refresh reloads
        // everything and replaces the adapter data.
        smartRefreshLayout.setEnableLoadMore(false)
        smartRefreshLayout.setOnRefreshListener { onLoadBookingDetailsAction() }
    }

    fun initRecyclerView() {
        recyclerView.setHasFixedSize(true)
        recyclerView.isNestedScrollingEnabled = false
        recyclerView.isFocusableInTouchMode = false

        recyclerView.layoutManager = LinearLayoutManager(context)
        mFoodAdapter = FoodAdapter(recyclerView)

        recyclerView.adapter = mFoodAdapter
        recyclerView.itemAnimator = DefaultItemAnimator()
    }

    /**
     * Reads the top-level tip and rule texts, then the order_info object. Types 1 and 2 only
     * change the section title. Type 4 swaps the time, amount and remark rows for check-in,
     * check-out and room count. Type 5 hides only the remark row. Any other type keeps the
     * layout's defaults. No branch makes the hidden rows visible again.
     */
    private fun setOrderInfo(dataObj: JSONObject) {

        text_tips.text = dataObj.optString("hexiao_tishi")
        text_rule.text = dataObj.optString("hexiao_rule")

        val orderInfo = dataObj.optJSONObject("order_info")
        mOrderType = orderInfo.optInt("order_type")
        val hexiaoCode = orderInfo.optString("hexiao_code")
        text_booking_code.text = hexiaoCode
        val shopTitle = orderInfo.optString("shop_title")
        text_store_title.text = shopTitle
        val orderUser = orderInfo.optString("order_user")
        text_username.text = orderUser
        val orderMobile = orderInfo.optString("order_mobile")
        text_moblie.text = orderMobile
        val orderDate = orderInfo.optString("order_date")
        text_time.text = orderDate

        when (mOrderType) {
            1 -> {
                text_info_title.text = "点餐信息"
            }
            2 -> {
                text_info_title.text = "套餐信息"
            }
            4 -> {
                //不需要预约时间、人数和备注信息，显示入住、离店时间和房间数
                text_info_title.text = "预订信息"

                yuyue_time_layout.visibility = View.GONE
                amount_layout.visibility = View.GONE
                remark_layout.visibility = View.GONE
                in_time_layout.visibility = View.VISIBLE
                out_time_layout.visibility = View.VISIBLE
                room_num_layout.visibility = View.VISIBLE

                text_in_time.text = orderInfo.optString("in_date")
                text_out_time.text = orderInfo.optString("out_date")
                text_room_num.text = orderInfo.optString("num")
            }
            5 -> {
                //不需要备注信息
                text_info_title.text = "预订信息"

                remark_layout.visibility = View.GONE
            }
        }

        // The literal ">10" gets the "10 or more" label. Any other value gets the person suffix
        // appended, so "4" becomes "4人", and a missing key (optString gives "") becomes just "人".
        val personNum = orderInfo.optString("person_num")
        if (">10" == personNum) {
            text_amount.text = "10人以上"
        } else {
            text_amount.text = "${personNum}人"
        }
        val remark = orderInfo.optString("remark")
        text_remark.text = remark

        // Only 1 and 2 map to the two online payment names. Any other value, including 0 from a
        // missing key via optInt, shows offline payment.
        val payType = orderInfo.optInt("pay_type")
        if (payType == 1) {
            text_pay_type.text = "支付宝"
        } else if (payType == 2) {
            text_pay_type.text = "微信"
        } else {
            text_pay_type.text = "线下支付"
        }

        // Without a coupon_info object, the coupon row is hidden and the price is set to "0.00".
        // Otherwise, the coupon's "val" string goes through stringToFormat.
        val coupon_info = orderInfo.optJSONObject("coupon_info")
        if (coupon_info == null) {
            coupon_layout.visibility = View.GONE
            text_coupon_price.text = "0.00"
        } else {
            coupon_layout.visibility = View.VISIBLE

            val couponPrice = coupon_info.optString("val")
            text_coupon_price.text = stringToFormat(couponPrice)
        }

        val totalPrice = orderInfo.optString("total_price")
        text_pay_price.text = stringToFormat(totalPrice)
    }

    /**
     * 获取预约详情
     */
    private fun onLoadBookingDetailsAction() {
        val map: HashMap<String, String> = HashMap()
        // The order comes from the PayContact values, not from fragment arguments, so they must be
        // set before this fragment loads or refreshes.
        map["order_id"] = PayContact.ORDER_ID.toString()
        map["order_number"] = PayContact.ORDER_NUMBER
        onRequestAction(HttpUrls.STORE_ORDER_DETAILS_SUCCESS_URL, HttpUrls.getRequestBody(map), object : IRequestCallback {
            override fun onRequestError(response: String) {

            }

            override fun onRequestSuccess(msg: String, response: String) {
                val jsonObj = JSONObject(response)

                val dataObj = jsonObj.optJSONObject("data")
                //设置订单基础信息
                setOrderInfo(dataObj)

                val shopObj = dataObj.optJSONObject("shop")
                // optInt returns 0 when shop_id is absent, which is the value the store row then
                // passes on.
                mStoreId = shopObj.optInt("shop_id")

                val orderList = dataObj.optString("order_list")

                // A missing order_list gives "" from optString. Gson returns null for empty input,
                // and that null is replaced by an empty list below, so the adapter is cleared
                // instead of crashing.
                var mFoodList: List<OrderFoodResp>? = Gson().fromJson(orderList, object : TypeToken<List<OrderFoodResp>>() {}.type)
                if (mFoodList == null) {
                    mFoodList = ArrayList()
                }
                //获取订单类型
                val orderInfoObj = dataObj.optJSONObject("order_info")
                // This is the same order_type that setOrderInfo stored in mOrderType, read again
                // from order_info.
                val orderType = orderInfoObj.optInt("order_type")
                // Each row is stamped because FoodAdapter.fillData picks its fields per row from
                // model.orderType.
                for (item in mFoodList) {
                    item.orderType = orderType
                }
                // setData replaces the whole list, so a refresh never duplicates rows.
                mFoodAdapter!!.setData(mFoodList)
            }

            override fun onRequestFinish() {
                hideLoading()
                // The same request serves both the first load and pull-to-refresh, so this
                // callback clears both the loader and the refresh spinner.
                smartRefreshLayout.finishRefresh()
            }

        })
    }

    /**
     * 订单操作（如取消订单），成功后关闭页面
     */
    internal fun onOperationOrderAction(url: String) {
        // Unlike the details request, this one sends uid and token with order_id. The url chooses
        // the operation; initListener passes only the cancel URL.
        showLoading("")
        val map: HashMap<String, String> = HashMap()
        map["uid"] = uId.toString()
        map["token"] = token
        map["order_id"] = PayContact.ORDER_ID.toString()

        onRequestAction(url, HttpUrls.getRequestBody(map), object : IRequestCallback {
            override fun onRequestError(response: String) {

            }

            override fun onRequestSuccess(msg: String, response: String) {
                // The server's message is shown as the success feedback.
                showToast(msg)

                // Closing is delayed 500 ms so the toast is seen first; a fragment that was left in
                // the meantime has no host to close.
                Handler().postDelayed({
                    (context as? ProAct)?.finish()
                }, 500)
            }

            override fun onRequestFinish() {
                hideLoading()
            }
        })
    }

    /**
     * Binds OrderFoodResp rows into act_store_submit_booking_item. Only the item's itemLayout is
     * registered as a child click target.
     */
    class FoodAdapter(recyclerView: RecyclerView) : BGARecyclerViewAdapter<OrderFoodResp>(recyclerView, R.layout.act_store_submit_booking_item) {

        override fun setItemChildListener(helper: BGAViewHolderHelper, viewType: Int) {
            helper.setItemChildClickListener(R.id.itemLayout)
        }

        override fun fillData(helper: BGAViewHolderHelper, position: Int, model: OrderFoodResp) {

            var foodItemName: String = ""
            var foodImg: String = ""
            var foodItemPrice: Double = 0.0

            // Type 4 uses the row's own title, imgurl and one_price and hides the count. Type 5
            // joins info_json.c_title and info_json.title with a space, so "A" and "B" show as "A
            // B". Every other type uses info_json.title. All non-4 types show "x num", for example
            // "x 2", and require info_json to be non-null.
            if (model.orderType == 4) {
                helper.setVisibility(R.id.text_count, View.GONE)

                foodItemName = model.title
                foodImg = model.imgurl
                foodItemPrice = model.one_price.toDouble()
            } else if (model.orderType == 5) {
                helper.setVisibility(R.id.text_count, View.VISIBLE)
                helper.setText(R.id.text_count, "x ${model.num}")

                foodItemName = "${model.info_json!!.c_title} ${model.info_json!!.title}"
                foodImg = model.info_json!!.imgurl
                foodItemPrice = model.info_json!!.new_price.toDouble()
            } else {
                helper.setVisibility(R.id.text_count, View.VISIBLE)
                helper.setText(R.id.text_count, "x ${model.num}")

                foodItemName = model.info_json!!.title
                foodImg = model.info_json!!.imgurl
                foodItemPrice = model.info_json!!.new_price.toDouble()
            }

            helper.setText(R.id.text_food_item_name, foodItemName)
            // The Double is turned into a string, for example 12.5 becomes "12.5", and passed to
            // the model's stringToFormat before the currency sign is prefixed.
            helper.setText(R.id.text_food_item_price, "￥${model.stringToFormat(foodItemPrice.toString())}")

            val imageView = helper.getImageView(R.id.img_food_item)
            ImageUtil.getInstance().loadImage(mContext, imageView, foodImg)
        }
    }

    /**
     * Gson fills these fields from the order_list JSON.
     */
    class OrderFoodResp : ProBean() {

        var id: Int = 0
        var num: Int = 0
        var one_price: Double = 0.0
        var info_json: FoodResp? = null

        var title: String = ""
        var imgurl: String = ""

        /**
         * The fragment sets this after parsing, overwriting anything Gson read, and fillData
         * relies on it to choose the row layout.
         */
        var orderType: Int = 0
    }
}
