/*
 * A control layer for the video player that inflates a fixed progress layout into itself and joins
 * the controller through InterControlView. Its only active behaviour is to ask the attached
 * ControlWrapper to start progress updates when the play state becomes 3. Visibility,
 * player-state, lock and progress callbacks are left empty, so the inflated views never change
 * from here. The controller must call attach before any play-state change.
 */
package com.wt.meihekou.utils.video.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.Animation
import android.widget.FrameLayout
import com.wt.meihekou.R
import com.yc.video.controller.ControlWrapper
import com.yc.video.ui.view.InterControlView

class TieCustomBottomView: FrameLayout, InterControlView {

    private var mContext: Context? = null
    /**
     * attach sets this field. onPlayStateChanged dereferences it with !!, so a play-state callback
     * that arrives before attach throws.
     */
    protected var mControlWrapper: ControlWrapper? = null


    override fun attach(controlWrapper: ControlWrapper) {
        mControlWrapper = controlWrapper
    }

    override fun getView(): View {
        return this
    }

    override fun onVisibilityChanged(isVisible: Boolean, anim: Animation?) {
    }

    override fun onPlayerStateChanged(playerState: Int) {
    }

    override fun onPlayStateChanged(playState: Int) {
        // 3: playing
        if (playState == 3) {
            mControlWrapper!!.startProgress()
        }
    }

    /**
     * Duration and position are ignored, so the inflated progress layout gets no updates from this
     * method.
     */
    override fun setProgress(duration: Int, position: Int) {
    }

    protected val layoutId: Int
        get() = R.layout.fragment_tie_details_video_progress

    constructor(context: Context) : super(context) {
        mContext = context
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        mContext = context
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int):super(context, attrs, defStyleAttr) {
        mContext = context
        init(context)
    }

    /**
     * All three constructors end here. Inflating with attachToRoot set to true makes the layout's
     * views children of this FrameLayout. mContext holds the same context that was passed in.
     */
    private fun init(context: Context) {
        val layoutId = layoutId
        LayoutInflater.from(mContext).inflate(layoutId, this, true)
    }

    override fun onLockStateChanged(isLocked: Boolean) {

    }


}
