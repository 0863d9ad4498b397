/*
 * Loads the heavy typeface from the app's assets on the first call, caches it statically, and
 * returns that same instance on later calls.
 */
package com.valtavia.library.weight.font;

import android.content.Context;
import android.graphics.Typeface;

public class HeavyManager {
    private static Typeface tf;
    private static String typeface_heavy = "fonts/heavy.TTF";

    public static Typeface setFont(Context context, int flag) {
        if (tf == null) {
            tf = Typeface.createFromAsset(context.getAssets(), typeface_heavy);
        }
        return tf;
    }
}
