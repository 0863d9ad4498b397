/*
 * Builds the order confirmation screen. On start it requests an order preview, either for a single
 * product bought at once or for a cart checkout, then shows the address, products and prices and
 * requests the user's coupons. Shared price fields carry through every step: mProductTotalPrice
 * from the preview is sent with the coupon and delivery fee requests, mTotalPrice adds the
 * delivery fee, and the selected coupon's val is subtracted only when the pay amount is displayed.
 * Picking another address through AddressListAct reloads the delivery fee for its city. Submitting
 * sends the address, the adapter's products and the coupon id, then hands the returned prepay
 * order to OrderPayAct.
 */
package com.wt.meihekou.ui.act.shop.order

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.View

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.wt.meihekou.R
import com.wt.meihekou.adapter.shop.order.OrderSubmitAdapter
import com.wt.meihekou.http.HttpUrls
import com.wt.meihekou.http.resp.AddressResp
import com.wt.meihekou.http.resp.CouponResp
import com.wt.meihekou.http.resp.OrderPrepayResp
import com.wt.meihekou.http.resp.ProductResp
import com.wt.meihekou.pro.IRequestCallback
import com.wt.meihekou.pro.ProAct
import com.wt.meihekou.ui.act.user.AddressListAct
import com.wt.meihekou.utils.dialog.OrderSubmitCouponDialog

import kotlinx.android.synthetic.main.act_order_submit.*

import org.json.JSONArray
import org.json.JSONObject

/** 确认订单Act */
class OrderSubmitAct : ProAct() {
    /**
     * Created in initView and filled from the preview response. Its data is what getSubmitProduct
     * sends, so the adapter contents are the order that gets placed.
     */
    var mAdapter: OrderSubmitAdapter? = null

    // 当前选中地址
    var mCurtAddress: AddressResp? = null

    // 购买总金额
    var mTotalPrice = 0.0
    /**
     * mProductTotalPrice is the preview's total_price and does not change when the address
     * changes. mTotalPrice is that subtotal plus the delivery fee, with no coupon applied.
     */
    var mProductTotalPrice = 0.0

    // 优惠券列表
    var mCouponList: ArrayList<CouponResp>? = null
    /**
     * Null means no coupon. When set, its val is subtracted from mTotalPrice for display and its
     * id is sent as coupon_id.
     */
    var mSelectCoupon: CouponResp? = null
    /**
     * Built on the first tap and reused afterwards, so it keeps the coupon list it was given when
     * it was created.
     */
    var mCouponDialog: OrderSubmitCouponDialog? = null
    override fun getLayoutId(): Int {
        return R.layout.act_order_submit
    }

    override fun initView() {
        setTitle("确认订单")
        recyclerView.setHasFixedSize(true)
        recyclerView.isNestedScrollingEnabled = false
        recyclerView.isFocusableInTouchMode = false
        recyclerView.layoutManager = LinearLayoutManager(context)
        mAdapter = OrderSubmitAdapter(recyclerView)
        recyclerView.adapter = mAdapter
        recyclerView.itemAnimator = DefaultItemAnimator()
    }

    override fun initListener() {
        // Passes the current address id, or 0 when none is chosen, and request code 9999, which
        // onActivityResult checks.
        address_layout.setOnClickListener {
            // 地址列表
            val bundle = Bundle()
            if (mCurtAddress == null) {
                bundle.putInt("id", 0)
            } else {
                bundle.putInt("id", mCurtAddress!!.id)
            }
            onIntentForResult(AddressListAct::class.java, bundle, 9999)
        }
        // A null list means the coupon request has not yet filled it, so the request is retried.
        // An empty list only shows a toast, and otherwise the dialog opens.
        text_coupon.setOnClickListener {
            if (mCouponList == null) {
                // 重新请求一次
                onLoadCouponListAction()
            } else if (mCouponList!!.size == 0) {
                // 无可用优惠券
                showToast("无可用优惠券")
            } else {
                // 显示优惠券弹窗
                showCouponDialog()
            }
        }
        btn_pay.setOnClickListener { onSubmitOrderAction() }
    }

    override fun initData() {
        // 加载数据
        onLoadOrderInfoAction()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only result code 8888 with extras is accepted, and any other result keeps the current
        // address. A new address triggers a delivery fee reload because the fee depends on
        // city_id.
        if (requestCode == 9999 && resultCode == 8888 && data != null) {
            val bundle = data.extras
            mCurtAddress = bundle!!.getSerializable("address") as AddressResp
            setAddress()
            // 加载配送费
            onLoadOrderSendPriceAction(mCurtAddress!!.city_id)
        }
    }

