/*
 * Shows shipment tracking for one order. It reads the order id and order number from the launching
 * intent, posts them with the user's uid and token to the logistics endpoint, and fills in the
 * carrier name, the tracking number and a list of tracking entries. A load runs once from initData
 * and again on every pull-to-refresh. The request's finish callback resets the loading spinner and
 * both refresh states, and onDestroy cancels any pending request.
 */
package com.wt.meihekou.ui.act.shop.order

import android.view.View
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.wt.meihekou.R
import com.wt.meihekou.adapter.shop.order.OrderLogisticsAdapter
import com.wt.meihekou.http.HttpUrls
import com.wt.meihekou.http.resp.LogisticsResp
import com.wt.meihekou.pro.IRequestCallback
import com.wt.meihekou.pro.ProAct
import kotlinx.android.synthetic.main.act_order_logistics.*
import org.json.JSONObject

/**
 * @Description :查看物流
 */
class OrderLogisticsAct : ProAct() {

    /**
     * Set in initRecyclerView; the success callback dereferences it with !!, so the list must be
     * set up before a response arrives.
     */
    var mAdapter: OrderLogisticsAdapter? = null

    override fun getLayoutId(): Int {
        return R.layout.act_order_logistics
    }

    override fun initView() {
        setTitle("查看物流")

        initRefreshLayout()
        initRecyclerView()
    }

    override fun initListener() {

    }

    override fun initData() {
        onLoadLogisticsAction()
    }

    private fun initRefreshLayout() {
        // Load-more is enabled but has no paging behind it: its listener ends the load at once,
        // and every response marks it as having no more data.
        smartRefreshLayout.setEnableLoadMore(true)
        smartRefreshLayout.setOnRefreshListener {
            onLoadLogisticsAction()
        }
        smartRefreshLayout.setOnLoadMoreListener {
            smartRefreshLayout.finishLoadMore()
        }
    }

    private fun initRecyclerView() {
        recyclerView.setHasFixedSize(true)
        recyclerView.isNestedScrollingEnabled = false
        recyclerView.isFocusableInTouchMode = false
        recyclerView.layoutManager = LinearLayoutManager(context)
        mAdapter = OrderLogisticsAdapter(recyclerView)
        recyclerView.adapter = mAdapter
        recyclerView.itemAnimator = DefaultItemAnimator()

        mAdapter!!.setOnItemChildClickListener { _, _, position ->
            val mOrderBean: LogisticsResp = mAdapter!!.data[position]
        }
    }


    fun getOrderId(): Int {
        // Each getter falls back to 0 or "" when the intent has no extras or lacks the key; an
        // order id of 0 stops onLoadLogisticsAction before any request is sent.
        val bundle = intent.extras ?: return 0
        return bundle.getInt("orderId", 0)
    }

    fun getWuLiuId(): Int {
        val bundle = intent.extras ?: return 0
        return bundle.getInt("wuliuId", 0)
    }

    fun getOrderNumber(): String {
        val bundle = intent.extras ?: return ""
        return bundle.getString("orderNumber", "")
    }

    /**
     * Validates the order id, shows loading, then sends the request; the callbacks below update
     * the header texts and choose between the list and the empty layout.
     */
    private fun onLoadLogisticsAction() {
        val orderId = getOrderId()
        if (orderId == 0) {
            showToast("订单有误")
            return
        }
        showLoading("")
        val mParam: MutableMap<String, String> = HashMap()
        mParam["uid"] = getUId().toString()
        mParam["token"] = getToken()
        mParam["order_id"] = orderId.toString()
        mParam["order_number"] = getOrderNumber()
        onRequestAction(HttpUrls.ORDER_LOGISTICS_URL, HttpUrls.getRequestBody(mParam), object : IRequestCallback {
            override fun onRequestSuccess(msg: String, response: String) {
                // optJSONObject returns null when "data" or "order" is absent, so both are
                // checked before use inside the success callback.
                val data = JSONObject(response).optJSONObject("data") ?: return
                //物流公司
                val wuliuCompany = data.optString("wuliu_company")
                text_name.text = wuliuCompany
                // A missing "order" object gives a null here, so the tracking number shows as an
                // empty string.
                val orderDetail = data.optJSONObject("order")
                //物流单号
                val wuliuNumber = orderDetail?.optString("wuliu_number") ?: ""
                text_code.text = wuliuNumber
                //物流信息
                val wuliuInfo = data.optString("wuliu_info")
                //gson 解析
                var logisticsList: List<LogisticsResp>? = Gson().fromJson(wuliuInfo, object : TypeToken<List<LogisticsResp>>() {}.type)
                if (logisticsList == null) {
                    logisticsList = ArrayList<LogisticsResp>()
                }
                // An empty list hides the refreshable list and shows the empty-state layout; a
                // non-empty list reverses both.
                if (logisticsList.size == 0) {
                    //暂无物流信息
                    smartRefreshLayout.visibility = View.GONE
                    logistics_empty_layout.visibility = View.VISIBLE
                } else {
                    //有物流信息
                    smartRefreshLayout.visibility = View.VISIBLE
                    logistics_empty_layout.visibility = View.GONE
                    // Replaces the adapter's whole list, so repeated refreshes do not append
                    // duplicates.
                    mAdapter!!.data = logisticsList
                }

            }

            // Errors change no views here; loading and refresh states are reset only in
            // onRequestFinish.
            override fun onRequestError(response: String) {

            }

            override fun onRequestFinish() {
                hideLoading()
                smartRefreshLayout.finishRefresh()
                // Closes load-more as exhausted after every load, because this screen has no
                // further pages.
                smartRefreshLayout.finishLoadMoreWithNoMoreData()
            }
        })
    }


    override fun onDestroy() {
        super.onDestroy()
        onCancelRequest()
    }
}
