/*
 * A bottom-anchored dialog shows one comment, its list of replies, and controls for liking,
 * replying and deleting. setSelectCommentInfo fills the header from the given comment, resets
 * mCommentList and calls onLoadCommentDataAction, which appends the parsed replies and hands the
 * same list to the adapter. Replies are sent through onAddCommentAction, either from the inline
 * send button or from the InputDialog callback. mSelectItem decides the target: null means the
 * viewed comment, otherwise the tapped reply. initView must run before setSelectCommentInfo
 * because mCommentList is created in initRecyclerView, and onDissmiss nulls that list and the
 * adapter.
 */
package com.wt.meihekou.utils.dialog

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager

import cn.bingoogolapple.baseadapter.BGAOnItemChildClickListener

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.valtavia.library.BaseApp
import com.valtavia.library.utils.image.ImageUtil
import com.valtavia.library.utils.toast.ToastManager
import com.wt.meihekou.R
import com.wt.meihekou.adapter.tie.CommentAdapter
import com.wt.meihekou.http.HttpUrls
import com.wt.meihekou.http.resp.CommentResp
import com.wt.meihekou.pro.IRequestCallback
import com.wt.meihekou.pro.ProDialog

import kotlinx.android.synthetic.main.dialog_comment_reply.*

import org.json.JSONObject

/**
 * @describe 帖子回复列表
 */

class CommentReplyDialog(context: Context) : ProDialog(context) {

    /**
     * Created lazily by initEditView and then reused. Each edit in it is copied into
     * text_send_content, which serves as the draft that editContent reads.
     */
    var mInputDialog: InputDialog? = null

    var mAdapter: CommentAdapter? = null
    /**
     * Appended to by every successful load, so each full reload clears it first. onDissmiss sets
     * it to null, and after that any of the !! uses in this class throw.
     */
    var mCommentList: ArrayList<CommentResp>? = null
    // 当前查看的评论信息
    var mCommentItem: CommentResp? = null

    // 回复评论帖子选择的评论对象
    var mSelectItem: CommentResp? = null

    /**
     * Reset to 1 whenever the list is cleared for a full reload, and incremented by load-more.
     */
    var mPage = 1
    /**
     * Empty-state label looked up by a library id in initView; its text is set once there.
     */
    var baseEmptyText: TextView? = null

    override fun initLayoutId(): Int {
        return R.layout.dialog_comment_reply
    }

    override fun initWindow() {
        val window = window!!
        val params = window.attributes
        params.width = WindowManager.LayoutParams.MATCH_PARENT
        // Integer division runs first, so a height of 2341 gives 2341/4=585, then 585*3=1755, and
        // the remainder is dropped.
        params.height = BaseApp.getPhoneHeight() / 4 * 3
        window.attributes = params
        window.setGravity(Gravity.BOTTOM)
    }

    override fun initView() {
        // Clicks on these four views are routed to onViewClick.
        setOnClickListener(R.id.btn_comment_reply)
        setOnClickListener(R.id.img_close)
        setOnClickListener(R.id.linear_reply)
        setOnClickListener(R.id.btn_praise)

        initRefreshLayout()
        initRecyclerView()
        // 空数据提示
        baseEmptyText = getView(com.valtavia.library.R.id.base_empty_text) as TextView?
        baseEmptyText!!.text = "暂无回复~"
    }

    override fun initData() {


    }

    /**
     * 初始化下拉控件
     */
    private fun initRefreshLayout() {
        // Refresh and load-more call the same loader. The loader appends, so only refresh clears
        // the list first.
        smartRefreshLayout.setEnableLoadMore(true)
        smartRefreshLayout.setOnRefreshListener {
            mPage = 1
            mCommentList!!.clear()
            this.onLoadCommentDataAction()
        }
        smartRefreshLayout.setOnLoadMoreListener {
            mPage++
            this.onLoadCommentDataAction()
        }
    }

