/*
 * Shows a paged message list and an unread-comment badge. onRefreshDate resets mPage to 1 and
 * loads both the list and the count; pull-to-refresh and becoming visible both go through it.
 * Load-more raises mPage and loads only the list. Page 1 replaces the adapter data and later pages
 * are appended. A tapped unread row is reported to the server and flagged read locally only after
 * that succeeds.
 */
package com.wt.meihekou.ui.fragment.tab

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.wt.meihekou.R
import com.wt.meihekou.adapter.message.TabMessageAdapter
import com.wt.meihekou.http.HttpUrls
import com.wt.meihekou.http.resp.MessageResp
import com.wt.meihekou.pro.IRequestCallback
import com.wt.meihekou.pro.ProFragment
import com.wt.meihekou.ui.act.message.MessageCommentAct
import kotlinx.android.synthetic.main.fragment_tab_message.*
import org.json.JSONObject

/**
 * 消息: the system messages, a tap marks one read; the unread comments lead to the comment notifications, 赞 to the likes.
 */
class TabMessageFragment : ProFragment() {
    /**
     * The page the next list request asks for. It is raised before a load-more and stepped back if
     * that request does not succeed.
     */
    private var mPage = 1
    private var mAdapter: TabMessageAdapter? = null

    override fun getRootLayoutResID(): Int = R.layout.fragment_tab_message

    override fun initView() {
        setToolBarVisible(true)
        setBackBtnVisible(false)
        setTitle("消息")
        recyclerView.layoutManager = LinearLayoutManager(context)
        mAdapter = TabMessageAdapter(recyclerView)
        recyclerView.adapter = mAdapter
        recyclerView.itemAnimator = DefaultItemAnimator()
        // Only clicks on the row's itemLayout child mark the row read; clicks on other child views
        // are ignored here.
        mAdapter!!.setOnItemChildClickListener { _, childView, position ->
            if (childView.id == R.id.itemLayout) {
                onSetReadAction(mAdapter!!.getItem(position))
            }
        }
    }

    override fun initListener() {
        comment_layout.setOnClickListener { onIntent(MessageCommentAct::class.java) }
        like_layout.setOnClickListener { onIntent(MessageCommentAct::class.java, Bundle().apply { putInt("type", 2) }) }
        smartRefreshLayout.setOnRefreshListener { onRefreshDate() }
        smartRefreshLayout.setOnLoadMoreListener {
            mPage++
            onLoadMessageListAction()
        }
    }

    override fun initData() {
    }

    override fun processLogic(savedInstanceState: Bundle?) {
    }

    /**
     * HomeTabAct calls this each time the tab is shown again.
     */
    fun onRefreshDate() {
        mPage = 1
        onLoadMessageListAction()
        onLoadNoSeeAction()
    }

    override fun onVisibleToUser() {
        super.onVisibleToUser()
        onRefreshDate()
    }

    private fun onLoadMessageListAction() {
        val params = HashMap<String, String>()
        params["uid"] = uId.toString()
        params["token"] = token
        params["page"] = mPage.toString()
        onRequestAction(HttpUrls.MESSAGE_URL, HttpUrls.getRequestBody(params), object : IRequestCallback {
            // Records whether this request's success callback ran, so onRequestFinish can tell a
            // failed load-more from one that worked.
            var loaded = false
            override fun onRequestSuccess(msg: String?, response: String) {
                loaded = true
                val list: List<MessageResp> = Gson().fromJson<List<MessageResp>>(
                    JSONObject(response).getString("data"), object : TypeToken<List<MessageResp>>() {}.type
                ) ?: ArrayList()
                if (mPage == 1) {
                    mAdapter!!.setData(list)
                } else {
                    mAdapter!!.addMoreData(list)
                }
                // The empty text is judged on the adapter's full count after the merge, so an
                // empty later page leaves it hidden while earlier rows are still shown.
                text_message_empty.visibility = if (mAdapter!!.itemCount == 0) View.VISIBLE else View.GONE
            }

            override fun onRequestFinish() {
                // A load-more that ended without success steps mPage back, for example from 3 to
                // 2, so the next load-more asks for page 3 again; page 1 is never lowered. The
                // refresh and load-more indicators are both stopped either way.
                if (!loaded && mPage > 1) mPage--
                smartRefreshLayout.finishRefresh()
                smartRefreshLayout.finishLoadMore()
            }

            override fun onRequestError(response: String?) {
            }
        })
    }

    private fun onLoadNoSeeAction() {
        val params = HashMap<String, String>()
        params["uid"] = uId.toString()
        params["token"] = token
        onRequestAction(HttpUrls.MESSAGE_NO_SEE_URL, HttpUrls.getRequestBody(params), object : IRequestCallback {
            override fun onRequestSuccess(msg: String?, response: String) {
                // optInt gives 0 when "count" is missing, which hides the badge; any positive
                // count shows the badge with that number.
                val count = JSONObject(response).getJSONObject("data").optInt("count")
                text_comment_num.text = count.toString()
                text_comment_num.visibility = if (count > 0) View.VISIBLE else View.GONE
            }

            override fun onRequestFinish() {
            }

            override fun onRequestError(response: String?) {
            }
        })
    }

    private fun onSetReadAction(message: MessageResp) {
        // A message already marked read returns here, so no request is sent for it again.
        if (message.is_read == 1) {
            return
        }
        val params = HashMap<String, String>()
        params["uid"] = uId.toString()
        params["token"] = token
        params["id"] = message.id.toString()
        onRequestAction(HttpUrls.MESSAGE_SET_READ_URL, HttpUrls.getRequestBody(params), object : IRequestCallback {
            override fun onRequestSuccess(msg: String?, response: String) {
                // The flag is set on the object that getItem returned, and the whole list is then
                // redrawn without a reload.
                message.is_read = 1
                mAdapter!!.notifyDataSetChanged()
            }

            override fun onRequestFinish() {
            }

            override fun onRequestError(response: String?) {
            }
        })
    }
}
