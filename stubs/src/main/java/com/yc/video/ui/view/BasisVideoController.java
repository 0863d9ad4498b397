/*
 * Plain stand-in of the video player library's controller view (not served by the registry), written from the
 * app's callers. It holds control components (a title and a bottom bar by default, both empty views here), passes
 * the player's states to them, and reports the progress (setProgress) when a component asks for it. Nothing is
 * decoded, so the progress stays at 0 of 0.
 */
package com.yc.video.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import com.yc.video.controller.ControlWrapper;
import com.yc.video.player.VideoPlayer;

import java.util.ArrayList;
import java.util.List;

public class BasisVideoController extends FrameLayout {

    private final ControlWrapper mControlWrapper = new ControlWrapper(this);
    private final List<InterControlView> mComponents = new ArrayList<>();
    private final InterControlView mTitleView;
    private final InterControlView mBottomView;
    private VideoPlayer mPlayer;

    public BasisVideoController(Context context) {
        this(context, null, 0);
    }

    public BasisVideoController(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTitleView = new EmptyComponent(context);
        mBottomView = new EmptyComponent(context);
        addControlComponent(mTitleView);
        addControlComponent(mBottomView);
    }

    public InterControlView getTitleView() {
        return mTitleView;
    }

    public InterControlView getBottomView() {
        return mBottomView;
    }

    public void addControlComponent(InterControlView component) {
        mComponents.add(component);
        component.attach(mControlWrapper);
        addView(component.getView(), new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void removeControlComponent(InterControlView component) {
        if (component != null && mComponents.remove(component)) {
            removeView(component.getView());
        }
    }

    /** Called by the player it is set on. */
    public void setVideoPlayer(VideoPlayer player) {
        mPlayer = player;
    }

    /** Called by the player when its play state changes. */
    public void setPlayState(int playState) {
        // Only play states and progress reach components here; the library also sends visibility,
        // lock and screen states.
        for (InterControlView component : new ArrayList<>(mComponents)) {
            component.onPlayStateChanged(playState);
        }
    }

    /**
     * Reports once per call, 0 of 0; the library keeps reporting while playing.
     */
    public void startProgress() {
        if (mPlayer != null) {
            setProgress(mPlayer.getDuration(), mPlayer.getCurrentPosition());
        }
    }

    protected void setProgress(int duration, int position) {
        for (InterControlView component : new ArrayList<>(mComponents)) {
            component.setProgress(duration, position);
        }
    }

    private static class EmptyComponent extends View implements InterControlView {
        EmptyComponent(Context context) {
            super(context);
        }

        @Override
        public void attach(ControlWrapper controlWrapper) {
        }

        @Override
        public View getView() {
            return this;
        }

        @Override
        public void onVisibilityChanged(boolean isVisible, Animation anim) {
        }

        @Override
        public void onPlayStateChanged(int playState) {
        }

        @Override
        public void onPlayerStateChanged(int playerState) {
        }

        @Override
        public void setProgress(int duration, int position) {
        }

        @Override
        public void onLockStateChanged(boolean isLocked) {
        }
    }
}
