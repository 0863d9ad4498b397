/*
 * Searches a merchant's orders by keyword and shows them in a paged list with pull-to-refresh and
 * load-more. Every trigger calls loadOrderListAction after setting mPage: the first load, each
 * text edit, a refresh, a load-more and a successful order operation. That method posts a form
 * request, then replaces or appends adapter rows depending on mPage. mRequestSeq tags each request
 * so only the newest reply can change the list or the page counter. Item buttons store the tapped
 * order in mSelectItem, which the call dialog and the permission callbacks read later.
 */
package com.wt.meihekou.ui.act.supplier.order

import android.Manifest
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.bingoogolapple.baseadapter.BGAOnItemChildClickListener

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.valtavia.library.weight.font.MediumEditView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.wt.meihekou.R
import com.wt.meihekou.adapter.supplier.SupplierOrderAdapter
import com.wt.meihekou.app.Apps
import com.wt.meihekou.http.HttpUrls
import com.wt.meihekou.http.resp.StoreOrderResp
import com.wt.meihekou.pro.IRequestCallback
import com.wt.meihekou.pro.ProAct
import com.wt.meihekou.ui.act.supplier.ScanAct
import com.wt.meihekou.utils.CallPhoneUtil
import com.wt.meihekou.utils.dialog.TipsDialog
import com.wt.meihekou.utils.recyclerview.LinearSpacingItemDecoration

import org.json.JSONObject

import pub.devrel.easypermissions.EasyPermissions

//订单搜索信息
class SupplierOrderSearchAct : ProAct() {

    /**
     * Page sent with the list request. Page 1 makes the reply replace the adapter data, and any
     * higher page appends to it.
     */
    var mPage = 1

    /**
     * Incremented by every list request, and each callback compares it with the value it captured.
     * Example: typing "a" and then "ab" sends seq 1 and then 2; if seq 1 answers last, its reply
     * is ignored.
     */
    private var mRequestSeq = 0

    var mOrderAdapter: SupplierOrderAdapter? = null
    /**
     * Order whose button was tapped last. It is set before any action, so showCallPhoneDialog
     * reads the right number even when it runs later from onPermissionsGranted after the
     * permission prompt.
     */
    var mSelectItem: StoreOrderResp? = null

    override fun getLayoutId(): Int {
        return R.layout.act_supplier_order_search
    }



    override fun initView() {

        setTitle("商家端")

        initRefrashLayout()

        initOrderRecyclerView()

        // Hidden up front; only a load that leaves the adapter empty shows it.
        findViewById<View>(R.id.supplier_order_search_empty_layout).visibility = View.GONE

        findViewById<View>(R.id.supplier_order_search_empty_layout)
            .findViewById<TextView>(com.valtavia.library.R.id.base_empty_text).text = "暂无数据"
    }

