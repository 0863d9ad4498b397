/*
 * Working replacement of the XBanner library's banner view (not served by the registry), written from the app's
 * callers. A ViewPager shows one page per model: the item layout given to setBannerData (or an ImageView when none
 * is given) is inflated, the XBannerAdapter fills it (loadImage), a tap on a page calls the OnItemClickListener with
 * the model and its position, dots under the pages show the current one, and while attached the pages turn by
 * themselves every autoPalyTime ms when autoplay is on and there is more than one page.
 */
package com.stx.xhb.androidx;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.stx.xhb.androidx.transformers.Transformer;

import java.util.ArrayList;
import java.util.List;

/**
 * Each call to setBannerData rebuilds the pages, the adapter and the dots, then restarts autoplay.
 * Pressing the banner pauses autoplay until the finger lifts or the gesture is cancelled, and
 * detaching from the window stops it. Every page change redraws the dots, filling the current
 * page's dot solid white. After the last page, autoplay slides back to page 0 instead of looping
 * on.
 */
public class XBanner extends FrameLayout {

    public interface XBannerAdapter {
        void loadBanner(XBanner banner, Object model, View view, int position);
    }

    public interface OnItemClickListener {
        void onItemClick(XBanner banner, Object model, View view, int position);
    }

    private final Pager mPager;
    private final LinearLayout mPoints;
    private final List<Object> mData = new ArrayList<>();
    private final List<View> mPages = new ArrayList<>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private XBannerAdapter mAdapter;
    private OnItemClickListener mClickListener;
    private Transformer mTransformer = Transformer.Default;
    private int mPageChangeDuration;
    private boolean mAutoPlayAble = true;
    private int mAutoPalyTime = 5000;
    private boolean mPointsIsVisible = true;
    private int mPointPosition = 2;
    private boolean mPlaying;

    private final Runnable mAutoPlayTask = new Runnable() {
        @Override
        public void run() {
            if (mPages.size() > 1) {
                mPager.setCurrentItem((mPager.getCurrentItem() + 1) % mPages.size(), true);
            }
            mHandler.postDelayed(this, mAutoPalyTime);
        }
    };

    public XBanner(Context context) {
        this(context, null);
    }

    public XBanner(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public XBanner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPager = new Pager(context);
        addView(mPager, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mPoints = new LinearLayout(context);
        mPoints.setOrientation(LinearLayout.HORIZONTAL);
        int pad = dp(8);
        mPoints.setPadding(pad, pad, pad, pad);
        addView(mPoints, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updatePoints();
            }
        });
    }

    /** Pages inflated from layoutResId, one per model. */
    public void setBannerData(int layoutResId, List<?> models) {
        mPages.clear();
        mData.clear();
        mData.addAll(models);
        for (int i = 0; i < mData.size(); i++) {
            View page = layoutResId != 0
                    ? LayoutInflater.from(getContext()).inflate(layoutResId, mPager, false)
                    : new ImageView(getContext());
            if (page.getLayoutParams() == null) {
                page.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
            final int position = i;
            page.setOnClickListener(v -> {
                if (mClickListener != null) {
                    mClickListener.onItemClick(XBanner.this, mData.get(position), v, position);
                }
            });
            mPages.add(page);
            if (mAdapter != null) {
                mAdapter.loadBanner(this, mData.get(i), page, i);
            }
        }
        mPager.setAdapter(new PagesAdapter(new ArrayList<>(mPages)));
        updatePoints();
        restartAutoPlay();
    }

    /** Pages are plain ImageViews, one per model. */
    public void setBannerData(List<?> models) {
        setBannerData(0, models);
    }

    /** Fills the pages made so far and every page made later. */
    public void loadImage(XBannerAdapter adapter) {
        mAdapter = adapter;
        for (int i = 0; i < mPages.size(); i++) {
            adapter.loadBanner(this, mData.get(i), mPages.get(i), i);
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mClickListener = listener;
    }

    public int getRealCount() {
        return mData.size();
    }

    public void setPageTransformer(Transformer transformer) {
        // The effect is only stored here and never given to the ViewPager, so pages always slide
        // plainly, whereas the XBanner library applies the chosen transformer to its pager.
        mTransformer = transformer;
    }

    /** Length of the slide between pages, in ms; the ViewPager uses its own. */
    public void setPageChangeDuration(int duration) {
        mPageChangeDuration = duration;
    }

    public void setSlideScrollMode(int mode) {
        mPager.setOverScrollMode(mode);
    }

    public void setAllowUserScrollable(boolean allow) {
        mPager.allowUserScrollable = allow;
    }

    public void setAutoPlayAble(boolean autoPlayAble) {
        mAutoPlayAble = autoPlayAble;
        restartAutoPlay();
    }

    public int getAutoPalyTime() {
        return mAutoPalyTime;
    }

    public void setAutoPalyTime(int autoPalyTime) {
        mAutoPalyTime = autoPalyTime;
        restartAutoPlay();
    }

    public void setPointsIsVisible(boolean visible) {
        mPointsIsVisible = visible;
        updatePoints();
    }

    public int getPointPosition() {
        return mPointPosition;
    }

    /** 0 left, 1 centre, 2 right. */
    public void setPointPosition(int position) {
        mPointPosition = position;
        updatePoints();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            stopPlaying();
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            restartAutoPlay();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        restartAutoPlay();
    }

    @Override
    protected void onDetachedFromWindow() {
        stopPlaying();
        super.onDetachedFromWindow();
    }

    private void restartAutoPlay() {
        stopPlaying();
        if (mAutoPlayAble && mPages.size() > 1 && isAttachedToWindow()) {
            mPlaying = true;
            mHandler.postDelayed(mAutoPlayTask, mAutoPalyTime);
        }
    }

    private void stopPlaying() {
        if (mPlaying) {
            mHandler.removeCallbacks(mAutoPlayTask);
            mPlaying = false;
        }
    }

    private void updatePoints() {
        mPoints.removeAllViews();
        mPoints.setVisibility(mPointsIsVisible && !mPages.isEmpty() ? VISIBLE : GONE);
        mPoints.setGravity(mPointPosition == 0 ? Gravity.START : mPointPosition == 1 ? Gravity.CENTER_HORIZONTAL : Gravity.END);
        int size = dp(6);
        for (int i = 0; i < mPages.size(); i++) {
            View dot = new View(getContext());
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.OVAL);
            shape.setColor(i == mPager.getCurrentItem() ? 0xFFFFFFFF : 0x80FFFFFF);
            dot.setBackground(shape);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
            lp.leftMargin = lp.rightMargin = size / 2;
            mPoints.addView(dot, lp);
        }
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    private static class Pager extends ViewPager {
        boolean allowUserScrollable = true;

        Pager(Context context) {
            super(context);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            return allowUserScrollable && super.onInterceptTouchEvent(ev);
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            return allowUserScrollable && super.onTouchEvent(ev);
        }
    }

    private static class PagesAdapter extends PagerAdapter {
        private final List<View> pages;

        PagesAdapter(List<View> pages) {
            this.pages = pages;
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            View page = pages.get(position);
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }
    }
}
