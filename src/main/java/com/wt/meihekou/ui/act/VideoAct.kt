/*
 * Full-screen video screen. It hides the toolbar, plays the "videoUrl" extra in a looping
 * VideoPlayer, and ties the player's resume, pause, release and back handling to the activity
 * lifecycle.
 */
package com.wt.meihekou.ui.act

import com.valtavia.library.utils.network.NetworkHelper
import com.wt.meihekou.R
import com.wt.meihekou.pro.ProAct
import com.wt.meihekou.utils.video.controller.DefultVideoController
import com.yc.video.player.VideoPlayer

/**
 * 说明: 视频播放
 */
class VideoAct : ProAct() {
    override fun getLayoutId(): Int {
        return R.layout.act_video
    }

    override fun initView() {
        hideToolbar()
        initVideoPlayer()
    }

    override fun initData() {
        // Any network type other than 1 shows a data-usage warning; playback continues.
        val apnType = NetworkHelper.getAPNType(context)
        if (apnType != 1) {
            showToast("当前为非Wi-Fi环境，请注意流量消耗")
        }
    }

    override fun initListener() {}
    override fun onResume() {
        super.onResume()
        findViewById<VideoPlayer>(R.id.videoView).resume()
    }

    private fun initVideoPlayer() {
        val path = videoPath
        // With no URL, the player gets no controller or source and nothing starts.
        if (path.isEmpty()) {
            showToast("视频地址有误")
            return
        }
        //创建视频控制器
        val controller = DefultVideoController(this)
        findViewById<VideoPlayer>(R.id.videoView).setController(controller)
        findViewById<VideoPlayer>(R.id.videoView).setScreenScaleType(0)
        findViewById<VideoPlayer>(R.id.videoView).setLooping(true)
        findViewById<VideoPlayer>(R.id.videoView).setUrl(path)
        findViewById<VideoPlayer>(R.id.videoView).start()
    }

    private val videoPath: String
        private get() {
            // Empty string when the intent has no extras or no "videoUrl" key.
            val extras = intent.extras ?: return ""
            return extras.getString("videoUrl", "")
        }

    override fun onPause() {
        super.onPause()
        if (findViewById<VideoPlayer>(R.id.videoView) != null) {
            findViewById<VideoPlayer>(R.id.videoView).pause()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        if (findViewById<VideoPlayer>(R.id.videoView) != null) {
            findViewById<VideoPlayer>(R.id.videoView).release();
        }
    }

    override fun onBackPressed() {
        // The player gets the back press first. The activity handles it only when there is no
        // player or the player does not consume it.
        if (findViewById<VideoPlayer>(R.id.videoView) == null || !findViewById<VideoPlayer>(R.id.videoView).onBackPressed()) {
            super.onBackPressed();
        }
    }
}
