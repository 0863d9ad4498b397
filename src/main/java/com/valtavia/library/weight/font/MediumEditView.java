/*
 * Applies the medium font, asked for with Typeface.NORMAL, to an edit field; each constructor ends
 * in the three-argument one.
 */
package com.valtavia.library.weight.font;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * A text field in the app's medium font (fonts/medium.TTF).
 */
public class MediumEditView extends AppCompatEditText {

    public MediumEditView(Context context) {
        this(context, null);
    }

    public MediumEditView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public MediumEditView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Set after super, so it overrides any typeface the style or XML attributes gave.
        setTypeface(MediumManager.setFont(context, Typeface.NORMAL));
    }
}
