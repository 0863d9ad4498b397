/*
 * Applies the bold font to an edit field; each constructor ends in the three-argument one, which
 * sets it.
 */
package com.valtavia.library.weight.font;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * A text field in the app's bold font (fonts/bold.TTF).
 */
public class BoldEditView extends AppCompatEditText {

    public BoldEditView(Context context) {
        this(context, null);
    }

    public BoldEditView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public BoldEditView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Set after super, so it overrides any typeface the style or XML attributes gave.
        setTypeface(BoldManager.setFont(context, Typeface.BOLD));
    }
}