    override fun initListener() {

        findViewById<MediumEditView>(R.id.edit_search).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

            // Each edit restarts the search from page 1, including clearing the field, and every
            // keystroke sends its own request. The search icon is shown only while the field is
            // empty.
            override fun afterTextChanged(s: Editable) {
                if (s.isNotEmpty()) {
                    findViewById<ImageView>(R.id.img_search_icon).visibility = View.GONE
                } else {
                    findViewById<ImageView>(R.id.img_search_icon).visibility = View.VISIBLE
                }
                showLoading("")
                mPage = 1
                loadOrderListAction()
            }
        })
    }

    override fun initData() {
        showLoading("")
        mPage = 1
        loadOrderListAction()
    }

    /**
     * Refresh goes back to page 1. Load-more advances the page before requesting, and
     * onRequestFinish steps it back if that page fails.
     */
    fun initRefrashLayout() {

        findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {

                mPage = 1
                loadOrderListAction()
            }
        })

        findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                mPage++
                loadOrderListAction()
            }
        })
    }

    fun initOrderRecyclerView() {

        // Horizontal and vertical item gaps are converted from dp to pixels once and handed to the
        // decoration.
        val mLeftAndRightSpacing = Apps.dp2px(15f)
        val mTopAndBottomSpacing = Apps.dp2px(10f)

        findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(
            LinearSpacingItemDecoration(
                mLeftAndRightSpacing, mLeftAndRightSpacing, mTopAndBottomSpacing, mTopAndBottomSpacing
            )
        )

        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(getContext())

        mOrderAdapter = SupplierOrderAdapter(findViewById<RecyclerView>(R.id.recyclerView))
        findViewById<RecyclerView>(R.id.recyclerView).adapter = mOrderAdapter
        findViewById<RecyclerView>(R.id.recyclerView).itemAnimator = DefaultItemAnimator()


        mOrderAdapter!!.setOnItemChildClickListener(object : BGAOnItemChildClickListener {
            override fun onItemChildClick(parent: ViewGroup, childView: View, position: Int) {

                // The position indexes the adapter data as currently shown, so the stored order
                // matches the row that was tapped.
                val orderInfo = mOrderAdapter!!.getData().get(position)
                mSelectItem = orderInfo

                when (childView.getId()) {

                    //跳转到用户消费记录
                    R.id.text_record -> {
                        val bundle = Bundle()
                        // The consume-record screen receives the order's uid under the key
                        // "recordUid".
                        bundle.putInt("recordUid", mSelectItem!!.uid)
                        onIntent(SupplierConsumeRecordAct::class.java, bundle)
                    }


                    R.id.text_details -> {

                        val bundle = Bundle()
                        bundle.putInt("orderId", mSelectItem!!.id)
                        // The details screen is opened for a result with request code 8888 and
                        // gets the order id under "orderId".
                        onIntentForResult(SupplierOrderDetailsAct::class.java, bundle, 8888)
                    }

                    R.id.text_contact -> {

                        // The dial dialog is shown only when CALL_PHONE is granted. Otherwise the
                        // permission is requested under code 6666, and onPermissionsGranted then
                        // shows the same dialog for the stored mSelectItem.
                        if (hasLocationAndContactsPermission(Manifest.permission.CALL_PHONE)) {
                            showCallPhoneDialog()
                        } else {
                            EasyPermissions.requestPermissions(
                                this@SupplierOrderSearchAct,
                                "玩转梅河口请求拨打电话", 6666, Manifest.permission.CALL_PHONE
                            )
                        }
                    }
                }
            }
        })


    }

    /**
     * 先要是否显示待结算
     */
    private fun getNeedOrderStatus(): Int {

        // Requires the launching intent to carry extras, since !! throws otherwise; a missing
        // "needOrder" key reads as 0.
        val extras = intent.extras
        return extras!!.getInt("needOrder")
    }

    fun showErrorDialog() {

        val dialog = TipsDialog(getContext())
        dialog.show()
        dialog.setTipsTitle("温馨提示")
        dialog.setTips("请先下载微信APP，才能使用微信支付")
    }


    /**
     * 拨打电话提示
     */
    private fun showCallPhoneDialog() {

        val dialog = TipsDialog(getContext(), object : TipsDialog.OnClick {
            override fun click(view: View?) {
                // Only tv_confirm dials the stored order's order_mobile; any other clicked view
                // does nothing in this callback.
                when (view!!.getId()) {

                    R.id.tv_confirm -> {
                        CallPhoneUtil.callPhoneToDial(getContext(), mSelectItem!!.order_mobile)
                    }
                }
            }
        })

        dialog.show()
        dialog.setTipsTitle("用户电话")
        // The number shown is read from mSelectItem at the time the dialog opens.
        dialog.setTips(mSelectItem!!.order_mobile)
        dialog.setCancelText("取消")
        dialog.setConfirmText("确认")
    }

    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
        super.onPermissionsDenied(requestCode, perms)

        // Request codes match those passed to requestPermissions: 6666 is the phone permission and
        // 7777 is the camera.
        if (requestCode == 6666) {
            showToast("无法拨打电话，请同意拨打电话权限")
        } else if (requestCode == 7777) {
            showToast("无法进行扫码核销，请同意打开相机权限")
        }
    }

    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        super.onPermissionsGranted(requestCode, perms)

        if (requestCode == 6666) {
            showCallPhoneDialog()
        } else if (requestCode == 7777) {

            // A granted camera permission opens ScanAct for a result under code 1002.
            onIntentForResult(ScanAct::class.java, null, 1002)
        }
    }

    /**
     * 获取关键字
     */
    private fun getKeyword(): String {

        val keyword = findViewById<MediumEditView>(R.id.edit_search).text.toString()

        // Trimming keeps leading and trailing spaces out of the query, so text made only of spaces
        // searches as an empty keyword.
        return keyword.trim()
    }

    fun loadOrderListAction() {

        val map = HashMap<String, String>()

        // Identity, keyword and page vary per call, while "type" and "saoma_type" are sent as the
        // fixed values shown.
        map.put("uid", getUId().toString())
        map.put("token", getToken())
        map.put("type", "0")
        map.put("keywords", getKeyword())
        map.put("page", mPage.toString())
        map.put("saoma_type", "3")

        // Captured by the callback below. Comparing it with mRequestSeq later tells whether a
        // newer request has been sent since.
        val seq = ++mRequestSeq

        onRequestAction(HttpUrls.STORE_ORDER_LIST_URL, HttpUrls.getRequestBody(map), object : IRequestCallback {
            // Set only when onRequestSuccess runs, so onRequestFinish can tell a failed request
            // from a successful one.
            var loaded = false

            override fun onRequestSuccess(msg: String?, response: String?) {
                loaded = true
                // Only the most recent list request may change the list.
                if (seq != mRequestSeq) {
                    return
                }

                val data = JSONObject(response).optJSONObject("data")

                // The list arrives as JSON text under data.list and is parsed by Gson; a null
                // result is replaced by an empty list below.
                var orderList = Gson().fromJson<ArrayList<StoreOrderResp>?>(
                    data.optString("list"),
                    object : TypeToken<List<StoreOrderResp>?>() {}.type
                )

                if (orderList == null) {
                    orderList = arrayListOf<StoreOrderResp>()
                }

                if (orderList!!.size == 0) {
                    // An empty page tells the refresh layout that there is no more data to load.
                    findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishLoadMoreWithNoMoreData()
                }

                // Page 1 replaces the rows, covering a new keyword or a refresh; later pages
                // append to them.
                if (mPage == 1) {
                    mOrderAdapter!!.setData(orderList)
                } else {
                    mOrderAdapter!!.addMoreData(orderList)
                }

                // This checks the combined adapter data, not just this page, so an empty later
                // page still leaves the earlier rows visible.
                if (mOrderAdapter!!.getData().size == 0) {
                    mOrderAdapter!!.clear()
                    findViewById<RecyclerView>(R.id.recyclerView).visibility = View.GONE
                    findViewById<View>(R.id.supplier_order_search_empty_layout).visibility = View.VISIBLE
                } else {
                    findViewById<RecyclerView>(R.id.recyclerView).visibility = View.VISIBLE
                    findViewById<View>(R.id.supplier_order_search_empty_layout).visibility = View.GONE
                }
            }

            override fun onRequestError(response: String?) {

            }

            // Runs after success or error, so the loading dialog and both refresh indicators are
            // always released; a later page that failed only steps the page counter back.
            override fun onRequestFinish() {
                // Example: load-more moves mPage from 2 to 3. If page 3 fails and no newer request
                // exists, mPage returns to 2 and the next load-more asks for page 3 again. A stale
                // finish leaves mPage to the newer request.
                if (!loaded && seq == mRequestSeq && mPage > 1) mPage--
                hideLoading()
                findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishRefresh()
                findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishLoadMore()
            }

        });
    }

    /**
     * 商家端接单、核销订单
     */
    private fun onOperationOrderAction(orderId: Int, url: String, position: Int) {

        // Shows the loading dialog until this request's onRequestFinish hides it.
        showLoading("")
        val map = HashMap<String, String>()
        map.put("uid", getUId().toString())
        map.put("token", getToken())
        map.put("order_id", orderId.toString())

        // Only URLs containing "del_recode" also send user_type 1.
        if (url.contains("del_recode")) {
            map.put("user_type", "1")
        }

        onRequestAction(url, HttpUrls.getRequestBody(map), object : IRequestCallback {
            override fun onRequestSuccess(msg: String?, response: String?) {

                showToast(msg)

                // A success message containing 删除成功 removes just that row locally. Any other
                // success reloads from page 1, so the list shows the order's new state.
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

            override fun onRequestFinish() {
                hideLoading()
            }

        })
    }
}
