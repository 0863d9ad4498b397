/*
 * Shows a supplier's orders in status tabs, with paging through a pull-to-refresh layout, and
 * opens search, QR scanning and consume-code entry from the same screen. Picking a tab sets
 * mSelectBrandId and resets mPage to 1. loadOrderListAction then posts both to the order-list URL,
 * and its callback fills the adapter or switches to the empty view. Screens opened with request
 * code 8888 make onActivityResult reload page 1 when they return. A tap on a row's child view
 * stores that row in mSelectItem, which the phone dialog reads later, even after a permission
 * prompt.
 */
package com.wt.meihekou.ui.act.supplier.order

import android.Manifest
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager

import com.androidkun.xtablayout.XTabLayout
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.wt.meihekou.R
import com.wt.meihekou.adapter.supplier.SupplierOrderAdapter
import com.wt.meihekou.app.Apps
import com.wt.meihekou.http.HttpUrls
import com.wt.meihekou.http.resp.StoreOrderResp
import com.wt.meihekou.pro.IRequestCallback
import com.wt.meihekou.pro.ProAct
import com.wt.meihekou.ui.act.supplier.ScanAct
import com.wt.meihekou.utils.CallPhoneUtil
import com.wt.meihekou.utils.dialog.SupplierOrderConsumeCodeDialog
import com.wt.meihekou.utils.dialog.TipsDialog
import com.wt.meihekou.utils.recyclerview.LinearSpacingItemDecoration

import kotlinx.android.synthetic.main.act_supplier_order_list.*

import org.json.JSONException
import org.json.JSONObject

import pub.devrel.easypermissions.EasyPermissions

class SupplierOrderListAct: ProAct() {

    var mOrderAdapter: SupplierOrderAdapter? = null
    var mTipsDialog: TipsDialog? = null
    /**
     * Row whose record, contact or details view was tapped last; showCallPhoneDialog reads its
     * order_mobile, so it must be set before any call dialog or permission prompt.
     */
    var mSelectItem: StoreOrderResp? = null
    /**
     * Order type sent as "type": tab position + 1 (1..4) in the five-tab layout, or tab position +
     * 2 (2..3) in the two-tab layout.
     */
    var mSelectBrandId = 1
    /**
     * One-based page for "page"; reset to 1 on refresh, on a tab change and on every 8888 return.
     */
    var mPage = 1
    override fun getLayoutId(): Int = R.layout.act_supplier_order_list

    override fun initView() {
        setTitle("商家端")
        setRightImagViewDrawable(R.mipmap.pic_search_icon_black)
        initTabLayout()
        initRefrashLayout()
        initOrderRecyclerView()

        // Both views stay hidden until the first response decides between the list and the empty
        // view.
        order_content_layout.visibility = View.GONE
        empty_layout.visibility = View.GONE

        mTipsDialog = TipsDialog(context)
    }

    override fun initListener() {
        toolbarRightImg.setOnClickListener{
            // Any return from search, whatever its result code, reloads page 1 through the 8888
            // branch of onActivityResult.
            onIntentForResult(SupplierOrderSearchAct::class.java, null,8888)
        }
        scan_layout.setOnClickListener{
            if (hasLocationAndContactsPermission(Manifest.permission.CAMERA)){
                onIntentForResult(ScanAct::class.java, null,1002)
            }else{
                // Request code 7777 ties the answer to the scan branch of onPermissionsGranted and
                // onPermissionsDenied.
                EasyPermissions.requestPermissions(this, "玩转梅河口请求打开相机", 7777, Manifest.permission.CAMERA)
            }
        }

        edit_layout.setOnClickListener{
            // The entered code goes on as "consumeCode", and the 8888 request code reloads the
            // list when the details screen closes.
            val dialog = SupplierOrderConsumeCodeDialog(context, object :SupplierOrderConsumeCodeDialog.OnClick{
                override fun click(msg: String?) {
                    val bundle = Bundle()
                    bundle.putString("consumeCode", msg)
                    onIntentForResult(SupplierOrderConsumeDetailsAct::class.java, bundle,8888)
                }
            })
            dialog.show()
        }
    }

