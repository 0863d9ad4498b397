package com.valtavia.library.utils.dialog;

/**
 * Guards against a second tap that comes too soon after the first.
 */
public class MyUtil {
    private static final long MIN_CLICK_INTERVAL = 1000;
    /**
     * Shared by every caller, so a tap on one button within a second of another counts as fast.
     */
    private static long lastClickTime;

    /**
     * @return true when the previous click was less than a second ago
     */
    public static boolean isFastClick() {
        long now = System.currentTimeMillis();
        boolean fast = now - lastClickTime < MIN_CLICK_INTERVAL;
        // Recorded even for a fast tap, so taps every 600ms stay fast.
        lastClickTime = now;
        return fast;
    }
}
