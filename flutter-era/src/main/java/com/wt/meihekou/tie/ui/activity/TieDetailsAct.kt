/*
 * Shows the details of one post, identified by the "tieId" extra of the launching intent. On start
 * it shows a loading view and requests the details, then merges the shop info, comment list and
 * comment count from the response into one TieResp. It shows that in either an image fragment or a
 * video fragment inside content_container. Follow, praise, comment, reply and comment-delete are
 * public methods that post to the server and, on success, reload the details so the visible
 * fragment is refreshed from server state. Deleting the post returns result 9999, and opening a
 * shop returns result 1001 carrying "shopId"; outstanding requests are cancelled on destroy.
 */
package com.wt.meihekou.tie.ui.activity

import android.os.Bundle
import android.os.Handler
import android.view.View

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.wt.meihekou.R
import com.wt.meihekou.base.IRequestCallback
import com.wt.meihekou.base.ProAct
import com.wt.meihekou.http.HttpUrls
import com.wt.meihekou.http.resp.CommentResp
import com.wt.meihekou.http.resp.ShopResp
import com.wt.meihekou.http.resp.TieResp
import com.wt.meihekou.tie.adapter.CommentAdapter
import com.wt.meihekou.tie.ui.fragment.TieDetailsImageFragment
import com.wt.meihekou.tie.ui.fragment.TieDetailsVideoFragment
import com.wt.meihekou.tie.utils.dialog.TipsDialog

import org.json.JSONObject

class TieDetailsAct : ProAct() {

    /**
     * 普通图片帖子详情
     */
    var mImgDetailsFragment:TieDetailsImageFragment?=null

    /**
     * 视频帖子详情
     */
    var mVideoDetailsFragment:TieDetailsVideoFragment?=null

    /**
     * 初始化控件
     */
    override fun init() {
    }

    /**
     * 初始化监听
     */
    override fun initListener() {
        // The right toolbar image acts as the delete button; it is only given a drawable when the
        // loaded post has is_self == 1, and it is hidden otherwise.
        toolbarRightImg.setOnClickListener {
            onDeleteAction()
        }
    }

    /**
     * 初始化数据
     */
    override fun initData() {
        // The loading view is hidden by onRequestFinish of the details request, whether the
        // request succeeds or fails.
        showLoading("")
        onLoadTieDetailsAction()
    }

    override fun getLayoutId(): Int {
        return R.layout.act_tie_details
    }

    /**
     * 获取帖子ID
     */
    private fun getTieId():Int{
        // Returns -1 when there are no extras or no "tieId" key, and that -1 is then sent to the
        // server as the post id.
        if (intent.extras==null){
            return -1
        }
        val  bundle = intent.extras
        return bundle!!.getInt("tieId", -1)
    }

    /**
     * 刷新帖子详情
     */
    fun onRefreshAction(){
        onLoadTieDetailsAction()
    }

    /**
     * 跳转店铺详情
     */
    fun showShopDetails(shopId:Int){
        val b = Bundle()
        b.putInt("shopId",shopId)
        // The shop id is added to this activity's own launching intent, so the result data also
        // still carries "tieId"; the caller reads "shopId" from result code 1001.
        intent.putExtras(b)
        setResult(1001,intent)
        finish()
    }

    /**
     * 删除帖子
     */
    fun onDeleteAction(){
        val dialog = TipsDialog(getContext(), object :TipsDialog.OnClick{
            override fun click(view: View?) {
                // Only the confirm button starts the deletion; any other clicked view does nothing
                // here.
                when(view!!.id){
                    R.id.dialog_determine_tv ->{
                        onDeleteTieAction()
                    }
                }
            }
        })
        dialog.show()
        dialog.setTips("确定要删除该条帖子吗？")
    }

