/*
 * Extends the library's basic video controller so that one registered listener gets the duration
 * and position each time the controller updates its progress, after the parent's own handling. The
 * listener can be replaced, and passing null stops callbacks.
 */
package com.wt.meihekou.utils.video.controller;

import android.content.Context;
import android.util.AttributeSet;

import com.yc.video.ui.view.BasisVideoController;

public class DefultVideoController  extends BasisVideoController {

    private IPlayProgressListener mProgressListener = null;

    public DefultVideoController(Context context) {
        super(context);
    }

    public DefultVideoController(Context context, AttributeSet attrs) {
        // The two-argument form passes a default style attribute of 0.
        super(context, attrs, 0);
    }

    public DefultVideoController(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    protected void setProgress(int duration, int position) {
        super.setProgress(duration, position);

        if (mProgressListener != null) {
            mProgressListener.setPlayProgress(duration,position);
        }
    }

    public void setProgressListener(IPlayProgressListener progressListener) {
        this.mProgressListener = progressListener;
    }

    public interface IPlayProgressListener{
        void setPlayProgress(int duration, int currentPosition);
    }
}
