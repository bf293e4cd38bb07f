/*
 * Writes SDK log lines through android.util.Log at info, debug, warn or error level, all under one
 * fixed tag except the two-argument debug.
 */
package com.yd.config.util;

import android.util.Log;

/**
 * SDK log output on android.util.Log. Calls without a tag log under "YdSDK".
 */
public class Logger {

    private static final String TAG = "YdSDK";

    public static void log(String msg) {
        Log.i(TAG, msg);
    }

    public static void debug(String msg) {
        Log.d(TAG, msg);
    }

    /**
     * Uses the caller's tag instead of TAG, so these lines are not found by filtering on "YdSDK".
     */
    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void info(String msg) {
        Log.i(TAG, msg);
    }

    public static void warn(String msg) {
        Log.w(TAG, msg);
    }

    public static void error(String msg) {
        Log.e(TAG, msg);
    }
}
