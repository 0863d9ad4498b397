/*
 * Shows a paged list of comments on one object, whose id comes from the "returnId" intent extra,
 * and lets the user praise, reply to, add or delete comments or delete the object itself. mPage
 * and mCommentList hold the paging state: refresh and load-more change mPage, and
 * onLoadCommentDataAction appends each returned page to mCommentList and hands the whole list to
 * the adapter. Each successful praise, add or comment delete resets mPage to 1, clears the list
 * and reloads, so the screen always rebuilds from the first page. mCommentList and mAdapter are
 * created in initRecyclerView and used everywhere else through !!, so that method must run before
 * any load or click callback. Every request goes through the inherited onRequestAction with an
 * IRequestCallback whose onRequestFinish hides the loading indicator.
 */
package com.wt.meihekou.ui.act.tie

import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.bingoogolapple.baseadapter.BGAOnItemChildClickListener

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.valtavia.library.weight.font.MediumTextView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.wt.meihekou.R
import com.wt.meihekou.adapter.tie.CommentAdapter
import com.wt.meihekou.http.HttpUrls
import com.wt.meihekou.http.resp.CommentResp
import com.wt.meihekou.pro.IRequestCallback
import com.wt.meihekou.pro.ProAct
import com.wt.meihekou.utils.dialog.CommentReplyDialog
import com.wt.meihekou.utils.dialog.InputDialog
import com.wt.meihekou.utils.dialog.TipsDialog

import org.json.JSONObject

/**
 * 评论列表
 *
 */
class CommentAct : ProAct() {

    /**
     * Created in initRecyclerView and dereferenced with !! everywhere else.
     */
    var mAdapter: CommentAdapter? = null
    /**
     * One-based page number sent as "page"; set back to 1 on refresh and after every successful
     * change.
     */
    var mPage = 1
    /**
     * Holds every page loaded so far, in order, and is passed whole to the adapter after each
     * load, so it must be cleared before a page-1 reload or old rows would stay.
     */
    var mCommentList: ArrayList<CommentResp>? = null
    /**
     * Built lazily by initEditView on the first tap and reused on later taps.
     */
    var mInputDialog: InputDialog? = null

    override fun getLayoutId(): Int {
        return R.layout.act_comment
    }

    override fun initView() {
        setTitle("评论列表")
        initRefreshLayout()
        initRecyclerView()
    }

    override fun initListener() {
        // The toolbar image confirms first and then deletes the whole object identified by
        // returnId, not a single comment.
        toolbarRightImg.setOnClickListener { v->
            TipsDialog(getContext(), object: TipsDialog.OnClick{
                override fun click(v: View?) {
                    // Only the confirm button starts the delete; any other button in the tip
                    // dialog does nothing here.
                    if (v!!.id == R.id.tv_confirm) {
                        onDeleteAction()
                    }
                }
            }).apply {
                show()
                setTips("删除后，对应的评论也将会被删除，是否确定删除？？")
            }
        }

        // The text view is only a display: typing happens in the dialog, and initEditView
        // registers a fresh change listener on every tap.
        findViewById<MediumTextView>(R.id.text_send_content).setOnClickListener { 
            initEditView()
            mInputDialog!!.show()
        }
        findViewById<ImageView>(R.id.img_send).setOnClickListener {
            // Reads the mirrored text view, which the dialog's change listener keeps equal to what
            // was typed.
            val content = findViewById<MediumTextView>(R.id.text_send_content).text.toString()
            if(content.length == 0){
                showToast("请输入内容")
            }else{
                // replyUid comes from the extras and is -1 when the extra is absent.
                onAddCommentAction(getReturnId(), content, getReplyUid())
            }
        }
    }

    override fun initData() {
        onLoadCommentDataAction()
    }