    override fun initData() {
        // Tab index 0, the first tab in either layout, carries type 1 with five tabs and type 2 with two.
        mSelectBrandId = if (getNeedOrderStatus() == 1) 1 else 2
        val tabLayout = xTabLayout.getTabAt(0)
        tabLayout!!.select()
        // Always true after the assignment above, so the first page is loaded once on start with
        // the selected tab's own type value.
        if (mSelectBrandId <= 2){
            showLoading("")
            loadOrderListAction()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The scanner must finish with result code 1002 as well; its "qrCode" extra has to be
        // JSON, and any other text only shows a toast.
        if (requestCode == 1002 && resultCode == 1002){
            val qrCode = data!!.extras!!.getString("qrCode")
            val json = try {
                JSONObject(qrCode)
            } catch (e: JSONException) {
                showToast("二维码无效")
                return
            }
            // optInt yields 0 when "uid" is missing or not a number, so such a code still opens
            // the consume list with scanUid 0.
            val uid = json.optInt("uid")
            val bundle = Bundle()
            bundle.putInt("scanUid", uid)
            onIntentForResult(SupplierOrderConsumeListAct::class.java, bundle,8888)
        }else if (requestCode == 8888){
            showLoading("")
            mPage = 1
            loadOrderListAction()
        }
    }

    fun initTabLayout(){
        empty_layout.findViewById<TextView>(R.id.base_empty_text).text = "暂无数据"
        // Tab labels depend on the needOrder extra; index 4 (coupons) exists only in the five-tab
        // layout.
        if (getNeedOrderStatus() == 1){
            xTabLayout.addTab(xTabLayout.newTab().setText("已预约"))
            xTabLayout.addTab(xTabLayout.newTab().setText("待评价"))
            xTabLayout.addTab(xTabLayout.newTab().setText("已评价"))
            xTabLayout.addTab(xTabLayout.newTab().setText("已关闭"))
            xTabLayout.addTab(xTabLayout.newTab().setText("优惠券"))
        }else{
            xTabLayout.addTab(xTabLayout.newTab().setText("待评价"))
            xTabLayout.addTab(xTabLayout.newTab().setText("已评价"))
        }
        xTabLayout.setTabMode(XTabLayout.MODE_FIXED)
        xTabLayout.addOnTabSelectedListener(object : XTabLayout.OnTabSelectedListener{
            override fun onTabReselected(tab: XTabLayout.Tab?) {
            }

            override fun onTabUnselected(tab: XTabLayout.Tab?) {
            }

            override fun onTabSelected(tab: XTabLayout.Tab?) {
                // The coupon tab is not a list filter. It opens the coupon screen and moves the
                // selection back to the tab for the current type (mSelectBrandId - 1), so the
                // highlighted tab keeps matching the loaded list.
                if (tab!!.position == 4){
                    val bundle = Bundle()
                    bundle.putInt("supplierId", getSupplierId())
                    onIntent(SupplierCouponListAct::class.java, bundle)
                    val tabLayout = xTabLayout.getTabAt(mSelectBrandId - 1)
                    tabLayout!!.select()
                }else{
                    if (getNeedOrderStatus() == 1){
                        // Example: in the two-tab layout, tab 1 (已评价) gives position 1 + 2 = type
                        // 3, the same type as tab 2 in the five-tab layout.
                        mSelectBrandId = tab.position + 1
                    }else{
                        mSelectBrandId = tab.position + 2
                    }
                    showLoading("")
                    // Clears the no-more-data state left by an empty page of the previous tab, so
                    // load-more works again for the new type.
                    smartRefreshLayout.resetNoMoreData()
                    mPage = 1
                    loadOrderListAction()
                }
            }
        })
    }

    fun initRefrashLayout(){
        smartRefreshLayout.setOnRefreshListener {
            // Unlike a tab change, refresh does not reset the no-more-data state set by an empty
            // page.
            mPage = 1
            loadOrderListAction()
        }
        smartRefreshLayout.setOnLoadMoreListener {
            // The page is bumped before the request and stepped back in onRequestFinish if the
            // page does not load, so a failed load-more asks for that page again next time.
            mPage += 1
            loadOrderListAction()
        }
    }

    fun initOrderRecyclerView(){
        val verticallySpace = Apps.dp2px(15f)
        recyclerView.addItemDecoration(LinearSpacingItemDecoration(verticallySpace, verticallySpace, Apps.dp2px(10f), Apps.dp2px(10f)))
        recyclerView.layoutManager = LinearLayoutManager(context)
        mOrderAdapter = SupplierOrderAdapter(recyclerView)
        recyclerView.adapter = mOrderAdapter
        recyclerView.itemAnimator = DefaultItemAnimator()
        mOrderAdapter!!.setOnItemChildClickListener { _, childView, position ->
            mSelectItem = mOrderAdapter!!.data[position] as StoreOrderResp
            when (childView.id) {
                R.id.text_record -> {
                    val bundle = Bundle()
                    bundle.putInt("recordUid", mSelectItem!!.uid)
                    onIntent(SupplierConsumeRecordAct::class.java, bundle)
                }
                R.id.text_contact -> {
                    if (hasLocationAndContactsPermission(Manifest.permission.CALL_PHONE)){
                        showCallPhoneDialog()
                    }else{
                        // Request code 6666 routes the grant to showCallPhoneDialog and the denial
                        // to its toast.
                        EasyPermissions.requestPermissions(this, "玩转梅河口请求拨打电话", 6666, Manifest.permission.CALL_PHONE)
                    }
                }
                R.id.text_details -> {
                    val bundle = Bundle()
                    bundle.putInt("orderId", mSelectItem!!.id)
                    // Opened for a result with 8888, so the list reloads from page 1 after the
                    // details screen.
                    onIntentForResult(SupplierOrderDetailsAct::class.java, bundle,8888)
                }
            }
        }
    }

    private fun getNeedOrderStatus(): Int{
        // Bundle.getInt returns 0 for a missing key, and anything other than 1 picks the two-tab
        // layout with type 2; the extras themselves must be present.
        return intent.extras!!.getInt("needOrder")
    }

    private fun getSupplierId(): Int{
        return intent.extras!!.getInt("supplierId")
    }

    fun showErrorDialog(){
        val tipsDialog = TipsDialog(context)
        tipsDialog.show()
        tipsDialog.setTipsTitle("温馨提示")
        tipsDialog.setTips("请先下载微信APP，才能使用微信支付")
    }

    private fun showCallPhoneDialog(){
        // Only the confirm button dials, and it dials the selected row's number.
        val tipsDialog = TipsDialog(context, object : TipsDialog.OnClick{
            override fun click(view: View?) {
                if (view!!.id == R.id.tv_confirm){
                    CallPhoneUtil.callPhoneToDial(context, mSelectItem!!.order_mobile)
                }
            }
        })
        tipsDialog.show()
        tipsDialog.setTipsTitle("用户电话")
        tipsDialog.setTips(mSelectItem!!.order_mobile)
        tipsDialog.setCancelText("取消")
        tipsDialog.setConfirmText("确认")
    }

    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
        super.onPermissionsDenied(requestCode, perms)
        if (requestCode == 6666){
            showToast("无法拨打电话，请同意拨打电话权限")
        }else if (requestCode == 7777){
            showToast("无法进行扫码核销，请同意打开相机权限")
        }
    }

    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        super.onPermissionsGranted(requestCode, perms)
        // A grant resumes the action that asked for it: the call dialog for 6666, the scanner for
        // 7777.
        if (requestCode == 6666){
            showCallPhoneDialog()
        }else if (requestCode == 7777){
            onIntentForResult(ScanAct::class.java, null,1002)
        }
    }

    /**
     * 获取订单列表
     */
    fun loadOrderListAction(){
        val map = HashMap<String, String>()
        map["uid"] = getUId().toString()
        map["token"] = getToken()
        map["type"] = "${mSelectBrandId}"
        map["page"] = "${mPage}"
        map["saoma_type"] = "3"
        // The needOrder extra is passed through unchanged, so the server filters by the same mode
        // that chose the tab layout.
        map["need_order"] = "${getNeedOrderStatus()}"

        onRequestAction(HttpUrls.STORE_ORDER_LIST_URL, HttpUrls.getRequestBody(map), object : IRequestCallback {
            // Each request gets its own callback object, so this flag only records whether this
            // one request succeeded.
            var loaded = false
            override fun onRequestSuccess(msg: String?, response: String?) {
                loaded = true
                val data = JSONObject(response).optJSONObject("data")
                order_content_layout.visibility = View.VISIBLE

                val countStr = data.optString("count")
                text_count.text = "共${countStr}条数据"

                // The null check turns a list that Gson did not produce into an empty page.
                var dataList: ArrayList<StoreOrderResp>? = Gson().fromJson(data.optString("list"), object : TypeToken<List<StoreOrderResp>>() {}.type)
                if (dataList == null){
                    dataList = ArrayList()
                }
                // Any empty page, page 1 included, turns off further load-more until a tab change
                // resets it.
                if (dataList.size == 0){
                    smartRefreshLayout.finishLoadMoreWithNoMoreData()
                }
                // Page 1 replaces the rows, covering refresh, tab changes and 8888 returns, while
                // later pages append.
                if (mPage == 1){
                    mOrderAdapter!!.data = dataList
                }else{
                    mOrderAdapter!!.addMoreData(dataList)
                }

                // Checks the whole adapter and not just this page, so an empty later page keeps
                // the rows already shown.
                if (mOrderAdapter!!.data.size == 0){
                    mOrderAdapter!!.clear()
                    smartRefreshLayout.visibility = View.GONE
                    empty_layout.visibility = View.VISIBLE
                }else{
                    smartRefreshLayout.visibility = View.VISIBLE
                    empty_layout.visibility = View.GONE
                }
            }

            override fun onRequestFinish() {
                // Runs after success or error. Example: a load-more raises mPage from 2 to 3, the
                // request fails, loaded stays false and mPage goes back to 2.
                if (!loaded && mPage > 1) mPage--
                hideLoading()
                // Both the refresh and the load-more indicators are stopped, whichever one started
                // the request.
                smartRefreshLayout.finishRefresh()
                smartRefreshLayout.finishLoadMore()
            }

            override fun onRequestError(response: String?) {
            }

        })
    }

    /**
     * 订单操作
     */
    private fun onOperationOrderAction(orderId: Int, url: String, position: Int){
        showLoading("")
        val map = HashMap<String, String>()
        map["uid"] = getUId().toString()
        map["token"] = getToken()
        map["order_id"] = "${orderId}"
        if (url.contains("del_recode")){
            map["user_type"] = "1"
        }

        onRequestAction(url, HttpUrls.getRequestBody(map), object :IRequestCallback{
            override fun onRequestError(response: String?) {
            }

            override fun onRequestFinish() {
                hideLoading()
            }

            override fun onRequestSuccess(msg: String?, response: String?) {
                showToast(msg)
                if (msg!!.contains("删除成功")){
                    mOrderAdapter!!.removeItem(position)
                }else{
                    showLoading("")
                    mPage = 1
                    loadOrderListAction()
                }
            }
        })
    }
}
