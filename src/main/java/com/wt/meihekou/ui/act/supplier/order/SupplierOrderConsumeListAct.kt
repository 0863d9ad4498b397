/*
 * Shows a paged list of orders for the user whose id arrives in the intent extra "scanUid", and
 * lets the operator confirm consuming one order. Refresh resets mPage to 1 and load-more
 * increments it; each successful response either replaces or extends the adapter data, then
 * switches between the list and the empty layout. Tapping a row's button stores that row in
 * mSelectOrder and opens a confirmation dialog. Confirming posts the order id, and on success the
 * activity opens SupplierConsumeEditAct with the stored order and closes itself.
 */
package com.wt.meihekou.ui.act.supplier.order

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.bingoogolapple.baseadapter.BGAOnItemChildClickListener
import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.wt.meihekou.R
import com.wt.meihekou.app.Apps
import com.wt.meihekou.http.HttpUrls
import com.wt.meihekou.http.resp.StoreOrderResp
import com.wt.meihekou.pro.IRequestCallback
import com.wt.meihekou.pro.ProAct
import com.wt.meihekou.utils.dialog.TipsDialog
import com.wt.meihekou.utils.recyclerview.LinearSpacingItemDecoration

import java.io.Serializable

import kotlinx.android.synthetic.main.layout_recyclerview.*

import org.json.JSONObject

class SupplierOrderConsumeListAct : ProAct() {

    /**
     * Created in initOrderRecyclerView. Every later use dereferences it with !!, so it must be set
     * before a click arrives or a list response returns.
     */
    var mOrderAdapter: OrderAdapter? = null
    /**
     * Holds the last row whose button was tapped, even when the status check then ignores the tap.
     * The submit success passes this field, not the confirmed item, to the next screen.
     */
    var mSelectOrder: StoreOrderResp? = null
    /**
     * A 1-based page number sent as "page". It is shared by both refresh listeners and the list
     * callback.
     */
    var mPage = 1

    override fun getLayoutId(): Int {
        return R.layout.layout_recyclerview
    }

    override fun initView() {
        setTitle("选择订单")

        initRefrashLayout()
        initOrderRecyclerView()

        // The list area stays hidden until the first request ends; onRequestFinish makes it
        // visible on success and on failure.
        smartRefreshLayout.visibility = View.GONE

        collection_empty_layout.findViewById<TextView>(com.valtavia.library.R.id.base_empty_text).setText("暂无数据")
    }

    override fun initData() {
        showLoading("")

        loadOrderListAction()
    }

    override fun initListener() {

    }

    fun initRefrashLayout() {
        smartRefreshLayout.setOnRefreshListener {
            // A pull-to-refresh starts again from page 1, so the success handler replaces the data
            // instead of appending.
            mPage = 1
            loadOrderListAction()
        }

        smartRefreshLayout.setOnLoadMoreListener {
            // The page is raised before the request is sent; onRequestFinish lowers it again if
            // the request fails.
            mPage++
            loadOrderListAction()
        }
    }

    fun initOrderRecyclerView() {
        val dp15 = Apps.dp2px(15f)
        val dp10 = Apps.dp2px(10f)
        recyclerView.addItemDecoration(
                LinearSpacingItemDecoration(dp15, dp15, dp10, dp10)
        )
        recyclerView.layoutManager = LinearLayoutManager(context)
        mOrderAdapter = OrderAdapter(recyclerView)
        recyclerView.adapter = mOrderAdapter
        recyclerView.itemAnimator = DefaultItemAnimator()

        mOrderAdapter!!.setOnItemChildClickListener(object : BGAOnItemChildClickListener {
            override fun onItemChildClick(parent: ViewGroup?, childView: View, position: Int) {
                // The position indexes the adapter's current data, so it matches the row as it is
                // now bound.
                val item = mOrderAdapter!!.data[position]
                mSelectOrder = item
                when (childView.id) {
                    R.id.button_consume -> {//选择核销订单
                        // Only an order with out_status 2 opens the confirmation dialog. Any other
                        // status, including rows the adapter labels as expired, ignores the tap.
                        if (item.out_status != 2) {//已核销 / 已过期
                            return
                        }
                        // Only the view with id tv_confirm triggers the submit. Any other view
                        // passed to click, such as the cancel button, does nothing here.
                        val dialog = TipsDialog(context, object : TipsDialog.OnClick {
                            override fun click(view: View?) {
                                when (view!!.id) {
                                    R.id.tv_confirm -> {
                                        onSubmitConsumeAction(item.id)
                                    }
                                }
                            }
                        })
                        dialog.show()
                        dialog.setTipsTitle("温馨提示")
                        dialog.setTips("确定核销该订单？")
                        dialog.setCancelText("取消")
                        dialog.setConfirmText("确认")
                    }
                }
            }
        })
    }

    /**
     * Read from the intent on each access. If the intent has no extras, the !! throws; if the
     * extras lack the key, Bundle.getInt returns 0.
     */
    private val scanUid: Int
        get() {
            val intent = intent
            return intent.extras!!.getInt("scanUid")
        }

