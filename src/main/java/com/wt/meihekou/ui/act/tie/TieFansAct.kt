/*
 * Shows a user's follow list or fan list. The "userId" extra picks whose list is fetched, and the
 * "type" extra picks which list: 1 gives the 关注 title and any other value gives 粉丝. Each load
 * replaces the adapter's whole list with one response, so there is no paging. Pull-to-refresh
 * reloads, and every successful load marks the list as having no more data. Tapping a row opens
 * TiePersonalAct with request code 8888, and tapping the follow area sends a type-1 follow request
 * that reloads the list on success.
 */
package com.wt.meihekou.ui.act.tie

import android.os.Bundle
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager

import cn.bingoogolapple.baseadapter.BGAOnItemChildClickListener

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.wt.meihekou.R
import com.wt.meihekou.adapter.tie.TabFansAdapter
import com.wt.meihekou.http.HttpUrls
import com.wt.meihekou.http.resp.PersonalResp
import com.wt.meihekou.pro.IRequestCallback
import com.wt.meihekou.pro.ProAct

import kotlinx.android.synthetic.main.act_tie_fans.*

import org.json.JSONObject

class TieFansAct : ProAct() {

    /**
     * Created in initRecyclerView, which runs from initView, and dereferenced with !! afterwards.
     */
    var mAdapter: TabFansAdapter? = null

    override fun initView() {
        setTitle(if (getType() == 1) "关注" else "粉丝")
        initRefreshLayout()
        initRecyclerView()
    }

    override fun initListener() {

    }

    override fun initData() {
        onLoadListAction()
    }

    private fun initRefreshLayout() {
        smartRefreshLayout.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                onLoadListAction()
            }
        })

        smartRefreshLayout.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // Load-more ends at once because the whole list always arrives in one request.
                smartRefreshLayout.finishLoadMore()
            }
        })
    }

    private fun initRecyclerView() {
        recyclerView.setHasFixedSize(true)
        recyclerView.isNestedScrollingEnabled = false
        recyclerView.isFocusableInTouchMode = false
        recyclerView.layoutManager = LinearLayoutManager(getContext())
        mAdapter = TabFansAdapter(recyclerView)
        recyclerView.adapter = mAdapter
        recyclerView.itemAnimator = DefaultItemAnimator()
        
        mAdapter!!.setOnItemChildClickListener(object : BGAOnItemChildClickListener {
            override fun onItemChildClick(parent: ViewGroup, childView: View, position: Int) {
                // position indexes the adapter's current data, which every load fills with
                // PersonalResp items.
                val mData = mAdapter!!.data[position] as PersonalResp
                
                if (childView.id == R.id.itemLayout) {
                    val bundle = Bundle()
                    bundle.putInt("userId", mData.id)
                    onIntentForResult(TiePersonalAct::class.java, bundle, 8888)
                } else if (childView.id == R.id.follow_layout) {
                    // The reply uid is passed as -1, but it is not sent, because onFollowAction
                    // adds reply_uid only for types 2 and 4.
                    onFollowAction(1, mData.id, -1)
                }
            }
        })
    }

    /**
     * A missing extra gives -1, which is sent as "type" and, not being 1, selects the 粉丝 title.
     */
    private fun getType(): Int {
        val bundle = intent.extras ?: return -1
        return bundle.getInt("type", -1)
    }

    private fun getTargetUserId(): Int {
        val bundle = intent.extras ?: return -1
        return bundle.getInt("userId", -1)
    }

    // 加载 列表
    private fun onLoadListAction() {
        showLoading("")
        val map = HashMap<String, String>()
        map["m_uid"] = getTargetUserId().toString()
        map["uid"] = getUId().toString()
        map["type"] = getType().toString()
        onRequestAction(HttpUrls.PERSONAL_FANS_URL, HttpUrls.getRequestBody(map), object : IRequestCallback{
            override fun onRequestSuccess(msg: String, response: String) {
                val listJson = JSONObject(response).getString("data")
                // Gson returns null when "data" is JSON null, so the list falls back to empty and
                // shows emptyLayout.
                var list = Gson().fromJson<List<PersonalResp>>(listJson, object : TypeToken<List<PersonalResp>>(){}.type)
                if (list == null) {
                    list = ArrayList()
                }

                if (list.size == 0) {
                    emptyLayout.visibility = View.VISIBLE
                    recyclerView.visibility = View.GONE
                } else {
                    emptyLayout.visibility = View.GONE
                    recyclerView.visibility = View.VISIBLE
                }
                // Disables further load-more after each load, consistent with the single-page
                // fetch.
                smartRefreshLayout.finishLoadMoreWithNoMoreData()
                mAdapter!!.setData(list)
            }

            override fun onRequestFinish() {
                hideLoading()
                // finishRefresh runs here so the pull-to-refresh spinner stops after success or
                // error alike.
                smartRefreshLayout.finishRefresh()
            }

            override fun onRequestError(response: String) {
            }

        })
    }

    /**
     * Types 2 and 4 add reply_uid to the request; every other type sends only uid, token, type and
     * target_id.
     */
    fun onFollowAction(type: Int, targetId: Int, replyUid: Int) {
        showLoading("")
        val map = HashMap<String, String>()
        map["uid"] = getUId().toString()
        map["token"] = getToken()
        map["type"] = type.toString()
        map["target_id"] = targetId.toString()

        if (type == 2 || type == 4) {
            map["reply_uid"] = replyUid.toString()
        }
        onRequestAction(HttpUrls.FOLLOW_URL, HttpUrls.getRequestBody(map), object : IRequestCallback{
            override fun onRequestSuccess(msg: String, response: String) {
                // Instead of updating a single row, the whole list is fetched again to show the
                // new follow state.
                onLoadListAction()
            }

            override fun onRequestFinish() {
                hideLoading()
            }

            override fun onRequestError(response: String) {
            }

        })
    }

    override fun getLayoutId(): Int {
        return R.layout.act_tie_fans
    }

    /**
     * Pending requests are cancelled when the activity is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        onCancelRequest()
    }
}
