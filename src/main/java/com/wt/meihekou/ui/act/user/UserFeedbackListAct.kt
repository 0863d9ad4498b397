/*
 * Fetches and shows the signed-in user's own feedback entries. The first data load and every
 * pull-to-refresh both call onLoadFeedbackListAction, which posts uid and token. Gson parses the
 * response's "data" array into FeedbackResp items, and these replace the whole adapter list. An
 * empty result hides the RecyclerView and shows feedback_empty instead. The finish callback closes
 * the spinner, the refresh state and the load-more state. The whole list arrives in one request,
 * with no paging.
 */
package com.wt.meihekou.ui.act.user

import android.graphics.Color
import android.view.View
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.wt.meihekou.R
import com.wt.meihekou.adapter.user.UserFeedbackAdapter
import com.wt.meihekou.http.HttpUrls
import com.wt.meihekou.http.resp.FeedbackResp
import com.wt.meihekou.pro.IRequestCallback
import com.wt.meihekou.pro.ProAct
import kotlinx.android.synthetic.main.act_user_feedback_list.*
import org.json.JSONObject

class UserFeedbackListAct : ProAct() {

    private var mAdapter: UserFeedbackAdapter? = null

    override fun initView() {
        setTitle("我的反馈")
        initRefreshView()
        initRecyclerView()
    }

    private fun initRefreshView() {
        smartRefreshLayout.setEnableLoadMore(true)
        smartRefreshLayout.setOnRefreshListener { onLoadFeedbackListAction() }
    }

    private fun initRecyclerView() {
        recyclerView.setHasFixedSize(true)
        recyclerView.isNestedScrollingEnabled = false
        recyclerView.isFocusableInTouchMode = false
        recyclerView.layoutManager = LinearLayoutManager(context)
        mAdapter = UserFeedbackAdapter(recyclerView)
        recyclerView.adapter = mAdapter
        recyclerView.itemAnimator = DefaultItemAnimator()

        // The adapter must exist before any request succeeds, because the callbacks dereference
        // mAdapter with !!.
        mAdapter!!.setOnItemChildClickListener { _, _, position ->
            mAdapter!!.data[position] as FeedbackResp
        }
    }

    override fun initData() {
        onLoadFeedbackListAction()
    }

    override fun initListener() {

    }

    private fun onLoadFeedbackListAction() {

        showLoading("")
        val params = HashMap<String, String>()
        params["uid"] = getUId().toString()
        params["token"] = getToken()
        onRequestAction(HttpUrls.USER_FRRDBACK_LIST_URL, HttpUrls.getRequestBody(params), object : IRequestCallback {

            override fun onRequestSuccess(msg: String, response: String) {
                // getString throws a JSONException when the "data" key is absent, unlike
                // optString.
                val data = JSONObject(response).getString("data")
                val feedbackList: ArrayList<FeedbackResp>? = Gson().fromJson(data, object : TypeToken<List<FeedbackResp>>() {}.type)
                // Gson returns null for a JSON null or empty input, so a null list is turned into
                // an empty one; that empty list then selects the empty-view branch below.
                mAdapter!!.data = feedbackList ?: ArrayList()
                if (mAdapter!!.data.size == 0) {
                    feedback_empty.visibility = View.VISIBLE
                    // The grey background is set on each empty result, not once in initView.
                    feedback_empty.setBackgroundColor(Color.parseColor("#F2F3F5"))
                    recyclerView.visibility = View.GONE
                } else {
                    feedback_empty.visibility = View.GONE
                    recyclerView.visibility = View.VISIBLE
                }
            }

            override fun onRequestError(response: String) {}

            override fun onRequestFinish() {
                hideLoading()
                smartRefreshLayout.finishRefresh()
                // No load-more listener is registered and every result is the full list, so the
                // footer is always put into its no-more-data state.
                smartRefreshLayout.finishLoadMoreWithNoMoreData()
            }

        })

    }

    override fun getLayoutId(): Int {
        return R.layout.act_user_feedback_list
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels the request still in progress once the screen is torn down.
        onCancelRequest()
    }

}
