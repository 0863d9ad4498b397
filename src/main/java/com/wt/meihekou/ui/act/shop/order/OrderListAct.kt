/*
 * Shows the user's shop orders in five status tabs and loads them page by page from the server.
 * Pull-to-refresh, load-more and tab changes all go through loadOrderListAction, which sends the
 * current tab index and page number and then replaces or appends the adapter's rows. Buttons on an
 * order and taps on its products open other screens or send cancel, delete or confirm-receipt
 * requests. Most screens are opened with request code 8888, and when one returns, the list reloads
 * from page 1. The tab index, page number and one confirmation dialog are shared by all of these
 * paths.
 */
package com.wt.meihekou.ui.act.shop.order

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager

import com.androidkun.xtablayout.XTabLayout
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.wt.meihekou.R
import com.wt.meihekou.adapter.shop.order.OrderAdapter
import com.wt.meihekou.http.HttpUrls
import com.wt.meihekou.http.resp.CommentItemResp
import com.wt.meihekou.http.resp.OrderBean
import com.wt.meihekou.http.resp.OrderPrepayResp
import com.wt.meihekou.http.resp.OrderProductBean
import com.wt.meihekou.pro.IRequestCallback
import com.wt.meihekou.pro.ProAct
import com.wt.meihekou.ui.act.shop.ShopDetailsAct
import com.wt.meihekou.utils.dialog.TipsDialog

import kotlinx.android.synthetic.main.act_order_list.*

import org.json.JSONObject

/**
 * 订单列表界面
 */
class OrderListAct : ProAct() {

    /**
     * Created in initOrderRecyclerView and used with !! everywhere afterwards, so initView must
     * run before any load completes.
     */
    var mOrderAdapter: OrderAdapter? = null
    /**
     * Index of the selected tab, 0 to 4 in the order the tabs are added, sent unchanged as the
     * "type" request parameter; 0 is the tab that shows every order.
     */
    var mSelectBrandId = 0
    /**
     * Page to request next; 1 means the list is replaced, any higher value means the results are
     * appended.
     */
    var mPage = 1
    /**
     * One dialog shared by cancel, delete and confirm receipt; each action sets its own click
     * listener, so only the most recently set listener responds.
     */
    var mTipsDialog: TipsDialog? = null

    override fun getLayoutId(): Int {
        return R.layout.act_order_list
    }

    override fun initView() {
        setTitle("商城订单")
        initTabLayout()
        initRefrashLayout()
        initOrderRecyclerView()
        mTipsDialog = TipsDialog(getContext())
    }

    /**
     * The orderType extra must be 0 to 4, otherwise getTabAt returns null and the !! throws. For a
     * nonzero index, select() fires onTabSelected, which does the first load. For index 0 no load
     * comes from the listener, so it is started here.
     */
    override fun initData() {
        mSelectBrandId = getSelectBrandId()
        val tabAt = xTabLayout.getTabAt(mSelectBrandId)
        tabAt!!.select()
        if (mSelectBrandId == 0) {
            showLoading("")
            loadOrderListAction()
        }
    }

    override fun initListener() {}

    /**
     * Every screen launched from this list uses request code 8888, and the result code is ignored,
     * so any return from them reloads page 1 of the current tab.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 8888) {
            showLoading("")
            mPage = 1
            loadOrderListAction()
        }
    }

    /**
     * 初始化TabLayout
     */
    fun initTabLayout() {
        xTabLayout.addTab(xTabLayout.newTab().setText("全部"))
        xTabLayout.addTab(xTabLayout.newTab().setText("待付款"))
        xTabLayout.addTab(xTabLayout.newTab().setText("待发货"))
        xTabLayout.addTab(xTabLayout.newTab().setText("待收货"))
        xTabLayout.addTab(xTabLayout.newTab().setText("待评价"))
        xTabLayout.tabMode = 1
        xTabLayout.addOnTabSelectedListener(object : XTabLayout.OnTabSelectedListener {

            override fun onTabReselected(tab: XTabLayout.Tab?) {}

            override fun onTabUnselected(tab: XTabLayout.Tab?) {}

            // A tab change resets the page and clears any no-more-data state from the previous
            // tab, so load-more works again for the new one.
            override fun onTabSelected(tab: XTabLayout.Tab?) {
                val position = tab!!.position
                var text = tab.text
                // The empty-state text is built from the tab label, for example "待付款" gives
                // "您还没有待付款订单哦~", while "全部" is blanked so the text reads "您还没有订单哦~".
                if ("全部" == text) {
                    text = ""
                }
                empty_layout.findViewById<TextView>(com.valtavia.library.R.id.base_empty_text).text = "您还没有$text"+"订单哦~"

                mSelectBrandId = position
                showLoading("")
                smartRefreshLayout.resetNoMoreData()
                mPage = 1
                loadOrderListAction()
            }

        })
    }

