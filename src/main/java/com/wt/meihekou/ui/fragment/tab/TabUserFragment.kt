/*
 * Runs the user-center tab. Each time the tab becomes visible, it shows today's step count from
 * the local step database. If a token and user id are stored, it also requests user info, which
 * fills the header, the sex icon, the order and reservation badges, and mUserInfo; otherwise it
 * shows a login prompt. Separately, initData pages hot stores into mStoreList and the adapter:
 * pull-to-refresh resets to page 1 and reloads user info, while load-more advances mPage and rolls
 * it back if that request does not succeed. initView must run before any list load, because it
 * creates mStoreList, which the callbacks dereference with !!.
 */
package com.wt.meihekou.ui.fragment.tab

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.valtavia.library.utils.SPUtils
import com.valtavia.library.utils.image.ImageUtil
import com.valtavia.library.utils.log.HHLog
import com.wt.meihekou.R
import com.wt.meihekou.adapter.store.StoreHotAdapter
import com.wt.meihekou.app.Apps
import com.wt.meihekou.config.Configs
import com.wt.meihekou.http.HttpUrls
import com.wt.meihekou.http.resp.ShopResp
import com.wt.meihekou.http.resp.UserInfoResp
import com.wt.meihekou.pro.IRequestCallback
import com.wt.meihekou.pro.ProFragment
import com.wt.meihekou.ui.act.shop.order.OrderListAct
import com.wt.meihekou.ui.act.shop.order.OrderRefundAct
import com.wt.meihekou.ui.act.store.StoreDetailsAct
import com.wt.meihekou.ui.act.store.order.StoreOrderListAct
import com.wt.meihekou.ui.act.supplier.SupplierStateAct
import com.wt.meihekou.ui.act.supplier.order.SupplierOrderListAct
import com.wt.meihekou.ui.act.tab.HomeTabAct
import com.wt.meihekou.ui.act.tie.TiePersonalAct
import com.wt.meihekou.ui.act.user.UserAct
import com.wt.meihekou.ui.act.user.UserCollectionAct
import com.wt.meihekou.ui.act.user.UserHelpAct
import com.wt.meihekou.ui.act.user.UserInstructionsAct
import com.wt.meihekou.ui.act.user.UserKefuBrandAct
import com.wt.meihekou.ui.act.user.UserSettingAct
import com.wt.meihekou.ui.act.user.UserWonderfulListAct
import com.wt.meihekou.utils.step.bean.StepEntity
import com.wt.meihekou.utils.step.utils.TimeUtil

import kotlinx.android.synthetic.main.fragment_tab_user.*

import org.json.JSONObject

import com.wt.meihekou.utils.step.db.StepDataDao

/**
 * @des 用户中心
 */
class TabUserFragment : ProFragment() {

    /**
     * One-based page of the hot-store list. It is incremented before a load-more request and
     * decremented in onRequestFinish if that request did not succeed, so the next load-more asks
     * for the same page again.
     */
    var mPage: Int = 1
    var mAdapter: StoreHotAdapter? = null
    /**
     * Holds every page loaded so far and is handed whole to the adapter after each success. It is
     * null until initStoreRecyclerView runs, and refresh clears it.
     */
    var mStoreList: ArrayList<ShopResp>? = null
    /**
     * Null until a user-info request succeeds. Several click handlers put it into the "userInfo"
     * extra as it stands, so a click before the first load passes null.
     */
    var mUserInfo: UserInfoResp? = null

    override fun getRootLayoutResID(): Int {
        return R.layout.fragment_tab_user
    }

    override fun initView() {
        // The top padding is the status bar height plus 20 px; the bottom padding is 10 dp
        // converted to pixels.
        title_bar.setPadding(0, statusBarHeight + 20, 0, Apps.dp2px(10.0f))
        initRefreshLayout()
        initStoreRecyclerView()
    }

