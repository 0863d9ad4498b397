/*
 * Stand-in of BGABaseAdapter's RecyclerView divider (the library is not served by the registry): a working
 * replacement written from the app's callers. It draws a drawable resource as a horizontal line above each item of
 * a vertical list, leaving out the first startSkipCount items (1 unless set) and the last endSkipCount items
 * (0 unless set), inset by left/right margins given as dimension resources.
 */
package cn.bingoogolapple.baseadapter;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

public class BGADivider extends RecyclerView.ItemDecoration {
    private final int mDrawableResId;
    private Drawable mDrawable;
    private int mStartSkipCount = 1;
    private int mEndSkipCount = 0;
    private int mMarginLeftResId;
    private int mMarginRightResId;

    private BGADivider(int drawableResId) {
        mDrawableResId = drawableResId;
    }

    public static BGADivider newDrawableDivider(int drawableResId) {
        return new BGADivider(drawableResId);
    }

    public BGADivider setStartSkipCount(int startSkipCount) {
        mStartSkipCount = startSkipCount;
        return this;
    }

    public BGADivider setEndSkipCount(int endSkipCount) {
        mEndSkipCount = endSkipCount;
        return this;
    }

    public BGADivider setMarginLeftResource(int dimenResId) {
        mMarginLeftResId = dimenResId;
        return this;
    }

    public BGADivider setMarginRightResource(int dimenResId) {
        mMarginRightResId = dimenResId;
        return this;
    }

    private Drawable drawable(RecyclerView parent) {
        if (mDrawable == null) {
            mDrawable = ContextCompat.getDrawable(parent.getContext(), mDrawableResId);
        }
        return mDrawable;
    }

    private int height(RecyclerView parent) {
        return Math.max(drawable(parent).getIntrinsicHeight(), 1);
    }

    private boolean hasDivider(int position, int itemCount) {
        return position != RecyclerView.NO_POSITION && position >= mStartSkipCount && position < itemCount - mEndSkipCount;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (hasDivider(parent.getChildAdapterPosition(view), state.getItemCount())) {
            outRect.set(0, height(parent), 0, 0);
        } else {
            outRect.set(0, 0, 0, 0);
        }
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft()
                + (mMarginLeftResId != 0 ? parent.getResources().getDimensionPixelOffset(mMarginLeftResId) : 0);
        int right = parent.getWidth() - parent.getPaddingRight()
                - (mMarginRightResId != 0 ? parent.getResources().getDimensionPixelOffset(mMarginRightResId) : 0);
        int itemCount = state.getItemCount();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (hasDivider(parent.getChildAdapterPosition(child), itemCount)) {
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                int bottom = child.getTop() - params.topMargin + Math.round(child.getTranslationY());
                Drawable drawable = drawable(parent);
                drawable.setBounds(left, bottom - height(parent), right, bottom);
                drawable.draw(canvas);
            }
        }
    }
}
