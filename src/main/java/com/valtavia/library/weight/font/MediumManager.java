/*
 * Loads the medium typeface from the app's assets on the first call, caches it statically, and
 * returns that same instance on later calls.
 */
package com.valtavia.library.weight.font;

import android.content.Context;
import android.graphics.Typeface;

public class MediumManager {
    private static Typeface tf;
    private static String typeface_medium = "fonts/medium.TTF";

    public static Typeface setFont(Context context, int flag) {
        if (tf == null) {
            tf = Typeface.createFromAsset(context.getAssets(), typeface_medium);
        }
        return tf;
    }
}
