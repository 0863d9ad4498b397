/*
 * Shows a merchant one order, looked up by the verification code passed in the launching intent,
 * and lets the merchant confirm that it has been consumed. The layout starts hidden, and refresh
 * and the item list are set up before initData runs the lookup. The success callback fills the
 * header through setOrderInfo, which also records mOrderType. Only after that does it tag each
 * OrderFoodResp with that type, because FoodAdapter uses the type to decide how to bind each row.
 * The confirm button posts the loaded order's id, then opens SupplierConsumeEditAct with the order
 * and closes this screen.
 */
package com.wt.meihekou.ui.act.supplier.order

import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.valtavia.library.utils.image.ImageUtil
import com.valtavia.library.weight.font.MediumTextView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.wt.meihekou.R
import com.wt.meihekou.http.HttpUrls
import com.wt.meihekou.http.resp.FoodResp
import com.wt.meihekou.http.resp.StoreOrderResp
import com.wt.meihekou.pro.IRequestCallback
import com.wt.meihekou.pro.ProAct
import com.wt.meihekou.pro.ProBean
import java.util.ArrayList
import java.util.HashMap
import org.json.JSONException
import org.json.JSONObject

/**
 * 商家 -- 查看预约详情
 *
 */
class SupplierOrderConsumeDetailsAct : ProAct() {
    /**
     * 当前的核销code
     */
    private val consumeCode: String
        get() {
            val intent = intent
            val bundle = intent.extras
            // Reads the code from the intent extras on every access. The !! means the screen must
            // be started with a Bundle, and a missing key gives the empty-string default.
            return bundle!!.getString("consumeCode", "")
        }

    /**
     * Set only by setOrderInfo from the lookup response. Both the confirm click and the submit
     * success step read it, so both rely on a finished load.
     */
    var mOrderInfo: StoreOrderResp? = null
    var mFoodAdapter: FoodAdapter? = null

    /**
     * Copied from order_type. It chooses which detail rows setOrderInfo shows and, through each
     * item's orderType, how FoodAdapter binds rows. It stays 0 until the first load.
     */
    var mOrderType = 0

    override fun getLayoutId(): Int {
        return R.layout.act_supplier_order_consume_details
    }

    override fun initView() {
        setTitle("查看详情")
        // Stays hidden until setOrderInfo makes it visible, so blank fields are not shown while
        // the first lookup is pending.
        findViewById<RelativeLayout>(R.id.parent_layout).setVisibility(View.GONE)
        initRefreshLayout()
        initRecyclerView()
    }

