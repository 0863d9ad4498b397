/*
 * Loads one post, whose id comes from the "tieId" intent extra, and shows it for review before it
 * is published or deleted. The details response holds "details", "shop_info", "comment_list" and
 * "comment_total_count", which are merged into a single TieResp. That TieResp goes to an image
 * fragment when invitation_type is 1 and to a video fragment otherwise, both placed in
 * content_container. The delete icon appears only when is_self is 1, and it leads through a
 * confirm dialog to the delete request. onRefreshAction, showShopDetails and onReleaseAction are
 * public entry points, and each request hides the loading indicator in onRequestFinish.
 */
package com.wt.meihekou.ui.act.tie

import android.os.Bundle
import android.os.Handler
import android.view.View

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.wt.meihekou.R
import com.wt.meihekou.http.HttpUrls
import com.wt.meihekou.http.resp.BannerResp
import com.wt.meihekou.http.resp.CommentResp
import com.wt.meihekou.http.resp.ShopResp
import com.wt.meihekou.http.resp.TieResp
import com.wt.meihekou.pro.IRequestCallback
import com.wt.meihekou.pro.ProAct
import com.wt.meihekou.ui.act.store.StoreDetailsAct
import com.wt.meihekou.ui.fragment.tie.TieDraftsImageReleaseFragment
import com.wt.meihekou.ui.fragment.tie.TieDraftsVideoReleaseFragment
import com.wt.meihekou.utils.dialog.TipsDialog

import org.json.JSONObject

class TieDraftsReleaseAct : ProAct() {

    /**
     * Each fragment is created on the first load that needs it and kept afterwards, so a reload
     * shows the existing fragment instead of adding another one to content_container.
     */
    var mImgDetailsFragment: TieDraftsImageReleaseFragment? = null
    var mVideoDetailsFragment: TieDraftsVideoReleaseFragment? = null

    override fun initView() {
        setTitle("发布")
    }

    override fun initListener() {
        toolbarRightImg.setOnClickListener {
            onDeleteAction()
        }
    }

    override fun initData() {
        onLoadTieDetailsAction()
    }

    /**
     * Returns -1 when the intent has no extras or no "tieId" key, and that -1 is then sent as the
     * post id.
     */
    private fun getTieId(): Int {
        val bundle = intent.extras ?: return -1
        return bundle.getInt("tieId", -1)
    }

    fun onRefreshAction() {
        onLoadTieDetailsAction()
    }

    /**
     * 显示 店铺 详情
     */
    fun showShopDetails(shopId: Int) {
        val bundle = Bundle()
        bundle.putInt("storeId", shopId)
        onIntent(StoreDetailsAct::class.java, bundle)
        // Closes this screen after launching the store screen, so it is not left underneath it.
        finish()
    }

    fun onDeleteAction() {
        val mTipsDialog = TipsDialog(getContext(), object : TipsDialog.OnClick {
            override fun click(view: View?) {
                // Only the confirm button starts the delete request; any other click in the dialog
                // does nothing here.
                if (view!!.id == R.id.tv_confirm) {
                    onDeleteTieAction()
                }
            }
        })
        mTipsDialog.show()
        mTipsDialog.setTips("确定要删除该条帖子吗？")
    }

