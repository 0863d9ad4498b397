/*
 * Shows a paged list of comments for the item whose id arrives as the returnId extra, and lets the
 * user add, like, reply to and delete comments. Every network action goes through onRequestAction
 * with a form built by HttpUrls.getRequestBody. After a successful like, add or delete, mPage is
 * set back to 1, mCommentList is cleared and the list reloads, so it is rebuilt from page one
 * after each change. A bottom text view mirrors what is typed in InputDialog, and the send icon
 * posts that text.
 */
package com.wt.meihekou.tie.ui.activity

import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.WindowManager
import android.widget.ImageView

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.valtavia.library.weight.font.MediumTextView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.wt.meihekou.R
import com.wt.meihekou.base.IRequestCallback
import com.wt.meihekou.base.ProAct
import com.wt.meihekou.http.HttpUrls
import com.wt.meihekou.http.resp.CommentResp
import com.wt.meihekou.tie.adapter.CommentAdapter
import com.wt.meihekou.tie.utils.dialog.CommentReplyDialog
import com.wt.meihekou.tie.utils.dialog.InputDialog
import com.wt.meihekou.tie.utils.dialog.TipsDialog

import org.json.JSONObject

class CommentAct : ProAct() {

    /**
     * Page number sent to the server. Refresh and every change reset it to 1; each load-more
     * raises it by one.
     */
    var mPage = 1

    var mAdapter: CommentAdapter? = null

    /**
     * Holds every comment loaded so far across pages. It is created in initRecyclerView, so the
     * refresh and reload handlers rely on that having run first.
     */
    var mCommentList: ArrayList<CommentResp>? = null

    /**
     * Created lazily the first time the text field is tapped, then reused. onAddCommentAction
     * expects it to exist.
     */
    var mInputDialog: InputDialog? = null

    override fun getLayoutId(): Int {
        return R.layout.act_comment
    }

    override fun init() {
        setTitle("评论列表")
        initRefreshLayout()
        initRecyclerView()
        // isSelf() is 1 only when the extra says so. A missing key gives 2 and missing extras give
        // -1, and both hide the delete icon.
        if (isSelf() == 1) {
            setRightImagViewDrawable(R.mipmap.pic_delete_gray)
        } else {
            hideRightImagView()
        }
    }

    override fun initListener() {
        // After confirmation, the toolbar icon deletes by returnId rather than by a single
        // comment. Only the confirm button with id text_send triggers it.
        toolbarRightImg.setOnClickListener {
            TipsDialog(
                context,
                object :
                    TipsDialog.OnClick {
                    override fun click(view: View) {
                        if (view.id == R.id.text_send) {
                            onDeleteAction()
                        }
                    }
                }
            ).apply {
                show()
                setTips("删除后，对应的评论也将会被删除，是否确定删除？？")
            }
        }

        findViewById<MediumTextView>(R.id.text_send_content).setOnClickListener {
            initEditView()
            mInputDialog!!.show()
        }

        // The send icon reads the mirrored text view, not the dialog, so it posts whatever the
        // input dialog last reported through its change listener.
        findViewById<ImageView>(R.id.img_send).setOnClickListener {
            val content =
                findViewById<MediumTextView>(R.id.text_send_content).text.toString()
            if (content.isEmpty()) {
                showToast("请输入内容")
                return@setOnClickListener
            }
            // Passes the replyUid extra, which is -1 when the intent did not supply one.
            onAddCommentAction(returnId, content,replyUid )
        }
    }

    override fun initData() {
        onLoadCommentDataAction()
    }

    private fun initRefreshLayout() {
        findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setEnableLoadMore(true)
        // Auto load-more is off, so the next page loads only when the user pulls up at the bottom.
        findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setEnableAutoLoadMore(false)
        findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setOnRefreshListener {
            mPage = 1
            // Clearing before the request means the reloaded first page replaces the old items
            // instead of joining them.
            mCommentList!!.clear()
            onLoadCommentDataAction()
        }
        findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setOnLoadMoreListener {
            // For example, after pages 1 and 2 are shown, a pull-up requests page 3 and its items
            // are appended.
            mPage = mPage + 1
            onLoadCommentDataAction()
        }
    }

