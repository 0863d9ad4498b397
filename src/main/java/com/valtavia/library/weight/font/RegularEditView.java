/*
 * Applies the regular font, asked for with Typeface.NORMAL, to an edit field; each of its
 * constructors ends in the three-argument one.
 */
package com.valtavia.library.weight.font;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * A text field in the app's regular font (fonts/regular.TTF).
 */
public class RegularEditView extends AppCompatEditText {

    public RegularEditView(Context context) {
        this(context, null);
    }

    public RegularEditView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public RegularEditView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Set after super, so it overrides any typeface the style or XML attributes gave.
        setTypeface(RegularManager.setFont(context, Typeface.NORMAL));
    }
}