    /**
     * 初始化列表
     */
    private fun initRecyclerView() {
        // The list is created here rather than at declaration, so it exists only after initView
        // has run.
        mCommentList = ArrayList()

        recyclerView.setHasFixedSize(true)
        recyclerView.isNestedScrollingEnabled = false
        recyclerView.isFocusableInTouchMode = false
        recyclerView.layoutManager = LinearLayoutManager(context)

        mAdapter = CommentAdapter(recyclerView)
        mAdapter!!.isShowFunction(false, true)
        recyclerView.adapter = mAdapter
        recyclerView.itemAnimator = DefaultItemAnimator()

        mAdapter!!.setOnItemChildClickListener(object : BGAOnItemChildClickListener {
            override fun onItemChildClick(parent: ViewGroup, childView: View, position: Int) {

                // Every child click sets mSelectItem, including likes and deletes. A later send
                // through btn_comment_reply therefore targets that reply until linear_reply clears
                // it.
                mSelectItem = mAdapter!!.data!![position]

                // 帖 点赞
                if (childView.id == R.id.fabulous_layout) {
                    // Type 2 is the like action. Because the id differs from the viewed comment,
                    // the success handler reloads the reply list instead of redrawing the header.
                    onFollowAction(2, mSelectItem!!.id, mSelectItem!!.uid)
                    // 展示回复评论对话框
                } else if (childView.id == R.id.text_reply_btn) {
                    initEditView()
                    mInputDialog!!.show()
                    // 显示编辑框内容
                    mInputDialog!!.setInitContent(editContent)
                    // 删除评论
                } else if (childView.id == R.id.img_delete) {
                    showDeleteCommentDialog(mSelectItem!!.id, mAdapter!!, position)
                }
            }

        })
    }

    /**
     * 暂存输入框内容
     */
    fun setInitContent(content: String) {
        // Writes the draft text. setInitContent("") after a successful reply is what empties it.
        text_send_content.text = content
    }

    /**
     * 获取输入框内容
     */
    val editContent: String
        get() {
            // The text is trimmed, so whitespace-only input counts as empty and triggers the
            // "请输入内容" toast.
            val content = text_send_content.text.toString()
            return content.trim()
        }

    /**
     * 设置当前选中帖文信息
     */
    fun setSelectCommentInfo(details: CommentResp) {
        // Kept as the parent comment for every reply request, and as the id that onFollowAction
        // compares against.
        mCommentItem = details
        // 回复条数
        text_reply_total.text = details.recomment_count.toString() + "条回复"
        // 头像
        ImageUtil.getInstance().loadCircleImage(context, img_header, details.head_img, 0)
        // 用户昵称
        text_username.text = details.username
        // 创建时间
        text_create_time.text = details.create_date
        // 评论内容
        text_content.text = details.content
        // 点赞数量
        if (details.click_count > 0) {
            // A count of 0 shows the word "赞" instead of a number.
            text_fabulous_num.text = details.click_count.toString()
        } else {
            text_fabulous_num.text = "赞"
        }
        // 是否已点赞
        if (details.click_status == 1) {
            img_fabulous.setImageResource(R.mipmap.pic_fabulous_select)
        } else {
            img_fabulous.setImageResource(R.mipmap.pic_fabulous_normal)
        }

        // Any call, including the redraw after a header like, reloads the reply list from scratch.
        mPage = 1
        mCommentList!!.clear()
        this.onLoadCommentDataAction()
    }

    override fun onViewClick(v: View) {
        if (v.id == R.id.img_close) {
            // 关闭对话框
            onDissmiss()

            // 写评论
        } else if (v.id == R.id.btn_comment_reply) {

            // With mSelectItem null, pid and xt_pid are both the viewed comment's id. Otherwise
            // pid is the reply's id and xt_pid stays the viewed comment's id.
            if (editContent.isEmpty()) {
                ToastManager.showShortText(context, "请输入内容")
                return
            } else if (mSelectItem == null) { // 直接回复
                onAddCommentAction(mCommentItem!!.id, mCommentItem!!.uid, mCommentItem!!.id, mCommentItem!!.return_id, editContent)
            } else { // 回复二级评论的评论
                onAddCommentAction(mSelectItem!!.id, mSelectItem!!.uid, mCommentItem!!.id, mSelectItem!!.return_id, editContent)
            }

            // 清空数据 展示回复评论对话框
        } else if (v.id == R.id.linear_reply) {
            // Clearing the selection makes the next send address the viewed comment instead of a
            // previously tapped reply.
            mSelectItem = null
            initEditView()
            mInputDialog!!.show()
            // 显示编辑框内容
            mInputDialog!!.setInitContent(editContent)

            // 点赞
        } else if (v.id == R.id.btn_praise) {
            onFollowAction(2, mCommentItem!!.id, mCommentItem!!.uid)
        }
    }

