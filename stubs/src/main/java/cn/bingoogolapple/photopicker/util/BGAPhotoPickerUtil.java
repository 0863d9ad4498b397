/*
 * Stand-in of BGAPhotoPicker's BGAPhotoPickerUtil (the library is not served by the registry): a working
 * replacement written from the app's callers: toasts from any thread, the md5 of a string (hex) and the running
 * Application.
 */
package cn.bingoogolapple.photopicker.util;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class BGAPhotoPickerUtil {
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    private BGAPhotoPickerUtil() {
    }

    /** The running Application, read from the framework's ActivityThread. */
    public static Application getApp() {
        try {
            return (Application) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void show(int resId) {
        showSafe(getApp().getString(resId));
    }

    /** Shows a short toast; may be called from any thread. */
    public static void showSafe(final CharSequence text) {
        sMainHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApp(), text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