    /**
     * 初始化刷新控件
     */
    fun initRefrashLayout() {
        smartRefreshLayout.setOnRefreshListener {
            mPage = 1
            loadOrderListAction()
        }
        smartRefreshLayout.setOnLoadMoreListener {
            // The page number is advanced before the request and is stepped back in
            // onRequestFinish if the page does not load.
            ++mPage
            loadOrderListAction()
        }
    }

    /**
     * 初始化订单列表
     */
    fun initOrderRecyclerView() {
        recyclerView.layoutManager = LinearLayoutManager(getContext())
        mOrderAdapter = OrderAdapter(recyclerView)
        recyclerView.adapter = mOrderAdapter
        recyclerView.itemAnimator = DefaultItemAnimator()
        mOrderAdapter!!.setOnItemChildClickListener { parent, childView, position ->
            val item = mOrderAdapter!!.data.get(position)
            when (childView.id) {
                /*查看物流*/
                R.id.check_shipping -> {
                    val bundle = Bundle()
                    bundle.putInt("orderId", item.id)
                    bundle.putString("orderNumber", item.order_number)
                    onIntent(OrderLogisticsAct::class.java, bundle)
                }
                /*支付订单*/
                R.id.pay -> {
                    // Builds the prepay data for OrderPayAct from the listed order, so the payment
                    // screen opens without fetching the order again.
                    val resp = OrderPrepayResp()
                    resp.order_number = item.order_number
                    resp.order_id = item.id
                    resp.uid = item.uid
                    resp.pay_price = item.pay_price
                    resp.zfend_time = item.zfend_time
                    resp.type_arr = item.getType_arr()
                    val bundle = Bundle()
                    bundle.putSerializable("prepayOrder", resp)
                    bundle.putInt("dataType", 2)
                    onIntentForResult(OrderPayAct::class.java, bundle, 8888)
                }
                /*取消订单*/
                R.id.urgeShip -> {
                    mTipsDialog!!.show()
                    mTipsDialog!!.setTipsTitle("温馨提示")
                    mTipsDialog!!.setTips("确定要取消该订单吗？")
                    mTipsDialog!!.setOnClickListener(object : TipsDialog.OnClick {
                        override fun click(view: View) {
                            if (view.id == R.id.tv_confirm) {
                                onOperationOrderAction(item.id, HttpUrls.ORDER_CANCEL_URL, position)
                            }
                        }

                    })
                }
                /*删除订单*/
                R.id.reminder -> {
                    mTipsDialog!!.show()
                    mTipsDialog!!.setTipsTitle("温馨提示")
                    mTipsDialog!!.setTips("确定要删除该订单吗？")
                    mTipsDialog!!.setOnClickListener(object : TipsDialog.OnClick {
                        override fun click(view: View) {
                            if (view.id == R.id.tv_confirm) {
                                onOperationOrderAction(item.id, HttpUrls.ORDER_DELETE_URL, position)
                            }
                        }

                    })
                }
                /*申请售后*/
                R.id.cancel_order -> {
                    val bundle = Bundle()
                    bundle.putInt("afterType", 2)
                    bundle.putInt("orderId", item.id)
                    onIntentForResult(OrderDetailsAct::class.java, bundle, 8888)
                }
                /*确认收货*/
                R.id.confirm_receipt -> {
                    // Receipt can be confirmed only if no product in the order has after-sales
                    // status 1. For example, products with statuses 0 and 1 block it and show a
                    // toast instead of the dialog.
                    var isConfirm = true
                    for (productBean in item.getSon_list()) {
                        if (productBean.getBuyafter_info().getAfter_status() == 1) {
                            isConfirm = false
                            break
                        }
                    }
                    if (isConfirm) {
                        mTipsDialog!!.show()
                        mTipsDialog!!.setTipsTitle("温馨提示")
                        mTipsDialog!!.setTips("请务必确认您已经收到货，确认收货后不可退款")
                        mTipsDialog!!.setOnClickListener(object : TipsDialog.OnClick {
                            override fun click(view: View) {
                                if (view.id == R.id.tv_confirm) {
                                    if (isConfirm) {
                                        onOperationOrderAction(item.id, HttpUrls.ORDER_ACCEPT_URL, position)
                                    }
                                }
                            }

                        })
                    } else {
                        showToast("您当前有商品在售后中，不能确认收货")
                    }
                }
            }
        }

        /*订单商品点击事件*/
        mOrderAdapter!!.setOnProductAfterClickListener(object : OrderAdapter.IProductAfterClickListener {
            // Chooses where a product tap goes from the order status passed by the adapter and the
            // product's after-sales status. Combinations not listed below do nothing.
            override fun onProductClick(orderStatus: Int, product: OrderProductBean) {
                val buyafterInfo = product.getBuyafter_info()
                val afterStatus = buyafterInfo.getAfter_status()
                val proId = product.getProduct_id()
                val orderId = product.getOrder_id()
                val orderDetailId = product.getId()
                val payPrice = product.getPay_price()
                val isComment = product.getIs_comment()
                when (orderStatus) {
                    -1 -> {/*查看商品详情*/
                        val respPro = product.getInfo_json()
                        val bundle = Bundle()
                        bundle.putInt("pId", respPro.getId())
                        onIntentForResult(ShopDetailsAct::class.java, bundle, 8888)
                    }
                    2, 3 -> {/*申请售后或查看售后详情*/
                        // With no after-sales request yet (status 0), the refund form opens with
                        // the unit price from info_json. Statuses 1 to 3 open the existing refund
                        // details.
                        if (afterStatus == 0) {
                            val bundle = Bundle()
                            bundle.putInt("orderStatus", orderStatus)
                            bundle.putInt("pId", proId)
                            bundle.putInt("orderId", orderId)
                            bundle.putInt("orderListId", orderDetailId)

                            val respPro = product.getInfo_json()
                            bundle.putDouble("payPrice", respPro.getOnesum_price())
                            onIntentForResult(OrderRefundApplyAct::class.java, bundle, 8888)
                        } else if (afterStatus == 1 || afterStatus == 2 || afterStatus == 3) {
                            val bundle = Bundle()
                            bundle.putInt("orderId", orderId)
                            bundle.putInt("orderListId", orderDetailId)
                            onIntentForResult(
                                OrderRefundDetailsAct::class.java,
                                bundle,
                                8888
                            )
                        }
                    }
                    4, 5 -> {
                        // After-sales status 0 leads to reviewing: is_comment 0 opens the
                        // add-review form, which reloads the list when it returns, and any other
                        // value only shows the existing review.
                        if (afterStatus == 0) {/*评价*/
                            val respPro = product.getInfo_json()

                            val resp = CommentItemResp()
                            resp.setCommentType(1)
                            resp.setCommentReturnId(proId)
                            resp.setCommentOrderId(orderId)
                            resp.setItemTitle(respPro.getTitle())
                            resp.setItemImgUrl(respPro.getImgurl())
                            resp.setItemPrice(product.getNew_price())
                            resp.setItemNum(product.getNum())

                            val bundle = Bundle()
                            bundle.putSerializable("commentItem", resp)
                            if (isComment == 0) {
                                onIntentForResult(OrderCommentAddAct::class.java, bundle, 8888)
                            } else {
                                onIntent(OrderCommentAct::class.java, bundle)
                            }
                        } else {/*查看售后详情*/
                            val bundle = Bundle()
                            bundle.putInt("orderId", orderId)
                            bundle.putInt("orderListId", orderDetailId)
                            onIntentForResult(
                                OrderRefundDetailsAct::class.java,
                                bundle,
                                8888
                            )
                        }
                    }
                    6 -> {/*查看售后详情*/
                        val bundle = Bundle()
                        bundle.putInt("orderId", orderId)
                        bundle.putInt("orderListId", orderDetailId)
                        onIntentForResult(OrderRefundDetailsAct::class.java, bundle, 8888)
                    }
                }
            }
        })
    }

