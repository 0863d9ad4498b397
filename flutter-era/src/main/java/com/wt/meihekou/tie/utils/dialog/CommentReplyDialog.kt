/*
 * Shows one comment at the bottom of the screen with a paged list of its replies, and lets the
 * user reply, like and delete replies. A caller passes the comment to setSelectCommentInfo, which
 * fills the header and starts onLoadCommentDataAction; that request's data.list is parsed into
 * CommentResp items, appended to mCommentList and handed to CommentAdapter. Sends come from either
 * the send button or the InputDialog callback, and both go to onAddCommentAction. mSelectItem
 * decides whether a send targets the top comment or a chosen reply. A successful send, or a like
 * on a reply, resets mPage to 1, clears the list and reloads it.
 */
package com.wt.meihekou.tie.utils.dialog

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
import com.valtavia.library.utils.image.ImageUtil
import com.valtavia.library.utils.toast.ToastManager
import com.wt.meihekou.R
import com.wt.meihekou.base.BaseApp
import com.wt.meihekou.base.IRequestCallback
import com.wt.meihekou.base.ProDialog
import com.wt.meihekou.http.HttpUrls
import com.wt.meihekou.http.resp.CommentResp
import com.wt.meihekou.tie.adapter.CommentAdapter

import java.util.ArrayList
import java.util.HashMap

import kotlinx.android.synthetic.main.dialog_comment_reply.*

import org.json.JSONObject

/**
 * des:  评论回复相关
 */
class CommentReplyDialog(context: Context) :ProDialog(context){


    var baseEmptyText : TextView ?= null
    var mCommentItem : CommentResp ?= null          //当前评论

    /**
     * Null means a send replies to mCommentItem itself; it is set from a row's reply button and
     * cleared when the bottom input box is tapped.
     */
    var mSelectItem : CommentResp ?= null           // 当前选择评论

    var mAdapter: CommentAdapter ?= null
    /**
     * Incremented on load-more and reset to 1 before every full reload (refresh, new comment,
     * send, like on a reply).
     */
    var mPage = 1
    /**
     * Created in initRecyclerView and set to null by onDissmiss, so every method that dereferences
     * it needs initRecyclerView to have run since the last dismissal.
     */
    var mCommentList: ArrayList<CommentResp>? = null      //评论列表

    /**
     * Created lazily by initEditView and then reused for every later opening.
     */
    var mInputDialog : InputDialog ?= null                  // 发送信息框

    override fun initWindow() {
        val window = window!!
        val layoutParams = window.attributes
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT           // 设置宽带
        // Integer division happens before the multiply, e.g. a 2341 px screen gives 2341 / 4 =
        // 585, times 3 = 1755 px, so the remainder is dropped.
        layoutParams.height = BaseApp.getPhoneHeight() / 4 * 3              // 设置高度  为屏幕高度的3/4
        window.attributes = layoutParams
        window.setGravity(Gravity.BOTTOM)
    }

    /**
     * All four registered views are routed to onViewClick.
     */
    override fun initView() {
        setOnClickListener(R.id.text_send)
        setOnClickListener(R.id.img_close)
        setOnClickListener(R.id.text_send_content)
        setOnClickListener(R.id.text_fabulous_total)

        initRefreshLayout()
        initRecyclerView()

        baseEmptyText = getView(R.id.base_empty_text) as TextView
        baseEmptyText!!.setText("暂无回复~")
    }

    private fun initRefreshLayout() {

        smartRefreshLayout.setEnableLoadMore(true)
        smartRefreshLayout.setOnRefreshListener {
            mPage = 1
            // Clearing before the reload keeps the appending success handler from duplicating
            // rows.
            mCommentList!!.clear()
            onLoadCommentDataAction()
        }
        smartRefreshLayout.setOnLoadMoreListener {
            mPage++
            onLoadCommentDataAction()
        }
    }

