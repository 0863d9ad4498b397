package com.valtavia.library;

import android.app.Application;

/**
 * The library's Application: keeps the running instance (SPUtils reads its preferences through it) and
 * gives the screen's size and the dp to pixel conversion.
 */
public class BaseApp extends Application {
    private static BaseApp app;

    @Override
    public void onCreate() {
        super.onCreate();
        // Until this runs, getApp returns null and the helpers below throw.
        app = this;
    }

    public static BaseApp getApp() {
        return app;
    }

    public static int dp2px(float dp) {
        // Adding 0.5 before the cast rounds to the nearest pixel: 10dp at density 2.625 is 26.25,
        // giving 26; at 2.75 it is 27.5, giving 28.
        return (int) (dp * app.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getPhoneWidth() {
        return app.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getPhoneHeight() {
        return app.getResources().getDisplayMetrics().heightPixels;
    }
}