    fun loadOrderListAction() {
        val map = HashMap<String, String>()
        map["uid"] = getUId().toString()
        map["token"] = getToken()
        // The filters type "0" and saoma_type "1" are fixed, so only page and m_uid change from
        // call to call.
        map["type"] = "0"
        map["page"] = mPage.toString()
        map["saoma_type"] = "1"
        map["m_uid"] = scanUid.toString()

        onRequestAction(HttpUrls.STORE_ORDER_LIST_URL, HttpUrls.getRequestBody(map), object : IRequestCallback {
            // Set only by a success, so that onRequestFinish, which runs in every case, can tell a
            // success from a failure.
            var loaded = false
            override fun onRequestSuccess(msg: String, response: String) {
                loaded = true
                val jsonObject = JSONObject(response).optJSONObject("data")

                smartRefreshLayout.visibility = View.VISIBLE
                // optString gives "" when "list" is missing. Gson yields null for that input, so
                // the next line turns it into an empty list.
                var list: ArrayList<StoreOrderResp>? = Gson().fromJson(jsonObject.optString("list"), object : TypeToken<List<StoreOrderResp>>() {}.type)
                if (list == null) list = arrayListOf()
                // An empty page marks the end of the list. For example, if page 3 returns [],
                // load-more stops and the rows from pages 1–2 stay.
                if (list.size == 0) smartRefreshLayout.finishLoadMoreWithNoMoreData()
                if (mPage == 1) {
                    mOrderAdapter!!.setData(list)
                } else {
                    mOrderAdapter!!.addMoreData(list)
                }

                // The check uses the adapter's total rather than this page. An empty page 2 after
                // 20 rows keeps the list visible; only an empty page 1 shows the empty layout.
                if (mOrderAdapter!!.data.size == 0) {
                    mOrderAdapter!!.clear()
                    recyclerView.visibility = View.GONE
                    collection_empty_layout.visibility = View.VISIBLE
                } else {
                    recyclerView.visibility = View.VISIBLE
                    collection_empty_layout.visibility = View.GONE
                }
            }

            override fun onRequestError(response: String) {

            }

            // This runs after both success and error, so the loading overlay and the refresh and
            // load-more spinners are always stopped. A request that failed steps the page back and
            // shows the list, so that a pull can try again.
            override fun onRequestFinish() {
                if (!loaded) {
                    if (mPage > 1) mPage--
                    smartRefreshLayout.visibility = View.VISIBLE
                    if (mOrderAdapter!!.data.size == 0) {
                        recyclerView.visibility = View.GONE
                        collection_empty_layout.visibility = View.VISIBLE
                    }
                }
                hideLoading()
                smartRefreshLayout.finishRefresh()
                smartRefreshLayout.finishLoadMore()
            }

        })
    }

    //提交核销凭证
    fun onSubmitConsumeAction(orderId: Int) {
        showLoading("")
        val map = HashMap<String, String>()
        map["uid"] = getUId().toString()
        map["token"] = getToken()
        map["order_id"] = orderId.toString()

        // On success the user sees the server's msg as a toast before the next screen opens.
        onRequestAction(HttpUrls.SOPPLIER_CONSUME_ORDER_URL, HttpUrls.getRequestBody(map), object : IRequestCallback {
            override fun onRequestSuccess(msg: String, response: String) {
                showToast(msg)
                val bundle = Bundle()
                // The next screen gets showType 2 and the selected order under "orderInfo", with
                // request code 8888.
                bundle.putInt("showType", 2)
                bundle.putSerializable("orderInfo", mSelectOrder as Serializable?)
                onIntentForResult(SupplierConsumeEditAct::class.java, bundle, 8888)

                finish()
            }

            // A failure leaves the activity open on the same list; only the loading overlay is
            // removed, in onRequestFinish.
            override fun onRequestError(response: String) {

            }

            override fun onRequestFinish() {
                hideLoading()
            }

        })
    }


    /**
     * Binds each order to act_supplier_order_consume_item. Only button_consume is registered as a
     * child click, so a tap elsewhere on a row reaches no listener.
     */
    class OrderAdapter(recyclerView: RecyclerView) : BGARecyclerViewAdapter<StoreOrderResp>(recyclerView, R.layout.act_supplier_order_consume_item) {
        override fun setItemChildListener(helper: BGAViewHolderHelper, viewType: Int) {
            helper.setItemChildClickListener(R.id.button_consume)
        }

        override fun fillData(helper: BGAViewHolderHelper, position: Int, model: StoreOrderResp) {
            helper.setText(R.id.text_user_name, model.order_user)
            helper.setText(R.id.text_mobile, model.order_mobile)
            helper.setText(R.id.text_order_date, model.order_date)

            val buttonCheckOrder = helper.getView(R.id.button_consume) as Button
            // Only status 2 gets the theme background and the "点击核销" label. Every other status
            // value, whatever it is, gets the gray background and the "已过期" label.
            if (model.out_status == 2) {//待核销
                buttonCheckOrder.setBackgroundResource(R.drawable.base_circle_button_theme)
                buttonCheckOrder.text = "点击核销"
            } else {//已过期
                buttonCheckOrder.setBackgroundResource(R.drawable.base_circle_gray)
                buttonCheckOrder.text = "已过期"
            }
        }
    }

}