    override fun initListener() {
        img_qecode.setOnClickListener {
            if (isValidaLogin()) {
                var bundle: Bundle = Bundle()
                bundle.putInt("showType", 1)
                bundle.putSerializable("userInfo", mUserInfo)
                onIntent(UserAct::class.java, bundle)
            }
        }
        img_setting.setOnClickListener {
            if (isValidaLogin()) {
                var bundle: Bundle = Bundle()
                bundle.putSerializable("userInfo", mUserInfo)
                // Request code 8888 is also used by the profile and order screens;
                // onActivityResult only acts on 7777, so results for 8888 do nothing beyond the
                // super call.
                onIntentForResult(UserSettingAct::class.java, bundle, 8888)
            }
        }
        user_info_layout.setOnClickListener {
            if (isValidaLogin()) {
                val bundle: Bundle = Bundle()
                bundle.putInt("showType", 2)
                bundle.putSerializable("userInfo", mUserInfo)
                onIntentForResult(UserAct::class.java, bundle, 8888)
            }
        }
        img_header.setOnClickListener {
            // The header image and the username both forward to user_info_layout's listener, so
            // all three go through one login check and open the same screen.
            user_info_layout.callOnClick()
        }
        text_username.setOnClickListener {
            user_info_layout.callOnClick()
        }
        //已收藏
        collection_layout.setOnClickListener {
            if (isValidaLogin()) {
                onIntent(UserCollectionAct::class.java)
            }
        }
        //已预约
        yuyue_layout.setOnClickListener {
            if (isValidaLogin()) {
                onIntent(StoreOrderListAct::class.java)
            }
        }
        //我的评论
        comment_layout.setOnClickListener {
            if (isValidaLogin()) {
                var bundle: Bundle = Bundle()
                bundle.putInt("showType", 12)
                bundle.putSerializable("userInfo", mUserInfo)
                onIntent(UserAct::class.java, bundle)
            }
        }
        //个人主页
        homepage_layout.setOnClickListener {
            if (isValidaLogin()) {
                val bundle: Bundle = Bundle()
                // mUserInfo is set only after the user-info request succeeds; until then the
                // stored user id is used.
                bundle.putInt("userId", mUserInfo?.uid ?: uId)
                onIntent(TiePersonalAct::class.java, bundle)
            }
        }
        //领券
        coupon_layout.setOnClickListener {
            if (isValidaLogin()) {
                val bundle: Bundle = Bundle()
                bundle.putInt("showType", 5)
                bundle.putSerializable("userInfo", mUserInfo)
                // Request code 7777 pairs with onActivityResult: if the coupon screen returns
                // result code 7777, the host switches to tab index 0.
                onIntentForResult(UserAct::class.java, bundle, 7777)

            }
        }

        //订单
        all_order_layout.setOnClickListener {
            // The order buttons pass orderType 0 to 4 through onIntentOrder; 0 is all orders.
            onIntentOrder(0)
        }
        order_dfk_layout.setOnClickListener {
            onIntentOrder(1)
        }
        order_dfh_layout.setOnClickListener {
            onIntentOrder(2)
        }
        order_dsh_layout.setOnClickListener {
            onIntentOrder(3)
        }
        order_dpj_layout.setOnClickListener {
            onIntentOrder(4)
        }
        order_tk_layout.setOnClickListener {
            if (isValidaLogin()) {
                onIntent(OrderRefundAct::class.java)
            }
        }

        //我的服务
        fuwu_layout.setOnClickListener {
            val bundle: Bundle = Bundle()
            bundle.putInt("showType", 13)
            bundle.putSerializable("userInfo", mUserInfo)
            onIntent(UserAct::class.java, bundle)
        }
        //客服
        kefu_layout.setOnClickListener {
            onIntent(UserKefuBrandAct::class.java)
        }
        //精彩展示
        jcfs_layout.setOnClickListener {
            onIntent(UserWonderfulListAct::class.java)
        }
        //商家入驻
        shop_layout.setOnClickListener {
            if (isValidaLogin()) {
                // Which screen opens is decided by the server's reply in
                // onLoadSupplierDetailsAction, not here.
                onLoadSupplierDetailsAction()
            }
        }
        //账号安全
        anquan_layout.setOnClickListener {
            val bundle: Bundle = Bundle()
            bundle.putInt("showType", 11)
            bundle.putSerializable("userInfo", mUserInfo)
            onIntent(UserAct::class.java, bundle)
        }
        //帮助与反馈
        help_layout.setOnClickListener {
            onIntent(UserHelpAct::class.java)
        }
        //需知
        xuzhi_layout.setOnClickListener {
            onIntent(UserInstructionsAct::class.java)
        }
    }