    private fun initRecyclerView() {
        mCommentList = ArrayList()

        findViewById<RecyclerView>(R.id.recyclerView).setHasFixedSize(true)
        findViewById<RecyclerView>(R.id.recyclerView).isNestedScrollingEnabled = false
        findViewById<RecyclerView>(R.id.recyclerView).isFocusableInTouchMode = false
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager =
            LinearLayoutManager(context)
        mAdapter = CommentAdapter(findViewById<RecyclerView>(R.id.recyclerView))
        findViewById<RecyclerView>(R.id.recyclerView).adapter = mAdapter
        findViewById<RecyclerView>(R.id.recyclerView).itemAnimator =
            DefaultItemAnimator()
        // position indexes the adapter data, which setData filled from mCommentList.
        mAdapter!!.setOnItemChildClickListener { _, view, position ->
            val item = mAdapter!!.data[position]
            if (view.id == R.id.img_collect) {//点赞
                // Sends collect_type 2 with the comment's own id and author uid.
                onFollowAction(2, item.id, item.uid)
            } else if (view.id == R.id.text_reply_num) {//回复
                // Both reply targets open the same dialog, preset with an empty draft and the
                // tapped comment.
                val mDialog = CommentReplyDialog(context)
                mDialog.setCanceledOnTouchOutside(false)
                mDialog.show()
                mDialog.setInitContent("")
                mDialog.setSelectCommentInfo(item)
            } else if (view.id == R.id.text_reply) {//回复
                val mDialog = CommentReplyDialog(context)
                mDialog.setCanceledOnTouchOutside(false)
                mDialog.show()
                mDialog.setInitContent("")
                mDialog.setSelectCommentInfo(item)
            } else if (view.id == R.id.img_delete) {
                showDeleteCommentDialog(item.id)
            } else if (view.id == R.id.img_avatar || view.id == R.id.personal_nickname) {
                val bundle = Bundle()
                bundle.putInt("userId",item.uid)
                onIntentForResult(TiePersonalAct::class.java, bundle, 9999)
            }
        }
    }

    /**
     * Builds the input dialog once, but resets its edit listener and window settings on every
     * call.
     */
    private fun initEditView() {
        if (mInputDialog == null) {
            mInputDialog = InputDialog(
                context,
                object :
                    InputDialog.OnClick {
                    override fun click(content: String?) {
                        if (content != null) {
                            // A null content leaves the dialog open. Otherwise sending is handed
                            // to the send icon, so its empty-text check still applies.
                            mInputDialog!!.dismiss()
                            findViewById<ImageView>(R.id.img_send).callOnClick()
                        }
                    }
                }
            )
        }
        mInputDialog!!.setOnEditChangeListener(object : InputDialog.onEditChangeListener {
            override fun changeListener(s: String) {
                // Each change is copied to the bottom text view and switches the send icon between
                // its normal and selected images.
                findViewById<MediumTextView>(R.id.text_send_content).text = s
                if (s.isEmpty()) {
                    findViewById<ImageView>(R.id.img_send).setImageResource(R.mipmap.pic_send_normal)
                } else {
                    findViewById<ImageView>(R.id.img_send).setImageResource(R.mipmap.pic_send_select)
                }
            }
        })
        mInputDialog!!.setCanceledOnTouchOutside(true)
        mInputDialog!!.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
    }

    private fun onLoadCommentDataAction() {
        // A missing returnId extra yields -1. The screen then closes, since nothing can be loaded.
        if (returnId == -1) {
            showToast("对象id有误！")
            finish()
            return
        }
        showLoading("")
        val map = HashMap<String, String>()
        map["uid"] = uId.toString()
        map["page"] = mPage.toString()
        // Type 3 is sent on the list, add and comment-delete requests alike.
        map["type"] = "3"
        map["return_id"] = returnId.toString()
        onRequestAction(
            HttpUrls.TIE_COMMENT_LIST_URL,
            HttpUrls.getRequestBody(map),
            object : IRequestCallback {
                override fun onRequestSuccess(msg: String, response: String) {
                    val json = JSONObject(response)
                    val jsonObject = json.getJSONObject("data")
                    // The list field is read as a raw string and parsed by Gson. A null result is
                    // treated as an empty page.
                    val list = jsonObject.getString("list")
                    var list2 = Gson().fromJson<List<CommentResp>>(
                        list,
                        object : TypeToken<List<CommentResp?>?>() {}.type
                    )
                    if (list2 == null) {
                        list2 = java.util.ArrayList()
                    }
                    // An empty page, even the first, stops further load-more.
                    if (list2.size == 0) {
                        findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishLoadMoreWithNoMoreData()
                    }
                    mCommentList!!.addAll(list2)
                    mAdapter!!.setData(mCommentList)

                    // Emptiness is judged on the accumulated list, so an empty later page keeps
                    // the earlier items visible.
                    if (mCommentList!!.size == 0) {
                        findViewById<View>(R.id.comment_empty).visibility = View.VISIBLE
                        findViewById<RecyclerView>(R.id.recyclerView).visibility = View.GONE
                    } else {
                        findViewById<View>(R.id.comment_empty).visibility = View.GONE
                        findViewById<RecyclerView>(R.id.recyclerView).visibility = View.VISIBLE
                    }
                }

                override fun onRequestError(response: String) {}
                // Stops the spinner and both pull animations in the finish callback, which is
                // separate from the success path.
                override fun onRequestFinish() {
                    hideLoading()
                    findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishRefresh()
                    findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishLoadMore()
                }
            }
        )
    }

