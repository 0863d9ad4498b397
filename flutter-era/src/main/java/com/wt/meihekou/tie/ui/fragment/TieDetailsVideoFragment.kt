/*
 * Shows the details of one video post: it plays the post's video on a loop, fills in the author,
 * title, shop, like and comment details, and passes taps on to the hosting TieDetailsAct. The post
 * is kept as a Serializable in the fragment's arguments, so every read of mTieDetails goes through
 * that bundle. The lifecycle overrides pause, resume and release the player. Screens opened with
 * request code 9999 report back through onActivityResult, which either closes the host or asks it
 * to refresh.
 */
package com.wt.meihekou.tie.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.view.View

import com.valtavia.library.utils.image.ImageUtil
import com.valtavia.library.utils.network.NetworkHelper
import com.wt.meihekou.R
import com.wt.meihekou.base.ProFragment
import com.wt.meihekou.http.HttpUrls
import com.wt.meihekou.http.resp.TieResp
import com.wt.meihekou.tie.ui.activity.CommentAct
import com.wt.meihekou.tie.ui.activity.TieDetailsAct
import com.wt.meihekou.tie.ui.activity.TiePersonalAct
import com.wt.meihekou.tie.utils.dialog.TieShareDialog
import com.wt.meihekou.tie.utils.share.WXShare
import com.wt.meihekou.tie.video.controller.DefultVideoController
import com.wt.meihekou.tie.video.view.TieCustomBottomView

import kotlinx.android.synthetic.main.fragment_tie_details_video.*

class TieDetailsVideoFragment() : ProFragment() {
    // The arguments bundle must exist before mTieDetails is assigned, because its setter writes
    // through requireArguments(), which throws when arguments are null.
    constructor(details: TieResp) : this() {
        arguments = Bundle()
        mTieDetails = details
    }

    // Stored under the key "details" in the arguments rather than in a field, so the post is
    // restored with the arguments when the fragment is recreated; each get reads it back from the
    // bundle.
    var mTieDetails: TieResp
        get() = requireArguments().getSerializable("details") as TieResp
        set(value) = requireArguments().putSerializable("details", value)

    override fun getRootLayoutResID(): Int {
        return R.layout.fragment_tie_details_video
    }

    override fun processLogic(savedInstanceState: Bundle?) {

    }

    override fun initView() {
        // mTieDetails is non-null by type, so this check never returns here; the view setup below
        // relies on the details kept in the arguments.
        if (mTieDetails == null) return
        // Top padding equal to the status bar height keeps the bar's buttons below the status bar.
        bar_layout.setPadding(0, getStatusBarHeight(),0,0)
        initVideoPlayer()
    }