    private fun initRecyclerView() {

        mCommentList = ArrayList<CommentResp>()

        recyclerView.setHasFixedSize(true)
        recyclerView.setNestedScrollingEnabled(false)
        recyclerView.setFocusableInTouchMode(false)
        recyclerView.setLayoutManager(LinearLayoutManager(context))

        mAdapter = CommentAdapter(recyclerView)
        mAdapter!!.isShowFunction(false,true)
        recyclerView.setAdapter(mAdapter)

        recyclerView.setItemAnimator(DefaultItemAnimator())
        mAdapter!!.setOnItemChildClickListener(object : BGAOnItemChildClickListener {
            override fun onItemChildClick(parent: ViewGroup?, childView: View, position: Int) {
                // A row whose reply button is tapped is remembered so that a later send from the
                // input dialog replies to it.
                val item = mAdapter!!.getData().get(position)
                if (childView.id == R.id.text_parise){          //  点赞
                    onFollowAction(2, item.id, item.uid)
                }else if(childView.id == R.id.text_reply ){     //  回复
                    mSelectItem = item
                    initEditView()
                    mInputDialog!!.show()
                    mInputDialog!!.setInitContent(getEditContent())
                }else if(childView.id == R.id.text_delete ){        // 删除评论
                    showDeleteCommentDialog(item.id, mAdapter!!, position)
                }
            }
        })
    }

    /**
     * text_send_content is the shared draft between this dialog and the InputDialog, which copies
     * its edits back through the change listener.
     */
    public fun setInitContent(content: String){
        text_send_content.setText(content)
    }


    public fun getEditContent(): String {
        // Trimmed, so input made only of whitespace counts as empty and is rejected by both send
        // paths.
        return text_send_content.getText().toString().trim()
    }


    //显示评论信息内容
    public fun setSelectCommentInfo(details: CommentResp) {
        // Kept as the parent of every reply sent and as the comment_id for the reply list.
        mCommentItem = details
        //评论回复总数
        text_reply_total.setText(details.recomment_count.toString() + "条回复")

        //评论用户头像
        ImageUtil.getInstance().loadCircleImage(context, img_header, details.head_img, 0)

        //用户名
        text_username.setText(details.username)

        //评论发送时间
        text_create_time.setText(details.create_date)

        //评论内容
        text_content.setText(details.content)

        // A zero count shows a label instead of the number 0.
        if (details.click_count > 0) {
            text_fabulous_num.setText(details.click_count.toString())
        } else {
            text_fabulous_num.setText("赞")
        }

        if (details.click_status == 1) {
            img_fabulous.setImageResource(R.mipmap.pic_fabulous_select)
        } else {
            img_fabulous.setImageResource(R.mipmap.pic_fabulous_normal)
        }

        // Replacing the shown comment discards replies loaded for the previous one.
        mPage = 1
        mCommentList!!.clear()
        onLoadCommentDataAction()
    }

    override fun onViewClick(v: View) {
        if (v.id == R.id.img_close){                // 关闭
            onDissmiss()

        }else if (v.id == R.id.text_send){          // 发送评论

            // Same empty check as in the InputDialog callback; the text sent is the trimmed mirror
            // in text_send_content.
            if (getEditContent().length == 0){
                ToastManager.showShortText(context,"请输入内容")
                return
            }
            if (mSelectItem == null){          // 加评论
                // With no reply selected, the top comment's id is sent as both pid and xt_pid, and
                // its uid as reply_uid.
                onAddCommentAction(mCommentItem!!.id, mCommentItem!!.uid,mCommentItem!!.id,mCommentItem!!.return_id, getEditContent())
            }else {     // 回复所选评论：pid、reply_uid、return_id取所选评论，xt_pid取父评论的id，type=3
                onAddCommentAction(mSelectItem!!.id, mSelectItem!!.uid,mCommentItem!!.id,mSelectItem!!.return_id, getEditContent())
            }

        }else if(v.id == R.id.text_send_content ){    // 输入框
            // Tapping the bottom input box always targets the top comment, undoing any earlier
            // reply-button selection.
            mSelectItem = null;
            initEditView()
            mInputDialog!!.show()
            mInputDialog!!.setInitContent(getEditContent())
        }else if (v.id == R.id.text_fabulous_total){          // 点赞
            // Liking the header passes the top comment's id, so onFollowAction updates it locally
            // instead of reloading.
            onFollowAction(2, mCommentItem!!.id, mCommentItem!!.uid);
        }
    }

