/*
 * Loads the light typeface from the app's assets on the first call, keeps it in a static field,
 * and returns it every time after.
 */
package com.valtavia.library.weight.font;

import android.content.Context;
import android.graphics.Typeface;

public class LightManager {
    private static Typeface tf;
    private static String typeface_light = "fonts/light.TTF";

    public static Typeface setFont(Context context, int flag) {
        if (tf == null) {
            tf = Typeface.createFromAsset(context.getAssets(), typeface_light);
        }
        return tf;
    }
}
