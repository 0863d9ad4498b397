/*
 * Shows the payment-success screen inside WXPayEntryActivity: a header with order and back actions
 * above a two-column grid of similar products loaded page by page. initView builds the refresh
 * layout and the grid with its header, and initData starts the first load. initListener wires the
 * header buttons, so it depends on initRecyclerView having found them first. The initial load,
 * pull-to-refresh and load-more all go through onLoadShopListAction and share mPage: page 1
 * replaces the adapter data and later pages are appended. Tapping a product opens its detail
 * screen and then closes the hosting activity.
 */
package com.wt.meihekou.ui.fragment.shop.order

import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager

import cn.bingoogolapple.baseadapter.BGAOnItemChildClickListener

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.wt.meihekou.R
import com.wt.meihekou.adapter.shop.ShopAdapter
import com.wt.meihekou.http.HttpUrls
import com.wt.meihekou.http.resp.ShopResp
import com.wt.meihekou.pro.IRequestCallback
import com.wt.meihekou.pro.ProFragment
import com.wt.meihekou.ui.act.shop.ShopDetailsAct
import com.wt.meihekou.utils.pay.PayContact
import com.wt.meihekou.wxapi.WXPayEntryActivity

import kotlinx.android.synthetic.main.fragment_order_pay_success.*

import org.json.JSONObject

class OrderPaySuccssFragment : ProFragment() {

    var textBack: TextView? = null
    var textOrder: TextView? = null
    /**
     * One-based page number sent with each request; refresh resets it to 1.
     */
    var mPage = 1
    var mAdapter: ShopAdapter? = null
    /**
     * The empty message sits inside the header, so it appears below the header buttons while the
     * grid has no items.
     */
    var pEmptyLayout: LinearLayout? = null

    override fun getRootLayoutResID(): Int {
        return R.layout.fragment_order_pay_success
    }

    override fun processLogic(savedInstanceState: Bundle?) {

    }

    override fun initView() {
        hideToolbar()
        initRefreshLayout()
        initRecyclerView()
    }

    override fun initListener() {
        // textOrder and textBack are assigned in initRecyclerView, so they are null unless
        // initView has run first. The host must be WXPayEntryActivity, or the cast throws
        // ClassCastException.
        textOrder!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                (context as WXPayEntryActivity).onQueryOrderAction()
            }
        })
        textBack!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                (context as WXPayEntryActivity).onBackShopAction()
            }
        })
    }

    override fun initData() {
        showLoading("")
        onLoadShopListAction()
    }

    fun initRefreshLayout() {
        smartRefreshLayout.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(it: RefreshLayout) {
                mPage = 1
                onLoadShopListAction()
            }
        })
        smartRefreshLayout.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore(it: RefreshLayout) {
                // mPage is advanced before the request and stepped back in onRequestFinish if the
                // page does not load, so the next load-more asks for that page again.
                mPage++
                onLoadShopListAction()
            }
        })
    }

    private fun initRecyclerView() {
        recyclerView.layoutManager = GridLayoutManager(context, 2)
        mAdapter = ShopAdapter(recyclerView)
        // The adapter's header-and-footer wrapper is what the RecyclerView displays, which is why
        // the header added below appears above the products.
        recyclerView.adapter = mAdapter!!.headerAndFooterAdapter
        recyclerView.itemAnimator = DefaultItemAnimator()
        mAdapter!!.setOnItemChildClickListener(object : BGAOnItemChildClickListener {
            override fun onItemChildClick(
                viewGroup: ViewGroup,
                view: View,
                i: Int
            ) {
                // The host's closeShopAct runs before the detail screen is started.
                val act = context as WXPayEntryActivity
                act.closeShopAct()
                val resp = mAdapter!!.data.get(i)
                val bundle = Bundle()
                bundle.putInt("pId",resp.id)
                onIntent(ShopDetailsAct::class.java, bundle)
                // Close the pay result screen once the detail page has been opened
                Handler().postDelayed({ act.finish() }, 1000)
            }
        })
        val headerView = View.inflate(context, R.layout.fragment_order_pay_success_header, null)
        textOrder = headerView.findViewById<TextView>(R.id.text_order)
        textBack = headerView.findViewById<TextView>(R.id.text_back)

        pEmptyLayout = headerView.findViewById(R.id.p_empty_layout)
        // Sets the empty-state message on the shared empty view found inside the header.
        pEmptyLayout!!.findViewById<TextView>(com.valtavia.library.R.id.base_empty_text).text = "还没有相似商品哦"
        pEmptyLayout!!.visibility = View.GONE
        mAdapter!!.addHeaderView(headerView)
    }

    private fun onLoadShopListAction() {
        val map = HashMap<String, String>()
        map["page"] = mPage.toString()
        map["type_arr"] = PayContact.ORDER_TYPE_AAR
        onRequestAction(HttpUrls.SHOP_PRODUCT_SAME_LIST_URL, HttpUrls.getRequestBody(map), object : IRequestCallback{
            // Set per request so onRequestFinish can tell whether the success callback ran.
            var loaded = false
            override fun onRequestSuccess(msg: String?, response: String?) {
                loaded = true
                // The product list is read from the response's "data" field. If that field is
                // missing, optString gives an empty string, Gson returns null, and the list falls
                // back to empty.
                val dataStr = JSONObject(response).optString("data")
                var datas: MutableList<ShopResp>? = Gson().fromJson(
                    dataStr,
                    object : TypeToken<List<ShopResp?>?>() {}.type
                )
                if (datas == null) {
                    datas = ArrayList()
                }
                // An empty page marks the list as having no more data, so load-more stops asking.
                if (datas.size == 0) {
                    smartRefreshLayout.finishLoadMoreWithNoMoreData()
                }
                if (mPage == 1) {
                    mAdapter!!.setData(datas)
                } else {
                    mAdapter!!.addMoreData(datas)
                }
                // This checks the whole adapter, not just this page. If page 1 returns 0 items,
                // the empty view shows. If page 3 returns 0 items after 20 are loaded, it stays
                // hidden.
                if (mAdapter!!.getData().size == 0) {
                    pEmptyLayout!!.visibility = View.VISIBLE
                } else {
                    pEmptyLayout!!.visibility = View.GONE
                }
            }

            override fun onRequestError(response: String?) {
            }

            // Runs after success or error. It always stops both the refresh and load-more
            // indicators, whichever one started the request, and hides the loading shown by
            // initData.
            override fun onRequestFinish() {
                if (!loaded && mPage > 1) mPage--
                hideLoading()
                smartRefreshLayout.finishRefresh()
                smartRefreshLayout.finishLoadMore()
            }
        })
    }

}
