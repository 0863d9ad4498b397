/*
 * Shows a merchant's appointment orders in a paged list filtered by status tab, and lets the user
 * add or view comments, open details, cancel, or delete an order. initView builds the tabs, the
 * refresh layout and the list, and initData then loads page 1 of the "全部" tab. Every load reads
 * the shared mSelectBrandId and mPage when it is called, so tab changes, pull-to-refresh,
 * load-more and returns from child screens all work by setting these two fields and then calling
 * loadOrderListAction. Screens opened with request code 8888 make this screen reload page 1 when
 * they return result 7777.
 */
package com.wt.meihekou.ui.act.store.order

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
import com.wt.meihekou.adapter.store.order.StoreOrderAdapter
import com.wt.meihekou.app.Apps
import com.wt.meihekou.http.HttpUrls
import com.wt.meihekou.http.resp.CommentItemResp
import com.wt.meihekou.http.resp.StoreOrderResp
import com.wt.meihekou.pro.IRequestCallback
import com.wt.meihekou.pro.ProAct
import com.wt.meihekou.utils.dialog.TipsDialog
import com.wt.meihekou.utils.recyclerview.LinearSpacingItemDecoration
import kotlinx.android.synthetic.main.act_order_list.*
import org.json.JSONObject

/**
 * 商家预约列表页面
 */

class StoreOrderListAct : ProAct() {
    /**
     * Created in initOrderRecyclerView and read with !! everywhere else, so initView must run
     * before any load or click.
     */
    var mOrderAdapter: StoreOrderAdapter? = null
    /**
     * One dialog is shared by cancel and delete, and each tap replaces its listener, so confirm
     * acts on the row tapped last.
     */
    var mTipsDialog: TipsDialog? = null

    /**
     * Sent as the "type" parameter: 0 for the "全部" tab, tab indexes 1 and 2 as they are, and tab
     * index 3 as 4.
     */
    var mSelectBrandId = 0
    /**
     * 1-based page. Page 1 replaces the adapter data and any higher page appends to it.
     */
    var mPage = 1
    override fun getLayoutId(): Int = R.layout.act_order_list
    override fun initView() {
        setTitle("我的预约")
        initTabLayout()
        initRefrashLayout()
        initOrderRecyclerView()
        mTipsDialog = TipsDialog(getContext())
    }

    override fun initData() {
        //默认全部
        mSelectBrandId = 0
        // The explicit load below fetches the first page without depending on the tab listener.
        xTabLayout.getTabAt(mSelectBrandId)!!.select()
        if (mSelectBrandId == 0) {
            showLoading("")
            loadOrderListAction()
        }
    }

    override fun initListener() {
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 8888 is the request code used to open the comment-add and details screens. Only a 7777
        // result from them causes a reload.
        if (requestCode == 8888 && resultCode == 7777) {
            showLoading("")
            mPage = 1
            loadOrderListAction()
        }
    }


    fun initTabLayout() {
        //加载tabLayout
        xTabLayout.addTab(xTabLayout.newTab().setText("全部"))
        xTabLayout.addTab(xTabLayout.newTab().setText("已预约"))
        xTabLayout.addTab(xTabLayout.newTab().setText("已完成"))
        xTabLayout.addTab(xTabLayout.newTab().setText("已关闭"))
        xTabLayout.tabMode = XTabLayout.MODE_FIXED
        xTabLayout.addOnTabSelectedListener(object : XTabLayout.OnTabSelectedListener {
            override fun onTabSelected(it: XTabLayout.Tab?) {
                val index = it!!.position
                // 空布局提示语
                if ("全部" == it.text) {
                    val emptyTips: CharSequence = ""
                }
                empty_layout.findViewById<TextView>(com.valtavia.library.R.id.base_empty_text).text = "暂无数据"
                // For example, tapping "已关闭" at index 3 sends type 4, and tapping "已预约" at index 1
                // sends type 1.
                mSelectBrandId =
                    if (index == 3) {
                        4
                    } else {
                        index
                    }
                showLoading("")
                // Clears the no-more-data state left by an earlier empty page, so load-more works
                // again under the new filter.
                smartRefreshLayout.resetNoMoreData()
                mPage = 1
                loadOrderListAction()
            }

            override fun onTabUnselected(it: XTabLayout.Tab?) {

            }

            override fun onTabReselected(it: XTabLayout.Tab?) {
            }
        })

    }

