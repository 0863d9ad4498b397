/*
 * Shows a draft post that has a video: a looping player with a custom bottom control and a thin
 * progress bar, the post title, an optional shop card, and back, delete and release buttons. As
 * with the image draft, the post is a serialized TieResp stored in the arguments under "details".
 * initView pads the title bar below the status bar and starts playback, initData fills the text,
 * shop card and delete button, and the lifecycle overrides resume, pause and release the player.
 * Each button forwards to the host by casting context to TieDraftsReleaseAct.
 */
package com.wt.meihekou.ui.fragment.tie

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
import com.wt.meihekou.http.resp.TieResp
import com.wt.meihekou.pro.ProFragment
import com.wt.meihekou.ui.act.tie.TieDraftsReleaseAct
import com.wt.meihekou.utils.video.controller.DefultVideoController
import com.wt.meihekou.utils.video.view.TieCustomBottomView
import com.yc.video.player.VideoPlayer

import per.wsj.library.AndRatingBar

class TieDraftsVideoReleaseFragment : ProFragment {

    /**
     * Read from and written to the arguments bundle on every access, so the details survive
     * recreation; the constructor below creates the bundle first because the setter needs it.
     */
    var mTieDetails : TieResp
        get() = requireArguments().getSerializable("details") as TieResp
        set(value) = requireArguments().putSerializable("details", value)

    constructor() : super()

    constructor(details:TieResp):super(){
        arguments = Bundle()
        mTieDetails = details
    }

    override fun initView() {
        if (mTieDetails == null){
            return
        }
        //标题栏顶部留出状态栏高度
        getView()!!.findViewById<LinearLayout>(R.id.bar_layout).setPadding(0,getStatusBarHeight(),0,0)
        //初始化播放器
        initVideoPlayer()
    }

    override fun initListener() {
        //退出点击事件
        getView()!!.findViewById<ImageView>(R.id.img_back).setOnClickListener {
            (context as TieDraftsReleaseAct).onBackAction()
        }
        //删除点击事件
        getView()!!.findViewById<ImageView>(R.id.img_delete).setOnClickListener {
            (context as TieDraftsReleaseAct).onDeleteAction()
        }
        //店铺信息点击事件
        getView()!!.findViewById<FrameLayout>(R.id.shop_layout).setOnClickListener {
            (context as TieDraftsReleaseAct).showShopDetails(mTieDetails.shopInfo.id)
        }
        //发布按钮点击事件
        getView()!!.findViewById<MediumTextView>(R.id.btn_release).setOnClickListener {
            (context as TieDraftsReleaseAct).onReleaseAction(mTieDetails)
        }
    }

    override fun initData() {
        if (mTieDetails == null){
            return
        }
        // 1 = Wi-Fi
        if (NetworkHelper.getAPNType(context) != 1){
            // This warning repeats on every initData call made while not on Wi-Fi, not only at
            // first playback.
            showToast("当前为非Wi-Fi环境，请注意流量消耗")
        }
        //帖子内容
        getView()!!.findViewById<TextView>(R.id.text_content).text = mTieDetails.title
        //店铺信息
        val shopResp = mTieDetails.shopInfo
        // The card shows only for a present shopInfo with a non-zero id; comment_score feeds both
        // the 分 label and the read-only rating bar.
        if (null != shopResp && 0 != shopResp.id){
            getView()!!.findViewById<FrameLayout>(R.id.shop_layout).visibility = View.VISIBLE
            //店铺缩略图
            ImageUtil.getInstance().loadImage(context, getView()!!.findViewById<BGAImageView>(R.id.img_icon), shopResp.icon_url)
            //店铺名称
            getView()!!.findViewById<TextView>(R.id.text_title).text = shopResp.title
            //店铺分数
            getView()!!.findViewById<RegularTextView>(R.id.text_score).text = shopResp.comment_score.toString() + "分"
            //店铺评分
            getView()!!.findViewById<AndRatingBar>(R.id.ratingBar).setIsIndicator(true)
            getView()!!.findViewById<AndRatingBar>(R.id.ratingBar).setRating(shopResp.comment_score)
        }else{
            getView()!!.findViewById<FrameLayout>(R.id.shop_layout).visibility = View.GONE
        }
        //是否是自己的帖子
        if (mTieDetails.is_self == 1){
            // Delete is offered only when is_self equals 1; any other value hides it.
            getView()!!.findViewById<ImageView>(R.id.img_delete).visibility = View.VISIBLE
        }else{
            getView()!!.findViewById<ImageView>(R.id.img_delete).visibility = View.GONE
        }
    }

