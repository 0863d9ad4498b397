/*
 * An EditText drawn in a bold typeface from BoldManager. It shows a clear icon at its right end
 * while it has text, and a release over that icon empties the field. The view listens to its own
 * focus and text changes, so onFocusChange and onTextChanged switch the icon on and off.
 * onTouchEvent hit-tests the touch against the icon's horizontal band. A short horizontal shake
 * animation is also provided.
 */
package com.valtavia.library.weight.font;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;

import androidx.appcompat.widget.AppCompatEditText;

import com.valtavia.library.weight.font.BoldManager;
import com.wt.meihekou.R;
import com.valtavia.library.BaseApp;

public class BoldCustomEditText extends AppCompatEditText implements OnFocusChangeListener, TextWatcher {

    /**
     * Bounds must be set on this drawable because setCompoundDrawables draws with the drawable's
     * existing bounds rather than measuring it.
     */
    private Drawable mClearDrawable;

    public BoldCustomEditText(Context context) {
        this(context, null);
        this.init(context);
    }

    public BoldCustomEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
        this.init(context);
    }

    public BoldCustomEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.init(context);
    }

    private void init(Context context) {
        Typeface typefaceBold = BoldManager.setFont(context, Typeface.BOLD);
        this.setTypeface(typefaceBold);
        mClearDrawable = getResources().getDrawable(R.mipmap.base_edit_clear);
        // The icon is sized to a 20dp square.
        mClearDrawable.setBounds(0, 0, BaseApp.dp2px(20), BaseApp.dp2px(20));
        setClearIconVisible(false);
        setOnFocusChangeListener(this);
        addTextChangedListener(this);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Fires on every change, including setText while unfocused, so text set from code can show
        // the icon without focus.
        setClearIconVisible(s.length() > 0);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    protected void setClearIconVisible(boolean visible) {
        Drawable right = visible ? mClearDrawable : null;
        // The array order is left, top, right, bottom; only the right slot is replaced and the
        // other three are kept.
        setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1], right, getCompoundDrawables()[3]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The right slot is non-null only while the clear icon is showing, so taps are ignored
        // when it is hidden.
        if (getCompoundDrawables()[2] != null) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                // Only the x position is tested, over the icon's intrinsic width rather than its
                // 20dp bounds. For example, width 300, right padding 10 and intrinsic width 40
                // give a hit for x between 250 and 290.
                boolean isInnerWidth = (event.getX() > (getWidth() - getPaddingRight() - mClearDrawable.getIntrinsicWidth()))
                        && (event.getX() < ((getWidth() - getPaddingRight())));
                if (isInnerWidth) {
                    // Emptying the text triggers onTextChanged, which hides the icon again.
                    this.setText("");
                }
            }
        }
        // The event always reaches the superclass, so cursor placement and focus still work after
        // a clear.
        return super.onTouchEvent(event);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            // On gaining focus the icon appears only if there is text; losing focus always hides
            // it.
            setClearIconVisible(getText().length() > 0);
        } else {
            setClearIconVisible(false);
        }
    }

    public void setShakeAnimation() {
        this.startAnimation(shakeAnimation(3));
    }
    public static Animation shakeAnimation(int counts) {
        // Moves up to 10 px along x. CycleInterpolator turns this into a sine wave between -10 and
        // 10 px, repeated counts times over 500 ms, and setShakeAnimation uses 3 cycles.
        Animation translateAnimation = new TranslateAnimation(0, 10, 0,
                0);
        translateAnimation.setInterpolator(new CycleInterpolator(counts));
        translateAnimation.setDuration(500);
        return translateAnimation;
    }

    public Drawable getClearDrawable() {
        return mClearDrawable;
    }

    /**
     * Only the field is replaced; the new drawable gets no bounds here, and the shown icon changes
     * on the next setClearIconVisible.
     */
    public void setClearDrawable(Drawable mClearDrawable) {
        this.mClearDrawable = mClearDrawable;
    }



}
