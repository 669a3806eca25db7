package com.talsanix.client;

import android.util.Log;

import com.android.volley.VolleyError;

/**
 * The SDK's log, written to the Android log under one tag.
 */
public final class PlacerLog {
    private static final String TAG = "PlacerSDK";
    private static long timerStart = 0;

    private PlacerLog() {
    }

    public static void logVerbose(String message) {
        Log.v(TAG, message);
    }

    public static void logDebug(String message) {
        Log.d(TAG, message);
    }

    public static void logDebugMessage(String message) {
        Log.d(TAG, message);
    }

    public static void logInfo(String message) {
        Log.i(TAG, message);
    }

    public static void logWarning(String message) {
        Log.w(TAG, message);
    }

    public static void logError(String message) {
        Log.e(TAG, message);
    }

    public static void logEnterWithArgs(String message) {
        Log.w(TAG, message);
    }

    public static void logException(Exception e) {
        Log.e(TAG, String.valueOf(e.getMessage()), e);
    }

    public static void logNetworkError(VolleyError error) {
        Log.w(TAG, NetworkStateHelper.describeError("network error:", error));
    }

    /** Starts the timer that the next logElapsedTime measures from. */
    public static void startTimer() {
        timerStart = System.currentTimeMillis();
    }

    public static void logElapsedTime(String what) {
        Log.v(TAG, what + " took " + (System.currentTimeMillis() - timerStart) + " ms");
    }
}
