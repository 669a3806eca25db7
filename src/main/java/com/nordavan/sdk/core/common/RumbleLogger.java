/*
 * Static wrappers over android.util.Log at the verbose, debug, info, warn and error levels. The
 * class cannot be instantiated.
 */
package com.nordavan.sdk.core.common;

import android.util.Log;

/**
 * The SDK's logger: writes each line to logcat under the tag given, at the level named.
 */
public final class RumbleLogger {

    private RumbleLogger() {
    }

    public static void v(String tag, String msg) {
        Log.v(tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    /**
     * Passes the Throwable to Log.e, so its stack trace is logged too.
     */
    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }
}
