package com.valtavia.library.utils.toast;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Shows toasts.
 */
public class ToastManager {

    public static void showShortText(Context context, String text) {
        // Must run on a thread with a Looper, normally the main thread.
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows the text for durationMillis, at most as long as a long toast lasts.
     */
    public static void showTextDuration(Context context, String text, int durationMillis) {
        final Toast toast = Toast.makeText(context, text, Toast.LENGTH_LONG);
        toast.show();
        // The cancel is posted to the main thread; a time past the long toast's length has no
        // effect, as the toast is already gone.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                toast.cancel();
            }
        }, durationMillis);
    }
}
