/*
 * Shows one post, whose id comes from the launching intent under "tieId", and lets the user delete
 * it, follow, praise, comment, reply and delete comments. initData starts the single load path,
 * onLoadTieDetailsAction, which parses the response and passes it to an image or a video fragment.
 * That fragment is created once and refreshed on later loads. Each write action posts form
 * parameters built from a HashMap and shows a loading indicator that its onRequestFinish hides. On
 * success each write action reloads the details, so the fragments redraw from server state; the
 * fragments call the public methods here.
 */
package com.wt.meihekou.ui.act.tie

import android.os.Bundle
import android.os.Handler
import android.view.View

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.wt.meihekou.R
import com.wt.meihekou.adapter.tie.CommentAdapter
import com.wt.meihekou.http.HttpUrls
import com.wt.meihekou.http.resp.CommentResp
import com.wt.meihekou.http.resp.ShopResp
import com.wt.meihekou.http.resp.TieResp
import com.wt.meihekou.pro.IRequestCallback
import com.wt.meihekou.pro.ProAct
import com.wt.meihekou.ui.act.store.StoreDetailsAct
import com.wt.meihekou.ui.fragment.tie.TieDetailsImageFragment
import com.wt.meihekou.ui.fragment.tie.TieDetailsVideoFragment
import com.wt.meihekou.utils.dialog.TipsDialog

import org.json.JSONObject

class TieDetailsAct : ProAct() {

    /**
     * Both fragment fields stay null until the first load of their post type; once set they are
     * reused, so a reload calls onRefreshDetails instead of adding a second fragment to
     * content_container.
     */
    var mImgDetailsFragment: TieDetailsImageFragment? = null
    var mVideoDetailsFragment: TieDetailsVideoFragment? = null

    override fun getLayoutId(): Int = R.layout.act_tie_details

    override fun initView() {
    }

    override fun initListener() {
        // The right toolbar image only becomes visible as a delete icon when the load path finds
        // the post is the user's own; otherwise it is hidden.
        toolbarRightImg.setOnClickListener {
            onDeleteAction()
        }
    }

    override fun initData() {
        // The indicator shown here is hidden by onRequestFinish of the details request.
        showLoading("")
        onLoadTieDetailsAction()
    }

    private fun getTieId(): Int {
        // Falls back to -1 when the intent has no extras or no "tieId" entry, so a missing id is
        // still sent to the server as "-1".
        return intent.extras?.getInt("tieId", -1) ?: -1
    }

    /**
     * Unlike initData this skips showLoading, so a reload runs without an indicator.
     */
    fun onRefreshAction() {
        onLoadTieDetailsAction()
    }

    /**
     * Passes the shop id under the key "storeId" to the store screen.
     */
    fun showShopDetails(shopId: Int) {
        val bundle = Bundle()
        bundle.putInt("storeId", shopId)
        onIntent(StoreDetailsAct::class.java, bundle)
    }

    fun onDeleteAction() {
        // Only a click on the view with id tv_confirm starts the deletion; other clicks in the
        // dialog do nothing here.
        TipsDialog(getContext(), object : TipsDialog.OnClick {
            override fun click(view: View) {
                when (view.id) {
                    R.id.tv_confirm -> {
                        onDeleteTieAction()
                    }
                }
            }
        }).apply {
            show()
            setTips("确定要删除该条帖子吗？")
        }
    }

