package com.qq.e.comm.plugin.util;

import android.util.Log;

/**
 * The SDK's log, written to the Android log.
 */
public class GDTLogger {

    private static final String TAG = "GDT";

    public static void log(String tag, String message) {
        // String.valueOf turns a null message into "null", which Log accepts.
        Log.d(tag, String.valueOf(message));
    }

    public static void error(String message, Throwable t) {
        // Errors go under the SDK's own tag, not the caller's.
        Log.e(TAG, String.valueOf(message), t);
    }
}
