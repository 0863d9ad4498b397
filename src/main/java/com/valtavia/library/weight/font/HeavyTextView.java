/*
 * Applies the heavy font, asked for with Typeface.BOLD, to a text view; each constructor ends in
 * the three-argument one.
 */
package com.valtavia.library.weight.font;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A text view in the app's heavy font (fonts/heavy.TTF).
 */
public class HeavyTextView extends AppCompatTextView {

    public HeavyTextView(Context context) {
        this(context, null);
    }

    public HeavyTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public HeavyTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Set after super, so it overrides any typeface the style or XML attributes gave.
        setTypeface(HeavyManager.setFont(context, Typeface.BOLD));
    }
}
