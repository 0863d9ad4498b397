/*
 * Shows one order comment taken from the intent extra "commentItem": it fetches the comment's
 * details, fills the author, star rating, text, image grid and shop block, and lets the user
 * delete the comment after a confirmation dialog. initData checks the extra, hides both content
 * layouts and starts the load. The load's success callback shows either the empty layout or the
 * comment layout and stores the server comment id in mCommentId, which the delete button reads.
 * initImgRecyclerView must have created mAdapter before a load response arrives, because the
 * callback dereferences it with !!.
 */
package com.wt.meihekou.ui.act.store.order

import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.bingoogolapple.baseadapter.BGAOnItemChildClickListener
import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper
import cn.bingoogolapple.photopicker.activity.BGAPhotoPreviewActivity
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.valtavia.library.utils.image.ImageUtil
import com.wt.meihekou.R
import com.wt.meihekou.http.HttpUrls
import com.wt.meihekou.http.resp.CommentItemResp
import com.wt.meihekou.http.resp.ImgResp
import com.wt.meihekou.pro.BaseSDPath
import com.wt.meihekou.pro.IRequestCallback
import com.wt.meihekou.pro.ProAct
import com.wt.meihekou.utils.dialog.TipsDialog
import java.io.File
import kotlinx.android.synthetic.main.act_store_order_comment.*
import org.json.JSONObject
import per.wsj.library.AndRatingBar

class StoreOrderCommentAct : ProAct() {


    /**
     * Assigned in initData once the extra is present. onLoadCommentAction reads the extra again
     * rather than this field.
     */
    var mCommentItem: CommentItemResp? = null
    /**
     * Stays -1 until a load returns an info object. optInt then stores 0 if the id key is missing,
     * and 0 passes the -1 check in the delete handler.
     */
    var mCommentId = -1

    override fun getLayoutId(): Int {
        return R.layout.act_store_order_comment
    }

    override fun initView() {
        setTitle("查看评价")

        initImgRecyclerView()

        // Indicator mode makes the bar display-only, so the loaded star value cannot be changed by
        // touch.
        ratingBar.setIsIndicator(true)

    }

    override fun initListener() {
        // The delete flow needs a loaded comment id. Without one it shows a toast and closes.
        // Otherwise it opens TipsDialog and calls onDeleteCommentAction only when the clicked view
        // is the confirm button.
        text_delete.setOnClickListener {
            if (mCommentId == -1) {
                showToast("评论id有误")
                finish()
            } else {
                TipsDialog(getContext()).apply {
                    show()
                    setTips("确定要删除评论吗？")
                    setOnClickListener { v ->
                        if (v!!.id == R.id.tv_confirm) {
                            onDeleteCommentAction(mCommentId)
                        }
                    }
                }

            }
        }
    }

    override fun initData() {

        val commentItem = getCommentItem()
        if (commentItem == null) {
            showToast("评价对象有误")

            // Handler() binds to the current thread's looper, so finish runs 500 ms later on the
            // UI thread instead of at once.
            Handler().postDelayed({
                finish()
            }, 500)

        } else {

            // Both layouts stay hidden until the response decides which one to show.
            comment_empty_layout.visibility = View.GONE
            comment_layout.visibility = View.GONE
            mCommentItem = commentItem

            onLoadCommentAction()
        }
    }


    var mAdapter: ImgItemAdapter? = null
    fun initImgRecyclerView() {

        // Images are laid out four per row.
        rv_img.layoutManager = GridLayoutManager(mContext, 4)

        mAdapter = ImgItemAdapter(rv_img)

        rv_img.adapter = mAdapter
        rv_img.itemAnimator = DefaultItemAnimator()

        // Tapping an image opens a preview of every image in the adapter. A single image uses
        // previewPhoto. Several images use previewPhotos with currentPosition set to the tapped
        // index; for example, tapping position 2 of 3 opens the preview on the third URL.
        mAdapter!!.setOnItemChildClickListener(object : BGAOnItemChildClickListener {
            override fun onItemChildClick(parent: ViewGroup?, childView: View?, position: Int) {
                val model = mAdapter!!.getData()[position]
                val imgList = ArrayList<String>()
                for (resp: ImgResp in mAdapter!!.getData()) {
                    imgList.add(resp.imgurl)
                }

                val storeDir = File(BaseSDPath.BASE_ALBUM_IMG_PATH)

                // saveImgDir gives the preview screen the album folder as its save location.
                val builder = BGAPhotoPreviewActivity.IntentBuilder(getContext())
                        .saveImgDir(storeDir)
                if (imgList.size == 1) {
                    builder.previewPhoto(model.imgurl)
                } else if (imgList.size > 1) {
                    builder.previewPhotos(imgList).currentPosition(position)
                }
                startActivity(builder.build())
            }
        })
    }

    fun getCommentItem(): CommentItemResp? {

        // Returns null when the intent has no extras. When extras exist, the stored value is cast
        // to CommentItemResp.
        val extras: Bundle = intent.extras ?: return null

        return extras.getSerializable("commentItem") as CommentItemResp
    }