    /**
     * 获取帖子详情
     */
    private fun onLoadTieDetailsAction(){
        val map = HashMap<String,String>()
        // Both values are sent as strings, e.g. uid 12 and tieId 345 give {"uid":"12","id":"345"}.
        map["uid"] = getUId().toString()
        map["id"] = getTieId().toString()
        onRequestAction(HttpUrls.TIE_DETAILS_URL,HttpUrls.getRequestBody(map),object :IRequestCallback{
            override fun onRequestSuccess(msg: String, response: String) {
                val json = JSONObject(response)
                // getJSONObject and getString throw JSONException when "data" or "details" is
                // missing, and nothing in this callback catches it.
                val data = json.getJSONObject("data")
                val details = data.getString("details")
                val tieDetails = Gson().fromJson<TieResp>(details,TieResp::class.java)
                // Gson yields null when "details" holds JSON null or is empty, so the post is not
                // shown and only a toast appears.
                if (tieDetails==null){
                    showToast("帖子详情有误")
                    return
                }
                val shopDetails = data.getString("shop_info")
                val shopResp = Gson().fromJson<ShopResp>(shopDetails,ShopResp::class.java)
                tieDetails.shop_info = shopResp

                val comments = data.getString("comment_list")
                // A TypeToken is needed because a plain Class cannot express
                // MutableList<CommentResp> after generic erasure.
                val commentList = Gson().fromJson<MutableList<CommentResp>>(comments,object :TypeToken<MutableList<CommentResp>>(){}.type)
                tieDetails.comment = commentList

                // optInt gives 0 when "comment_total_count" is absent.
                tieDetails.comment_num = data.optInt("comment_total_count")

                if (tieDetails.is_self==1){
                    setRightImagViewDrawable(R.mipmap.pic_delete_gray)
                }else{
                    hideRightImagView()
                }

                // Only type 1 counts as an image post; every other value, including 0, takes the
                // video branch, which hides the whole toolbar along with the delete icon.
                if (tieDetails.invitation_type==1){//普通帖子
                    // The first successful load creates and adds the fragment; every later load,
                    // such as one triggered after a follow or comment, reuses it and passes in the
                    // new details.
                    if (mImgDetailsFragment==null){
                        mImgDetailsFragment = TieDetailsImageFragment(tieDetails)
                        addContainerFragement(R.id.content_container,mImgDetailsFragment!!)
                    }else{
                        showContainerFragement(mImgDetailsFragment!!)
                        mImgDetailsFragment!!.onRefreshDetails(tieDetails)
                    }
                }else{//视频帖子
                    hideToolbar()
                    if (mVideoDetailsFragment==null){
                        mVideoDetailsFragment = TieDetailsVideoFragment(tieDetails)
                        addContainerFragement(R.id.content_container,mVideoDetailsFragment!!)
                    }else{
                        showContainerFragement(mVideoDetailsFragment!!)
                        mVideoDetailsFragment!!.onRefreshDetails(tieDetails)
                    }
                }
            }

            // Errors are ignored here; onRequestFinish still hides the loading view.
            override fun onRequestError(response: String) {

            }

            override fun onRequestFinish() {
                hideLoading()
            }
        })
    }

    /**
     * 删除帖子
     */
    private fun onDeleteTieAction(){
        showLoading("")
        val map = HashMap<String,String>()
        map["uid"] = getUId().toString()
        // Type 1 marks a post deletion; comment deletion below sends type 3 to a different
        // endpoint.
        map["type"] = 1.toString()
        map["id"] = getTieId().toString()
        onRequestAction(HttpUrls.TIE_DELETE_URL,HttpUrls.getRequestBody(map),object :IRequestCallback{
            override fun onRequestSuccess(msg: String, response: String) {
                showToast(msg)
                // Result 9999 tells the caller the post was deleted; finishing is delayed 1000 ms
                // on this thread's looper, so the toast shows while the screen is still open.
                setResult(9999)
                Handler().postDelayed({finish()},1000)
            }

            override fun onRequestError(response: String) {

            }

            override fun onRequestFinish() {
                hideLoading()
            }
        })
    }

    /**
     * 关注事件，类型为2或4时附带replyUid
     * @param type:类型
     * @param targetId:关注目标ID
     * @param replyUid:被关注用户ID
     */
    fun onFollowAction(type:Int,targetId:Int,replyUid:Int){
        showLoading("")
        val map = HashMap<String,String>()
        map["uid"] = getUId().toString()
        map["type"] = type.toString()
        map["target_id"] = targetId.toString()
        // reply_uid is sent only for types 2 and 4; for any other type the replyUid argument is
        // ignored.
        if (type==2||type==4){
            map["reply_uid"] = replyUid.toString()
        }
        onRequestAction(HttpUrls.FOLLOW_URL,HttpUrls.getRequestBody(map),object :IRequestCallback{
            override fun onRequestSuccess(msg: String, response: String) {
                showToast(msg)
                // After a successful follow, the details are reloaded so that the follow state
                // shown comes from the server.
                onLoadTieDetailsAction()
            }

            override fun onRequestError(response: String) {

            }

            override fun onRequestFinish() {
                hideLoading()
            }
        })
    }

