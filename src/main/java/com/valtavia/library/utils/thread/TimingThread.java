/*
 * Calls a listener over and over at a set interval by posting a Runnable that reposts itself to a
 * Handler; the Thread itself is never started here. startThread makes the Handler on the calling
 * thread, which needs a Looper, and the first callback comes one period later. stopThread clears
 * the flag and removes pending posts.
 */
package com.valtavia.library.utils.thread;

import android.os.Handler;
import android.util.Log;

public class TimingThread extends Thread {
    public interface ITimingThreadListener {
        void onLoading();
    }

    private ITimingThreadListener mListener;

    private Handler mHandler;
    private int period = 500;
    private boolean run;
    /**
     * 轮询线程
     */
    Runnable mRunable = new Runnable() {
        @Override
        public void run() {
            // If the flag is already off, the tick stops polling instead of calling the listener.
            if (!run) {
                stopThread();
                return;
            }
            if (mListener != null) {
                mListener.onLoading();
            }
            // Reads period on every tick, so a new interval takes effect from the next post.
            mHandler.postDelayed(mRunable, period);
        }
    };

    /**
     * 设置轮询方法
     */
    public void setLoadListener(ITimingThreadListener mWaitFinish) {
        this.mListener = mWaitFinish;
    }

    /**
     * 设置轮询间隔
     */
    public void setThreadDelayMillis(int delayMillis) {
        this.period = delayMillis;
    }

    /**
     * 开启轮询
     */
    public void startThread() {
        if (run) {
            Log.e("TAG", "当前任务未完成");
            return;
        }
        Log.e("TAG", "任务开启");
        mHandler = new Handler();
        mHandler.postDelayed(mRunable, period);
        run = true;
    }

    /**
     * 停止轮询
     */
    public void stopThread() {
        if (mHandler == null) {
            return;
        }
        Log.e("TAG", "任务关闭");
        run = false;
        mHandler.removeCallbacks(mRunable);
    }

}