    /** 设置实付金额  */
    private fun setPayPrice(total: Double) {
        // The total's toString goes through stringToFormat and gets a currency prefix; for example
        // 98.0 is formatted and shown after ¥.
        text_pay_price.text = "¥" + stringToFormat(total.toString())
    }

    /** 设置地址  */
    private fun setAddress() {
        // A null address hides the name and phone line and shows a prompt. This also happens when
        // the preview returns no default_address.
        if (mCurtAddress == null) {
            text_address_username.visibility = View.GONE
            text_address.text = "请选择收货地址"
        } else {
            text_address_username.visibility = View.VISIBLE
            text_address_username.text =
                mCurtAddress!!.username + "  " + mCurtAddress!!.mobile
            text_address.text = mCurtAddress!!.xx_address
        }
    }

    /** 显示优惠券弹窗  */
    private fun showCouponDialog() {
        // The click handler has already checked for an empty list, but this guard keeps the method
        // safe to call directly with one.
        if (mCouponList!!.size == 0) {
            showToast("无可用优惠券")
            return
        }
        // The listener treats null as "no coupon" and restores mTotalPrice, while a chosen coupon
        // subtracts its val. For example, mTotalPrice 108.0 and val 10.0 show 98.0.
        if (mCouponDialog == null) {
            mCouponDialog = OrderSubmitCouponDialog(context,
                object : OrderSubmitCouponDialog.OnClick {
                    override fun click(coupon: CouponResp?) {
                        if (coupon == null) {
                            // 不使用优惠券
                            mSelectCoupon = null
                            text_coupon.text = "不使用优惠券"
                            setPayPrice(mTotalPrice)
                        } else {
                            // 选择了优惠券
                            mSelectCoupon = coupon
                            text_coupon.text = "-\uffe5" + stringToFormat(coupon.`val`.toString())
                            // 处理价格
                            setPayPrice(mTotalPrice - coupon.`val`)
                            mCouponDialog!!.dismiss()
                        }
                    }
                })
            // On first creation the list is set after show. Later taps reshow the existing dialog
            // without passing the list again.
            mCouponDialog!!.show()
            mCouponDialog!!.setCouponList(mCouponList!!)
        } else {
            mCouponDialog!!.show()
        }
    }

    /**
     * 下单类型<br></br>
     * 1.立即购买<br></br>
     * 2.购物车结算
     */
    private fun getOrderEnterType(): Int {
        // Missing extras default to 1, an immediate purchase. A value of 2 means cart checkout,
        // which changes the fields sent by onLoadOrderInfoAction and onSubmitOrderAction.
        val bundle = intent.extras ?: return 1
        return bundle.getInt("orderType", 1)
    }

    /** 购买类型  */
    private fun getBuyType(): Int {
        // Defaults to -1. It is sent as buy_type in the preview and as order_type on submit, and
        // for immediate purchases it is copied onto each product's type_pro.
        val bundle = intent.extras ?: return -1
        return bundle.getInt("buyType", -1)
    }

    /** 拼团id  */
    fun getOrderSpellId(): Int {
        // A value of -1 means absent, and order_spell_id is then left out of the submit request.
        val bundle = intent.extras ?: return -1
        return bundle.getInt("order_spell_id", -1)
    }

    /** 下单购物车商品ID  */
    private fun getOrderCarIds(): String {
        // Empty when absent. It is read only for cart checkout, where it is sent as car_id.
        val bundle = intent.extras ?: return ""
        return bundle.getString("orderCarIds", "")
    }

    /** 下单商品ID  */
    private fun getOrderPId(): Int {
        // Used only by the immediate purchase preview, together with num; both default to -1.
        val bundle = intent.extras ?: return -1
        return bundle.getInt("pId", -1)
    }

    /** 下单商品数量  */
    private fun getBuyNum(): Int {
        val bundle = intent.extras ?: return -1
        return bundle.getInt("num", -1)
    }

    /** 下单 规格ID  */
    private fun getOrderSpec(): String {
        val bundle = intent.extras ?: return ""
        return bundle.getString("orderSpec", "")
    }