    private fun onLoadCommentAction() {
        // initData calls this only after getCommentItem returned non-null, which is what the !!
        // below relies on.
        val commentItem = getCommentItem()

        showLoading("")

        val map = HashMap<String, String>()
        map["uid"] = getUId().toString()
        map["token"] = getToken()
        map["type"] = commentItem!!.commentType.toString()
        map["return_id"] = commentItem.commentReturnId.toString()
        map["order_id"] = commentItem.commentOrderId.toString()

        onRequestAction(HttpUrls.COMMENT_ORDER_ITEM_URL,
                HttpUrls.getRequestBody(map),
                object : IRequestCallback {
                    override fun onRequestSuccess(msg: String, response: String) {

                        val obj = JSONObject(response)
                        val dataObj: JSONObject = obj.optJSONObject("data")
                        val infoObj = dataObj.optJSONObject("info")
                        // A response without an info object counts as "no comment". The empty
                        // layout is shown and the comment layout stays hidden.
                        if (infoObj == null) {
                            comment_empty_layout.visibility = View.VISIBLE
                        } else {
                            comment_empty_layout.visibility = View.GONE
                            comment_layout.visibility = View.VISIBLE

                            mCommentId = infoObj.optInt("id")

                            ImageUtil.getInstance().loadImage(getContext(), img_header,
                                    infoObj.optString("head_img"))

                            text_username.text = infoObj.optString("username")
                            text_create_time.text = infoObj.optString("create_date")

                            val star = infoObj.optDouble("star")
                            // The server's double is narrowed to float for the bar; for example,
                            // 4.5 becomes 4.5f.
                            ratingBar.rating = star.toFloat()
                            text_content.text = infoObj.optString("content").toString()

                            val type = object : TypeToken<List<ImgResp>>() {}.type
                            // imgarr arrives as a JSON array string that Gson parses into ImgResp
                            // objects. The result is passed to setData as it is.
                            val imgModelList: ArrayList<ImgResp>? = Gson().fromJson(infoObj.optString("imgarr"), type)
                            mAdapter!!.setData(imgModelList)


                            // 店铺信息
                            val goodsObj = dataObj.optJSONObject("return_info")

                            ImageUtil.getInstance().loadImage(getContext(), img_logo,
                                    goodsObj.optString("imgurl"))

                            text_shop_title.text = goodsObj.optString("title")
                            // An is_collect value of 1 selects the highlighted icon. Any other
                            // value, including 0 from a missing key, shows the normal icon.
                            val collectStatus = goodsObj.optInt("is_collect")
                            img_collection.setImageResource(if (collectStatus == 1) {
                                R.mipmap.pic_shop_collect_select
                            } else {
                                R.mipmap.pic_shop_collect_normal
                            })
                            text_collection_num.text = goodsObj.optString("collect_num").toString()

                            text_address.text = goodsObj.optString("address")
                        }
                    }

                    // An error changes no layout. Only onRequestFinish hides the loading
                    // indicator, which it does after both success and error.
                    override fun onRequestError(response: String?) {

                    }

                    override fun onRequestFinish() {
                        hideLoading()
                    }
                })
    }

    /**
     * The request sends the uid, the action type and the comment id.
     */
    fun onDeleteCommentAction(commentId: Int) {

        showLoading("")

        val map = HashMap<String, String>()
        map["uid"] = getUId().toString()
        map["type"] = "2"   // 2-删除
        map["comment_id"] = commentId.toString()

        onRequestAction(HttpUrls.TIE_COMMENT_DEL_URL,
                HttpUrls.getRequestBody(map),
                object : IRequestCallback {
                    // On success it shows the server's message and switches back to the empty
                    // layout. mCommentId keeps its value.
                    override fun onRequestSuccess(msg: String, response: String) {

                        showToast(msg)

                        comment_empty_layout.visibility = View.VISIBLE
                        comment_layout.visibility = View.GONE

                    }

                    override fun onRequestError(response: String?) {

                    }

                    override fun onRequestFinish() {
                        hideLoading()
                    }
                })
    }

    /**
     * BGA adapter that loads each ImgResp.imgurl into the imgItem view of its item layout.
     */
    class ImgItemAdapter(
            recyclerView: RecyclerView,
    ) : BGARecyclerViewAdapter<ImgResp>(recyclerView, R.layout.act_store_order_comment_img_item) {

        /**
         * Registering imgItem routes its clicks to the listener set in initImgRecyclerView, along
         * with the item position.
         */
        override fun setItemChildListener(helper: BGAViewHolderHelper, viewType: Int) {
            helper.setItemChildClickListener(R.id.imgItem)
        }

        override fun fillData(helper: BGAViewHolderHelper, position: Int, model: ImgResp) {

            val imgLogo = helper.getImageView(R.id.imgItem)

            ImageUtil.getInstance().loadImage(mContext, imgLogo, model.imgurl)
        }
    }
}