    /**
     * type:0:全部
     */
    fun onIntentOrder(orderType: Int) {
        // Sends the given value as the "orderType" extra and uses request code 8888, the same as
        // the profile screens.
        if (isValidaLogin()) {
            val bundle: Bundle = Bundle()
            bundle.putInt("orderType", orderType)
            onIntentForResult(OrderListAct::class.java, bundle, 8888)
        }
    }

    override fun processLogic(savedInstanceState: Bundle?) {

    }

    override fun initData() {
        // The loading indicator shown here is hidden in the hot-store request's onRequestFinish,
        // whether that request succeeds or fails.
        showLoading("")
        mPage = 1
        onLoadHotStoreListAction()
    }

    override fun onVisibleToUser() {
        super.onVisibleToUser()
        // The step count is read on every visibility change, so steps recorded while another tab
        // was showing appear when the user returns.
        onRefreshStep()
        // User info is requested only when the token is non-empty and uId is not -1. The else
        // branch resets just the name, sex icon and avatar; the badges and mUserInfo keep whatever
        // the last request set.
        if (token.isNotEmpty() && uId != -1) {
            onLoadUserInfoAction()
        } else {
            text_username.text = "登录/注册"
            img_sex.visibility = View.GONE
            img_header.setImageResource(R.mipmap.pic_user_homepage)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Both the request code and the result code must be 7777. The context is cast to
        // HomeTabAct, so this only works while that activity hosts the fragment.
        if (requestCode == 7777 && resultCode == 7777) {
            (context as HomeTabAct).setCurrentItemIndex(0)
        }
    }

    public fun onRefreshStep() {
        //获取到当前的日期
        val today: String = TimeUtil.getCurrentDate();
        // context!! throws if the fragment is detached. The lookup uses today's date string as the
        // key, and if no row exists for today, text_step keeps its previous text.
        val dataDao = StepDataDao(context!!)
        //根据日期去数据库里面查询当天的运动数据
        val entity: StepEntity? = dataDao.getCurDataByDate(today);
        if (null != entity) {
            HHLog.e(">>>>>日期：" + entity.curDate + "，步数：" + entity.steps)
            text_step.text = entity.steps
        }
    }

    fun initRefreshLayout() {
        // A refresh starts the user-info request and the page-1 store request one after the other
        // without waiting. mStoreList is cleared before the request, so the new page 1 replaces
        // the old items rather than being appended to them.
        smartRefreshLayout.setOnRefreshListener {
            onLoadUserInfoAction()
            mPage = 1
            mStoreList!!.clear()
            onLoadHotStoreListAction()
        }
        smartRefreshLayout.setOnLoadMoreListener {
            // The page is advanced before the request. For example, if load-more moves mPage from
            // 2 to 3 and page 3 fails, onRequestFinish puts it back to 2.
            mPage++
            onLoadHotStoreListAction()
        }
    }

    fun initStoreRecyclerView() {
        mStoreList = ArrayList()
        recyclerView.setHasFixedSize(true)
        recyclerView.isNestedScrollingEnabled = false
        recyclerView.isFocusableInTouchMode = false
        recyclerView.layoutManager = LinearLayoutManager(context)
        mAdapter = StoreHotAdapter(recyclerView)
        recyclerView.adapter = mAdapter
        recyclerView.itemAnimator = DefaultItemAnimator()

        // This fires for clicks on an item's child views. Position i indexes the adapter's data,
        // and that store's id is sent as "storeId".
        mAdapter!!.setOnItemChildClickListener { _, _, i ->
            var shopResp: ShopResp = mAdapter!!.data.get(i) as ShopResp
            val bundle: Bundle = Bundle()
            bundle.putInt("storeId", shopResp.id)
            onIntent(StoreDetailsAct::class.java, bundle)
        }
        // Sets the text of the shared empty-state view that onLoadHotStoreListAction shows when
        // the list is empty.
        store_empty_layout.findViewById<TextView>(com.valtavia.library.R.id.base_empty_text).text = "无推荐店铺"
    }

    //显示会员信息
    private fun showUserInfo(userinfo: UserInfoResp?) {
        // A null argument only shows a toast; the header keeps its current content.
        if (userinfo == null) {
            showToast("会员信息有误")
            return
        }
        setNickName(userinfo.username)
        setUserHeader(userinfo.head_img)
        setKefuMobile(userinfo.kefu_mobile)
        ImageUtil.getInstance().loadImage(context, img_header, userinfo.head_img)
        text_username.text = userinfo.username
        img_sex.visibility = View.VISIBLE
        // Any value other than exactly "男", including an empty string, shows the girl icon.
        if ("男" == userinfo.sex) {
            img_sex.setImageResource(R.mipmap.pic_sex_boy)
        } else {
            img_sex.setImageResource(R.mipmap.pic_sex_girl)
        }
    }

    //订单数量角标
    private fun setOrderNum(orderCount: String) {
        // orderCount is the raw "order_count" string. The JSONObject constructor throws
        // JSONException if it is not a JSON object, for example the empty string optString returns
        // when the key is missing. Each optInt defaults to 0, which hides that badge; a count of 3
        // shows "3".
        val jsonOrder: JSONObject = JSONObject(orderCount)
        //待付款
        val dzfCount: Int = jsonOrder.optInt("dzf_count")
        if (dzfCount <= 0) {
            dfk_layout.hiddenBadge()
        } else {
            dfk_layout.showTextBadge(dzfCount.toString())
        }
        //待发货
        val csfhCount: Int = jsonOrder.optInt("dfh_count")
        if (csfhCount <= 0) {
            dfh_layout.hiddenBadge()
        } else {
            dfh_layout.showTextBadge(csfhCount.toString())
        }
        //待收货
        val dshCount: Int = jsonOrder.optInt("dsh_count")
        if (dshCount <= 0) {
            dsh_layout.hiddenBadge()
        } else {
            dsh_layout.showTextBadge(dshCount.toString())
        }
        //待评价
        val dpjCount: Int = jsonOrder.optInt("dpj_count")
        if (dpjCount <= 0) {
            dpj_layout.hiddenBadge()
        } else {
            dpj_layout.showTextBadge(dpjCount.toString())
        }
        //退款
        val fhCount: Int = jsonOrder.optInt("shsp_count")
        if (fhCount <= 0) {
            tk_layout.hiddenBadge()
        } else {
            tk_layout.showTextBadge("$fhCount")
        }
    }

    //已预约
    private fun setYuYueNum(yuyueCount: Int) {
        if (yuyueCount <= 0) {
            yuyue_layout_num.hiddenBadge()
        } else {
            yuyue_layout_num.showTextBadge("$yuyueCount")
        }
    }

    /**
     * 获取会员信息
     */
    private fun onLoadUserInfoAction() {
        var map: HashMap<String, String> = HashMap()
        map.set("uid", uId.toString())
        map.set("token", token)
        onRequestAction(HttpUrls.USER_INFO_URL, HttpUrls.getRequestBody(map), object : IRequestCallback {
            override fun onRequestSuccess(msg: String, response: String) {
                // The badges are updated before userinfo is parsed. kefu_mobile sits at the top
                // level of data and is copied onto mUserInfo before showUserInfo, which passes it
                // to setKefuMobile.
                val jsonData: JSONObject = JSONObject(response).optJSONObject("data")

                val orderCount: String = jsonData.optString("order_count")
                setOrderNum(orderCount)
                val yuyueCount: Int = jsonData.optInt("yuyue_count")
                setYuYueNum(yuyueCount)
                mUserInfo = Gson().fromJson(jsonData.optString("userinfo"), UserInfoResp::class.java)
                mUserInfo!!.kefu_mobile = jsonData.optString("kefu_mobile")
                showUserInfo(mUserInfo)
            }

            // Errors are ignored, so the header and badges keep their last values.
            override fun onRequestError(response: String) {

            }

            override fun onRequestFinish() {
            }

        })
    }

    /**
     * 热门店铺列表
     */
    private fun onLoadHotStoreListAction() {
        val map: HashMap<String, String> = HashMap()
        map.set("page", mPage.toString())
        // Each page asks for 20 stores. Longitude and latitude come from SPUtils, with "0" when
        // nothing is stored.
        map.set("num", "20")
        map.set("cx_type", "1")
        map.set("lng", SPUtils.get(Configs.BaseKey.LONGITUDE, "0").toString())
        map.set("lat", SPUtils.get(Configs.BaseKey.LATITUDE, "0").toString())
        map.set("flag", "2")
        onRequestAction(HttpUrls.STORE_LIST_URL, HttpUrls.getRequestBody(map), object : IRequestCallback {
            // This flag belongs to this one request object and is set only on success;
            // onRequestFinish uses it to decide whether to undo the page increment.
            var loaded = false
            override fun onRequestSuccess(msg: String, response: String) {
                loaded = true
                val jsonData: JSONObject = JSONObject(response)
                val typeToken: TypeToken<List<ShopResp>> = object : TypeToken<List<ShopResp>>() {}
                // A null parse result is treated as an empty page.
                var storeList: List<ShopResp>? = Gson().fromJson(jsonData.getString("data"), typeToken.type)
                if (storeList == null) {
                    storeList = ArrayList()
                }
                // An empty page marks the list as having no more data, so further load-more is
                // stopped. mPage stays on that page, because loaded is true.
                if (storeList!!.size == 0) {
                    smartRefreshLayout.finishLoadMoreWithNoMoreData()
                }
                mStoreList!!.addAll(storeList)
                // The adapter always receives the full accumulated list, not just the new page.
                mAdapter!!.setData(mStoreList)
                // The empty view appears only when the accumulated list is empty, which in
                // practice means page 1 returned nothing.
                if (mStoreList!!.size == 0) {
                    store_empty_layout.visibility = View.VISIBLE
                } else {
                    store_empty_layout.visibility = View.GONE
                }
            }

            override fun onRequestError(response: String) {

            }

            override fun onRequestFinish() {
                // The guard keeps mPage at 1 or above: a failed refresh leaves it at 1, and a
                // failed load-more undoes its increment.
                if (!loaded && mPage > 1) mPage--
                hideLoading()
                // Both finish calls run on every request, since this callback does not know
                // whether a refresh or a load-more started it.
                smartRefreshLayout.finishRefresh()
                smartRefreshLayout.finishLoadMore()
            }
        })
    }

    /**
     * 商家入驻申请详情
     */
    private fun onLoadSupplierDetailsAction() {
        showLoading("")
        val map: HashMap<String, String> = HashMap()
        map.set("uid", uId.toString())
        map.set("token", token)
        onRequestAction(HttpUrls.SUPPLIER_APPLY_DETAILS_URL, HttpUrls.getRequestBody(map), object : IRequestCallback {
            override fun onRequestSuccess(msg: String, response: String) {
                // If there is no data object, or check_status is anything but 1 (including 0 when
                // the key is missing), the state screen opens. Only status 1 opens the supplier
                // order list, with shop_id as "supplierId" and need_order passed on. optInt yields
                // 0 for any missing field.
                val jsonDetails: JSONObject? = JSONObject(response).optJSONObject("data")
                if (jsonDetails == null) {
                    onIntent(SupplierStateAct::class.java)
                } else {
                    val checkStatus: Int = jsonDetails.optInt("check_status")
                    if (checkStatus != 1) {
                        onIntent(SupplierStateAct::class.java)
                    } else {
                        val needOrder: Int = jsonDetails.optInt("need_order")
                        val bundle: Bundle = Bundle()
                        bundle.putInt("supplierId", jsonDetails.optInt("shop_id"))
                        bundle.putInt("needOrder", needOrder)
                        onIntent(SupplierOrderListAct::class.java, bundle)
                    }
                }
            }

            override fun onRequestError(response: String) {

            }

            override fun onRequestFinish() {
                // Closes the loading indicator opened at the start of this method, on success and
                // on error alike.
                hideLoading()
            }

        })
    }

}