    /** 加载下单信息  */
    private fun onLoadOrderInfoAction() {
        showLoading("")
        val map: MutableMap<String, String> = HashMap()
        map["uid"] = getUId().toString()
        map["token"] = getToken()
        val enterType = getOrderEnterType()
        map["enter_type"] = enterType.toString()
        // Cart checkout sends car_id, while an immediate purchase sends product_id and num
        // instead.
        if (enterType == 2) { // 购物车结算
            map["car_id"] = getOrderCarIds()
        } else { // 立即购买
            map["product_id"] = getOrderPId().toString()
            map["num"] = getBuyNum().toString()
        }
        map["buy_type"] = getBuyType().toString()
        onRequestAction(
            HttpUrls.ORDER_INFO_URL,
            HttpUrls.getRequestBody(map),
            object : IRequestCallback {
                override fun onRequestSuccess(msg: String, response: String) {
                    val json = JSONObject(response).getJSONObject("data")
                    mCurtAddress =
                        Gson().fromJson(json.getString("default_address"), AddressResp::class.java)
                    setAddress()
                    var productList = Gson().fromJson<List<ProductResp>>(
                        json.getString("list"), object :
                            TypeToken<List<ProductResp?>?>() {}.type
                    )
                    // A null list from Gson becomes empty. An empty list shows a toast but is
                    // still set on the adapter, and the price fields are filled as usual.
                    if (productList == null) {
                        productList = ArrayList()
                    }
                    if (productList.size <= 0) {
                        showToast("商品信息有误")
                    } else if (getOrderEnterType() == 1) {
                        // 立即购买
                        for (model in productList) {
                            model.type_pro = getBuyType()
                        }
                    }
                    mAdapter!!.setData(productList)
                    mProductTotalPrice = json.getDouble("total_price")
                    text_total_price.text =
                        "¥" + stringToFormat(mProductTotalPrice.toString())
                    val sendPrice = json.getDouble("send_price")
                    text_send_price.text = "¥" + stringToFormat(sendPrice.toString())
                    // For example, total_price 100.0 and send_price 8.0 give mTotalPrice 108.0,
                    // shown as the pay amount before any coupon.
                    mTotalPrice = mProductTotalPrice + sendPrice
                    setPayPrice(mTotalPrice)

                    // The coupon request is chained here so that mProductTotalPrice is already set
                    // when it is sent as manzu.
                    onLoadCouponListAction()
                }

                override fun onRequestFinish() {
                    hideLoading()
                }

                override fun onRequestError(response: String) {}
            })
    }

    /** 加载配送费用  */
    private fun onLoadOrderSendPriceAction(city_id: Int) {
        showLoading("")
        val map: MutableMap<String, String> = HashMap()
        map["city_id"] = city_id.toString()
        // The fee request sends the city and the product subtotal, not mTotalPrice, so earlier
        // fees are never counted twice.
        map["total_price"] = mProductTotalPrice.toString()
        onRequestAction(
            HttpUrls.ORDER_SEND_PRICE_URL,
            HttpUrls.getRequestBody(map),
            object : IRequestCallback {
                override fun onRequestSuccess(msg: String, response: String) {
                    // optDouble gives NaN when data is missing or not numeric.
                    val sendPrice = JSONObject(response).optDouble("data")
                    text_send_price.text = "¥" + stringToFormat(sendPrice.toString())
                    mTotalPrice = mProductTotalPrice + sendPrice
                    // 计算最终支付金额
                    if (mSelectCoupon != null) {
                        setPayPrice(mTotalPrice - mSelectCoupon!!.`val`)
                    } else {
                        setPayPrice(mTotalPrice)
                    }
                }

                override fun onRequestFinish() {
                    hideLoading()
                }

                override fun onRequestError(response: String) {}
            })
    }

    /** 加载优惠券列表  */
    private fun onLoadCouponListAction() {
        showLoading("")
        val map: MutableMap<String, String> = HashMap()
        map["uid"] = getUId().toString()
        map["token"] = getToken()
        map["type"] = "1"
        // Carries the product subtotal from the preview as manzu.
        map["manzu"] = mProductTotalPrice.toString()
        map["c_type"] = "5"
        onRequestAction(
            HttpUrls.COUPON_MINE_URL,
            HttpUrls.getRequestBody(map),
            object : IRequestCallback {
                override fun onRequestSuccess(msg: String, response: String) {
                    val data = JSONObject(response).optString("data")
                    mCouponList =
                        Gson().fromJson(data, object : TypeToken<List<CouponResp?>>() {}.type)
                    // A null parse result becomes an empty list, so later taps show the toast
                    // instead of retrying. Otherwise the label shows the count, for example three
                    // coupons give 可用3张优惠券.
                    if (mCouponList == null) {
                        mCouponList = ArrayList()
                    }
                    if (mCouponList!!.size == 0) {
                        text_coupon.text = "无可用优惠券"
                    } else {
                        text_coupon.text = "可用" + mCouponList!!.size + "张优惠券"
                    }
                }

                override fun onRequestFinish() {
                    hideLoading()
                }

                override fun onRequestError(response: String) {}
            })
    }