    private fun onLoadTieDetailsAction() {
        val params = HashMap<String, String>()
        params["uid"] = getUId().toString()
        params["id"] = getTieId().toString()
        onRequestAction(HttpUrls.TIE_DETAILS_URL, HttpUrls.getRequestBody(params), object : IRequestCallback {
            override fun onRequestSuccess(msg: String, response: String) {
                // Expects "data" to hold "details", "shop_info" and "comment_list" as JSON text,
                // each parsed separately by Gson; getJSONObject and getString throw JSONException
                // if a key is missing.
                val resp = JSONObject(response).getJSONObject("data")
                val details = resp.getString("details")
                val data = Gson().fromJson(details, TieResp::class.java)
                // Gson yields null when "details" is the JSON null literal; the post is then not
                // shown and the toolbar is left unchanged.
                if (data == null) {
                    showToast("帖子详情有误")
                    return
                }
                val shopData = resp.getString("shop_info")
                // Shop and comment data are attached to the post object so the fragment receives
                // everything in one TieResp.
                data.shop_info = Gson().fromJson(shopData, ShopResp::class.java)
                val comment = resp.getString("comment_list")
                // The TypeToken keeps the generic element type, so Gson builds CommentResp items
                // instead of maps.
                val commentList = Gson().fromJson<List<CommentResp>>(comment, object : TypeToken<List<CommentResp>>() {}.type)
                data.comment = commentList
                // optInt gives 0 when "comment_total_count" is absent instead of throwing.
                data.comment_num = resp.optInt("comment_total_count")
                // is_self equal to 1 marks the post as the current user's; any other value hides
                // the icon.
                if (data.is_self == 1) {
                    setRightImagViewDrawable(R.mipmap.pic_delete_gray)
                } else {
                    hideRightImagView()
                }
                // Image posts keep the toolbar; video posts hide it
                if (data.invitation_type == 1) {
                    if (mImgDetailsFragment == null) {
                        mImgDetailsFragment = TieDetailsImageFragment(data)
                        // First load adds a fragment built from data; later loads show the
                        // existing one and push the new data into it.
                        addContainerFragement(R.id.content_container, mImgDetailsFragment)
                    } else {
                        showContainerFragement(mImgDetailsFragment)
                        mImgDetailsFragment!!.onRefreshDetails(data)
                    }
                } else {
                    // hideToolbar runs on every video-type load, reloads included.
                    hideToolbar()
                    if (mVideoDetailsFragment == null) {
                        mVideoDetailsFragment = TieDetailsVideoFragment(data)
                        addContainerFragement(R.id.content_container, mVideoDetailsFragment)
                    } else {
                        showContainerFragement(mVideoDetailsFragment)
                        mVideoDetailsFragment!!.onRefreshDetails(data)
                    }
                }
            }

            override fun onRequestFinish() {
                hideLoading()
            }

            override fun onRequestError(response: String) {
            }
        })
    }

    private fun onDeleteTieAction() {
        showLoading("")
        val params = HashMap<String, String>()
        params["uid"] = getUId().toString()
        params["type"] = "1"
        params["id"] = getTieId().toString()
        onRequestAction(HttpUrls.TIE_DELETE_URL, HttpUrls.getRequestBody(params), object : IRequestCallback {
            override fun onRequestSuccess(msg: String, response: String) {
                showToast(msg)
                // Result code 9999 is set before finishing, so the caller receives it when this
                // screen closes.
                setResult(9999)
                // finish runs one second later, after the toast has been shown.
                Handler().postDelayed({ finish() }, 1000)
            }

            override fun onRequestFinish() {
                hideLoading()
            }

            override fun onRequestError(response: String) {
            }
        })
    }

    fun onFollowAction(type: Int, targetId: Int, replyUid: Int) {
        showLoading("")
        val params = HashMap<String, String>()
        params["uid"] = getUId().toString()
        params["type"] = type.toString()
        params["target_id"] = targetId.toString()
        // reply_uid is sent only for type 2 or 4; for any other type the replyUid argument is
        // ignored.
        if (type == 2 || type == 4) {
            params["reply_uid"] = replyUid.toString()
        }
        onRequestAction(HttpUrls.FOLLOW_URL, HttpUrls.getRequestBody(params), object : IRequestCallback {
            override fun onRequestSuccess(msg: String, response: String) {
                // On success the whole post is reloaded so the follow state shown comes from the
                // server.
                onLoadTieDetailsAction()
            }

            override fun onRequestFinish() {
                hideLoading()
            }

            override fun onRequestError(response: String) {
            }
        })
    }

