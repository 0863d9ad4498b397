/*
 * Plain stand-in of the Flutter engine's log helper (the Flutter engine is not served by the registry), written
 * from the app's callers: it writes to the Android log.
 */
package io.flutter;

public final class Log {
    private Log() {
    }

    public static void w(String tag, String message) {
        android.util.Log.w(tag, message);
    }

    public static void e(String tag, String message) {
        android.util.Log.e(tag, message);
    }
}