    /** 提交订单  */
    private fun onSubmitOrderAction() {
        // A chosen address is the only check made before submitting; the products are whatever the
        // adapter holds.
        if (mCurtAddress == null) {
            showToast("请选择地址")
            return
        }
        showLoading("")
        val map: MutableMap<String, String> = HashMap()
        map["uid"] = getUId().toString()
        map["token"] = getToken()
        map["enter_type"] = getOrderEnterType().toString()
        map["order_type"] = getBuyType().toString()
        map["type"] = "1"
        map["address_json"] = getSubmitAddress()
        map["product_info"] = getSubmitProduct()
        // A coupon_id of 0 is sent when no coupon is selected.
        if (mSelectCoupon == null) {
            map["coupon_id"] = "0"
        } else {
            map["coupon_id"] = mSelectCoupon!!.id.toString()
        }
        val orderSpellId = getOrderSpellId()
        // order_spell_id is added only when the starting intent supplied it.
        if (orderSpellId != -1) {
            map["order_spell_id"] = orderSpellId.toString()
        }
        // For cart checkout the cart ids are sent again alongside product_info.
        if (getOrderEnterType() == 2) {
            // 购物车结算
            map["car_id"] = getOrderCarIds()
        }
        onRequestAction(
            HttpUrls.ORDER_ADD_URL,
            HttpUrls.getRequestBody(map),
            object : IRequestCallback {
                override fun onRequestSuccess(msg: String, response: String) {
                    showToast(msg)
                    val json = JSONObject(response)
                    val data = json.getString("data")
                    val order = Gson().fromJson(data, OrderPrepayResp::class.java)
                    // Gson returns null for an empty data string, and the flow then stops with a
                    // toast.
                    if (order == null) {
                        showToast("订单信息有误")
                        return
                    }
                    // zfend_time is read from the top level of the response, not from data, and is
                    // copied onto the order before it is passed to the pay screen.
                    order.zfend_time = json.getLong("zfend_time")
                    // 去支付
                    val bundle = Bundle()
                    bundle.putSerializable("prepayOrder", order)
                    bundle.putInt("dataType", 1)
                    onIntent(OrderPayAct::class.java, bundle)
                    // This screen closes one second after the pay screen is opened, not
                    // immediately.
                    Handler().postDelayed({ finish() }, 1000)
                }

                override fun onRequestFinish() {
                    hideLoading()
                }

                override fun onRequestError(response: String) {}
            })
    }

    /** 获取地址json  */
    private fun getSubmitAddress(): String {
        // Returns an empty string with no address, though onSubmitOrderAction returns before
        // calling this in that case.
        if (mCurtAddress == null) {
            return ""
        }
        // Copies each shown AddressResp field under the same key into a flat JSON object.
        val json = JSONObject()
        json.put("id", mCurtAddress!!.id)
        json.put("uid", mCurtAddress!!.uid)
        json.put("province_id", mCurtAddress!!.province_id)
        json.put("city_id", mCurtAddress!!.city_id)
        json.put("county_id", mCurtAddress!!.county_id)
        json.put("pro_zone", mCurtAddress!!.pro_zone)
        json.put("address", mCurtAddress!!.address)
        json.put("is_default", mCurtAddress!!.is_default)
        json.put("username", mCurtAddress!!.username)
        json.put("mobile", mCurtAddress!!.mobile)
        json.put("create_time", mCurtAddress!!.create_time)
        json.put("update_time", mCurtAddress!!.update_time)
        json.put("status", mCurtAddress!!.status)
        json.put("xx_address", mCurtAddress!!.xx_address)
        return json.toString()
    }

    /** 获取商品json  */
    private fun getSubmitProduct(): String {
        // Builds one object per adapter item with product_id, num and car_id. For example, two
        // items give a two-element array.
        val array = JSONArray()
        val data = mAdapter!!.data
        for (model in data) {
            val json = JSONObject()
            json.put("product_id", model.id)
            json.put("num", model.num)
            json.put("car_id", model.car_id)
            array.put(json)
        }
        return array.toString()
    }

    /**
     * onCancelRequest runs after the base class teardown.
     */
    override fun onDestroy() {
        super.onDestroy()
        onCancelRequest()
    }
}
