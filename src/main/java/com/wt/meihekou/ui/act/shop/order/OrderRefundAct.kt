/*
 * Shows the current user's refund items as a paged list with pull-to-refresh and load-more.
 * initView sets up the refresh layout and list, and initData loads page 1. onLoadOrderListAction
 * is the single loader: it posts uid, token and mPage, replaces the rows on page 1 and appends
 * them on later pages, then shows either the list or the empty layout. mPage is shared by the
 * refresh handlers, the request callback and onActivityResult. Tapping an item's status opens its
 * refund details with request code 8888, and coming back from there reloads page 1.
 */
package com.wt.meihekou.ui.act.shop.order

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import cn.bingoogolapple.baseadapter.BGAOnItemChildClickListener
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.wt.meihekou.R
import com.wt.meihekou.adapter.shop.order.OrderRefundAdapter
import com.wt.meihekou.http.HttpUrls
import com.wt.meihekou.http.resp.OrderRefundResp
import com.wt.meihekou.pro.IRequestCallback
import com.wt.meihekou.pro.ProAct
import kotlinx.android.synthetic.main.act_order_refund.*
import org.json.JSONObject

class OrderRefundAct : ProAct() {

    var mAdapter: OrderRefundAdapter? = null
    /**
     * Page number sent as "page", counted from 1. Refresh resets it to 1, load-more raises it
     * before the request, and a load that fails after page 1 moves it back.
     */
    var mPage = 1

    override fun initView() {
        setTitle("退款商品")
        initRefreshLayout()
        initOrderRecyclerView()
    }

    override fun initData() {
        showLoading("")
        mPage = 1
        onLoadOrderListAction()
    }

    override fun initListener() {

    }

    private fun initRefreshLayout() {
        smartRefreshLayout.setEnableLoadMore(true)
        smartRefreshLayout.setOnRefreshListener {
            mPage = 1
            onLoadOrderListAction()
        }
        smartRefreshLayout.setOnLoadMoreListener {
            // The page is raised before the request is sent. If the request does not succeed,
            // onRequestFinish lowers it again, so the next load-more asks for the same page.
            mPage++
            onLoadOrderListAction()
        }
    }

    private fun initOrderRecyclerView() {
        recyclerView.layoutManager = LinearLayoutManager(getContext())
        mAdapter = OrderRefundAdapter(recyclerView)
        recyclerView.adapter = mAdapter
        recyclerView.itemAnimator = DefaultItemAnimator()
        mAdapter!!.setOnItemChildClickListener(object : BGAOnItemChildClickListener {
            override fun onItemChildClick(group: ViewGroup?, view: View, i: Int) {
                // i is the adapter position of the tapped row, used here to index the adapter's
                // data.
                val item = mAdapter!!.getData()[i]
                when (view.id) {
                    R.id.text_after_status ->{
                        val bundle = Bundle()
                        bundle.putInt("orderId", item.order_id)
                        bundle.putInt("orderListId", item.order_listid)
                        // The 8888 request code is matched in onActivityResult to refresh the list
                        // after the details screen closes.
                        onIntentForResult(OrderRefundDetailsAct::class.java, bundle, 8888)
                    }
                }
            }
        })
    }

    private fun onLoadOrderListAction() {
        val params = HashMap<String, String>()
        params["uid"] = getUId().toString()
        params["token"] = getToken()
        params["page"] = mPage.toString()
        onRequestAction(HttpUrls.ORDER_REFUND_LIST_URL, HttpUrls.getRequestBody(params), object : IRequestCallback {
            // Set only in onRequestSuccess. onRequestFinish reads it to tell a success from a
            // failure.
            var loaded = false
            override fun onRequestSuccess(msg: String, response: String) {
                loaded = true
                val data = JSONObject(response).getString("data")
                var list = Gson().fromJson<List<OrderRefundResp>>(data, object : TypeToken<List<OrderRefundResp>>() {}.type)
                // When "data" is JSON null, Gson returns null, so an empty list is used in its
                // place.
                if (list == null) {
                    list = ArrayList()
                }
                // Any empty page, page 1 included, marks that there is no more data, which stops
                // further load-more.
                if (list.size == 0)
                    smartRefreshLayout.finishLoadMoreWithNoMoreData()
                // Page 1 replaces the rows, so a refresh drops old entries. Later pages are
                // appended.
                if (mPage == 1)
                    mAdapter!!.setData(list)
                else
                    mAdapter!!.addMoreData(list)
                // Visibility depends on all rows in the adapter, not just this page. An empty page
                // 3 after two full pages keeps the list visible.
                if (mAdapter!!.getData().size == 0) {
                    smartRefreshLayout.visibility = View.GONE
                    order_empty_layout.visibility = View.VISIBLE
                } else {
                    smartRefreshLayout.visibility = View.VISIBLE
                    order_empty_layout.visibility = View.GONE
                }
            }

            override fun onRequestError(response: String) {}

            override fun onRequestFinish() {
                // Example: a request for page 3 fails, so loaded stays false and mPage goes back
                // to 2. Page 1 is never lowered. Both finishRefresh and finishLoadMore are called
                // because this callback does not know which gesture started the load.
                if (!loaded && mPage > 1) mPage--
                hideLoading()
                smartRefreshLayout.finishRefresh()
                smartRefreshLayout.finishLoadMore()
            }
        })
    }

    /**
     * Posts order_id to the given url. On success it shows the server message and reloads from
     * page 1.
     */
    private fun onCancelOrderAction(orderId: Int, url: String) {
        showLoading("")
        val params = HashMap<String, String>()
        params["uid"] = getUId().toString()
        params["token"] = getToken()
        params["order_id"] = orderId.toString()
        onRequestAction(url, HttpUrls.getRequestBody(params), object : IRequestCallback {
            override fun onRequestSuccess(msg: String, response: String) {
                showToast(msg)
                showLoading("")
                mPage = 1
                onLoadOrderListAction()
            }

            override fun onRequestError(response: String) {}

            override fun onRequestFinish() {
                hideLoading()
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        onCancelRequest()
    }

    override fun getLayoutId(): Int = R.layout.act_order_refund

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Back from the refund details screen: reload the first page
        if (requestCode == 8888) {
            showLoading("")
            mPage = 1
            onLoadOrderListAction()
        }
    }

}