    /**
     * Compared with onFollowAction, the type goes out as "collect_type" and the target as
     * "return_id".
     */
    fun onPraiseAction(type: Int, returnId: Int, clickedUid: Int) {
        showLoading("")
        val params = HashMap<String, String>()
        params["uid"] = getUId().toString()
        params["return_id"] = returnId.toString()
        params["clicked_uid"] = clickedUid.toString()
        params["collect_type"] = type.toString()
        onRequestAction(HttpUrls.TIE_PRAISE_URL, HttpUrls.getRequestBody(params), object : IRequestCallback {
            override fun onRequestSuccess(msg: String, response: String) {
                onLoadTieDetailsAction()
            }

            override fun onRequestFinish() {
                hideLoading()
            }

            override fun onRequestError(response: String) {
            }
        })
    }

    fun onAddCommentAction(type: Int, returnId: Int, content: String, replyUid: Int) {
        showLoading("")
        val params = HashMap<String, String>()
        params["uid"] = getUId().toString()
        params["type"] = type.toString()
        params["return_id"] = returnId.toString()
        // "star" is always sent as "0" for comments added here.
        params["star"] = "0"
        params["content"] = content
        // reply_uid is always sent here, unlike onFollowAction which sends it only for some types.
        params["reply_uid"] = replyUid.toString()
        onRequestAction(HttpUrls.TIE_COMMENT_ADD_URL, HttpUrls.getRequestBody(params), object : IRequestCallback {
            override fun onRequestSuccess(msg: String, response: String) {
                showToast(msg)
                onLoadTieDetailsAction()
            }

            override fun onRequestFinish() {
                hideLoading()
            }

            override fun onRequestError(response: String) {
            }
        })
    }

    /**
     * pId and xtPid are passed through unchanged as "pid" and "xt_pid" alongside the reply text.
     */
    fun onReplyCommentAction(type: Int, pId: Int, replyUid: Int, xtPid: Int, returnId: Int, content: String) {
        showLoading("")
        val params = HashMap<String, String>()
        params["uid"] = getUId().toString()
        params["pid"] = pId.toString()
        params["type"] = type.toString()
        params["reply_uid"] = replyUid.toString()
        params["xt_pid"] = xtPid.toString()
        params["return_id"] = returnId.toString()
        params["content"] = content
        onRequestAction(HttpUrls.TIE_COMMENT_REPLY_URL, HttpUrls.getRequestBody(params), object : IRequestCallback {
            override fun onRequestSuccess(msg: String, response: String) {
                showToast(msg)
                onLoadTieDetailsAction()
            }

            override fun onRequestFinish() {
                hideLoading()
            }

            override fun onRequestError(response: String) {
            }
        })
    }

    /**
     * The adapter and position travel through the dialog to the delete request so the row can be
     * removed from the list on success.
     */
    fun showDeleteCommentDialog(commentId: Int, adapter: CommentAdapter, position: Int) {
        TipsDialog(getContext(), object : TipsDialog.OnClick {
            override fun click(view: View) {
                when (view.id) {
                    R.id.tv_confirm -> {
                        onDeleteCommentAction(commentId, adapter, position)
                    }
                }
            }
        }).apply {
            show()
            setTips("删除后，对应的评论也将会被删除，是否确定删除？")
        }
    }

    private fun onDeleteCommentAction(commentId: Int, adapter: CommentAdapter, position: Int) {
        showLoading("")
        val params = HashMap<String, String>()
        params["uid"] = getUId().toString()
        params["comment_id"] = commentId.toString()
        params["type"] = "3"
        onRequestAction(HttpUrls.TIE_COMMENT_DEL_URL, HttpUrls.getRequestBody(params), object : IRequestCallback {
            override fun onRequestSuccess(msg: String, response: String) {
                showToast(msg)
                // The row is removed from the adapter at once, then the full reload replaces the
                // comment data with the server's.
                adapter.removeItem(position)
                onLoadTieDetailsAction()
            }

            override fun onRequestFinish() {
                hideLoading()
            }

            override fun onRequestError(response: String) {
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Outstanding requests are cancelled here because their callbacks touch this activity's
        // views and fragments.
        onCancelRequest()
    }

}