    private fun initEditView() {
        if (mInputDialog == null) {
            mInputDialog = InputDialog(context
            ) { content ->
                if (content != null) {
                    mInputDialog!!.dismiss()
                    if (getEditContent().length == 0) {
                        ToastManager.showShortText(context, "请输入内容")
                        return@InputDialog
                    }
                    if (mSelectItem == null) {           // 加评论
                        onAddCommentAction(mCommentItem!!.id, mCommentItem!!.uid,mCommentItem!!.id,mCommentItem!!.return_id, getEditContent())
                    } else {
                        onAddCommentAction(mSelectItem!!.id, mSelectItem!!.uid,mCommentItem!!.id,mSelectItem!!.return_id, getEditContent())
                    }
                }
            }
        }
        // The listener is set again on every call, replacing the previous one.
        mInputDialog!!.setOnEditChangeListener(object : InputDialog.onEditChangeListener {
            override fun changeListener(content: String) {

                text_send_content.setText(content)
                if (content.length == 0){
                    img_send.setImageResource(R.mipmap.pic_send_normal)
                }else {
                    img_send.setImageResource(R.mipmap.pic_send_select)
                }

            }
        })
        mInputDialog!!.setCanceledOnTouchOutside(true)
        val window = mInputDialog!!.window
        // Asks for the soft keyboard to be shown when the input dialog's window takes focus.
        window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
    }

    private fun onLoadCommentDataAction() {

        // Guards calls made before setSelectCommentInfo, or after onDissmiss has cleared the
        // comment.
        if (mCommentItem == null ){
            showToast("查看对象有误！")
            return
        }

        val map: MutableMap<String?, String?> = HashMap()
        map["uid"] = getUId().toString()
        map["comment_id"] = mCommentItem!!.id.toString()

        onRequestAction(HttpUrls.getTIE_COMMENT_REPLY_LIST(), HttpUrls.getRequestBody(map), object : IRequestCallback{
            override fun onRequestSuccess(msg: String?, response: String?) {

                // getJSONObject and getString throw if "data" or "list" is missing; getString
                // returns the list's JSON text, which Gson then parses.
                val jsonObject = JSONObject(response)
                val data = jsonObject.getJSONObject("data").getString("list")

                val type = object : TypeToken<List<CommentResp>>() {}.type
                var list : List<CommentResp> ?= Gson().fromJson<List<CommentResp>>(data, type)

                // Gson yields null when the list text is "null", so the result is replaced with an
                // empty list.
                if (list == null) {
                    list = ArrayList()
                }
                // Each successful response puts the footer into the no-more-data state.
                smartRefreshLayout.finishLoadMoreWithNoMoreData()
                // Appends, so a full reload depends on the caller clearing mCommentList first.
                mCommentList!!.addAll(list)
                mAdapter!!.setData(mCommentList)
                // With no replies, the empty view replaces the list.
                if (mCommentList!!.size == 0) {
                    comment_empty.setVisibility(View.VISIBLE)
                    recyclerView.setVisibility(View.GONE)
                } else {
                    comment_empty.setVisibility(View.GONE)
                    recyclerView.setVisibility(View.VISIBLE)
                }
            }

            override fun onRequestError(response: String?) {

            }

            // Stops both indicators, since either a refresh or a load-more may have started this
            // request.
            override fun onRequestFinish() {
                smartRefreshLayout.finishRefresh()
                smartRefreshLayout.finishLoadMore()
            }
        })

    }