    override fun initListener() {
        findViewById<MediumTextView>(R.id.text_confirm).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Submits the id of the order most recently loaded by onLoadBookingDetailsAction.
                onSubmitConsumeAction(mOrderInfo!!.id)
            }
        })
    }

    override fun initData() {
        // This indicator is hidden in the lookup's onRequestFinish. Pull-to-refresh reuses the
        // same request without showing it again.
        showLoading("")
        onLoadBookingDetailsAction()
    }

    /**
     * 设置可刷新布局
     */
    fun initRefreshLayout() {
        // Only refresh is enabled, since the lookup returns one order with its whole product list.
        // A refresh reruns the lookup, and its finish callback stops the refresh animation.
        findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setEnableLoadMore(false)
        findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                onLoadBookingDetailsAction()
            }
        })
    }

    /**
     * 设置RecyclerView
     */
    fun initRecyclerView() {
        findViewById<RecyclerView>(R.id.recyclerView).setHasFixedSize(true)
        findViewById<RecyclerView>(R.id.recyclerView).setNestedScrollingEnabled(false)
        findViewById<RecyclerView>(R.id.recyclerView).setFocusableInTouchMode(false)
        findViewById<RecyclerView>(R.id.recyclerView).setLayoutManager(LinearLayoutManager(context))
        // The adapter starts empty; rows appear only when the lookup assigns its data.
        mFoodAdapter = FoodAdapter(findViewById<RecyclerView>(R.id.recyclerView))
        findViewById<RecyclerView>(R.id.recyclerView).setAdapter(mFoodAdapter)
        findViewById<RecyclerView>(R.id.recyclerView).setItemAnimator(DefaultItemAnimator())
    }

    private fun setOrderInfo(dataObj: JSONObject) {
        findViewById<RelativeLayout>(R.id.parent_layout).setVisibility(View.VISIBLE)
        val gson = Gson()
        // order_info arrives as a nested object. optString gives its JSON text, which Gson maps
        // onto StoreOrderResp.
        mOrderInfo = gson.fromJson<StoreOrderResp>(dataObj.optString("order_info"), StoreOrderResp::class.java)
        mOrderType = mOrderInfo!!.order_type
        findViewById<MediumTextView>(R.id.text_username).setText(mOrderInfo!!.order_user)
        findViewById<MediumTextView>(R.id.text_moblie).setText(mOrderInfo!!.order_mobile)
        findViewById<MediumTextView>(R.id.text_time).setText(mOrderInfo!!.order_date)

        // Types 1 and 2 change only the section title, and 5 also hides the remark row. Type 4
        // swaps the booking-time, party-size and remark rows for check-in, check-out and
        // room-count rows. Any other value leaves the layout's defaults in place.
        when (mOrderType) {
        //点单
            1 -> findViewById<MediumTextView>(R.id.text_info_title).setText("点餐信息")
        //套餐
            2 -> findViewById<MediumTextView>(R.id.text_info_title).setText("套餐信息")
        //预约
            5 -> {
                findViewById<MediumTextView>(R.id.text_info_title).setText("预订信息")
                findViewById<RelativeLayout>(R.id.remark_layout).setVisibility(View.GONE)
            }
        //酒店
            4 -> {
                findViewById<MediumTextView>(R.id.text_info_title).setText("房间信息")
                findViewById<RelativeLayout>(R.id.yuyue_time_layout).setVisibility(View.GONE)
                findViewById<RelativeLayout>(R.id.amount_layout).setVisibility(View.GONE)
                findViewById<RelativeLayout>(R.id.remark_layout).setVisibility(View.GONE)

                findViewById<RelativeLayout>(R.id.in_time_layout).setVisibility(View.VISIBLE)
                findViewById<RelativeLayout>(R.id.out_time_layout).setVisibility(View.VISIBLE)
                findViewById<RelativeLayout>(R.id.room_num_layout).setVisibility(View.VISIBLE)
                findViewById<MediumTextView>(R.id.text_in_time).setText(mOrderInfo!!.in_date)
                findViewById<MediumTextView>(R.id.text_out_time).setText(mOrderInfo!!.out_date)
                findViewById<MediumTextView>(R.id.text_room_num).setText(mOrderInfo!!.num.toString())
            }
        }

        val personNum = mOrderInfo!!.person_num
        // The literal ">10" gets a fixed label. Any other value is shown with the person suffix
        // appended, so "4" becomes "4人".
        if (">10" == personNum) {
            findViewById<MediumTextView>(R.id.text_amount).setText("10人以上")
        } else {
            findViewById<MediumTextView>(R.id.text_amount).setText(personNum + "人")
        }
        findViewById<MediumTextView>(R.id.text_remark).setText(mOrderInfo!!.remark)

        val payType = mOrderInfo!!.pay_type
        // 1 and 2 map to Alipay and WeChat; every other value, including 0, is labelled as offline
        // payment.
        if (payType == 1) {
            findViewById<MediumTextView>(R.id.text_pay_type).setText("支付宝")
        } else if (payType == 2) {
            findViewById<MediumTextView>(R.id.text_pay_type).setText("微信")
        } else {
            findViewById<MediumTextView>(R.id.text_pay_type).setText("线下支付")
        }

        // With no coupon attached the discount shows as 0.00. Otherwise the coupon's val goes
        // through stringToFormat, as total_price does below.
        if (mOrderInfo!!.coupon_info == null) {
            findViewById<MediumTextView>(R.id.text_coupon_price).setText("0.00")
        } else {
            findViewById<MediumTextView>(R.id.text_coupon_price).setText(
                    stringToFormat(mOrderInfo!!.coupon_info.`val`))
        }
        findViewById<MediumTextView>(R.id.text_pay_price).setText(stringToFormat(mOrderInfo!!.total_price))

        val shopOrderStatus = mOrderInfo!!.shop_order_status
        val hexiaoStatus = mOrderInfo!!.hexiao_status
    }

    /**
     * 根据核销码查询预约单是否存在
     */
    private fun onLoadBookingDetailsAction() {
        val badyMap = HashMap<String, String>()
        badyMap["uid"] = getUId().toString()
        // The lookup is keyed by the verification code rather than an order id, and see_type is
        // always sent as "2".
        badyMap["hexiao_code"] = consumeCode
        badyMap["see_type"] = "2"
        onRequestAction(HttpUrls.STORE_ORDER_DETAILS_URL, HttpUrls.getRequestBody(badyMap), object : IRequestCallback {
            @Throws(JSONException::class)
            override fun onRequestSuccess(msg: String, response: String) {
                val mainObj = JSONObject(response)
                val dataObj = mainObj.optJSONObject("data")

                // Must run before the loop below, because it sets the mOrderType that each item
                // copies.
                setOrderInfo(dataObj)

                val productListStr = dataObj.optString("product_list")
                val gson = Gson()
                var list: MutableList<OrderFoodResp>? = gson.fromJson(productListStr, object : TypeToken<List<OrderFoodResp>>() {

                }.getType())
                // Gson returns null for empty text, which optString gives when product_list is
                // absent. Falling back to an empty list means the adapter always receives a list.
                if (list == null) {
                    list = ArrayList()
                }
                for (foodResp in list) {
                    // Each row carries the order type because FoodAdapter binds rows from the item
                    // alone and cannot read this activity's field.
                    foodResp.orderType = mOrderType
                }
                // Replaces the adapter's whole list, so a refresh does not add duplicate rows.
                mFoodAdapter!!.data = list
            }

            override fun onRequestError(response: String) {

            }

            override fun onRequestFinish() {
                hideLoading()
                // Ends both the initial loading indicator and any pull-to-refresh in progress.
                findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishRefresh()
            }
        })
    }

    /**
     * 提交消费
     */
    private fun onSubmitConsumeAction(orderId: Int) {
        showLoading("")
        val bodyMap = HashMap<String, String>()
        bodyMap["uid"] = getUId().toString()
        bodyMap["token"] = getToken()
        // Confirmation is keyed by the loaded order's id, not by the verification code used to
        // find it.
        bodyMap["order_id"] = orderId.toString()
        onRequestAction(HttpUrls.SOPPLIER_CONSUME_ORDER_URL, HttpUrls.getRequestBody(bodyMap), object : IRequestCallback {
            override fun onRequestSuccess(msg: String, response: String) {
                showToast(msg)
                val bundle = Bundle()
                bundle.putInt("showType", 2)
                // putSerializable requires StoreOrderResp to stay Serializable for this hand-off.
                bundle.putSerializable("orderInfo", mOrderInfo)
                onIntentForResult(SupplierConsumeEditAct::class.java, bundle, 8888)
                // finish follows the launch immediately, so this screen is closed before any
                // result for request code 8888 could return to it.
                finish()
            }

            override fun onRequestError(response: String) {

            }

            override fun onRequestFinish() {
                hideLoading()
            }
        })
    }

    /**
     * Binds each OrderFoodResp into the booking item layout and registers child click events on
     * itemLayout.
     */
    class FoodAdapter(recyclerView: RecyclerView) : BGARecyclerViewAdapter<OrderFoodResp>(recyclerView, R.layout.act_store_submit_booking_item) {

        override fun setItemChildListener(helper: BGAViewHolderHelper, viewType: Int) {
            helper.setItemChildClickListener(R.id.itemLayout)
        }

        override fun fillData(helper: BGAViewHolderHelper, position: Int, model: OrderFoodResp) {
            val title: String
            val imgUrl: String
            val price: Double

            // Hotel rows (type 4) read title, image and one_price from the item itself and hide
            // the quantity. All other types read them from the nested info_json and show the
            // count, so num 3 displays "x 3".
            if (model.orderType == 4) {
                helper.setVisibility(R.id.text_num, View.GONE)
                title = model.title
                imgUrl = model.imgurl
                price = model.one_price

            } else {
                helper.setVisibility(R.id.text_num, View.VISIBLE)
                helper.setText(R.id.text_num, "x " + model.num)
                // For non-hotel rows, info_json is asserted to be present.
                title = model.info_json!!.title
                imgUrl = model.info_json!!.imgurl
                price = model.info_json!!.new_price
            }
            helper.setText(R.id.text_title, title)
            // The price is turned into a string and passed through the inherited stringToFormat
            // before the yuan sign is prefixed.
            helper.setText(R.id.text_price, "￥" + model.stringToFormat(price.toString()))
            val imageView = helper.getImageView(R.id.image_view)
            ImageUtil.getInstance().loadImage(mContext, imageView, imgUrl)
        }
    }

    /**
     * 点餐或者套餐详情实体类
     */
    class OrderFoodResp : ProBean() {
        var id: Int = 0
        var title: String = ""
        var imgurl: String = ""
        /**
         * Used as the displayed price only for hotel rows.
         */
        var one_price: Double = 0.toDouble()
        /**
         * Shown as the quantity only for non-hotel rows.
         */
        var num: Int = 0
        /**
         * Read only for non-hotel rows. It stays null when the product entry has no info_json.
         */
        var info_json: FoodResp? = null

        /**
         * 订单类型
         * 1 点餐，2套餐，4酒店，5预订
         */
        var orderType: Int = 0

    }
}
