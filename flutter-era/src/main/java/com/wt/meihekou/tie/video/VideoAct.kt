/*
 * A screen that plays one video on a loop. init hides the toolbar, reads the "videoUrl" extra,
 * attaches a DefultVideoController to the VideoPlayer and starts playback. The lifecycle overrides
 * look up the same player by id on each call: onResume resumes it, onPause pauses it, onDestroy
 * releases it, and onBackPressed offers the back press to the player first. initData only shows a
 * data-usage warning toast and never blocks playback.
 */
package com.wt.meihekou.tie.video

import com.wt.meihekou.R

class VideoAct: com.wt.meihekou.base.ProAct() {


    override fun getLayoutId(): Int {
        return R.layout.act_video
    }

    override fun init() {
        hideToolbar()
        initVideoPlayer()
    }

    override fun initData() {
        // Any APN type other than 1 triggers the warning.
        if (com.valtavia.library.utils.network.NetworkHelper.getAPNType(getContext()) != 1) {
            showToast("当前为非Wi-Fi环境，请注意流量消耗")
        }
    }

    override fun initListener() {
    }

    override fun onResume() {
        super.onResume()
        findViewById<com.yc.video.player.VideoPlayer>(R.id.videoView).resume()
    }


    private fun initVideoPlayer() {
        val path = getVideoPath()
        // Missing extras and a missing key both give "", so the player is never configured or
        // started and only the error toast shows.
        if (path.isEmpty()) {
            showToast("视频地址有误")
            return
        }
        //创建控制器
        val controller = com.wt.meihekou.tie.video.controller.DefultVideoController(this)
        //设置控制器
        findViewById<com.yc.video.player.VideoPlayer>(R.id.videoView).setController(controller)
        //默认缩放类型
        findViewById<com.yc.video.player.VideoPlayer>(R.id.videoView).setScreenScaleType(0)
        //循环
        findViewById<com.yc.video.player.VideoPlayer>(R.id.videoView).setLooping(true)
        //播放地址
        findViewById<com.yc.video.player.VideoPlayer>(R.id.videoView).setUrl(path)
        //开始播放
        findViewById<com.yc.video.player.VideoPlayer>(R.id.videoView).start()

    }

    private fun getVideoPath(): String {
        // An intent without extras gives "", just like an absent "videoUrl" key.
        val bundle = intent.extras ?: return ""
        return bundle.getString("videoUrl", "")
    }

    override fun onPause() {
        super.onPause()
        // findViewById returns null when the layout has no videoView, and this check avoids a
        // crash in that case.
        if (findViewById<com.yc.video.player.VideoPlayer>(R.id.videoView) != null) {
            findViewById<com.yc.video.player.VideoPlayer>(R.id.videoView).pause()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        if (findViewById<com.yc.video.player.VideoPlayer>(R.id.videoView) != null) {
            findViewById<com.yc.video.player.VideoPlayer>(R.id.videoView).release()
        }
    }

    override fun onBackPressed() {
        // If the player reports the press as handled, the activity stays. If there is no player or
        // it declines the press, normal back handling runs.
        if (findViewById<com.yc.video.player.VideoPlayer>(R.id.videoView) == null || !findViewById<com.yc.video.player.VideoPlayer>(R.id.videoView).onBackPressed()) {
            super.onBackPressed()
        }
    }
}
