/*
 * Plays a draft video post before it is released, with its title, an optional shop card and a
 * delete button shown only for the author's own post. As in the image variant, the post is kept in
 * the arguments under "details". initView builds a looping player whose controller swaps in a
 * custom bottom bar and reports progress to a separate ProgressBar. The lifecycle callbacks pause,
 * resume and release that player. Back, delete, release and the preview result are handed to the
 * hosting TieDraftsReleaseAct.
 */
package com.wt.meihekou.tie.ui.fragment

import android.content.Intent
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
import com.valtavia.library.weight.font.MediumTextView
import com.valtavia.library.weight.font.RegularTextView
import com.wt.meihekou.R
import com.wt.meihekou.base.ProFragment
import com.wt.meihekou.http.resp.ShopResp
import com.wt.meihekou.http.resp.TieResp
import com.wt.meihekou.tie.ui.activity.TieDraftsReleaseAct
import com.wt.meihekou.tie.video.controller.DefultVideoController
import com.wt.meihekou.tie.video.view.TieCustomBottomView
import com.yc.video.player.VideoPlayer

import per.wsj.library.AndRatingBar

class TieDraftsVideoReleaseFragment () : ProFragment() {
    /**
     * The bundle is created first because the setter writes through requireArguments.
     */
    constructor(details: TieResp) : this() {
        arguments = Bundle()
        mTieDetails = details
    }

    /**
     * There is no backing field: the value lives in the arguments bundle and so survives
     * recreation of the fragment. Reading it with no arguments set throws.
     */
    var mTieDetails:TieResp
        get() = requireArguments().getSerializable("details") as TieResp
        set(value) = requireArguments().putSerializable("details", value)

    override fun getRootLayoutResID(): Int {
        return R.layout.fragment_tie_drafts_video_release
    }

    override fun initView() {

        if (mTieDetails == null) return

        /**
         * 解决状态栏遮挡的问题
         * */
        (view!!.findViewById<LinearLayout>(R.id.bar_layout)).setPadding(0, getStatusBarHeight(), 0, 0)

        initVideoPlayer()

    }

    override fun initListener() {

        view!!.findViewById<ImageView>(R.id.img_back).setOnClickListener {
            (context as TieDraftsReleaseAct).onBackAction()
        }

        view!!.findViewById<ImageView>(R.id.img_delete).setOnClickListener {
            (context as TieDraftsReleaseAct).onDeleteAction()
        }

        view!!.findViewById<FrameLayout>(R.id.shop_layout).setOnClickListener {

        }

        view!!.findViewById<MediumTextView>(R.id.btn_release).setOnClickListener {
            (context as TieDraftsReleaseAct).onReleaseAction(mTieDetails)
        }

    }

    override fun initData() {


        if (mTieDetails == null) return


        // The toast appears whenever getAPNType returns anything other than 1, and it is shown
        // again on every initData call.
        if (NetworkHelper.getAPNType(context) != 1) showToast("当前为非Wi-Fi环境，请注意流量消耗")

        view!!.findViewById<TextView>(R.id.text_content).setText(mTieDetails.title)

        //商铺信息
        val shopInfo: ShopResp? = mTieDetails.shopInfo

        // The card is shown only for a non-null shop with a non-zero id; otherwise it is hidden so
        // a rebind cannot leave an earlier shop visible.
        if (shopInfo != null && shopInfo.id !=0) {

            view!!.findViewById<FrameLayout>(R.id.shop_layout).visibility = View.VISIBLE

            //店铺LOGO
            ImageUtil.getInstance().loadImage(context, view!!.findViewById<BGAImageView>(R.id.img_icon), shopInfo.icon_url)
            //店铺标题
            view!!.findViewById<TextView>(R.id.text_title).setText(shopInfo.title)
            //店铺分数
            view!!.findViewById<RegularTextView>(R.id.text_score).setText(shopInfo.comment_score.toString()+"分")

            view!!.findViewById<AndRatingBar>(R.id.ratingBar).setIsIndicator(true)
            view!!.findViewById<AndRatingBar>(R.id.ratingBar).setRating(shopInfo.comment_score.toFloat())

        } else {
            view!!.findViewById<FrameLayout>(R.id.shop_layout).visibility = View.GONE
        }


        // Delete is shown only when is_self equals 1; every other value hides it.
        if (mTieDetails.is_self ==1){
            view!!.findViewById<ImageView>(R.id.img_delete).visibility = View.VISIBLE
        }else {
            view!!.findViewById<ImageView>(R.id.img_delete).visibility = View.GONE
        }

    }


