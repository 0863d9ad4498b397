/*
 * Shows one video post held as a TieResp in the fragment's arguments. initView pads the top bar
 * and starts a looping player on video_url, initData fills in the poster, shop card, like count,
 * comment count and follow icon, and initListener wires up the buttons. Most button taps are
 * passed to the hosting TieDetailsAct by casting the context, so the fragment works only inside
 * that activity. Screens opened with request code 9999 return through onActivityResult, which
 * either finishes the host or asks it to refresh, and the host can push new like, comment and
 * follow state through onRefreshDetails.
 */
package com.wt.meihekou.ui.fragment.tie

import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import cn.bingoogolapple.photopicker.widget.BGAImageView

import com.valtavia.library.utils.image.ImageUtil
import com.valtavia.library.utils.network.NetworkHelper
import com.valtavia.library.weight.font.RegularTextView
import com.wt.meihekou.R
import com.wt.meihekou.http.HttpUrls
import com.wt.meihekou.http.resp.ShopResp
import com.wt.meihekou.http.resp.TieResp
import com.wt.meihekou.pro.ProAct
import com.wt.meihekou.pro.ProFragment
import com.wt.meihekou.ui.act.tie.CommentAct
import com.wt.meihekou.ui.act.tie.TieDetailsAct
import com.wt.meihekou.ui.act.tie.TiePersonalAct
import com.wt.meihekou.utils.dialog.TieShareDialog
import com.wt.meihekou.utils.share.ShareUtils
import com.wt.meihekou.utils.video.controller.DefultVideoController
import com.wt.meihekou.utils.video.view.TieCustomBottomView
import com.yc.video.player.VideoPlayer
import com.yc.video.ui.view.InterControlView

import per.wsj.library.AndRatingBar

/**
 * @Description :  视频帖子详情fragment
 */
class TieDetailsVideoFragment() : ProFragment() {
    /**
     * There is no backing field: each get reads "details" from the arguments Bundle and casts it,
     * and each set writes it back, so the value is kept with the arguments when the fragment is
     * recreated. requireArguments throws if no Bundle has been set.
     */
    var mTieDetails: TieResp
        get() = requireArguments().getSerializable("details") as TieResp
        set(value) = requireArguments().putSerializable("details", value)

    /**
     * The views looked up by id throughout this class come from this layout.
     */
    override fun getRootLayoutResID(): Int {
        return R.layout.fragment_tie_details_video
    }

    /***
     *
     * @param details
     * 数据初始化
     */
    constructor(details: TieResp) : this() {
        //获取对象
        arguments = Bundle()
        // The setter calls requireArguments, so the Bundle must be assigned on the line above
        // first; swapping the two lines throws IllegalStateException.
        this.mTieDetails = details
    }

    /**
     * Moves the bar's content down by the status bar height, then sets up the player.
     */
    override fun initView() {
        // The details are always in the arguments, so this check never returns early.
        if (mTieDetails == null) {
            return
        }
        requireView().findViewById<LinearLayout>(R.id.bar_layout).setPadding(0, getStatusBarHeight(), 0, 0)
        initVideoPlayer()
    }