    override fun initListener() {
        // Every handler below casts context to TieDetailsAct, so this fragment may only be
        // attached to that activity; any other host gives a ClassCastException on tap.
        img_back.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                (context as TieDetailsAct).onBackAction()
            }
        })
        img_delete.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                (context as TieDetailsAct).onDeleteAction()
            }
        })
        img_share.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // A tap on wx_layout shares to a WeChat session; a tap on any other view in the
                // dialog shares to the timeline. The same title, text and HttpUrls.SHARE_URL are
                // used in both cases.
                TieShareDialog(context, object : TieShareDialog.OnClick {
                    override fun click(v: View?) {
                        val shareTitle = resources.getString(R.string.app_name)
                        val shareText = "玩转梅河口欢迎您的使用"
                        val shareURL = HttpUrls.SHARE_URL
                        val share = WXShare(context)
                        if (v!!.id == R.id.wx_layout) {
                            share.shareWXSessionAction(shareTitle, shareText, shareURL, null)
                        } else {
                            share.shareWXTimelineAction(shareTitle, shareText, shareURL, null)
                        }
                    }
                }).show()

            }
        })
        // Passes the post author's uid to the host's follow action, with the fixed arguments 1 and
        // -1.
        img_collection.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                (context as TieDetailsAct).onFollowAction(1, mTieDetails.uid, -1)
            }
        })
        img_header.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // Opens the author's personal page with request code 9999, so its result is
                // handled in onActivityResult.
                var bundle = Bundle()
                bundle.putInt("userId", mTieDetails.uid)
                onIntentForResult(TiePersonalAct::class.java, bundle, 9999)
            }
        })
        fabulous_layout.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                (context as TieDetailsAct).onPraiseAction(1, mTieDetails.id, mTieDetails.uid)
            }
        })
        comment_layout.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                var bundle = Bundle()
                // The comment screen gets the post id, the is_self flag and the author's uid as
                // the reply target; it also reports back under request code 9999.
                bundle.putInt("returnId", mTieDetails.id)
                bundle.putInt("isSelf", mTieDetails.is_self)
                bundle.putInt("replyUid", mTieDetails.uid)
                onIntentForResult(CommentAct::class.java, bundle, 9999)
            }
        })
        shop_layout.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                (context as TieDetailsAct).showShopDetails(mTieDetails.shopInfo.id)
            }
        })

    }

    override fun initData() {
        if (mTieDetails == null) return
        // The toast appears whenever getAPNType returns anything other than 1.
        if (NetworkHelper.getAPNType(context) != 1) showToast("当前为非Wi-Fi环境，请注意流量消耗")
        ImageUtil.getInstance().loadCircleImage(context, img_header, mTieDetails.head_icon_url, 0)
        text_username.text = mTieDetails.username
        text_content.text = mTieDetails.title
        var shopInfo = mTieDetails.shopInfo
        // The shop block is shown only when shopInfo is present and has a nonzero id. For example,
        // a comment_score of 4 shows the text "4分" and 4.0 stars on a read-only rating bar.
        if (shopInfo != null && shopInfo.id != 0) {
            shop_layout.visibility = View.VISIBLE
            ImageUtil.getInstance().loadImage(context, img_icon, shopInfo.icon_url)
            text_title.text = shopInfo.title
            text_score.text = "${shopInfo.comment_score}分"
            ratingBar.setIsIndicator(true)
            ratingBar.rating = shopInfo.comment_score.toFloat()
        } else {
            shop_layout.visibility = View.GONE
        }
        if (mTieDetails.click_status == 1) {
            img_fabulous.setImageResource(R.mipmap.pic_fabulous_select)
        } else {
            img_fabulous.setImageResource(R.mipmap.pic_fabulous_white_normal)
        }
        text_fabulous_num.text = "${mTieDetails.click_num}"
        text_comment_num.text = "${mTieDetails.comment_num}"

        // On the user's own post, delete is shown and follow is made INVISIBLE, so it keeps its
        // space. On other posts, delete is GONE and the follow icon reflects member_follow_status.
        if (mTieDetails.is_self == 1) {
            img_delete.visibility = View.VISIBLE
            img_collection.visibility = View.INVISIBLE
        } else {
            img_delete.visibility = View.GONE
            img_collection.visibility = View.VISIBLE
            if (mTieDetails.member_follow_status == 1) {
                img_collection.setImageResource(R.mipmap.pic_tie_video_collection_true)
            } else {
                img_collection.setImageResource(R.mipmap.pic_tie_video_collection_false)
            }
        }
    }

    // Updates only the like icon, the counts and the follow icon from the given details. It does
    // not write them into mTieDetails, and it leaves the delete button, the text and the shop
    // block as they were.
    fun onRefreshDetails(details: TieResp) {
        if (details.click_status == 1) {
            img_fabulous.setImageResource(R.mipmap.pic_fabulous_select)
        } else {
            img_fabulous.setImageResource(R.mipmap.pic_fabulous_white_normal)
        }
        text_fabulous_num.text = "${details.click_num}"
        text_comment_num.text = "${details.comment_num}"
        if (details.is_self == 1) {
            img_collection.visibility = View.INVISIBLE
        } else {
            img_collection.visibility = View.VISIBLE
            if (details.member_follow_status == 1) {
                img_collection.setImageResource(R.mipmap.pic_tie_video_collection_true)
            } else {
                img_collection.setImageResource(R.mipmap.pic_tie_video_collection_false)
            }
        }
    }

    private fun initVideoPlayer() {
        var video_url = mTieDetails.video_url
        // With an empty URL the method returns before a controller is set, so the player stays
        // unconfigured.
        if (video_url.isEmpty()) {
            showToast("视频地址有误")
            return
        }
        val controller = DefultVideoController(context!!)
        // The default title and bottom components are swapped for TieCustomBottomView. Scale type
        // 0 and looping are set before setUrl and start.
        controller.removeControlComponent(controller.titleView)
        controller.removeControlComponent(controller.bottomView)
        controller.addControlComponent(TieCustomBottomView(context!!))
        videoView.setController(controller)
        videoView.setScreenScaleType(0)
        videoView.setLooping(true)
        videoView.setUrl(video_url)
        videoView.start()
        // Reports with max of 0 or less are skipped, so the progress bar's max is never set to
        // zero.
        controller.setProgressListener(object : DefultVideoController.IPlayProgressListener{
            override fun setPlayProgress(max: Int, progress: Int) {
                if (max > 0) {
                    video_curt_progress.max = max
                    video_curt_progress.progress = progress
                }
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // Resumes the player after it was paused in onPause.
        videoView.resume()
    }

    override fun onPause() {
        super.onPause()
        if (videoView != null) {
            videoView.pause()
        }
    }

    override fun onDestroyView() {
        // The player is released before super.onDestroyView(), while the view it belongs to is
        // still in place.
        if (videoView != null) {
            videoView.release()
        }
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        if (videoView != null) {
            // Releases the player again when the fragment itself is destroyed.
            videoView.release()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // For request code 9999, result code 8888 closes the host activity; any other result asks
        // the host to refresh.
        if (requestCode == 9999) {
            if (resultCode == 8888) {
                (context as TieDetailsAct).finish()
            } else {
                (context as TieDetailsAct).onRefreshAction()
            }
        }
    }

}