    private fun onDeleteAction() {
        showLoading("")
        val map = HashMap<String, String>()
        map["uid"] = uId.toString()
        map["token"] = token
        // Sends returnId, the id the comment list was loaded for, not a comment id.
        map["id"] = returnId.toString()
        onRequestAction(HttpUrls.TIE_DELETE_URL, HttpUrls.getRequestBody(map), object :
            IRequestCallback {
            override fun onRequestSuccess(msg: String, response: String) {
                showToast(msg)
                // Result code 8888 goes back to the caller. The screen closes one second later.
                setResult(8888)
                Handler().postDelayed({ finish() }, 1000)
            }

            override fun onRequestError(response: String) {}
            override fun onRequestFinish() {
                hideLoading()
            }
        })
    }

    /**
     * Likes an item and reloads from page one on success. The returnId parameter shadows the
     * property of the same name.
     */
    fun onFollowAction(type: Int, returnId: Int, clickedUid: Int) {
        showLoading("")
        val map = HashMap<String, String>()
        map["uid"] = uId.toString()
        map["return_id"] = returnId.toString()
        map["clicked_uid"] = clickedUid.toString()
        map["collect_type"] = type.toString()
        onRequestAction(
            HttpUrls.TIE_PRAISE_URL,
            HttpUrls.getRequestBody(map),
            object : IRequestCallback {
                override fun onRequestSuccess(msg: String, response: String) {
                    showToast(msg)
                    mPage = 1
                    mCommentList!!.clear()
                    onLoadCommentDataAction()
                }

                override fun onRequestError(response: String) {}
                override fun onRequestFinish() {
                    hideLoading()
                }
            }
        )
    }

    /**
     * Sends star as 0. On success, it clears both the bottom text and the dialog draft before
     * reloading.
     */
    fun onAddCommentAction(returnId: Int, content: String, replyUid: Int) {
        showLoading("")
        val map = HashMap<String, String>()
        map["uid"] = uId.toString()
        map["type"] = "3"
        map["return_id"] = returnId.toString()
        map["star"] = "0"
        map["content"] = content
        //添加回复人uid
        map["reply_uid"] = replyUid.toString()

        onRequestAction(
            HttpUrls.TIE_COMMENT_ADD_URL,
            HttpUrls.getRequestBody(map),
            object : IRequestCallback {
                override fun onRequestSuccess(msg: String, response: String) {
                    showToast(msg)
                    findViewById<MediumTextView>(R.id.text_send_content).text = ""
                    mInputDialog!!.setInitContent("")
                    mPage = 1
                    mCommentList!!.clear()
                    onLoadCommentDataAction()
                }

                override fun onRequestError(response: String) {}
                override fun onRequestFinish() {
                    hideLoading()
                }
            }
        )
    }

    fun showDeleteCommentDialog(commentId: Int) {
        TipsDialog(
            context,
            object :
                TipsDialog.OnClick {
                override fun click(view: View) {
                    if (view.id == R.id.text_send) {
                        onDeleteCommentAction(commentId)
                    }
                }
            }
        ).apply {
            show()
            setTips("删除后，对应的评论也将会被删除，是否确定删除？")
        }
    }

    /**
     * Deletes by comment_id and reloads the first page, so the removed comment disappears.
     */
    fun onDeleteCommentAction(commentId: Int) {
        showLoading("")
        val map = HashMap<String, String>()
        map["uid"] = uId.toString()
        map["type"] = "3"
        map["comment_id"] = commentId.toString()

        onRequestAction(
            HttpUrls.TIE_COMMENT_DEL_URL,
            HttpUrls.getRequestBody(map),
            object : IRequestCallback {
                override fun onRequestSuccess(msg: String, response: String) {
                    showToast(msg)
                    mPage = 1
                    mCommentList!!.clear()
                    onLoadCommentDataAction()
                }

                override fun onRequestError(response: String) {}
                override fun onRequestFinish() {
                    hideLoading()
                }
            }
        )
    }

    /**
     * Read from the intent on each access, falling back to -1 when the extras or the key are
     * missing.
     */
    private val returnId: Int
        get() {
            val bundle = intent.extras ?: return -1
            return bundle.getInt("returnId", -1)
        }

    private fun isSelf(): Int {
        val bundle = intent.extras ?: return -1
        return bundle.getInt("isSelf", 2)
    }

    //被回复人id
    private val replyUid: Int
        get() {
            val bundle = intent.extras ?: return -1
            return bundle.getInt("replyUid", -1)
        }

    /**
     * Cancels requests after the base class teardown.
     */
    override fun onDestroy() {
        super.onDestroy()
        onCancelRequest()
    }
}