    override fun initListener() {
        // Every listener below calls requireView or getContext when tapped. The casts to
        // TieDetailsAct throw ClassCastException if another activity hosts this fragment.
        requireView().findViewById<ImageView>(R.id.img_back).setOnClickListener(object : View.OnClickListener {

            /**
             * 帖子详情界面退出监听
             * @param v 点击控件
             */
            override fun onClick(v: View?) {
                (getContext() as TieDetailsAct).onBackAction()
            }
        })
        requireView().findViewById<ImageView>(R.id.img_delete).setOnClickListener(object : View.OnClickListener {

            /**
             * 删除帖子的监听
             *
             * @param v 点击控件
             */
            override fun onClick(v: View?) {
                (getContext() as TieDetailsAct).onDeleteAction()
            }
        })
        requireView().findViewById<ImageView>(R.id.img_share).setOnClickListener(object : View.OnClickListener {

            /**
             *  分享点击监听
             */
            override fun onClick(v: View?) {
                // The dialog passes back the tapped view, and the channel is chosen by its id:
                // wx_layout calls shareWXAction, qq_layout calls shareQQAction, and any other id
                // falls through to shareWXTimelineAction.
                TieShareDialog(getContext(), object : TieShareDialog.OnClick {
                    override fun click(v: View?) {
                        // All three channels get the same title, the same description (the app
                        // name followed by fixed text) and HttpUrls.SHARE_URL, not a link built
                        // from this post.
                        val title: String = resources.getString(R.string.app_name)
                        val desc: String = title.toString() + "欢迎您的使用"
                        val url: String = HttpUrls.SHARE_URL
                        if (v!!.getId() == R.id.wx_layout) {
                            ShareUtils(getContext()).shareWXAction(title, desc, url, BitmapFactory
                                .decodeResource(resources, R.mipmap.logo))
                        } else if (v!!.getId() == R.id.qq_layout) {
                            // Only this channel also needs the context cast to ProAct, so it also
                            // fails outside a ProAct host.
                            ShareUtils(getContext()).shareQQAction((getContext() as ProAct), title, desc, url)
                        } else {
                            ShareUtils(getContext()).shareWXTimelineAction(title, desc, url, BitmapFactory
                                .decodeResource(resources, R.mipmap.logo))
                        }
                    }
                }).show()
            }
        })
        requireView().findViewById<ImageView>(R.id.img_collection).setOnClickListener(object : View.OnClickListener {

            /**
             * 帖子顶部关注点击监听
             * @param v 点击控件
             */
            override fun onClick(v: View?) {
                // Follow, like and comment each go ahead only when isValidaLogin returns true.
                if (!isValidaLogin()) {
                    return
                }
                (getContext() as TieDetailsAct).onFollowAction(1, mTieDetails.uid, -1)
            }
        })
        requireView().findViewById<ImageView>(R.id.img_header).setOnClickListener(object : View.OnClickListener {
            /**
             * 跳转到个人中心
             * @param v 对象
             */
            override fun onClick(v: View?) {
                // Opens the poster's page with userId. Request code 9999 sends its result to
                // onActivityResult below.
                val bundle = Bundle()
                bundle.putInt("userId", mTieDetails.uid)
                onIntentForResult(TiePersonalAct::class.java, bundle, 9999)
            }
        })
        requireView().findViewById<LinearLayout>(R.id.fabulous_layout).setOnClickListener(object : View.OnClickListener {

            /**
             * 帖子点赞监听
             * @param v 点击控件
             */
            override fun onClick(v: View?) {
                if (!isValidaLogin()) {
                    return
                }
                (getContext() as TieDetailsAct).onPraiseAction(1, mTieDetails.id, mTieDetails.uid)
            }
        })
        requireView().findViewById<LinearLayout>(R.id.comment_layout).setOnClickListener(object : View.OnClickListener {

            /**
             * 帖子评论监听
             *
             * @param v 点击控件
             */
            override fun onClick(v: View?) {
                if (!isValidaLogin()) {
                    return
                }
                val bundle = Bundle()
                // The comment screen gets the post id as returnId, is_self, and the poster's uid
                // as replyUid. It uses the same request code 9999, so closing it also finishes or
                // refreshes the host.
                bundle.putInt("returnId", mTieDetails.id)
                bundle.putInt("isSelf", mTieDetails.is_self)
                bundle.putInt("replyUid", mTieDetails.uid)
                onIntentForResult(CommentAct::class.java, bundle, 9999)
            }
        })
        // This layout is visible only when initData found a shop with a nonzero id, so a tap
        // always passes that id.
        requireView().findViewById<FrameLayout>(R.id.shop_layout).setOnClickListener(object : View.OnClickListener {
            /**
             * 跳转店铺详情
             * @param v 对象
             */
            override fun onClick(v: View?) {
                (getContext() as TieDetailsAct).showShopDetails(mTieDetails.shopInfo.id)
            }
        })
    }

