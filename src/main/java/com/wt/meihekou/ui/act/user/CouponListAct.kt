/*
 * Shows the coupons the user can claim and lets them claim one. The list comes from a POST
 * carrying the user's uid and token. The screen's first load and every pull-to-refresh run the
 * same load, which replaces the adapter's whole data and toggles an empty-state view. Tapping a
 * child view in a row claims that coupon unless it is already claimed, and a successful claim
 * reloads the list so each row's state comes from the server again. Outstanding requests are
 * cancelled when the activity is destroyed.
 */
package com.wt.meihekou.ui.act.user

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import cn.bingoogolapple.baseadapter.BGAOnItemChildClickListener
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.wt.meihekou.R
import com.wt.meihekou.adapter.user.CouponListAdapter
import com.wt.meihekou.http.HttpUrls
import com.wt.meihekou.http.resp.CouponResp
import com.wt.meihekou.pro.IRequestCallback
import com.wt.meihekou.pro.ProAct
import kotlinx.android.synthetic.main.act_coupon_list.*
import org.json.JSONObject

class CouponListAct : ProAct() {

    /**
     * Created in initView; the callbacks below dereference it with !!, so they rely on initView
     * having run first.
     */
    var mAdapter : CouponListAdapter?   =   null

    override fun initView() {
        setTitle("领券中心")

        initRefreshView()

        recyclerView.setHasFixedSize(true)
        recyclerView.setNestedScrollingEnabled(false)
        recyclerView.setFocusableInTouchMode(false)
        recyclerView.layoutManager  =   LinearLayoutManager(getContext())

        mAdapter    =   CouponListAdapter(recyclerView)
        recyclerView.adapter = mAdapter
        mAdapter?.isGetList = false
        recyclerView.setItemAnimator(DefaultItemAnimator());

        mAdapter?.setOnItemChildClickListener(object :BGAOnItemChildClickListener{
            override fun onItemChildClick(parent: ViewGroup?, childView: View?, position: Int) {
                // position comes from the adapter's click, so it indexes the list most recently
                // set by the load below.
                var resp    =   mAdapter!!.data[position] as CouponResp
                // already received coupons can't be taken again
                if (resp.pull_status==1){
                    return
                }
                onReceiveCouponAction(resp.id)
            }
        })

    }

    private fun initRefreshView(){
        // Only pull-down refresh is used; the list request sends no paging parameters, so the
        // whole list arrives in one response.
        smartRefreshLayout.setEnableLoadMore(false)
        smartRefreshLayout.setOnRefreshListener(object : OnRefreshListener{
            override fun onRefresh(refreshLayout: RefreshLayout) {
                onLoadCouponListAction()
            }
        })
    }

    override fun initData() {

        onLoadCouponListAction()

    }

    override fun initListener() {

    }

    //步骤-   加载优惠券列表
    private fun onLoadCouponListAction(){
        showLoading("")
        var paramsMap   =   mutableMapOf<String,String>()
        paramsMap.put("uid",getUId().toString())
        paramsMap.put("token",getToken())
        onRequestAction(HttpUrls.COUPON_LIST_URL,HttpUrls.getRequestBody(paramsMap),object : IRequestCallback {
            override fun onRequestSuccess(msg: String, response: String) {
                var couponListStr   =   JSONObject(response).getString("data")
                // The coupon array sits under the response's "data" key; if Gson yields null, an
                // empty list is used, so the size check below shows the empty view.
                var couponList  =   Gson().fromJson<MutableList<CouponResp>>(couponListStr,object : TypeToken<MutableList<CouponResp>>(){}.type) ?: ArrayList()
                if (couponList.size==0){
                    coupon_list_empty.visibility    =   View.VISIBLE
                }else{
                    coupon_list_empty.visibility    =   View.GONE
                }
                mAdapter!!.data  =   couponList
            }
            override fun onRequestFinish() {
                hideLoading()
                // Clears both the loading dialog and the refresh indicator, since the same load
                // serves the first display and each pull.
                smartRefreshLayout.finishRefresh()
            }
            override fun onRequestError(response: String) {

            }
        })
    }

    //步骤-   领取优惠券
    private fun onReceiveCouponAction(couponId:Int){
        showLoading("")
        var paramsMap   =   mutableMapOf<String,String>()
        paramsMap.put("uid",getUId().toString())
        paramsMap.put("token",getToken())
        paramsMap.put("coupon_id",couponId.toString())
        onRequestAction(HttpUrls.COUPON_RECEIVE_URL,HttpUrls.getRequestBody(paramsMap),object : IRequestCallback {
            override fun onRequestSuccess(msg: String, response: String) {
                showToast(msg)
                // Reloading instead of editing the row lets the server's new pull_status reach the
                // adapter, so the tap guard above then blocks a second claim.
                onLoadCouponListAction()
            }
            override fun onRequestFinish() {
                hideLoading()
            }
            override fun onRequestError(response: String) {
            }
        })
    }

    override fun getLayoutId(): Int {
        return R.layout.act_coupon_list
    }

    override fun onDestroy() {
        super.onDestroy()
        // Called after super.onDestroy(), so the base class's teardown runs before outstanding
        // requests are cancelled.
        onCancelRequest()
    }
}