    private fun initVideoPlayer(){
        val url = mTieDetails.video_url
        // An empty URL shows a toast and returns before any controller, URL or progress listener
        // is set on the player.
        if (url.isEmpty()){
            showToast("视频地址有误")
            return
        }
        //控制器
        val videoController = context?.let { DefultVideoController(it) }!!
        // The controller's default title and bottom components are dropped and TieCustomBottomView
        // is added in their place.
        videoController.removeControlComponent(videoController.titleView)
        videoController.removeControlComponent(videoController.bottomView)
        videoController.addControlComponent(TieCustomBottomView(context!!))
        //设置控制器
        getView()!!.findViewById<VideoPlayer>(R.id.videoView).setController(videoController)
        //设置缩放类型
        getView()!!.findViewById<VideoPlayer>(R.id.videoView).setScreenScaleType(0)
        //设置循环播放
        getView()!!.findViewById<VideoPlayer>(R.id.videoView).setLooping(true)
        //设置视频地址
        getView()!!.findViewById<VideoPlayer>(R.id.videoView).setUrl(url)
        //开始播放
        getView()!!.findViewById<VideoPlayer>(R.id.videoView).start()
        //进度监听
        videoController.setProgressListener(object : DefultVideoController.IPlayProgressListener {
            // Updates are skipped while duration is 0 or less; with duration 30000 and progress
            // 15000 the bar sits at its midpoint.
            override fun setPlayProgress(duration: Int, progress: Int) {
                if (duration > 0){
                    getView()!!.findViewById<ProgressBar>(R.id.video_curt_progress).max = duration
                    getView()!!.findViewById<ProgressBar>(R.id.video_curt_progress).progress = progress
                }
            }
        })
    }

    override fun getRootLayoutResID(): Int {
        return R.layout.fragment_tie_drafts_video_release
    }

    override fun processLogic(savedInstanceState: Bundle?) {

    }

    /**
     * Resumes the player each time the fragment returns to the foreground, paired with pause in
     * onPause.
     */
    override fun onResume() {
        super.onResume()
        getView()!!.findViewById<VideoPlayer>(R.id.videoView).resume()
    }

    override fun onPause() {
        super.onPause()
        if (null != getView()!!.findViewById<VideoPlayer>(R.id.videoView)){
            getView()!!.findViewById<VideoPlayer>(R.id.videoView).pause()
        }
    }

    /**
     * Releases the player when the fragment is destroyed; here getView() is reached through ?. so
     * a missing view skips the release.
     */
    override fun onDestroy() {
        super.onDestroy()
        // the view may already be gone at this point
        if (null != getView()?.findViewById<VideoPlayer>(R.id.videoView)){
            getView()!!.findViewById<VideoPlayer>(R.id.videoView).release()
        }
    }

    /**
     * For request code 9999, result 8888 closes the host activity and any other result asks the
     * host to reload the draft.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when(requestCode){
            9999->{
                when(resultCode){
                    8888->{
                        //关闭activity
                        (context as TieDraftsReleaseAct).finish()
                    }
                    else->{
                        //刷新草稿箱详情
                        (context as TieDraftsReleaseAct).onRefreshAction()
                    }
                }
            }
        }
    }
}
