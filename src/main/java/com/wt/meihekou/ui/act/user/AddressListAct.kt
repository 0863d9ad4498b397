/*
 * Shows the user's shipping addresses from the server, with pull-to-refresh, adding, editing,
 * deleting and, when opened with extras, picking one address to return to the caller. Whether the
 * screen is in pick mode comes from getSelectAddressId, which reads the launching intent; it
 * decides whether editing, row taps and preselection are active. Every change goes through the
 * same path: a request, a callback, then a full reload through onLoadAddressAction. Screens opened
 * with request code 8888 trigger that reload when they return.
 */
package com.wt.meihekou.ui.act.user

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
import com.wt.meihekou.adapter.user.UserAddressAdapter
import com.wt.meihekou.http.HttpUrls
import com.wt.meihekou.http.resp.AddressResp
import com.wt.meihekou.pro.IRequestCallback
import com.wt.meihekou.pro.ProAct
import com.wt.meihekou.utils.dialog.TipsDialog
import kotlinx.android.synthetic.main.act_user_address.*
import org.json.JSONObject

/**
 * 收货地址列表
 */
class AddressListAct : ProAct() {

    var mAdapter: UserAddressAdapter? = null
    /**
     * Row index of the pending delete; set when the delete button is tapped and read only in
     * deleteAddressAction's success callback.
     */
    var mDelPosition = -1

    override fun initView() {
        setTitle("收货地址")

        initRefreshView()

        recyclerView.layoutManager = LinearLayoutManager(context)
        mAdapter = UserAddressAdapter(recyclerView)
        // Any extras on the launching intent switch the adapter into choose mode, even without an
        // "id" key.
        if (getSelectAddressId() != -1) {
            mAdapter!!.isChooseAddress(true)
        }
        recyclerView.adapter = mAdapter
        recyclerView.itemAnimator = DefaultItemAnimator()

        mAdapter!!.setOnItemChildClickListener(object : BGAOnItemChildClickListener {
            override fun onItemChildClick(
                parent: ViewGroup?,
                childView: View,
                position: Int
            ) {
                // Looked up before branching so the delete dialog's callback keeps the tapped
                // row's address.
                val item = mAdapter!!.getData()[position]
                if (childView.id == R.id.img_edit) {
                    // In pick mode the edit button does nothing.
                    if (getSelectAddressId() != -1) {
                        return
                    }
                    val bundle = Bundle()
                    bundle.putSerializable("address", item)
                    onIntentForResult(
                        AddressSettingAct::class.java,
                        bundle,
                        8888
                    )

                } else if (childView.id == R.id.del_layout) {
                    mDelPosition = position
                    val tipsDialog = TipsDialog(context, object : TipsDialog.OnClick {
                        override fun click(view: View) {
                            if (view.id == R.id.tv_confirm) {
                                deleteAddressAction(item.id)
                            }
                        }
                    })
                    tipsDialog.show()
                    tipsDialog.setTips("确定删除该地址吗？")

                } else if (childView.id == R.id.itemLayout) {
                    // Outside pick mode, tapping a row does nothing.
                    if (getSelectAddressId() == -1) {
                        return
                    }
                    // getExtras() returns a copy, so keep it to put the selection back
                    val extras = intent.extras!!
                    extras.putSerializable("address", item)
                    getIntent().putExtras(extras)
                    // The caller gets the original extras plus the chosen "address", under result
                    // code 8888.
                    setResult(8888, getIntent())
                    finish()
                }

            }

        })

    }

    override fun initListener() {
        btn_add.setOnClickListener(View.OnClickListener {
            onIntentForResult(
                AddressSettingAct::class.java,
                null,
                8888
            )
        })

    }

    override fun initData() {
        onLoadAddressAction()
    }

    /**
     * 初始下拉刷新
     */
    private fun initRefreshView() {
        smartRefreshLayout.setEnableLoadMore(false)
        smartRefreshLayout.setOnRefreshListener {
            onLoadAddressAction()
        }
    }

    /**
     * 获取当前选中的地址id
     */
    private fun getSelectAddressId(): Int {
        // No extras means -1, normal mode; extras without "id" give 0, which still counts as pick
        // mode.
        val bundle = this.intent.extras ?: return -1
        return bundle.getInt("id", 0)
    }

    override fun getLayoutId(): Int {
        return R.layout.act_user_address
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Reloads whatever the result code was, so a cancelled add or edit still refreshes the
        // list.
        if (requestCode == 8888) {
            onLoadAddressAction()
        }
    }

    /**
     * 加载收货地址列表
     */
    private fun onLoadAddressAction() {
        showLoading("")
        val params = HashMap<String, String>()
        params["uid"] = getUId().toString()
        params["token"] = getToken()
        onRequestAction(HttpUrls.ADDRESS_LIST_URL, HttpUrls.getRequestBody(params), object : IRequestCallback {
            override fun onRequestSuccess(msg: String?, response: String?) {
                // The server wraps the list in a "data" field; its string value is what Gson
                // parses.
                val dataStr = JSONObject(response).getString("data")

                var dataList: List<AddressResp?>? =
                    Gson().fromJson(dataStr, object : TypeToken<List<AddressResp?>?>() {}.type)
                // A null parse becomes an empty list, so the empty-state layout shows instead of a
                // crash.
                if (dataList == null) {
                    dataList = ArrayList()
                }
                if (dataList.size == 0) {
                    address_empty_layout.visibility = View.VISIBLE
                } else {
                    address_empty_layout.visibility = View.GONE
                }

                // Clears every flag, then marks only the row whose id matches. For example, with
                // id 5 passed and rows 3 and 5, only row 5 ends up selected.
                if (getSelectAddressId() != -1) {
                    for (addressResp in dataList) {
                        // Rows are declared nullable, but a null row would throw here.
                        addressResp!!.setSelect(false)
                        if (addressResp.id == getSelectAddressId()) {
                            addressResp.isSelect = true
                        }
                    }
                }
                mAdapter!!.setData(dataList)
            }

            // Runs for both the initial load and pull-to-refresh, so it clears the loading view
            // and ends any refresh animation.
            override fun onRequestFinish() {
                hideLoading()
                smartRefreshLayout.finishRefresh()
            }

            override fun onRequestError(response: String?) {

            }
        })
    }

    /**
     * 删除地址
     */
    private fun deleteAddressAction(addressId: Int) {
        showLoading("")
        val params = HashMap<String, String>()
        params["uid"] = getUId().toString()
        params["token"] = getToken()
        params["address_id"] = addressId.toString()
        onRequestAction(HttpUrls.ADDRESS_DEL_URL, HttpUrls.getRequestBody(params), object : IRequestCallback {
            override fun onRequestSuccess(msg: String?, response: String?) {
                showToast(msg)
                // Removes the row right away; the reload that follows then replaces the list with
                // the server's copy.
                mAdapter!!.removeItem(mDelPosition)
                onLoadAddressAction()
            }

            override fun onRequestFinish() {
                hideLoading()
            }

            override fun onRequestError(response: String?) {

            }
        })

    }

    override fun onDestroy() {
        super.onDestroy()
        onCancelRequest()
    }
}