    /**
     * The dialog is built once, but the edit listener and window settings are applied again on
     * every call.
     */
    private fun initEditView() {
        // 初始化评论框
        if (mInputDialog == null) {
            mInputDialog = InputDialog(context) { content ->
                if (content != null) {
                    // The dialog is dismissed before validation. The check and the send use
                    // editContent, the mirrored text, not the callback's content argument.
                    mInputDialog!!.dismiss()
                    if (editContent.isEmpty()) {
                        ToastManager.showShortText(context, "请输入内容")
                        return@InputDialog
                        // 回复帖
                    } else if (mSelectItem == null) {
                        onAddCommentAction(mCommentItem!!.id, mCommentItem!!.uid, mCommentItem!!.id, mCommentItem!!.return_id, editContent)
                        // 回复评论
                    } else {
                        onAddCommentAction(mSelectItem!!.id, mSelectItem!!.uid, mCommentItem!!.id, mSelectItem!!.return_id, editContent)
                    }
                }
            }
        }
        mInputDialog!!.setOnEditChangeListener(object : InputDialog.onEditChangeListener {
            override fun changeListener(s: String) {
                // Each edit mirrors the text into the inline field and switches the send icon
                // between its empty and non-empty images.
                text_send_content.text = s
                if (s.isEmpty()) {
                    img_send.setImageResource(R.mipmap.pic_send_normal)
                } else {
                    img_send.setImageResource(R.mipmap.pic_send_select)
                }
            }
        })
        mInputDialog!!.setCanceledOnTouchOutside(true)
        val window = mInputDialog!!.window!!
        // Asks for the soft keyboard to be visible when the input dialog is shown.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
    }

    /**
     * 获取二级评论列表
     */
    private fun onLoadCommentDataAction() {
        // Without a viewed comment there is no comment_id to request, so a toast is shown and
        // nothing is loaded.
        if (mCommentItem == null) {
            showToast("查看对象有误！")
            return
        }

        val params = HashMap<String, String>()
        // The request carries only uid and comment_id.
        params["uid"] = getUId().toString()
        params["comment_id"] = mCommentItem!!.id.toString()

        onRequestAction(HttpUrls.TIE_COMMENT_REPLY_LIST, HttpUrls.getRequestBody(params), object : IRequestCallback {
            override fun onRequestSuccess(msg: String, response: String) {
                val json = JSONObject(response)
                val data = json.getJSONObject("data")
                val listArr = data.getString("list")
                // Gson returns null for a JSON null or an empty string. The fallback to an empty
                // list keeps addAll from receiving null.
                var tempLists: List<CommentResp>? = Gson().fromJson<List<CommentResp>>(listArr, object : TypeToken<List<CommentResp>>() {}.type!!)
                if (tempLists == null) {
                    tempLists = ArrayList()
                }
                // Each successful response leaves load-more in the no-more-data state.
                smartRefreshLayout.finishLoadMoreWithNoMoreData()
                mCommentList!!.addAll(tempLists)
                // The adapter receives the same list object that refresh and reloads clear.
                mAdapter!!.data = mCommentList

                // When the combined list is empty, the empty view replaces the list.
                if (mCommentList!!.size == 0) {
                    comment_empty.visibility = View.VISIBLE
                    recyclerView.visibility = View.GONE
                } else {
                    comment_empty.visibility = View.GONE
                    recyclerView.visibility = View.VISIBLE
                }
            }

            override fun onRequestError(response: String) {

            }

            override fun onRequestFinish() {
                // Both finish calls run on success and on error, so whichever gesture started the
                // load gets closed.
                smartRefreshLayout.finishRefresh()
                smartRefreshLayout.finishLoadMore()
            }
        })
    }

