/*
 * Loads one booking for a merchant and fills the detail views from it. initData sends uid, the
 * order id from the extras and see_type 2. It parses "data" → "order_info" into StoreOrderResp,
 * keeps that in mOrderInfo and writes it to the text views. The call button reads mOrderInfo, so
 * it does nothing until that request has succeeded.
 */
package com.wt.meihekou.ui.act.supplier.order

import android.widget.TextView
import com.google.gson.Gson
import com.wt.meihekou.R
import com.wt.meihekou.http.HttpUrls
import com.wt.meihekou.http.resp.StoreOrderResp
import com.wt.meihekou.pro.IRequestCallback
import com.wt.meihekou.pro.ProAct
import com.wt.meihekou.utils.CallPhoneUtil
import org.json.JSONObject

/**
 * 商家 -- 订单详情: the booking that the merchant's order list opens ("orderId"), with a call to the customer.
 */
class SupplierOrderDetailsAct : ProAct() {
    private var mOrderInfo: StoreOrderResp? = null

    override fun getLayoutId(): Int = R.layout.act_supplier_order_details

    override fun initView() {
        setTitle("订单详情")
    }

    override fun initListener() {
        findViewById<TextView>(R.id.text_call).setOnClickListener {
            mOrderInfo?.let { CallPhoneUtil.callPhoneToDial(context, it.order_mobile) }
        }
    }

    override fun initData() {
        val params = HashMap<String, String>()
        params["uid"] = getUId().toString()
        // intent.extras!! throws if the screen is started without extras, and a missing "orderId"
        // key gives getInt's default of 0.
        params["order_id"] = intent.extras!!.getInt("orderId").toString()
        params["see_type"] = "2"
        onRequestAction(HttpUrls.STORE_ORDER_DETAILS_URL, HttpUrls.getRequestBody(params), object : IRequestCallback {
            override fun onRequestSuccess(msg: String?, response: String) {
                val order = Gson().fromJson(JSONObject(response).getJSONObject("data").optString("order_info"), StoreOrderResp::class.java)
                mOrderInfo = order
                findViewById<TextView>(R.id.text_shop_title).text = order.shop_title
                findViewById<TextView>(R.id.text_status).text = order.shop_order_status?.msg
                findViewById<TextView>(R.id.text_username).text = order.order_user
                findViewById<TextView>(R.id.text_moblie).text = order.order_mobile
                // order_type 4 shows a range: an in_date of "A" and an out_date of "B" give "A 至
                // B". Every other type shows the single order_date.
                findViewById<TextView>(R.id.text_time).text = if (order.order_type == 4) order.in_date + " 至 " + order.out_date else order.order_date
                findViewById<TextView>(R.id.text_remark).text = order.remark
                findViewById<TextView>(R.id.text_pay_price).text = stringToFormat(order.total_price)
                findViewById<TextView>(R.id.text_code).text = order.hexiao_code
            }

            override fun onRequestFinish() {
            }

            override fun onRequestError(response: String?) {
            }
        })
    }
}
