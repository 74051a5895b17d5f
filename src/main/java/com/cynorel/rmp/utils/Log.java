/*
 * Static wrappers over android.util.Log for the error, debug and warning levels.
 */
package com.cynorel.rmp.utils;

/**
 * The app's logging entry point, forwarding to android.util.Log.
 */
public class Log {

    public static void e(String tag, String msg) {
        // String.valueOf turns a null message into the text "null" before passing it on.
        android.util.Log.e(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        android.util.Log.d(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        android.util.Log.w(tag, String.valueOf(msg));
    }
}
