/*
 * Applies the regular font, asked for with Typeface.NORMAL, to a text view; each of its
 * constructors ends in the three-argument one.
 */
package com.valtavia.library.weight.font;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A text view in the app's regular font (fonts/regular.TTF).
 */
public class RegularTextView extends AppCompatTextView {

    public RegularTextView(Context context) {
        this(context, null);
    }

    public RegularTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public RegularTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Set after super, so it overrides any typeface the style or XML attributes gave.
        setTypeface(RegularManager.setFont(context, Typeface.NORMAL));
    }
}