    private fun initVideoPlayer() {

        //视频播放地址
        val videoUrl = mTieDetails.video_url

        // With an empty URL the method returns before any controller is attached or playback is
        // started.
        if (videoUrl.isEmpty()) {
            showToast("视频地址有误")
            return
        }


        // The default title and bottom components are removed and TieCustomBottomView is added
        // before the controller is handed to the player.
        val controller = DefultVideoController(context!!)

        //删除标题组件
        controller.removeControlComponent(controller.titleView)

        //删除底部进度组件
        controller.removeControlComponent(controller.bottomView)

        //设置底部进度组件
        controller.addControlComponent(TieCustomBottomView(context!!))

        view!!.findViewById<VideoPlayer>(R.id.videoView).setController(controller)

        view!!.findViewById<VideoPlayer>(R.id.videoView).setScreenScaleType(0)

        /**
         * 循环播放
         * */
        view!!.findViewById<VideoPlayer>(R.id.videoView).setLooping(true)

        // 设置视频地址
        view!!.findViewById<VideoPlayer>(R.id.videoView).setUrl(videoUrl)

        // The URL is set before start. With looping on, playback restarts when it reaches the end.
        view!!.findViewById<VideoPlayer>(R.id.videoView).start()

        //设置播放监听
        controller.setProgressListener(object : DefultVideoController.IPlayProgressListener {
            override fun setPlayProgress(duration: Int, playPosition: Int) {

                // The duration > 0 check keeps the bar from getting a zero max before the length
                // is known. For example, duration 60000 and position 15000 fill a quarter of the
                // bar.
                if (duration > 0) {
                    view!!.findViewById<ProgressBar>(R.id.video_curt_progress).max = duration
                    view!!.findViewById<ProgressBar>(R.id.video_curt_progress).progress = playPosition
                }

            }
        })

    }


    /**
     * This resumes the player that initVideoPlayer set up, each time the fragment returns to the
     * foreground.
     */
    override fun onResume() {
        super.onResume()
        // 恢复播放
        view!!.findViewById<VideoPlayer>(R.id.videoView).resume()

    }

    override fun onPause() {
        super.onPause()
        // 暂停播放
        if (view?.findViewById<VideoPlayer>(R.id.videoView) != null) {
            view!!.findViewById<VideoPlayer>(R.id.videoView).pause()
        }
    }

    /**
     * The player is released while the view still exists, because after super.onDestroyView the
     * view lookup no longer finds the player.
     */
    override fun onDestroyView() {
        // 释放播放器
        if (view?.findViewById<VideoPlayer>(R.id.videoView) != null) {
            view!!.findViewById<VideoPlayer>(R.id.videoView).release()
        }
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        // 释放播放器
        if (view?.findViewById<VideoPlayer>(R.id.videoView) != null) {
            view!!.findViewById<VideoPlayer>(R.id.videoView).release()
        }
    }

    override fun processLogic(savedInstanceState: Bundle?) {

    }


    //页面间传值
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only results for request code 9999 are handled: result 8888 finishes the host, and any
        // other result asks it to reload.
        if (requestCode == 9999){
            if (resultCode == 8888){
                (context as TieDraftsReleaseAct).finish()
            }else{
                (context as TieDraftsReleaseAct).onRefreshAction()
            }
        }

    }

}
