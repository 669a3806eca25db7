// Stand-in for Google Analytics v3's GoogleAnalytics: one per app, keeping the app's opt-out, the
// log level set through its Logger, and one Tracker per tracking id.
package com.google.analytics.tracking.android;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class GoogleAnalytics {

    private static GoogleAnalytics instance;

    public boolean appOptOut;
    public Logger.LogLevel logLevel;
    public final Map<String, Tracker> trackers = new HashMap<>();
    /**
     * Only stores the level; the library's logger also prints messages.
     */
    private final Logger logger = level -> logLevel = level;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null)
            instance = new GoogleAnalytics();
        return instance;
    }

    static synchronized boolean isAppOptedOut() {
        return instance != null && instance.appOptOut;
    }

    public void setAppOptOut(boolean optOut) {
        appOptOut = optOut;
    }

    public Logger getLogger() {
        return logger;
    }

    public synchronized Tracker getTracker(String trackingId) {
        return trackers.computeIfAbsent(trackingId, Tracker::new);
    }
}
