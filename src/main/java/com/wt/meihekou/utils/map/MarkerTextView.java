package com.wt.meihekou.utils.map;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * The title of a map marker: a white rounded label whose frame and text take the marker's colour.
 */
public class MarkerTextView extends AppCompatTextView {

    public MarkerTextView(Context context) {
        super(context);
    }

    public MarkerTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MarkerTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * @param color a colour string as Color.parseColor reads it, e.g. "#ff6600"
     */
    public void setContentColorResource(String color) {
        // Throws IllegalArgumentException for a string it cannot read, such as "ff6600" without
        // the leading #.
        int contentColor = Color.parseColor(color);
        float density = getResources().getDisplayMetrics().density;
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(4 * density);
        // The frame is 1 dp and the corner radius 4 dp. At density 2.75 that is a 3 px stroke and
        // an 11 px radius.
        background.setStroke(Math.round(density), contentColor);
        setBackground(background);
        setTextColor(contentColor);
    }
}