    // 加载 帖子 详情
    private fun onLoadTieDetailsAction() {
        showLoading("")
        val map = HashMap<String, String>()
        map["uid"] = getUId().toString()
        map["id"] = getTieId().toString()
        onRequestAction(HttpUrls.TIE_DETAILS_URL, HttpUrls.getRequestBody(map), object : IRequestCallback{
            override fun onRequestSuccess(msg: String, response: String) {
                // Only "details" can stop the load (a null parse shows a toast); shop and comments
                // are attached to the parsed post afterwards.
                val jsonObject = JSONObject(response).getJSONObject("data")
                val detailsJson = jsonObject.getString("details")
                val mDetails = Gson().fromJson(detailsJson, TieResp::class.java)
                if (mDetails == null) {
                    showToast("帖子详情有误")
                    return
                }

                val shopJson = jsonObject.getString("shop_info")
                mDetails.shop_info = Gson().fromJson(shopJson, ShopResp::class.java)

                val commentListJson = jsonObject.getString("comment_list")
                mDetails.comment = Gson().fromJson(commentListJson, object : TypeToken<List<CommentResp>>() {}.type)
                // optInt yields 0 when the total is absent.
                mDetails.comment_num = jsonObject.optInt("comment_total_count")

                if (mDetails.is_self == 1) {
                    setRightImagViewDrawable(R.mipmap.pic_delete_black)
                } else {
                    hideRightImagView()
                }

                // Only invitation_type 1 is treated as an image post; every other value, including
                // 0, takes the video branch.
                if (mDetails.invitation_type == 1) {
                    if (mImgDetailsFragment == null) {
                        mImgDetailsFragment = TieDraftsImageReleaseFragment(mDetails)
                        addContainerFragement(R.id.content_container, mImgDetailsFragment!!)
                    } else {
                        // On a reload the image fragment is shown and handed the new details,
                        // while the video branch below only re-shows its fragment with the details
                        // it was created with.
                        showContainerFragement(mImgDetailsFragment!!)
                        mImgDetailsFragment!!.onRefreshDetails(mDetails)
                    }
                } else {
                    // The toolbar is hidden for video posts, so the delete icon set above is not
                    // visible there.
                    hideToolbar()
                    if (mVideoDetailsFragment == null) {
                        mVideoDetailsFragment = TieDraftsVideoReleaseFragment(mDetails)
                        addContainerFragement(R.id.content_container, mVideoDetailsFragment!!)
                    } else {
                        showContainerFragement(mVideoDetailsFragment!!)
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
        val map = HashMap<String, String>()
        map["uid"] = getUId().toString()
        map["type"] = "1"
        map["id"] = getTieId().toString()
        onRequestAction(HttpUrls.TIE_DELETE_URL, HttpUrls.getRequestBody(map), object : IRequestCallback{
            override fun onRequestSuccess(msg: String, response: String) {
                showToast(msg)
                // Returns result code 9999 to the launching screen, then closes 1000 ms later,
                // after the toast has been shown.
                setResult(9999)
                Handler().postDelayed({
                    finish()
                }, 1000)
            }

            override fun onRequestFinish() {
                hideLoading()
            }

            override fun onRequestError(response: String) {
            }

        })
    }

    // 发帖
    fun onReleaseAction(details: TieResp) {
        showLoading("")
        val paramMap = HashMap<String, String>()
        paramMap["uid"] = getUId().toString()
        paramMap["title"] = details.title
        paramMap["content"] = details.content
        paramMap["invitation_type"] = details.invitation_type.toString()
        paramMap["category_id"] = details.category_id.toString()
        // Every release request sends status "1", whatever the draft's own status is.
        paramMap["status"] = "1"
        paramMap["icon"] = details.icon

        // A shop_id of 0 is left out of the request entirely.
        if (details.shop_id != 0) {
            paramMap["shop_id"] = details.shop_id.toString()
        }

        if (details.invitation_type == 1) {
            val list: List<BannerResp> = details.imgarr_url
            // Example: image ids 5, 8 and 12 build "5,8,12," and then "5,8,12" once the trailing
            // comma is cut. An empty list sends no "imgarr" key.
            if (list.size > 0) {
                var imgIds = ""
                for (item in list) {
                    imgIds += item.img_id.toString() + ","
                }

                if (imgIds.length != 0) {
                    imgIds = imgIds.substring(0, imgIds.length - 1)
                }
                paramMap["imgarr"] = imgIds
            }
        } else {
            paramMap["video"] = details.video.toString()
        }

        // The draft's own id goes out as invitation_id alongside its edited fields.
        paramMap["invitation_id"] = details.id.toString()
        onRequestAction(HttpUrls.TIE_RELEASE_URL, HttpUrls.getRequestBody(paramMap), object : IRequestCallback{
            override fun onRequestSuccess(msg: String, response: String) {
                showToast(msg)
                // "data" is read as the new post's id in string form and passed to the success
                // screen as "tieId".
                val postData = JSONObject(response).getString("data")
                val tieId = postData.toInt()
                val bundle = Bundle()
                bundle.putInt("tieId", tieId)
                onIntent(TieReleaseSuccessAct::class.java, bundle)

                // This screen closes 500 ms after the success screen is launched.
                Handler().postDelayed({
                    finish()
                }, 500)
            }

            override fun onRequestFinish() {
                hideLoading()
            }

            override fun onRequestError(response: String) {

            }

        })
    }

    override fun getLayoutId(): Int {
        return R.layout.act_tie_details
    }

    /**
     * Pending requests are cancelled when the screen is destroyed, so their callbacks do not touch
     * views that are gone.
     */
    override fun onDestroy() {
        super.onDestroy()
        onCancelRequest()
    }
}