    override fun initData() {
        if (mTieDetails == null) {
            return
        }
        // This check only warns the user: any network type other than 1 shows the toast, and
        // loading carries on.
        val status = NetworkHelper.getAPNType(getContext())
        if (status != 1) {
            showToast("当前为非Wi-Fi环境，请注意流量消耗")
        }

        //设置数据
        ImageUtil.getInstance().loadCircleImage(getContext(), requireView().findViewById<ImageView>(R.id.img_header)
            , mTieDetails.head_icon_url, 0)
        requireView().findViewById<TextView>(R.id.text_username).text = mTieDetails.username
        requireView().findViewById<TextView>(R.id.text_content).text = mTieDetails.title
        val shopInfo: ShopResp = mTieDetails.shopInfo
        // The shop card appears only for a shop with a nonzero id; an id of 0 sets shop_layout to
        // GONE.
        if (shopInfo != null && shopInfo.id != 0) {
            requireView().findViewById<FrameLayout>(R.id.shop_layout).visibility = View.VISIBLE
            ImageUtil.getInstance().loadImage(getContext(), requireView().findViewById<BGAImageView>(R.id.img_icon),
                shopInfo.icon_url)
            requireView().findViewById<TextView>(R.id.text_title).text = shopInfo.title
            requireView().findViewById<RegularTextView>(R.id.text_score).text =
                shopInfo.comment_score.toString() + "分"
            // The bar is set as an indicator, so the user cannot change it. It shows the same
            // comment_score as the text, so 4.5 displays as "4.5分" and four and a half stars.
            requireView().findViewById<AndRatingBar>(R.id.ratingBar).setIsIndicator(true)
            requireView().findViewById<AndRatingBar>(R.id.ratingBar).setRating(shopInfo.comment_score)
        } else {
            requireView().findViewById<FrameLayout>(R.id.shop_layout).visibility = View.GONE
        }
        // A click_status of 1 picks the selected like icon; any other value shows the white normal
        // icon.
        if (mTieDetails.click_status == 1) {
            requireView().findViewById<ImageView>(R.id.img_fabulous).setImageResource(R.mipmap.pic_fabulous_select)
        } else {
            requireView().findViewById<ImageView>(R.id.img_fabulous)
                .setImageResource(R.mipmap.pic_fabulous_white_normal)
        }
        requireView().findViewById<TextView>(R.id.text_fabulous_num).text = mTieDetails.click_num.toString()
        requireView().findViewById<TextView>(R.id.text_comment_num).text = mTieDetails.comment_num.toString()
        //是否是自己
        if (mTieDetails.is_self == 1) {
            // On the poster's own post, delete is shown and follow is INVISIBLE, so its space is
            // kept. On other posts, delete is GONE and the follow icon picks its true variant when
            // member_follow_status is 1 and its false variant otherwise.
            requireView().findViewById<ImageView>(R.id.img_delete).visibility = View.VISIBLE
            requireView().findViewById<ImageView>(R.id.img_collection).visibility = View.INVISIBLE
        } else {
            requireView().findViewById<ImageView>(R.id.img_delete).visibility = View.GONE
            requireView().findViewById<ImageView>(R.id.img_collection).visibility = View.VISIBLE
            //是否关注
            if (mTieDetails.member_follow_status == 1) {
                requireView().findViewById<ImageView>(R.id.img_collection)
                    .setImageResource(R.mipmap.pic_tie_video_collection_true)
            } else {
                requireView().findViewById<ImageView>(R.id.img_collection)
                    .setImageResource(R.mipmap.pic_tie_video_collection_false)
            }
        }
    }

