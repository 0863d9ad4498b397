/*
 * Displays one submitted comment, described by the CommentItemResp passed in the "commentItem"
 * extra. That item supplies the ids for the request and, when its comment type is 1, the product
 * header filled from its own fields. initView builds the image grid before initData runs, because
 * the request callback writes into mAdapter. The response fills the rating, the text and the image
 * list. Tapping an image opens a photo preview of all loaded images, starting at the one tapped.
 */
package com.wt.meihekou.ui.act.shop.order

import android.os.Handler
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper
import cn.bingoogolapple.photopicker.activity.BGAPhotoPreviewActivity
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.valtavia.library.utils.image.ImageUtil
import com.valtavia.library.weight.font.BoldTextView
import com.valtavia.library.weight.font.MediumTextView
import com.wt.meihekou.R
import com.wt.meihekou.http.HttpUrls
import com.wt.meihekou.http.resp.CommentItemResp
import com.wt.meihekou.http.resp.ImgResp
import com.wt.meihekou.pro.BaseSDPath
import com.wt.meihekou.pro.IRequestCallback
import com.wt.meihekou.pro.ProAct
import org.json.JSONObject
import per.wsj.library.AndRatingBar
import java.io.File

//订单 - 查看评论
class OrderCommentAct : ProAct() {

    /**
     * Kept for reference; onLoadCommentAction reads the item from the intent again rather than
     * using this field.
     */
    var mCommentItem: CommentItemResp? = null
    /**
     * Created in initImgRecyclerView; the request callback replaces its data.
     */
    var mAdapter: ImgItemAdapter? = null

    override fun getLayoutId(): Int {
        return R.layout.act_order_comment
    }

    override fun initView() {
        setTitle("查看评价")
        initImgRecyclerView()
        // Indicator mode makes the rating bar display-only, so the loaded star value cannot be
        // changed by touch.
        findViewById<AndRatingBar>(R.id.ratingBar).setIsIndicator(true)
    }

    override fun initListener() {

    }

    override fun initData() {
        // Without a comment item, the screen shows a toast, returns before any request, and closes
        // 500 ms later.
        val commentItem = getCommentItem() ?: run {
            showToast("评价对象有误")
            Handler().postDelayed({
                finish()
            }, 500)
            return
        }
        mCommentItem = commentItem
        // The product header is filled and shown only for type 1; for other types product_layout
        // keeps its layout-defined visibility.
        if (commentItem.getCommentType() == 1) {
            findViewById<RelativeLayout>(R.id.product_layout).visibility = View.VISIBLE
            ImageUtil.getInstance().loadImage(context, findViewById<ImageView>(R.id.img_product), commentItem.getItemImgUrl())
            findViewById<BoldTextView>(R.id.text_product_title).text = commentItem.getItemTitle()
            findViewById<BoldTextView>(R.id.text_price).text = stringToFormat(commentItem.getItemPrice().toString())
            // Shown as "x " followed by the count, for example "x 2".
            findViewById<MediumTextView>(R.id.text_num).text = "x " + commentItem.getItemNum().toString()
        }

        onLoadCommentAction()
    }


    fun initImgRecyclerView() {
        findViewById<RecyclerView>(R.id.rv_img).apply {
            // Three images per row.
            layoutManager = GridLayoutManager(this@OrderCommentAct.mContext, 3)
            mAdapter = ImgItemAdapter(this)
            adapter = mAdapter
            itemAnimator = DefaultItemAnimator()
        }

        //子项目的点击事件

        mAdapter!!.setOnItemChildClickListener { parent, childView, position ->
            val resp = mAdapter!!.data[position]

            // Collects every image url in adapter order, so the preview index matches the tapped
            // position.
            val list = ArrayList<String>()
            for (mImgResp in mAdapter!!.data) {
                list.add(mImgResp.getImgurl())
            }

            val file = File(BaseSDPath.BASE_ALBUM_IMG_PATH)
            val builder = BGAPhotoPreviewActivity.IntentBuilder(context)
                .saveImgDir(file) // 保存图片的目录

            // A single image uses the single-photo preview; several images use the list preview
            // opened at the tapped index.
            if (list.size == 1) {
                builder.previewPhoto(list[0])
            } else if (list.size > 1) {
                builder.previewPhotos(list).currentPosition(position) // 当前预览图片的索引
            }
            startActivity(builder.build())

        }

    }

    fun getCommentItem(): CommentItemResp? {
        val bundle = intent.extras ?: return null
        return bundle.getSerializable("commentItem") as CommentItemResp?
    }

    private fun onLoadCommentAction() {
        // Read again from the intent; initData has already returned when it is null, so the !!
        // below holds.
        val commentItem = getCommentItem()
        showLoading("")
        val map = hashMapOf<String, String>()
        map["uid"] = getUId().toString()
        map["token"] = getToken()
        // The comment type, return id and order id from the item tell the server which comment to
        // return.
        map["type"] = commentItem!!.getCommentType().toString()
        map["return_id"] = commentItem.getCommentReturnId().toString()
        map["order_id"] = commentItem.getCommentOrderId().toString()

        onRequestAction(HttpUrls.COMMENT_ORDER_ITEM_URL, HttpUrls.getRequestBody(map), object : IRequestCallback {

            override fun onRequestSuccess(msg: String?, response: String?) {
                // Reads the "info" object nested under "data".
                val info = JSONObject(response).optJSONObject("data").optJSONObject("info")
                // optDouble gives NaN when "star" is absent.
                val optDouble = info.optDouble("star")
                findViewById<AndRatingBar>(R.id.ratingBar).rating = optDouble.toFloat()

                val s = info.optString("content")

                findViewById<MediumTextView>(R.id.text_content).text = s

                // "imgarr" holds a JSON array of image objects, parsed into the adapter's item
                // type.
                val list: java.util.ArrayList<ImgResp>? = Gson().fromJson(info.optString("imgarr"),
                    object : TypeToken<List<ImgResp>>() {}.type
                )

                // Replaces the whole grid content with the parsed list.
                mAdapter!!.data = list

            }

            override fun onRequestError(response: String?) {
            }

            // Runs after success and after error, so the loading indicator always closes.
            override fun onRequestFinish() {
                hideLoading()
            }
        })
    }

    /**
     * Grid adapter for the comment images; registering imgItem as a child-click target is what
     * makes taps reach the preview listener.
     */
    class ImgItemAdapter(recyclerView: RecyclerView) : BGARecyclerViewAdapter<ImgResp>(recyclerView, R.layout.act_comment_order_img_item) {
        override fun setItemChildListener(helper: BGAViewHolderHelper, viewType: Int) {
            helper.setItemChildClickListener(R.id.imgItem)
        }

        override fun fillData(helper: BGAViewHolderHelper, position: Int, model: ImgResp) {
            val imageView = helper.getImageView(R.id.imgItem)
            ImageUtil.getInstance().loadImage(mContext, imageView, model.getImgurl())
        }

    }
}
