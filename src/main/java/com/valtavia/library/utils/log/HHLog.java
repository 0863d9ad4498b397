/*
 * Writes messages to the Android log at one of five levels, prefixing each with the caller's file,
 * line and method. The public level methods pass the message to showLogAction, which drops empty
 * input and splits long text into chunks. Each chunk then goes to formatLog, which reads the
 * caller from a stack trace and picks the matching Log call.
 */
package com.valtavia.library.utils.log;

import android.text.TextUtils;
import android.util.Log;

public class HHLog {
    private static final int VERBOSE = 1;
    private static final int DEBUG = 2;
    private static final int INFO = 3;
    private static final int WARN = 4;
    private static final int ERROR = 5;

    /**
     * Mutable tag shared by every entry; setting it to null or empty silences all logging, because
     * showLogAction returns early.
     */
    public static String TAG = "MeiHeKou";
    /**
     * Maximum characters per log call, since longer text is cut into pieces of this size.
     */
    private static final int SEGMENT_MAX_SIZE = 3 * 1024;
    /**
     * Stack depth of the real caller in a new Throwable's trace, which starts at the method that
     * made it on every VM: formatLog, showLogAction, then the public e/v/d/i/w method, so index 3.
     * Adding a wrapper method in this chain shifts it.
     */
    private static final int STACK_TRACE_ELEMENT_INDEX = 3;


    public static void e(Object message) {
        showLogAction(ERROR, message);
    }


    public static void v(Object message) {
        showLogAction(VERBOSE, message);
    }


    public static void d(Object message) {
        showLogAction(DEBUG, message);
    }


    public static void i(Object message) {
        showLogAction(INFO, message);
    }


    public static void w(Object message) {
        showLogAction(WARN, message);
    }


    private static void showLogAction(int level, Object content) {
        boolean isEmptyTag = false;
        boolean isEmptyContent = false;
        if (TextUtils.isEmpty(TAG)) isEmptyTag = true;
        // A null message, or one whose toString is empty, is dropped without logging.
        if (content == null || content.toString().length() == 0) isEmptyContent = true;
        if (isEmptyTag || isEmptyContent) return;
        String message = content.toString();
        if (message.length() <= SEGMENT_MAX_SIZE) {
            formatLog(level, HHLog.TAG, message);
            return;
        }
        // A 7000-character message logs as 3072, 3072, then the remaining 856. Every piece is
        // logged from this same method, so the fixed stack index still reaches the original
        // caller.
        while (message.length() > SEGMENT_MAX_SIZE) {
            String logContent = message.substring(0, SEGMENT_MAX_SIZE);
            message = message.substring(SEGMENT_MAX_SIZE);
            formatLog(level, HHLog.TAG, logContent);
        }
        formatLog(level, HHLog.TAG, message);
    }


    private static void formatLog(int level, String tag, Object content) {
        StackTraceElement target = new Throwable().getStackTrace()[STACK_TRACE_ELEMENT_INDEX];
        String fileName = target.getFileName();
        String className = target.getClassName();
        String methodName = target.getMethodName();
        int lineNumber = target.getLineNumber();

        StringBuilder info = new StringBuilder();
        // Produces text such as "[ (Foo.java:42)#onCreate ]---> text"; the file name can be null
        // and the line negative when the trace lacks that information.
        info.append("[ (").append(fileName).append(":").append(lineNumber).append(")#").append(methodName).append(" ]");
        info.append("---> " + content.toString());

        // A level other than the five constants logs nothing.
        switch (level) {
            case VERBOSE:
                Log.v(tag, info.toString());
                break;
            case DEBUG:
                Log.d(tag, info.toString());
                break;
            case INFO:
                Log.i(tag, info.toString());
                break;
            case WARN:
                Log.w(tag, info.toString());
                break;
            case ERROR:
                Log.e(tag, info.toString());
                break;
        }
    }
}
