/*
 * Shows the replies for one order. On start and on each pull-to-refresh it posts the uid, token
 * and order id to the reply-list endpoint, parses the response's "data" array with Gson into
 * MessageCommentResp items and hands them to ReplyAdapter. The success callback switches between
 * the empty view and the list based on the item count. onRequestFinish clears the loading
 * indicator and the refresh state. Requests are cancelled when the activity is destroyed.
 */
package com.wt.meihekou.ui.act.message

import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.valtavia.library.utils.image.ImageUtil
import com.wt.meihekou.R
import com.wt.meihekou.http.HttpUrls
import com.wt.meihekou.http.resp.MessageCommentResp
import com.wt.meihekou.pro.IRequestCallback
import com.wt.meihekou.pro.ProAct
import kotlinx.android.synthetic.main.act_message_comment.*
import org.json.JSONObject

/**
 * @Description 消息回复列表
 */
class MessageReplyListAct : ProAct() {

    override fun getLayoutId(): Int = R.layout.act_message_comment

    /**
     * Created in initRecyclerView. The request callback dereferences it with !!, so it must be set
     * before any response arrives.
     */
    private var mAdapter: ReplyAdapter? = null

    override fun initView() {
        setTitle("回复详情")
        initRefreshView()
        initRecyclerView()
    }

    private fun initRefreshView() {
        // Pull-to-refresh repeats the full request; there is no paging, so each refresh replaces
        // the whole list.
        smartRefreshLayout.setOnRefreshListener {
            onLoadReplyMessageListAction()
        }
    }

    private fun initRecyclerView() {
        recyclerView.layoutManager = LinearLayoutManager(getContext())
        mAdapter = ReplyAdapter(recyclerView)
        recyclerView.adapter = mAdapter
        recyclerView.itemAnimator = DefaultItemAnimator()
        // Fires for the itemLayout child registered in ReplyAdapter.setItemChildListener; pos
        // indexes the adapter's current data list.
        mAdapter!!.setOnItemChildClickListener { _, _, pos ->
            val item = mAdapter!!.data[pos]
        }
    }

    override fun initData() {
        showLoading("")
        onLoadReplyMessageListAction()
    }

    override fun initListener() {

    }

    /**
     * 获取上个页面传递过来的orderId
     */
    private fun getOrderId(): Int {
        // Missing extras and a missing "orderId" key both give -1, which is sent unchanged; for
        // example, with no extras, order_id becomes "-1".
        val bundle = intent.extras ?: return -1
        return bundle.getInt("orderId", -1)
    }

    /**
     * 获取评论列表数据接口
     */
    private fun onLoadReplyMessageListAction() {
        val params = HashMap<String, String>()
        // Every parameter is sent as a string, so the Int values go through string templates.
        params["uid"] = "${getUId()}"
        params["token"] = getToken()
        params["order_id"] = "${getOrderId()}"
        onRequestAction(HttpUrls.MESSAGE_REPLY_LIST_URL,
            HttpUrls.getRequestBody(params), object : IRequestCallback {
                override fun onRequestSuccess(msg: String, response: String) {
                    // getString requires the "data" key and throws a JSONException when it is
                    // absent.
                    val data = JSONObject(response).getString("data")
                    // The TypeToken carries the element type so Gson builds MessageCommentResp
                    // objects; a null result is replaced by an empty list.
                    val list = Gson().fromJson<ArrayList<MessageCommentResp>>(
                        data, object : TypeToken<List<MessageCommentResp>>() {}.type
                    ) ?: arrayListOf()
                    // Load-more is closed as soon as data arrives, because the endpoint returns
                    // the whole list at once.
                    smartRefreshLayout.finishLoadMoreWithNoMoreData()
                    mAdapter!!.setData(list)
                    // An empty result hides the refresh layout and shows message_empty instead;
                    // for example, data "[]" gives size 0, so only the empty view is visible.
                    if (mAdapter!!.data.size == 0) {
                        message_empty.visibility = View.VISIBLE
                        smartRefreshLayout.visibility = View.GONE
                    } else {
                        message_empty.visibility = View.GONE
                        smartRefreshLayout.visibility = View.VISIBLE
                    }
                }

                override fun onRequestError(response: String) {

                }

                // Dismisses the dialog from showLoading and ends the refresh and load-more
                // animations of smartRefreshLayout.
                override fun onRequestFinish() {
                    hideLoading()
                    smartRefreshLayout.finishRefresh()
                    smartRefreshLayout.finishLoadMoreWithNoMoreData()
                }
            })
    }


    /**
     * Binds each MessageCommentResp to act_message_reply_item: the avatar through ImageUtil, then
     * the title, time and content text.
     */
    class ReplyAdapter(recyclerView: RecyclerView?) :
        BGARecyclerViewAdapter<MessageCommentResp>(
            recyclerView,
            R.layout.act_message_reply_item
        ) {
        /**
         * Registers itemLayout as a clickable child so that taps reach the
         * OnItemChildClickListener set in initRecyclerView.
         */
        override fun setItemChildListener(helper: BGAViewHolderHelper, viewType: Int) {
            helper.setItemChildClickListener(R.id.itemLayout)
        }

        override fun fillData(
            helper: BGAViewHolderHelper,
            position: Int,
            model: MessageCommentResp
        ) {
            //头像
            val imgHead: ImageView = helper.getImageView(R.id.img_head)
            ImageUtil.getInstance().loadImage(mContext, imgHead, model.head_img)
            //名字
            helper.setText(R.id.text_title, model.title)
            //日期
            helper.setText(R.id.text_time, model.create_time)
            //内容
            helper.setText(R.id.text_content, model.content)
        }
    }

    /**
     * Cancels requests issued through onRequestAction once the activity is destroyed, because
     * their callbacks touch this activity's views.
     */
    override fun onDestroy() {
        super.onDestroy()
        onCancelRequest()
    }

}
