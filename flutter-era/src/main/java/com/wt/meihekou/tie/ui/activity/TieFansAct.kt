/*
 * Shows a follow list or a fan list for the user given in the intent, and lets the viewer follow
 * people from it. One request fetches the whole list, so pull-to-refresh reloads everything and
 * load-more stops at once. The intent's "type" picks the title and is also passed to the server as
 * the list kind. Tapping a row opens that person's page for a result. Tapping the status area
 * sends a follow request and then reloads the full list.
 */
package com.wt.meihekou.tie.ui.activity

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.wt.meihekou.R
import com.wt.meihekou.base.IRequestCallback
import com.wt.meihekou.base.ProAct
import com.wt.meihekou.http.HttpUrls
import com.wt.meihekou.http.resp.PersonalResp
import com.wt.meihekou.tie.adapter.TabFansAdapter
import kotlinx.android.synthetic.main.act_tie_fans.*
import org.json.JSONObject

class TieFansAct : ProAct() {
    override fun getLayoutId(): Int {
        return R.layout.act_tie_fans
    }

    override fun initListener() {
    }


    override fun init() {
        // Only type 1 gives the "关注" title; any other value, including -1 when the extra is
        // missing, shows "粉丝".
        setTitle(if (getType() == 1) "关注" else "粉丝")
        initRefreshLayout()
        initRecyclerView()
    }

    override fun initData() {
        onLoadListAction()
    }

    private fun initRefreshLayout() {
        smartRefreshLayout.setOnRefreshListener {
            onLoadListAction()
        }
        // There is no paging, so load-more is closed as soon as it starts.
        smartRefreshLayout.setOnLoadMoreListener {
            smartRefreshLayout.finishLoadMore()
        }
    }

    private fun initRecyclerView() {
        recyclerView.setHasFixedSize(true)
        recyclerView.isNestedScrollingEnabled = false
        recyclerView.isFocusableInTouchMode = false
        recyclerView.layoutManager = LinearLayoutManager(context)
        mAdapter = TabFansAdapter(recyclerView)
        recyclerView.adapter = mAdapter
        recyclerView.itemAnimator = DefaultItemAnimator()
        // The position indexes the adapter's current data, which is replaced on every reload.
        mAdapter!!.setOnItemChildClickListener { _, childView, position ->
            val model = mAdapter!!.data[position] as PersonalResp
            if (childView.id == R.id.itemLayout) {
                val bundle = Bundle()
                bundle.putInt("userId", model.id)
                // Opens the tapped person's page with request code 8888.
                onIntentForResult(TiePersonalAct::class.java, bundle, 8888)
            } else if (childView.id == R.id.status_layout) {
                // Sends follow type 1 with reply uid -1; because reply_uid is added only for types
                // 2 and 4, the -1 is never sent from here.
                onFollowAction(1, model.id, -1)
            }
        }
    }

    /**
     * Set in initRecyclerView during init and dereferenced with !!, so list loading and clicks
     * rely on init having run first.
     */
    var mAdapter: TabFansAdapter? = null

    private fun getType(): Int {
        intent.extras?.let {
            return it.getInt("type", -1)
        }
        return -1
    }

    /**
     * The user whose list is shown, sent as m_uid, while uId is the viewer sent as uid.
     */
    private fun getUserId_2(): Int {
        intent.extras?.let {
            return it.getInt("userId", -1)
        }
        return -1
    }

    private fun onLoadListAction() {
        showLoading("")
        val params: MutableMap<String, String> = HashMap()
        params["m_uid"] = getUserId_2().toString()
        params["uid"] = uId.toString()
        params["type"] = getType().toString() //1-关注  2-粉丝
        onRequestAction(HttpUrls.PERSONAL_FANS_URL, HttpUrls.getRequestBody(params), object : IRequestCallback {
            override fun onRequestSuccess(msg: String?, response: String?) {
                // A null parse result becomes an empty list, so the empty view shows instead of
                // the RecyclerView.
                val data = JSONObject(response).getString("data")
                var list = Gson().fromJson<MutableList<PersonalResp>>(data, object : TypeToken<MutableList<PersonalResp>>() {}.type)
                if (list == null) {
                    list = mutableListOf()
                }
                if (list.size == 0) { //隐藏列表 显示空视图
                    emptyLayout.visibility = View.VISIBLE
                    recyclerView.visibility = View.GONE
                } else {
                    emptyLayout.visibility = View.GONE
                    recyclerView.visibility = View.VISIBLE
                }

                // Every load marks the list as having no more data, because the full list arrives
                // in one response.
                smartRefreshLayout.finishLoadMoreWithNoMoreData()

                mAdapter!!.setData(list)
            }

            override fun onRequestFinish() {
                hideLoading()
                // The refresh indicator is closed here, next to hideLoading, rather than in
                // onRequestSuccess.
                smartRefreshLayout.finishRefresh()
            }

            override fun onRequestError(msg: String?) {
            }
        })
    }

    //关注
    fun onFollowAction(type: Int, targetId: Int, replyUid: Int) {
        // The follow request sends the viewer's uid and token; a success reloads the whole list so
        // each row's status matches the server.
        showLoading("")

        val params: MutableMap<String, String> = HashMap()
        params["uid"] = uId.toString()
        params["token"] = token
        params["type"] = type.toString()
        params["target_id"] = targetId.toString()
        // reply_uid is added only for types 2 and 4.
        if (type == 2 || type == 4) {
            params["reply_uid"] = replyUid.toString()
        }
        onRequestAction(HttpUrls.FOLLOW_URL, HttpUrls.getRequestBody(params), object : IRequestCallback {
            override fun onRequestSuccess(msg: String?, response: String?) {
                showToast(msg)
                onLoadListAction()
            }

            override fun onRequestFinish() {
                hideLoading()
            }

            override fun onRequestError(msg: String?) {
            }
        })
    }

    /**
     * Cancels outstanding requests through the base class when the screen is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        onCancelRequest()
    }
}