    /**
     * type is sent as collect_type, and both callers pass 2. On success, a like on the top comment
     * is toggled locally: status 1 with 5 likes becomes status 2 with 4, and status 2 with 4
     * becomes status 1 with 5. setSelectCommentInfo then redraws the header and reloads the
     * replies. A like on any other id refetches page 1 so the row shows the server's state.
     */
    fun onFollowAction(type: Int, returnId: Int, clickedUid: Int) {
        val map: MutableMap<String?, String?> = HashMap()
        map["uid"] = getUId().toString()
        map["return_id"] = returnId.toString()
        map["clicked_uid"] = clickedUid.toString()
        map["collect_type"] = type.toString()
        onRequestAction(HttpUrls.getTIE_PRAISE_URL(), HttpUrls.getRequestBody(map), object : IRequestCallback {
            override fun onRequestSuccess(msg: String?, response: String?) {
                showToast(msg)

                if (returnId == mCommentItem!!.id){
                    if (mCommentItem!!.click_status == 1) {
                        mCommentItem!!.click_status = 2
                        mCommentItem!!.click_count = mCommentItem!!.click_count - 1
                    } else {
                        mCommentItem!!.click_status = 1
                        mCommentItem!!.click_count = mCommentItem!!.click_count + 1
                    }

                    setSelectCommentInfo(mCommentItem!!)

                }else {
                    mPage = 1
                    mCommentList!!.clear()
                    onLoadCommentDataAction()
                }
            }

            override fun onRequestError(response: String?) {

            }

            override fun onRequestFinish() {
                hideLoading()
            }
        })

    }


    /**
     * pid and reply_uid name the comment being answered, xt_pid is always the top comment's id,
     * and type is fixed at 3.
     */
    fun onAddCommentAction(pId: Int, replyUid: Int,xtPid: Int,returnId:Int, content: String) {

        showLoading("")

        val map: MutableMap<String?, String?> = HashMap()
        map["uid"] = getUId().toString()
        map["pid"] = pId.toString()
        map["type"] = "3"
        map["reply_uid"] = replyUid.toString()
        map["xt_pid"] = xtPid.toString()
        map["return_id"] = returnId.toString()
        map["content"] = content

        onRequestAction(HttpUrls.getTIE_COMMENT_REPLY_URL(), HttpUrls.getRequestBody(map), object : IRequestCallback {
            override fun onRequestSuccess(msg: String?, response: String?) {
                showToast(msg)
                // Clears the shared draft so the next opening of the input dialog starts empty.
                setInitContent("")

                mPage = 1
                mCommentList!!.clear()
                onLoadCommentDataAction()
            }

            override fun onRequestError(response: String?) {

            }

            override fun onRequestFinish() {
                hideLoading()
            }
        })

    }



    // 删除评论对话框
    fun showDeleteCommentDialog(commentId: Int, adapter: CommentAdapter, position: Int) {
        // Only a click on text_ready triggers deletion; any other view passed to the callback does
        // nothing here.
        val dialog = TipsDialog(context, object : TipsDialog.OnClick {
            override fun click(view: View?) {
                if (view!!.id == R.id.text_ready) {
                    onDeleteCommentAction(commentId, adapter, position)
                }
            }
        })
        dialog.show()
        dialog.setTips("删除后，对应的评论也将会被删除，是否确定删除？")
    }

    // 删除评论
    fun onDeleteCommentAction(commentId: Int, adapter: CommentAdapter, position: Int) {
        val map: MutableMap<String?, String?> = HashMap()
        map["uid"] = getUId().toString()
        map["type"] = "3"
        map["comment_id"] = commentId.toString()
        onRequestAction(HttpUrls.getTIE_COMMENT_DEL_URL(), HttpUrls.getRequestBody(map), object : IRequestCallback {
            override fun onRequestSuccess(msg: String?, response: String?) {
                showToast(msg)
                // Removes the row at the position captured when the delete button was tapped,
                // without reloading the list.
                adapter.removeItem(position)
            }

            override fun onRequestError(response: String?) {

            }

            override fun onRequestFinish() {

            }
        })
    }


    /**
     * Cancels pending requests before the fields are cleared. After this, mAdapter and
     * mCommentList are null, so the dialog needs initRecyclerView again before it can show another
     * comment.
     */
    fun onDissmiss(){
        onCancelRequest()

        mCommentItem = null
        mAdapter = null
        if (mCommentList != null){
            mCommentList!!.clear()
            mCommentList = null
        }
        mSelectItem = null


        dismiss()

        //回收内存
        Runtime.getRuntime().gc()

    }




    override fun initLayoutId(): Int = R.layout.dialog_comment_reply

    override fun initData() {

    }
}
