/*
 * Shows a paged list of message entries, either likes or comment replies, chosen by the intent's
 * type extra. That extra also sets the title, the adapter's show type and the request's type
 * parameter. Pull-to-refresh and initData reset the shared mPage to 1, load-more advances it, and
 * each response replaces the adapter data on page 1 or appends it otherwise. The request callback
 * rolls mPage back when a later page fails, switches between the list and an empty view, and ends
 * both refresh and load-more animations. An item's reply button opens a reply dialog, and its post
 * area opens TieDetailsAct.
 */
package com.wt.meihekou.ui.act.message

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.bingoogolapple.baseadapter.BGAOnItemChildClickListener

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.wt.meihekou.R
import com.wt.meihekou.adapter.message.MessageCommentAdapter
import com.wt.meihekou.http.HttpUrls
import com.wt.meihekou.http.resp.MessageCommentResp
import com.wt.meihekou.pro.IRequestCallback
import com.wt.meihekou.pro.ProAct
import com.wt.meihekou.ui.act.tie.TieDetailsAct
import com.wt.meihekou.utils.dialog.MessageReplyDialog

import java.util.ArrayList
import java.util.HashMap

import org.json.JSONObject

/**
 * 消息-评论回复
 */
class MessageCommentAct : ProAct() {
    private var mAdapter: MessageCommentAdapter? = null
    /**
     * 1-based page sent as "page"; the callback reads it to decide between replacing and
     * appending.
     */
    private var mPage = 1


    override fun initView() {
        // Type 2 titles the screen for likes; any other value, including the default 3, titles it
        // for comment replies.
        if (getLoadType() == 2) {
            setTitle("赞")
        } else {
            setTitle("评论回复")
        }

        initRefreshView()
        initRecyclerView()
    }

    override fun initListener() {
    }

    override fun initData() {
        mPage = 1
        onLoadMessageListAction()
    }

    private fun initRefreshView() {
        findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).apply {
            setEnableLoadMore(true)
            setOnRefreshListener(object : OnRefreshListener {
                override fun onRefresh(refreshLayout: RefreshLayout) {
                    // Resetting to page 1 makes the callback replace the list instead of appending
                    // to it.
                    mPage = 1
                    onLoadMessageListAction()
                }
            })
            setOnLoadMoreListener(object : OnLoadMoreListener {
                override fun onLoadMore(refreshLayout: RefreshLayout) {
                    // The page counter goes up before the request is sent and is rolled back
                    // if the request fails.
                    mPage++
                    onLoadMessageListAction()
                }
            })
        }
    }

    private fun initRecyclerView() {
        findViewById<RecyclerView>(R.id.recyclerView).apply {
            layoutManager = LinearLayoutManager(this@MessageCommentAct.context)
            mAdapter = MessageCommentAdapter(this)
            // The adapter gets the same type as the request, so it can lay rows out for likes or
            // replies.
            mAdapter!!.setShowType(getLoadType())
            adapter = mAdapter
            itemAnimator = DefaultItemAnimator()
        }

        mAdapter!!.setOnItemChildClickListener(object : BGAOnItemChildClickListener {
            override fun onItemChildClick(parent: ViewGroup?, childView: View, position: Int) {
                // position indexes the adapter's current data, giving the tapped row's entry.
                val messageCommentResp: MessageCommentResp = mAdapter!!.data[position]
                when (childView.id) {
                    R.id.btn_reply -> {
                        val dialog = MessageReplyDialog(context)
                        dialog.show()
                        // The dialog is shown first and then given the tapped entry as the one
                        // being replied to.
                        dialog.setReplyUser(messageCommentResp)
                    }
                    R.id.tie_layout -> {
                        val bundle = Bundle()
                        // Opens the post this message refers to, passing its id under "tieId".
                        bundle.putInt("tieId", messageCommentResp.tie_info.id)
                        onIntent(TieDetailsAct::class.java, bundle)
                    }
                }
            }
        })
    }

    override fun getLayoutId(): Int {
        return R.layout.act_message_comment
    }

    /**
     * 获取类型，2-点赞，缺省为3
     */
    private fun getLoadType(): Int {
        val intent: Intent = intent
        val extras: Bundle? = intent.extras
        // Falls back to 3 when there are no extras or no "type" key.
        return if (extras == null) 3 else extras.getInt("type", 3)
    }

    private fun onLoadMessageListAction() {
        showLoading("")
        val params: MutableMap<String, String> = HashMap()
        params["uid"] = getUId().toString()
        params["token"] = getToken()
        params["type"] = getLoadType().toString()
        params["page"] = mPage.toString()
        onRequestAction(
            HttpUrls.MESSAGE_COMMENT_URL,
            HttpUrls.getRequestBody(params),
            object : IRequestCallback {
                // Per-request flag that stays false unless onRequestSuccess runs on this callback
                // object.
                var loaded = false
                override fun onRequestSuccess(msg: String?, response: String?) {
                    loaded = true
                    var responseTemp: String = response!!
                    // Every empty comment_info array in the raw text is rewritten to null before
                    // Gson maps it, so those entries end up with a null comment_info.
                    if (responseTemp.contains("\"comment_info\":[]")) {
                        responseTemp = responseTemp.replace(
                            "\"comment_info\":[]",
                            "\"comment_info\":null"
                        )
                    }
                    // data is taken as raw JSON text and handed to Gson as a list.
                    val data: String = JSONObject(responseTemp).getString("data")
                    var resultList: ArrayList<MessageCommentResp>? = Gson().fromJson<ArrayList<MessageCommentResp>>(
                            data,
                            object : TypeToken<List<MessageCommentResp>>() {}.type
                        )
                    // Gson yields null when data is JSON null; an empty list keeps the following
                    // steps uniform.
                    if (resultList == null) {
                        resultList = ArrayList<MessageCommentResp>()
                    }
                    // An empty page, including page 1, tells the layout there is nothing more to
                    // load.
                    if (resultList.size == 0) {
                        findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)
                            .finishLoadMoreWithNoMoreData()
                    }
                    if (mPage == 1) {
                        mAdapter!!.setData(resultList)
                    } else {
                        mAdapter!!.addMoreData(resultList)
                    }
                    // Checks the whole adapter list rather than this page, so an empty later page
                    // keeps the existing list visible.
                    if (mAdapter!!.data.size == 0) {
                        findViewById<View>(R.id.message_empty).visibility = View.VISIBLE
                        findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).visibility =
                            View.GONE
                    } else {
                        findViewById<View>(R.id.message_empty).visibility = View.GONE
                        findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).visibility =
                            View.VISIBLE
                    }
                }

                override fun onRequestFinish() {
                    // A failed load-more on page 2 sets mPage back to 1, so the next load-more
                    // asks for page 2 again; page 1 is never decremented.
                    if (!loaded && mPage > 1) mPage--
                    hideLoading()
                    // Both are ended because the callback does not track whether a refresh or a
                    // load-more started the request.
                    findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishRefresh()
                    findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishLoadMore()
                }

                override fun onRequestError(response: String?) {
                }
            })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Outstanding requests are cancelled after the base class's teardown.
        onCancelRequest()
    }
}
