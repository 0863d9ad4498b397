/*
 * Shows the entries of one customer-service category and dials an entry's number. The category id
 * and title come from the intent extras that UserKefuBrandAct writes. The id is sent as type1 on
 * each load or pull-to-refresh, and the adapter data is replaced with the result. A tap on
 * img_call dials at once if the CALL_PHONE permission is held. Otherwise it requests that
 * permission with code 1000 and dials later in onPermissionsGranted. mSelectItem carries the
 * tapped entry from the click handler to that later callback.
 */
package com.wt.meihekou.ui.act.user

import android.Manifest
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.wt.meihekou.R
import com.wt.meihekou.adapter.user.UserKefuChildAdapter
import com.wt.meihekou.http.HttpUrls
import com.wt.meihekou.http.resp.KeFuResp
import com.wt.meihekou.pro.IRequestCallback
import com.wt.meihekou.pro.ProAct
import com.wt.meihekou.utils.CallPhoneUtil
import kotlinx.android.synthetic.main.layout_recyclerview.*
import org.json.JSONObject
import pub.devrel.easypermissions.EasyPermissions

/**
 * 分类客服
 */
class UserKefuChildAct : ProAct() {

    var mAdapter: UserKefuChildAdapter? = null
    /**
     * The entry from the last child click. It is set before the permission check so that the
     * permission callback dials the same number.
     */
    var mSelectItem: KeFuResp? = null

    override fun getLayoutId() = R.layout.layout_recyclerview

    override fun initView() {
        setTitle(getKefuBrandTitle())
        initRefreshLayout()
        initKefuRecyclerView()
    }

    override fun initData() {
        showLoading("")
        onLoadKefuListAction()
    }

    override fun initListener() {

    }

    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        super.onPermissionsGranted(requestCode, perms)
        // 1000 is the request code passed to requestPermissions in the click handler, so only that
        // request leads to a dial here.
        if (requestCode == 1000) {
            CallPhoneUtil.callPhoneToDial(getContext(), mSelectItem!!.tel)
        }
    }

    fun initRefreshLayout() {
        smartRefreshLayout.setOnRefreshListener {
            onLoadKefuListAction()
        }
    }

    /**
     * 初始化客服RecyclerView
     */
    fun initKefuRecyclerView() {
        recyclerView.layoutManager = LinearLayoutManager(getContext())
        mAdapter = UserKefuChildAdapter(recyclerView)
        recyclerView.adapter = mAdapter
        recyclerView.itemAnimator = DefaultItemAnimator()
        mAdapter!!.setOnItemChildClickListener { parent, itemChildView, position ->
            mSelectItem = mAdapter!!.data[position] as KeFuResp
            when (itemChildView.id) {
                R.id.img_call -> {
                    // Only CALL_PHONE is passed to the check; if it is already granted, no request
                    // is made.
                    if (hasLocationAndContactsPermission(Manifest.permission.CALL_PHONE)) {
                        CallPhoneUtil.callPhoneToDial(getContext(), mSelectItem!!.tel)
                    } else {
                        // Requests the permission; dialling waits until onPermissionsGranted
                        // receives code 1000.
                        EasyPermissions.requestPermissions(this, "玩转梅河口请求获取拨打电话权限", 1000, Manifest.permission.CALL_PHONE)
                    }
                }
            }
        }
        // The empty-view text is set once; each load decides whether the empty layout is visible.
        collection_empty_layout.findViewById<TextView>(com.valtavia.library.R.id.base_empty_text).text = "暂无数据"
    }

    /**
     * extras!! requires the Activity to be started with a Bundle; if the key is missing the id is
     * -1 and is sent as "-1".
     */
    private fun getKefuBrandId() = intent.extras!!.getInt("kefuBrandId", -1)
    /**
     * If no title was passed, the page title is an empty string.
     */
    private fun getKefuBrandTitle(): String = intent.extras!!.getString("kefuBrandTitle", "")

    /**
     * 获取分类下的客服列表
     */
    private fun onLoadKefuListAction() {
        val hashMap = HashMap<String, String>()
        hashMap["uid"] = getUId().toString()
        hashMap["token"] = getToken()
        // type1 selects which category's entries the server returns.
        hashMap["type1"] = getKefuBrandId().toString()
        onRequestAction(HttpUrls.STORE_KEFU_LIST_URL, HttpUrls.getRequestBody(hashMap),
            object : IRequestCallback {
                override fun onRequestSuccess(msg: String?, response: String?) {
                    val jsonObject = JSONObject(response)
                    // getString requires "data" to be present; an empty array leads to an empty
                    // list and the empty layout.
                    val jsonData = jsonObject.getString("data")
                    val data: List<KeFuResp> = Gson().fromJson<List<KeFuResp>>(
                        jsonData,
                        object : TypeToken<List<KeFuResp>>() {}.type
                    ) ?: arrayListOf()
                    if (data.isEmpty()) {
                        smartRefreshLayout.finishLoadMoreWithNoMoreData()
                    }
                    // Assigning the list replaces the previous rows, so a refresh never appends to
                    // them.
                    mAdapter!!.data = data
                    // The empty layout is shown for no entries and hidden otherwise, e.g. one
                    // entry gives GONE.
                    if (mAdapter!!.data.size == 0) {
                        collection_empty_layout.visibility = View.VISIBLE
                    } else {
                        collection_empty_layout.visibility = View.GONE
                    }
                }

                override fun onRequestError(response: String?) {

                }

                override fun onRequestFinish() {
                    // Clears the loading view, stops any pull-to-refresh animation and closes
                    // load-more, since the list is not paged.
                    hideLoading()
                    smartRefreshLayout.finishRefresh()
                    smartRefreshLayout.finishLoadMoreWithNoMoreData()
                }
            })
    }

}