    /**
     * @param type 操作类型（2:点赞）
     * @param returnId 被点赞对象的ID
     * @param clickedUid 被点赞用户的ID
     */
    fun onFollowAction(type: Int, returnId: Int, clickedUid: Int) {

        val params = HashMap<String, String>()
        params["uid"] = getUId().toString()
        params["return_id"] = returnId.toString()
        params["clicked_uid"] = clickedUid.toString()
        params["collect_type"] = type.toString()

        onRequestAction(HttpUrls.TIE_PRAISE_URL, HttpUrls.getRequestBody(params), object : IRequestCallback {
            override fun onRequestSuccess(msg: String, response: String) {
                // 帖被点赞
                if (returnId == mCommentItem!!.id) {
                    if (mCommentItem!!.click_status == 1) {
                        mCommentItem!!.click_status = 2
                        mCommentItem!!.click_count = mCommentItem!!.click_count - 1
                    } else {
                        mCommentItem!!.click_status = 1
                        mCommentItem!!.click_count = mCommentItem!!.click_count + 1
                    }
                    // Redraws the header from the updated counts, which also reloads the replies.
                    setSelectCommentInfo(mCommentItem!!)
                    // 更新评论数据
                } else {
                    mPage = 1
                    mCommentList!!.clear()
                    onLoadCommentDataAction()
                }
            }

            override fun onRequestError(response: String) {

            }

            override fun onRequestFinish() {
                hideLoading()
            }
        })
    }

    // 回复二级评论
    fun onAddCommentAction(pId: Int, replyUid: Int, xtPid: Int, returnId: Int, content: String) {
        // The loading indicator stays up until onRequestFinish hides it, on success and on error
        // alike.
        showLoading("")
        val params = HashMap<String, String>()
        params["uid"] = getUId().toString()
        params["pid"] = pId.toString()
        // The same type value "3" is also sent by onDeleteCommentAction.
        params["type"] = "3"
        params["reply_uid"] = replyUid.toString()
        params["xt_pid"] = xtPid.toString()
        params["return_id"] = returnId.toString()
        params["content"] = content

        onRequestAction(HttpUrls.TIE_COMMENT_REPLY_URL, HttpUrls.getRequestBody(params), object : IRequestCallback {
            override fun onRequestSuccess(msg: String, response: String) {
                showToast(msg)
                // On success the draft is cleared and the list is rebuilt from page 1 so the new
                // reply appears.
                setInitContent("")
                mPage = 1
                mCommentList!!.clear()
                onLoadCommentDataAction()
            }

            override fun onRequestError(response: String) {

            }

            override fun onRequestFinish() {
                hideLoading()
            }
        })
    }

    /**
     * 弹窗提示删除
     */
    fun showDeleteCommentDialog(commentId: Int, adapter: CommentAdapter, position: Int) {
        // Only the confirm button triggers the delete. Any other view delivered to the callback is
        // ignored.
        val tipsDialog = TipsDialog(context) { view ->
            if (view!!.id == R.id.tv_confirm) {
                onDeleteCommentAction(commentId, adapter, position)
            }
        }
        tipsDialog.show()
        tipsDialog.setTips("删除后，对应的评论也将会被删除，是否确定删除？")
    }

    /**
     * 删除评论
     */
    fun onDeleteCommentAction(commentId: Int, adapter: CommentAdapter, position: Int) {
        val params = HashMap<String, String>()
        params["uid"] = getUId().toString()
        params["type"] = "3"
        params["comment_id"] = commentId.toString()

        onRequestAction(HttpUrls.TIE_COMMENT_DEL_URL, HttpUrls.getRequestBody(params), object : IRequestCallback {
            override fun onRequestSuccess(msg: String, response: String) {
                showToast(msg)
                // Removes the row at the position captured at click time, with no reload. If the
                // list changes before confirmation, that index may point to a different row.
                adapter.removeItem(position)
            }

            override fun onRequestError(response: String) {

            }

            override fun onRequestFinish() {

            }
        })
    }

    /**
     * 注意关闭
     */
    fun onDissmiss() {
        // Pending requests are cancelled before the adapter, list and selections are cleared.
        // Methods on this instance that use mCommentList or mAdapter with !! will throw until
        // those fields are set again.
        onCancelRequest()
        mAdapter = null
        if (mCommentList != null) {
            mCommentList!!.clear()
            mCommentList = null
        }
        mCommentItem = null
        mSelectItem = null
        dismiss()
        Runtime.getRuntime().gc()
    }

}
