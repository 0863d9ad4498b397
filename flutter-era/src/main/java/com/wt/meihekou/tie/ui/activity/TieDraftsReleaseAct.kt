/*
 * Loads a draft post by the id in the intent's "tieId" extra and shows it in an image or a video
 * fragment, chosen by its invitation_type. It also lets the owner delete the draft and publish it.
 * The detail response is assembled into one TieResp from its details, shop_info, comment_list and
 * comment_total_count fields. That TieResp goes to the fragment. The two fragment fields hold the
 * fragments across reloads, so a refresh reuses them instead of adding new ones. onReleaseAction
 * sends the edited TieResp to the release endpoint and, on success, opens TieReleaseSuccessAct
 * with the new post id.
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
import com.wt.meihekou.http.resp.BannerResp
import com.wt.meihekou.http.resp.CommentResp
import com.wt.meihekou.http.resp.ShopResp
import com.wt.meihekou.http.resp.TieResp
import com.wt.meihekou.tie.ui.fragment.TieDraftsImageReleaseFragment
import com.wt.meihekou.tie.ui.fragment.TieDraftsVideoReleaseFragment
import com.wt.meihekou.tie.utils.dialog.TipsDialog
import org.json.JSONObject

//草稿箱发帖
class TieDraftsReleaseAct : ProAct() {

    /**
     * Created on the first successful load of an image post; later loads show it again and push
     * the new details through onRefreshDetails.
     */
    var mImgDetailsFragment: TieDraftsImageReleaseFragment? = null
    /**
     * Created on the first load of a non-image post; later loads only show it again and do not
     * pass it the reloaded details.
     */
    var mVideoDetailsFragment: TieDraftsVideoReleaseFragment? = null

    override fun getLayoutId(): Int {
        return R.layout.act_tie_details
    }

    override fun init() {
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
     * Gives -1 when the intent has no extras or no "tieId" key, and that -1 is then sent as the id
     * in both the detail and the delete request.
     */
    private fun getTieId(): Int {
        intent.extras?.let {
            return it.getInt("tieId", -1)
        }
        return -1
    }

    /**
     * Public entry for reloading; it repeats the same detail request that initData makes.
     */
    fun onRefreshAction() {
        onLoadTieDetailsAction()
    }

    //删除
    fun onDeleteAction() {
        // The delete request runs only when the clicked view is btn_ok; any other button just
        // closes the flow.
        val dialog = TipsDialog(context, object : TipsDialog.OnClick {
            override fun click(view: View?) {
                if (view!!.id == R.id.btn_ok) {
                    onDeleteTieAction()
                }
            }
        })
        dialog.show()
        dialog.setTips("确定要删除该条帖子吗？")
    }

    /**
     * The "data" object must hold "details", "shop_info" and "comment_list" as strings, because
     * getString throws when a key is missing; a missing comment_total_count becomes 0 through
     * optInt.
     */
    private fun onLoadTieDetailsAction() {
        showLoading("")
        val params: MutableMap<String, String> = HashMap()
        params["uid"] = uId.toString()
        params["id"] = getTieId().toString()
        onRequestAction(HttpUrls.TIE_DETAILS_URL, HttpUrls.getRequestBody(params), object : IRequestCallback {
            override fun onRequestSuccess(msg: String?, response: String?) {
                val data = JSONObject(response).getJSONObject("data")
                val details = Gson().fromJson<TieResp>(data.getString("details"), TieResp::class.java)
                // A null details result stops here with a toast, before any fragment is created or
                // updated.
                if (details == null) {
                    showToast("帖子详情有误")
                    return
                }
                details.shop_info = Gson().fromJson<ShopResp>(data.getString("shop_info"), ShopResp::class.java)
                details.setComment(Gson().fromJson<MutableList<CommentResp>>(data.getString("comment_list"), object : TypeToken<MutableList<CommentResp>>() {}.type))
                details.setComment_num(data.optInt("comment_total_count"))
                // The delete icon is shown only when is_self is 1; otherwise the right toolbar
                // image is hidden.
                if (details.is_self == 1) {
                    setRightImagViewDrawable(R.mipmap.pic_delete_black)
                } else {
                    hideRightImagView()
                }

                //type                 --  1:图文  2:视频
                if (details.invitation_type == 1) {
                    if (mImgDetailsFragment == null) {
                        mImgDetailsFragment = TieDraftsImageReleaseFragment(details)
                        addContainerFragement(R.id.content_container, mImgDetailsFragment)
                    } else {
                        showContainerFragement(mImgDetailsFragment)
                        mImgDetailsFragment!!.onRefreshDetails(details)
                    }

                } else {
                    hideToolbar()
                    if (mVideoDetailsFragment == null) {
                        mVideoDetailsFragment = TieDraftsVideoReleaseFragment(details)
                        addContainerFragement(R.id.content_container, mVideoDetailsFragment)
                    } else {
                        showContainerFragement(mVideoDetailsFragment)
                    }
                }
            }

            override fun onRequestFinish() {
                hideLoading()
            }

            override fun onRequestError(msg: String?) {
            }
        })
    }

    /**
     * The delete request always sends type "1". On success it sets result code 9999 for the
     * caller, then posts finish 1000 ms later, after the toast has been shown.
     */
    private fun onDeleteTieAction() {
        showLoading("")

        val params: MutableMap<String, String> = HashMap()
        params["uid"] = uId.toString()
        params["type"] = "1"
        params["id"] = getTieId().toString()
        onRequestAction(HttpUrls.TIE_DELETE_URL, HttpUrls.getRequestBody(params), object : IRequestCallback {
            override fun onRequestSuccess(msg: String?, response: String?) {
                showToast(msg)
                setResult(9999)
                Handler().postDelayed({
                    finish()
                }, 1000)

            }

            override fun onRequestFinish() {
                hideLoading()
            }

            override fun onRequestError(msg: String?) {
            }
        })
    }

    //发布
    fun onReleaseAction(details: TieResp) {
        // Publishing sends the edited details with status "1" and the draft's own id as
        // invitation_id.
        showLoading("")

        val params: MutableMap<String, String> = HashMap()
        params["uid"] = uId.toString()
        params["title"] = details.title
        params["invitation_type"] = details.invitation_type.toString()
        params["category_id"] = details.category_id.toString()
        params["status"] = "1"
        params["icon"] = details.icon

        // A product_id of 0 counts as no linked product, so the parameter is left out.
        if (details.product_id != 0) {
            //商品id
            params["product_id"] = details.product_id.toString()
        }
        if (details.invitation_type == 1) {
            val imgarr = details.imgarr_url
            // Image ids are joined with commas and the trailing comma is cut. For example, ids 5
            // and 8 build "5,8," and send "5,8". An empty image list sends no imgarr at all.
            if (imgarr.size > 0) {
                var imgIds = ""
                for (resp: BannerResp in imgarr) {
                    imgIds += "${resp.id},"
                }
                params["imgarr"] = if (imgIds.isNotEmpty()) {
                    imgIds.substring(0, imgIds.length - 1)
                } else {
                    imgIds
                }
            }
        } else {
            params["video"] = details.video.toString()
        }
        params["invitation_id"] = details.id.toString()
        onRequestAction(HttpUrls.TIE_RELEASE_URL, HttpUrls.getRequestBody(params), object : IRequestCallback {
            override fun onRequestSuccess(msg: String?, response: String?) {
                showToast(msg)
                // The response's "data" must be a numeric string, because toInt throws otherwise.
                // That number is the published post's id, handed to the success screen as "tieId"
                // before this screen finishes 500 ms later.
                val tieId = JSONObject(response).getString("data").toInt()
                val bundle = Bundle()
                bundle.putInt("tieId", tieId)
                onIntent(TieReleaseSuccessAct::class.java, bundle)
                Handler().postDelayed({
                    finish()
                }, 500)
            }

            override fun onRequestFinish() {
                hideLoading()
            }

            override fun onRequestError(msg: String?) {
            }

        })
    }

    /**
     * Cancels outstanding requests through the base class when the screen is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        onCancelRequest()
    }
}