    private fun initRefreshLayout() {
        // Load-more runs only when the user pulls up, because auto load-more is switched off on
        // the next line.
        findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setEnableLoadMore(true)
        findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setEnableAutoLoadMore(false)
        findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(it: RefreshLayout) {
                // Resetting the page and clearing the list makes the response replace the rows
                // instead of adding to them.
                mPage = 1
                mCommentList!!.clear()
                onLoadCommentDataAction()
            }
        })
        findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore(it: RefreshLayout) {
                // Incremented before the request and rolled back if the request fails.
                mPage++
                onLoadCommentDataAction()
            }
        })
    }

    private fun initRecyclerView() {
        // Created before the adapter so the refresh, load and click callbacks find a list to use.
        mCommentList = ArrayList()
        findViewById<RecyclerView>(R.id.recyclerView).setHasFixedSize(true)
        findViewById<RecyclerView>(R.id.recyclerView).setNestedScrollingEnabled(false)
        findViewById<RecyclerView>(R.id.recyclerView).isFocusableInTouchMode = false
        findViewById<RecyclerView>(R.id.recyclerView).setLayoutManager(LinearLayoutManager(getContext()))
        mAdapter = CommentAdapter(findViewById<RecyclerView>(R.id.recyclerView))
        findViewById<RecyclerView>(R.id.recyclerView).setAdapter(mAdapter)
        findViewById<RecyclerView>(R.id.recyclerView).setItemAnimator(DefaultItemAnimator())

        mAdapter!!.setOnItemChildClickListener(object : BGAOnItemChildClickListener {
            override fun onItemChildClick(group: ViewGroup, view: View, position: Int) {
                // The position indexes the adapter's data, which is the list last passed in
                // through setData.
                var entity = mAdapter!!.getData().get(position) as CommentResp
                if (view.getId() == R.id.fabulous_layout) {
                    // Praise uses collect_type 2 with the comment id and its author's uid, and on
                    // success the list reloads from page 1.
                    onFollowAction(2, entity.id, entity.uid)
                } else if (view.getId() == R.id.text_reply_num) {
                    // The reply-count and reply-button taps open the same dialog, preset with
                    // empty text and this comment.
                    CommentReplyDialog(getContext()).apply {
                        setCanceledOnTouchOutside(false)
                        show()
                        setInitContent("")
                        setSelectCommentInfo(entity)
                    }
                } else if (view.getId() == R.id.text_reply_btn) {
                    CommentReplyDialog(getContext()).apply {
                        setCanceledOnTouchOutside(false)
                        show()
                        setInitContent("")
                        setSelectCommentInfo(entity)
                    }
                } else if (view.getId() == R.id.img_delete) {
                    showDeleteCommentDialog(entity.id)
                } else if (view.getId() == R.id.img_head || view.getId() == R.id.text_username) {
                    val bundle = Bundle()
                    bundle.putInt("userId", entity.uid)
                    // Opens the author's page with their uid under "userId", for a result with
                    // request code 9999.
                    onIntentForResult(TiePersonalAct::class.java, bundle, 9999)
                }
            }
        })
    }

    private fun initEditView() {
        // Built once, so its click callback and the content kept inside it survive between
        // openings.
        if (mInputDialog == null) {
            mInputDialog = InputDialog(getContext(), object : InputDialog.OnClick {
                override fun click(content: String?) {
                    // On submit the dialog closes and the send button's own listener runs, so
                    // sending logic exists only in that listener; null content is ignored.
                    if (content != null) {
                        mInputDialog!!.dismiss()
                        findViewById<ImageView>(R.id.img_send).callOnClick()
                    }
                }
            })
        }
        // Mirrors every edit into text_send_content and swaps the send icon, for example "" gives
        // the normal icon and "a" gives the selected one.
        mInputDialog!!.setOnEditChangeListener(object: InputDialog.onEditChangeListener{
            override fun changeListener(s: String) {
                findViewById<MediumTextView>(R.id.text_send_content).text = s
                if(s.length == 0){
                    findViewById<ImageView>(R.id.img_send).setImageResource(R.mipmap.pic_send_normal)
                }else{
                    findViewById<ImageView>(R.id.img_send).setImageResource(R.mipmap.pic_send_select)
                }
            }

        })
        mInputDialog!!.setCanceledOnTouchOutside(true)
        // Asks for the soft keyboard to be shown as soon as the dialog window appears.
        mInputDialog!!.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
    }

    
    private fun onLoadCommentDataAction(){
        // -1 means there are no extras or no "returnId", so the screen closes instead of
        // requesting.
        if (getReturnId() == -1) {
            showToast("对象id有误！")
            finish()
            return
        }
        showLoading("")
        val map: MutableMap<String, String> = HashMap()
        map.put("uid", getUId().toString())
        map.put("page", mPage.toString())
        map.put("type", "3")
        map.put("return_id", getReturnId().toString())
        val body = HttpUrls.getRequestBody(map)
        onRequestAction(HttpUrls.TIE_COMMENT_LIST_URL, body, object : IRequestCallback {
            // Belongs to this one request, is set on success and is read in onRequestFinish to
            // decide whether to step the page back.
            var loaded = false
            override fun onRequestSuccess(msg: String, response: String) {
                loaded = true
                val obj = JSONObject(response)
                // Expects a response shaped like {"data":{"list":[...]}} and parses the list with
                // Gson into CommentResp items.
                val ads = obj.getJSONObject("data").getString("list")
                var datas = Gson().fromJson<List<CommentResp>>(ads, object : TypeToken<List<CommentResp?>?>() {}.type)
                if (datas == null)
                    datas = ArrayList()
                // An empty page marks the end of the data, for example page 3 returning [] shows
                // the no-more-data footer.
                if (datas.size == 0) {
                    findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishLoadMoreWithNoMoreData()
                }

                // Appending works because each page-1 load starts from a cleared list: page 1 with
                // 10 items and then page 2 with 4 items leaves 14 rows.
                mCommentList!!.addAll(datas)
                mAdapter!!.setData(mCommentList)

                // The empty view depends on the whole list, not on the page just loaded, so an
                // empty later page keeps the rows visible.
                if (mCommentList!!.size == 0) {
                    findViewById<View>(R.id.comment_empty).setVisibility(View.VISIBLE)
                    findViewById<RecyclerView>(R.id.recyclerView).setVisibility(View.GONE)
                } else {
                    findViewById<View>(R.id.comment_empty).setVisibility(View.GONE)
                    findViewById<RecyclerView>(R.id.recyclerView).setVisibility(View.VISIBLE)
                }
            }

            // A failed load leaves the list as it was. On load-more mPage has already been
            // incremented, so onRequestFinish steps it back and the next attempt asks for that page again.
            override fun onRequestError(response: String) {

            }

            override fun onRequestFinish() {
                // A failed load-more from page 2 to 3 leaves mPage at 3 here and this sets it back
                // to 2, while a failed page-1 load stays at 1.
                if (!loaded && mPage > 1) mPage--
                hideLoading()
                // Both finish calls are made because this one method serves both refresh and
                // load-more.
                findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishRefresh()
                findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishLoadMore()
            }
        })
    }
    
    /**
     * Deletes the object itself by returnId and, unlike the comment calls, also sends the token.
     */
    internal fun onDeleteAction(){
        showLoading("")
        val map = HashMap<String, String>()
        map.put("uid", getUId().toString())
        map["token"] = getToken()
        map.put("id", getReturnId().toString())
        val body = HttpUrls.getRequestBody(map)
        onRequestAction(HttpUrls.TIE_DELETE_URL, body, object : IRequestCallback {
            override fun onRequestSuccess(msg: String, response: String?) {
                showToast(msg)
                // Sets result code 8888, and finish is posted 1000 ms later, so the screen stays
                // open for one second after the toast.
                setResult(8888)
                Handler().postDelayed(object : Runnable {
                    override fun run() {
                        finish()
                    }

                }, 1000)
            }

            override fun onRequestError(response: String?) {
                
            }

            override fun onRequestFinish() {
                hideLoading()
            }
        })
    }

    fun onFollowAction(type: Int, returnId: Int, clickedUid: Int) {
        showLoading("")
        val map = HashMap<String, String>()
        map.put("uid", getUId().toString())
        map.put("return_id", returnId.toString())
        map.put("clicked_uid", clickedUid.toString())
        map.put("collect_type", type.toString())

        val body = HttpUrls.getRequestBody(map)
        onRequestAction(HttpUrls.TIE_PRAISE_URL, body, object : IRequestCallback {
            override fun onRequestSuccess(msg: String, response: String?) {
                // Reloads from page 1 so the praise change shows in the list.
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

    /**
     * The star value is always "0" and the type is "3", the same type the list request sends.
     */
    fun onAddCommentAction(returnId: Int, content: String, replyUid: Int){
        showLoading("")
        val map = HashMap<String, String>()
        map.put("uid", getUId().toString())
        map.put("type", "3")
        map.put("return_id", returnId.toString())
        map.put("star", "0")
        map.put("content", content)
        map.put("reply_uid", replyUid.toString())

        val body = HttpUrls.getRequestBody(map)
        onRequestAction(HttpUrls.TIE_COMMENT_ADD_URL, body, object : IRequestCallback {
            override fun onRequestSuccess(msg: String, response: String?) {
                showToast(msg)
                // Clears the mirrored text and the dialog's content, so the next opening starts
                // empty.
                findViewById<MediumTextView>(R.id.text_send_content).text = ""
                mInputDialog!!.setInitContent("")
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

    /**
     * Confirming in the tip dialog starts onDeleteCommentAction with the comment id; other buttons
     * do nothing.
     */
    fun showDeleteCommentDialog(commentId: Int) {
        TipsDialog(getContext(), object : TipsDialog.OnClick {
            override fun click(v: View?) {
                if (v!!.getId() == R.id.tv_confirm) {
                    onDeleteCommentAction(commentId)
                }
            }
        }).apply {
            show()
            setTips("删除后，对应的评论也将会被删除，是否确定删除？")
        }
    }

    fun onDeleteCommentAction(commentId: Int){

        showLoading("")
        val map = HashMap<String, String>()
        map.put("uid", getUId().toString())
        map.put("type", "3")
        // Identifies the comment by comment_id together with the same type "3" as the list.
        map.put("comment_id", commentId.toString())

        val body = HttpUrls.getRequestBody(map)
        onRequestAction(HttpUrls.TIE_COMMENT_DEL_URL, body, object : IRequestCallback {
            override fun onRequestSuccess(msg: String, response: String?) {
                showToast(msg)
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

    /**
     * Returns -1 both when there are no extras and when the key is missing;
     * onLoadCommentDataAction treats -1 as invalid.
     */
    private fun getReturnId(): Int{
        val bundle = getIntent().getExtras() ?: return -1
        return bundle.getInt("returnId", -1)
    }

    /**
     * Defaults to 2 when the extras lack "isSelf", but returns -1 when there are no extras at all.
     */
    private fun isSelf(): Int{
        val bundle = getIntent().getExtras() ?: return -1
        return bundle.getInt("isSelf", 2)
    }

    /**
     * Returns -1 when absent, and that value is sent as reply_uid unchanged.
     */
    private fun getReplyUid(): Int{
        val bundle = getIntent().getExtras() ?: return -1
        return bundle.getInt("replyUid", -1)
    }

    override fun onDestroy() {
        super.onDestroy()
        onCancelRequest()
    }
}
