/*
 * Shows the user's coupons split across two tabs, where the selected tab sets mType (1 or 2) and
 * that value is sent as "type" with uId and token. A load runs when the fragment becomes visible,
 * when a tab is selected and on pull-to-refresh. Each response replaces the whole list, with no
 * paging. An empty result hides the list and shows the empty view. Tapping a coupon on the first
 * tab closes the host UserAct with result code 7777, and the toolbar's right text opens
 * CouponListAct.
 */
package com.wt.meihekou.ui.fragment.user

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import com.androidkun.xtablayout.XTabLayout
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.wt.meihekou.R
import com.wt.meihekou.adapter.user.CouponMineAdapter
import com.wt.meihekou.http.HttpUrls
import com.wt.meihekou.http.resp.CouponMineResp
import com.wt.meihekou.http.resp.CouponResp
import com.wt.meihekou.pro.IRequestCallback
import com.wt.meihekou.pro.ProFragment
import com.wt.meihekou.ui.act.user.CouponListAct
import com.wt.meihekou.ui.act.user.UserAct
import kotlinx.android.synthetic.main.fragment_user_coupon.*
import org.json.JSONObject

class UserCouponFragment : ProFragment() {


    var mType = 1
    var mAdapter: CouponMineAdapter? = null

    override fun getRootLayoutResID(): Int  = R.layout.fragment_user_coupon

    /**
     * Empty because the first load happens in onVisibleToUser.
     */
    override fun initData() {

    }

    override fun initView() {
        setToolBarVisible(true)
        setTitle("我的优惠券")
        setRightTextView("领券中心")
        initTabLayout()
        initRefreshView()
        recyclerView.layoutManager = LinearLayoutManager(context)
        mAdapter = CouponMineAdapter(recyclerView)
        recyclerView.adapter = mAdapter
        recyclerView.itemAnimator = DefaultItemAnimator()
        // Both adapter listeners read mAdapter, so they are attached only after the adapter is
        // created above.
        mAdapter!!.setOnItemChildClickListener { listItemView, itemView, position ->
            val resp = mAdapter!!.data[position] as CouponMineResp
        }
        mAdapter!!.setIItemClickListener(object :
            CouponMineAdapter.IItemClickListener {
            override fun onItemClick(coupon: CouponResp) {
                // Only coupons on the first tab return a result. The cast requires the fragment to
                // be hosted by UserAct, which gets result code 7777 set and is then finished.
                if (mType == 1) {
                    (context as UserAct).apply {
                        setResult(7777)
                        finish()
                    }
                }
            }
        })
    }


    override fun initListener() {
        // Opens the coupon list screen from the "领券中心" toolbar text set in initView.
        toolbarRight.setOnClickListener {
            onIntent(CouponListAct::class.java)
        }
    }

    override fun processLogic(savedInstanceState: Bundle?) {

    }

    override fun onVisibleToUser() {
        super.onVisibleToUser()
        // Reloads each time the fragment becomes visible, using whatever tab type was last
        // selected.
        onLoadCouponListAction()
    }

    private fun initTabLayout() {
        // Tab order fixes the type values: position 0 sends type 1 and position 1 sends type 2.
        xTabLayout.addTab(xTabLayout.newTab().setText("未使用"))
        xTabLayout.addTab(xTabLayout.newTab().setText("已使用"))
        xTabLayout.setTabMode(XTabLayout.MODE_FIXED)
        xTabLayout.addOnTabSelectedListener(object : XTabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: XTabLayout.Tab?) {
            }

            override fun onTabUnselected(tab: XTabLayout.Tab?) {

            }

            override fun onTabSelected(tab: XTabLayout.Tab?) {
                // Coupon type is the tab position counted from 1
                mType = tab!!.position + 1
                onLoadCouponListAction()
            }
        })
    }

    private fun initRefreshView() {
        // Load-more is enabled but has no listener here, and every finished request marks the
        // footer as having no more data.
        smartRefreshLayout.setEnableLoadMore(true)
        smartRefreshLayout.setOnRefreshListener {
            onLoadCouponListAction()
        }
    }

    private fun onLoadCouponListAction() {
        // Every load, including pull-to-refresh, shows the loading overlay; hideLoading in
        // onRequestFinish closes it.
        showLoading("")
        val params = HashMap<String, String>()
        params["uid"] = uId.toString()
        params["token"] = token
        params["type"] = mType.toString()
        onRequestAction(HttpUrls.COUPON_MINE_URL, HttpUrls.getRequestBody(params), object : IRequestCallback {
            override fun onRequestSuccess(msg: String?, response: String) {
                val jsonObject = JSONObject(response)
                // getString throws if "data" is missing, unlike the optString used for the comment
                // list.
                val strJson = jsonObject.getString("data")
                var list = Gson().fromJson(strJson, object :
                    TypeToken<List<CouponMineResp>>() {

                }.type) as List<CouponMineResp>?
                if (list == null) {
                    // A null parse result is handled the same as an empty list.
                    list = ArrayList()
                }
                if (list.size == 0) {
                    // An empty result hides the whole list without clearing the adapter, so
                    // earlier items stay inside the hidden view.
                    smartRefreshLayout!!.visibility = View.GONE
                    coupon_mine_empty!!.visibility = View.VISIBLE
                } else {
                    smartRefreshLayout!!.visibility = View.VISIBLE
                    coupon_mine_empty!!.visibility = View.GONE
                    // The type is passed before the data, so the rows are bound with the current
                    // tab's type.
                    mAdapter!!.setBrandType(mType)
                    mAdapter!!.setData(list)
                }
            }

            override fun onRequestFinish() {
                hideLoading()
                smartRefreshLayout!!.finishRefresh()
                // The list always comes back complete, so load-more is closed after each request.
                smartRefreshLayout!!.finishLoadMoreWithNoMoreData()
            }

            override fun onRequestError(response: String?) {


            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Calls onCancelRequest when the fragment is destroyed.
        onCancelRequest()
    }

}