    fun initRefrashLayout() {
        // Refreshing restarts at page 1, so a successful response replaces the list instead of
        // appending to it.
        smartRefreshLayout.setOnRefreshListener {
            mPage = 1
            loadOrderListAction()
        }
        smartRefreshLayout.setOnLoadMoreListener {
            // The page is advanced before the request and is stepped back in onRequestFinish if
            // the page does not load.
            mPage++
            loadOrderListAction()
        }
    }


    fun initOrderRecyclerView() {
        val space = Apps.dp2px(15f)
        val vSpace = Apps.dp2px(10f)
        recyclerView.addItemDecoration(LinearSpacingItemDecoration(space, space, vSpace, vSpace))
        recyclerView.layoutManager = LinearLayoutManager(getContext())
        mOrderAdapter = StoreOrderAdapter(recyclerView)
        recyclerView.adapter = mOrderAdapter
        recyclerView.itemAnimator = DefaultItemAnimator()

        mOrderAdapter!!.setOnItemChildClickListener { parent, childView, position ->
            val item = mOrderAdapter!!.data[position]
            when (childView.id) {
                R.id.text_comment -> {
                    var commentItem = CommentItemResp()
                    // commentType 2, with the shop id and the order id, identifies what the
                    // comment belongs to. The object travels as a Serializable under the
                    // "commentItem" key.
                    commentItem.commentType = 2
                    commentItem.commentReturnId = item.shop_id
                    commentItem.commentOrderId = item.id
                    commentItem.itemTitle = item.shop_title
                    commentItem.itemImgUrl = item.shop_imgs
                    var bundle = Bundle()
                    bundle.putSerializable("commentItem", commentItem)
                    // Opened with 8888, so a 7777 result from this screen reloads the list.
                    onIntentForResult(StoreOrderCommentAddAct::class.java, bundle, 8888)
                }
                // It opens the comment view for this order.
                R.id.text_query_comment -> {
                    // 查看评论
                    var commentItem = CommentItemResp()
                    commentItem.commentType = 2
                    commentItem.commentReturnId = item.shop_id
                    commentItem.commentOrderId = item.id
                    var bundle = Bundle()
                    bundle.putSerializable("commentItem", commentItem)
                    onIntent(StoreOrderCommentAct::class.java, bundle)
                }
                R.id.text_details -> {
                    val bundle = Bundle()
                    // Throws if the server returned the order without an id.
                    bundle.putInt("orderId", item.id!!)
                    onIntentForResult(StoreOrderDetailsAct::class.java, bundle, 8888)
                }
                R.id.text_cancel -> {
                    mTipsDialog!!.show()
                    mTipsDialog!!.setTipsTitle("温馨提示")
                    mTipsDialog!!.setTips("确定要取消该预约吗？")
                    mTipsDialog!!.setOnClickListener(object : TipsDialog.OnClick {
                        override fun click(it: View) {
                            // Only the confirm button sends the request. Any other view id that
                            // reaches this listener does nothing here.
                            if (it.id == R.id.tv_confirm) {
                                onOperationOrderAction(
                                    item.id!!,
                                    HttpUrls.STORE_ORDER_CANCEL_URL,
                                    position
                                )
                            }
                        }
                    })


                }

                R.id.text_delete -> {
                    mTipsDialog!!.show()
                    mTipsDialog!!.setTipsTitle("温馨提示")
                    mTipsDialog!!.setTips("确定删除该条记录吗？")
                    mTipsDialog!!.setOnClickListener(object : TipsDialog.OnClick {
                        override fun click(it: View) {
                            if (it.id == R.id.tv_confirm) {
                                // The delete URL is the one onOperationOrderAction checks for
                                // "del_recode" to add user_type.
                                onOperationOrderAction(
                                    item.id!!,
                                    HttpUrls.STORE_ORDER_DELETE_URL,
                                    position
                                )
                            }
                        }
                    })
                }

                R.id.tv_continue -> {

                }

            }
        }
    }


