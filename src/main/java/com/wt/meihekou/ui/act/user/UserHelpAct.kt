/*
 * Lists help topics as BrandResp items, fetched from TIE_BRAND_URL with type "4". The first load
 * shows the loading indicator, while pull-to-refresh reloads without it. Both paths end in the
 * same finish callback, which hides the indicator and closes the refresh state. Each success
 * replaces the whole list and toggles collection_empty_layout. Tapping a row's itemLayout opens
 * UserHelpDetailsAct with the topic's id and title.
 */
package com.wt.meihekou.ui.act.user

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.wt.meihekou.R
import com.wt.meihekou.adapter.user.UserHelpAdapter
import com.wt.meihekou.http.HttpUrls
import com.wt.meihekou.http.resp.BrandResp
import com.wt.meihekou.pro.IRequestCallback
import com.wt.meihekou.pro.ProAct
import kotlinx.android.synthetic.main.layout_recyclerview.*
import org.json.JSONObject

class UserHelpAct : ProAct() {

    var mAdapter: UserHelpAdapter? = null


    override fun initView() {
        setTitle("帮助")
        initRefreshLayout()
        initRecyclerView()
    }

    override fun initData() {
        showLoading("")
        onLoadDataAction()
    }

    override fun initListener() {

    }

    fun initRefreshLayout() {
        smartRefreshLayout.setOnRefreshListener { onLoadDataAction() }
    }

    fun initRecyclerView() {
        recyclerView.layoutManager = LinearLayoutManager(context)
        mAdapter = UserHelpAdapter(recyclerView)
        recyclerView.adapter = mAdapter
        recyclerView.itemAnimator = DefaultItemAnimator()
        // Only child views with id itemLayout navigate; clicks on other child ids fall through the
        // when without effect.
        mAdapter!!.setOnItemChildClickListener { _, itemView, position ->
            val data = mAdapter!!.data[position]
            when (itemView.id) {
                R.id.itemLayout -> {
                    val bundle = Bundle()
                    // The keys "helpId" and "helpTitle" must match the ones UserHelpDetailsAct
                    // reads back through getHelpId and getHelpTitle.
                    bundle.putInt("helpId", data.id)
                    bundle.putString("helpTitle", data.title)
                    onIntent(UserHelpDetailsAct::class.java, bundle)
                }
            }
        }
        // Sets the empty view's text once; the load callback below only switches its visibility.
        collection_empty_layout.findViewById<TextView>(com.valtavia.library.R.id.base_empty_text).setText("暂无数据")
    }

    private fun onLoadDataAction() {

        val params = HashMap<String, String>()
        params["type"] = "4"
        onRequestAction(HttpUrls.TIE_BRAND_URL, HttpUrls.getRequestBody(params), object : IRequestCallback {

            override fun onRequestSuccess(msg: String, response: String) {
                // optString gives "" when "data" is missing, and Gson parses "" to null, so the
                // null check below turns it into an empty list.
                val data = JSONObject(response).optString("data")
                var mList: ArrayList<BrandResp>? = Gson().fromJson(data, object : TypeToken<List<BrandResp>>() {}.type)
                if (mList == null) {
                    mList = ArrayList()
                }
                mAdapter!!.data = mList!!

                if (mAdapter!!.data.size == 0) {
                    collection_empty_layout.visibility = View.VISIBLE
                } else {
                    collection_empty_layout.visibility = View.GONE
                }
            }

            override fun onRequestError(response: String) {}

            override fun onRequestFinish() {
                hideLoading()
                smartRefreshLayout.finishRefresh()
                // The topic list is never paged, so the load-more footer is closed as having no
                // more data.
                smartRefreshLayout.finishLoadMoreWithNoMoreData()
            }
        })

    }

    override fun getLayoutId(): Int {
        return R.layout.layout_recyclerview
    }

}