    /**
     * Returns 0 when the intent has no extras or no "orderType" key, so the "全部" tab is the
     * default.
     */
    fun getSelectBrandId(): Int {
        val intent = intent
        val bundle = intent.extras
        return bundle?.getInt("orderType", 0) ?: return 0
    }

    /**
     * Builds a new dialog on each call instead of using the shared mTipsDialog.
     */
    fun showErrorDialog() {
        val tipsDialog = TipsDialog(getContext())
        tipsDialog.show()
        tipsDialog.setTipsTitle("温馨提示")
        tipsDialog.setTips("请先下载微信APP，才能使用微信支付")
    }

    /**
     * Sends uid, tab type and page number. The callback object is created for each call, so its
     * loaded flag applies only to this request.
     */
    fun loadOrderListAction() {
        val params = HashMap<String, String>()
        params["uid"] = getUId().toString()
        params["type"] = mSelectBrandId.toString()
        params["page"] = mPage.toString()
        onRequestAction(
            HttpUrls.ORDER_LIST_URL,
            HttpUrls.getRequestBody(params),
            object : IRequestCallback {
                var loaded = false

                override fun onRequestSuccess(msg: String?, response: String?) {
                    loaded = true
                    // optString returns an empty string when "data" is missing, and Gson then
                    // gives null, so the ?: fallback turns that into an empty list.
                    val data = JSONObject(response).optString("data")
                    val orderList = Gson().fromJson<ArrayList<OrderBean>>(
                        data,
                        object : TypeToken<List<OrderBean>>() {

                        }.type
                    ) ?: ArrayList<OrderBean>()
                    // Page 1 replaces the adapter contents and switches between the list and the
                    // empty layout. Later pages only append and keep the current views.
                    if (mPage == 1) {
                        if (orderList.size == 0) {
                            mOrderAdapter!!.clear()
                            smartRefreshLayout.visibility = View.GONE
                            empty_layout.visibility = View.VISIBLE
                        } else {
                            mOrderAdapter!!.setData(orderList)
                            smartRefreshLayout.visibility = View.VISIBLE
                            empty_layout.visibility = View.GONE
                        }
                    } else {
                        mOrderAdapter!!.addMoreData(orderList)
                    }
                    // Any empty page, including the first, marks the end of the data. For example,
                    // if page 3 returns [], nothing is appended and load-more stops until
                    // resetNoMoreData is called on a tab change.
                    if (orderList.size == 0) {
                        smartRefreshLayout.finishLoadMoreWithNoMoreData()
                    }
                }

                override fun onRequestError(response: String?) {
                }

                // Runs after success or error. If no data arrived for a page above 1, the
                // increment from load-more is undone. For example, a failed page 2 sets mPage back
                // to 1, so the next load-more asks for page 2 again. Both refresh and load-more
                // are finished whichever one started the request.
                override fun onRequestFinish() {
                    if (!loaded && mPage > 1) mPage--
                    hideLoading()
                    smartRefreshLayout.finishRefresh()
                    smartRefreshLayout.finishLoadMore()
                }

            })
    }

    /**
     * 取消订单、确认收货、删除订单
     * @param orderId 订单Id
     * @param url 地址
     * @param position Adapter索引
     */
    private fun onOperationOrderAction(orderId: Int, url: String, position: Int) {
        showLoading("")
        val params = HashMap<String, String>()
        params["uid"] = getUId().toString()
        params["token"] = getToken()
        params["order_id"] = orderId.toString()
        onRequestAction(url, HttpUrls.getRequestBody(params), object : IRequestCallback {

            override fun onRequestSuccess(msg: String?, response: String?) {
                showToast(msg)
                // A delete is recognised only by the server message containing "删除成功", and it
                // removes the row at the position captured at tap time. Any other success reloads
                // page 1, so the order shows its new status.
                if (msg!!.contains("删除成功")) {
                    mOrderAdapter!!.removeItem(position)
                } else {
                    showLoading("")
                    mPage = 1
                    loadOrderListAction()
                }
            }

            override fun onRequestError(response: String?) {

            }

            // Ends the loading shown at the start of this request. Errors show nothing more,
            // because onRequestError is empty.
            override fun onRequestFinish() {
                hideLoading()
            }

        })
    }
}