    fun showErrorDialog() {
        // Builds a new TipsDialog instead of using the shared mTipsDialog, so it does not replace
        // that dialog's listener.
        TipsDialog(getContext()).apply {
            this.show()
            //显示弹框
            this.setTipsTitle("温馨提示")
            this.setTips("请先下载微信APP，才能使用微信支付")
        }

    }

    /**
     * 获取订单列表
     */
    fun loadOrderListAction() {
        // The type and page values come from the shared fields as they stand when this call runs.
        var map = HashMap<String, String>()
        map["uid"] = getUId().toString()
        map["token"] = getToken()
        map["type"] = mSelectBrandId.toString()
        map["page"] = mPage.toString()
        map["saoma_type"] = "2"

        onRequestAction(HttpUrls.STORE_ORDER_LIST_URL,
            HttpUrls.getRequestBody(map),
            object : IRequestCallback {
                // Set only when the success callback runs, so onRequestFinish can tell that this
                // request produced no page.
                var loaded = false
                override fun onRequestSuccess(msg: String?, response: String?) {
                    loaded = true
                    // Parses the "list" field inside "data" as a JSON string into a list of
                    // StoreOrderResp.
                    val jsonObjData = JSONObject(response).optJSONObject("data")
                    val orderListType = object : TypeToken<List<StoreOrderResp>>() {}.type
                    var orderList =
                        Gson().fromJson<ArrayList<StoreOrderResp>>(jsonObjData.optString("list"),
                            orderListType)
                    // A missing or null list is handled like an empty page.
                    if (orderList == null) {
                        orderList = arrayListOf()
                    }
                    // An empty page, even page 1, stops further load-more until resetNoMoreData is
                    // called on a tab change.
                    if (orderList.size == 0) {
                        smartRefreshLayout.finishLoadMoreWithNoMoreData()
                    }

                    // For example, page 1 shows exactly the returned rows, while page 3 adds its
                    // rows after the ones already shown.
                    if (mPage == 1) {
                        mOrderAdapter!!.setData(orderList!!)
                    } else {
                        mOrderAdapter!!.addMoreData(orderList!!)
                    }
                    // Emptiness is judged on the whole adapter, so an empty later page keeps the
                    // earlier rows visible. Only an empty list overall shows the empty layout.
                    if (mOrderAdapter!!.data.size == 0) {
                        mOrderAdapter!!.clear()
                        smartRefreshLayout.visibility = View.GONE
                        empty_layout.visibility = View.VISIBLE
                    } else {
                        smartRefreshLayout.visibility = View.VISIBLE
                        empty_layout.visibility = View.GONE
                    }
                }

                override fun onRequestFinish() {
                    // For example, load-more on page 2 sets mPage to 3. If success never runs,
                    // mPage goes back to 2 and the next load-more asks for 3 again.
                    if (!loaded && mPage > 1) mPage--
                    hideLoading()
                    // Both indicators are closed whichever gesture started the request, and this
                    // also happens when the request fails.
                    smartRefreshLayout.finishRefresh()
                    smartRefreshLayout.finishLoadMore()
                }

                override fun onRequestError(response: String?) {
                }
            })
    }

    /**
     * 订单操作
     * 接口请求
     */
    fun onOperationOrderAction(orderId: Int, url: String, position: Int) {
        showLoading("")

        var map = HashMap<String, String>()
        map["uid"] = getUId().toString()
        map["token"] = getToken()
        //预约id
        map["order_id"] = orderId.toString()
        // Only a URL containing "del_recode" also sends user_type 1.
        if (url.contains("del_recode")) {
            map["user_type"] = "1"
        }

        onRequestAction(url, HttpUrls.getRequestBody(map), object : IRequestCallback {
            override fun onRequestSuccess(msg: String?, response: String?) {
                showToast(msg)
                // A success message containing "删除成功" removes the row locally at the position
                // captured at tap time. Any other success reloads from page 1.
                if (msg!!.contains("删除成功")) {
                    mOrderAdapter!!.removeItem(position)
                } else {
                    showLoading("")
                    mPage = 1
                    loadOrderListAction()
                }
            }

            override fun onRequestFinish() {
                // Runs whether the operation succeeded or not.
                hideLoading()
            }

            override fun onRequestError(response: String?) {
            }
        })


    }


}