    /***
     * 刷新状态
     * @param details 数据对象
     */
    fun onRefreshDetails(details: TieResp) {
        // Repeats initData's like, count and follow rendering for a new TieResp, but does not
        // store it in mTieDetails, so the listeners keep using the copy in the arguments.
        // img_delete visibility is left unchanged.
        if (details.click_status == 1) {
            requireView().findViewById<ImageView>(R.id.img_fabulous).setImageResource(R.mipmap.pic_fabulous_select)
        } else {
            requireView().findViewById<ImageView>(R.id.img_fabulous)
                .setImageResource(R.mipmap.pic_fabulous_white_normal)
        }
        requireView().findViewById<TextView>(R.id.text_fabulous_num).text = details.click_num.toString()
        requireView().findViewById<TextView>(R.id.text_comment_num).text = details.comment_num.toString()
        //是否是自己
        if (details.is_self == 1) {
            requireView().findViewById<ImageView>(R.id.img_collection).visibility = View.INVISIBLE
        } else {
            requireView().findViewById<ImageView>(R.id.img_collection).visibility = View.VISIBLE
            //是否关注
            if (details.member_follow_status == 1) {
                requireView().findViewById<ImageView>(R.id.img_collection)
                    .setImageResource(R.mipmap.pic_tie_video_collection_true)
            } else {
                requireView().findViewById<ImageView>(R.id.img_collection)
                    .setImageResource(R.mipmap.pic_tie_video_collection_false)
            }
        }
    }

    /**
     * 初始化视频
     */
    private fun initVideoPlayer() {
        val mUrl = mTieDetails.video_url
        // An empty video address shows a toast and returns, so no controller is attached and no
        // playback starts. onResume, onPause and onDestroyView still call the player.
        if (mUrl.isEmpty()) {
            showToast("视频地址有误")
            return
        }
        // Builds the controller, removes its title and bottom components, and adds
        // TieCustomBottomView in their place.
        val controller: DefultVideoController = DefultVideoController(requireContext())
        controller.removeControlComponent(controller.getTitleView() as InterControlView?)
        controller.removeControlComponent(controller.getBottomView() as InterControlView)
        controller.addControlComponent(TieCustomBottomView(requireContext()) as InterControlView)
        // The controller is attached before setUrl and start, so it is in place when playback
        // begins. setLooping(true) restarts the video each time it ends.
        requireView().findViewById<VideoPlayer>(R.id.videoView).setController(controller)
        requireView().findViewById<VideoPlayer>(R.id.videoView).setScreenScaleType(0)
        requireView().findViewById<VideoPlayer>(R.id.videoView).setLooping(true)
        requireView().findViewById<VideoPlayer>(R.id.videoView).setUrl(mUrl)
        requireView().findViewById<VideoPlayer>(R.id.videoView).start()


        //设置进度
        controller.setProgressListener(object : DefultVideoController.IPlayProgressListener {
            // An allSec of 0 or less is skipped, so the bar's max is never set to zero. For
            // example, allSec 30 and curtSec 12 fill the bar to 12 of 30.
            override fun setPlayProgress(allSec: Int, curtSec: Int) {
                if (allSec > 0) {
                    requireView().findViewById<ProgressBar>(R.id.video_curt_progress).max = allSec
                    requireView().findViewById<ProgressBar>(R.id.video_curt_progress).progress = curtSec
                }
            }
        })
    }

    /**
     * This runs on every resume, including the first one right after initView has already called
     * start.
     */
    override fun onResume() {
        super.onResume()
        requireView().findViewById<VideoPlayer>(R.id.videoView).resume()
    }

    override fun onPause() {
        super.onPause()
        // Playback is paused whenever the fragment leaves the foreground and is resumed by
        // onResume above.
        if (requireView().findViewById<VideoPlayer>(R.id.videoView) != null)
            requireView().findViewById<VideoPlayer>(R.id.videoView).pause()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the player when the view is torn down, so a rebuilt view starts again from
        // initVideoPlayer.
        if (requireView().findViewById<VideoPlayer>(R.id.videoView) != null)
            requireView().findViewById<VideoPlayer>(R.id.videoView).release()
    }

    /**
     *  获取Activity返回结果
     * @param requestCode
     * @param resultCode
     * @param data
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request code 9999 is handled. Result code 8888 finishes TieDetailsAct, and any
        // other result code, including a cancel, asks it to refresh.
        when (requestCode) {
            9999 -> {
                if (resultCode == 8888) {
                    (getContext() as TieDetailsAct).finish()
                } else {
                    (getContext() as TieDetailsAct).onRefreshAction()
                }
            }
        }
    }

    /**
     * Left empty: all setup happens in initView, initListener and initData.
     */
    override fun processLogic(savedInstanceState: Bundle?) {
    }
}