    /**
     * 点赞
     * @param type:收藏||点赞类型
     * @param returnId:被点赞对象ID
     * @param clickedUid:是被点赞的人ID
     */
    fun onPraiseAction(type:Int,returnId:Int,clickedUid:Int){
        showLoading("")
        val map = HashMap<String,String>()
        map["uid"] = getUId().toString()
        map["return_id"] = returnId.toString()
        map["clicked_uid"] = clickedUid.toString()
        // The type argument is sent as collect_type, so this one endpoint handles both likes and
        // collections.
        map["collect_type"] = type.toString()
        onRequestAction(HttpUrls.TIE_PRAISE_URL,HttpUrls.getRequestBody(map),object :IRequestCallback{
            override fun onRequestSuccess(msg: String, response: String) {
                showToast(msg)
                onLoadTieDetailsAction()
            }

            override fun onRequestError(response: String) {

            }

            override fun onRequestFinish() {
                hideLoading()
            }
        })
    }

    /**
     * 添加评论
     * @param type:评论类型
     * @param returnId:被评论对象ID
     * @param content:评论内容
     * @param replyUid:评论用户ID
     */
    fun onAddCommentAction(type:Int,returnId:Int,content:String,replyUid:Int){
        showLoading("")
        val map = HashMap<String,String>()
        map["uid"] = getUId().toString()
        map["type"] = type.toString()
        map["return_id"] = returnId.toString()
        // The star rating is always sent as 0 for comments on posts.
        map["star"] = 0.toString()
        map["content"] = content
        // replyUid is always sent here, unlike in onFollowAction.
        map["reply_uid"] = replyUid.toString()
        onRequestAction(HttpUrls.TIE_COMMENT_ADD_URL,HttpUrls.getRequestBody(map),object :IRequestCallback{
            override fun onRequestSuccess(msg: String, response: String) {
                showToast(msg)
                onLoadTieDetailsAction()
            }

            override fun onRequestError(response: String) {

            }

            override fun onRequestFinish() {
                hideLoading()
            }
        })
    }

    /**
     * 回复评论
     * @param type:评论类型
     * @param pId:评论或回复ID
     * @param xtPid:回复评论或回复回复ID
     * @param replyUid:回复用户ID
     * @param returnId:被评论对象ID
     * @param content:评论内容
     */
    fun onReplyCommentAction(type:Int,pId:Int,replyUid:Int,xtPid:Int,returnId:Int,content:String){
        showLoading("")
        val map = HashMap<String,String>()
        map["uid"] = getUId().toString()
        // pid is the comment or reply being answered; xt_pid is sent alongside it as a separate
        // id.
        map["pid"] = pId.toString()
        map["type"] = type.toString()
        map["reply_uid"] = replyUid.toString()
        map["xt_pid"] = xtPid.toString()
        map["return_id"] = returnId.toString()
        map["content"] = content
        onRequestAction(HttpUrls.TIE_COMMENT_REPLY_URL,HttpUrls.getRequestBody(map),object :IRequestCallback{
            override fun onRequestSuccess(msg: String, response: String) {
                showToast(msg)
                onLoadTieDetailsAction()
            }

            override fun onRequestError(response: String) {

            }

            override fun onRequestFinish() {
                hideLoading()
            }
        })
    }

    /**
     * 显示删除评论
     */
    fun showDeleteCommentDialog(commentId:Int,adapter:CommentAdapter,position:Int){
        val dialog = TipsDialog(getContext(), object :TipsDialog.OnClick{
            override fun click(view: View?) {
                when(view!!.id){
                    R.id.dialog_determine_tv ->{
                        // The captured adapter and position are passed on, so the row removed
                        // later is the one that was long-clicked or tapped when the dialog opened.
                        onDeleteCommentAction(commentId,adapter,position)
                    }
                }
            }
        })
        dialog.show()
        dialog.setTips("删除后，对应的评论也将会被删除，是否确定删除？")
    }

    /**
     * 删除评论
     */
    private fun onDeleteCommentAction(commentId:Int,adapter:CommentAdapter,position:Int){
        showLoading("")
        val map = HashMap<String,String>()
        map["uid"] = getUId().toString()
        map["comment_id"] = commentId.toString()
        map["type"] = 3.toString()
        onRequestAction(HttpUrls.TIE_COMMENT_DEL_URL,HttpUrls.getRequestBody(map),object :IRequestCallback{
            override fun onRequestSuccess(msg: String, response: String) {
                showToast(msg)
                // The row is removed from the adapter at once, then the full details are reloaded,
                // which passes a fresh comment list to the fragment.
                adapter.removeItem(position)
                onLoadTieDetailsAction()
            }

            override fun onRequestError(response: String) {

            }

            override fun onRequestFinish() {
                hideLoading()
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels requests started through onRequestAction, so their callbacks are not left
        // pending after the activity is gone.
        onCancelRequest()
    }


}
