// Stand-in for the comScore analytics API (com.comscore.analytics.comScore): keeps the settings that
// ComscoreAnalyticsProvider gives it and whether the app is in the foreground, counting each entry.
package com.comscore.analytics;

import android.content.Context;

public final class comScore {

    public static Context appContext;
    public static String customerC2;
    public static String publisherSecret;
    public static int autoUpdateInterval;
    public static boolean autoUpdateInForegroundOnly;
    public static boolean inForeground;
    public static int foregroundEntries;

    private comScore() {
    }

    public static void setAppContext(Context context) {
        appContext = context;
    }

    public static void setCustomerC2(String c2) {
        customerC2 = c2;
    }

    public static void setPublisherSecret(String secret) {
        publisherSecret = secret;
    }

    public static void enableAutoUpdate(int intervalInSeconds, boolean foregroundOnly) {
        autoUpdateInterval = intervalInSeconds;
        autoUpdateInForegroundOnly = foregroundOnly;
    }

    /**
     * Only records the state; comScore's SDK sends its measurements to comScore.
     */
    public static synchronized void onEnterForeground() {
        if (!inForeground) {
            inForeground = true;
            foregroundEntries++;
        }
    }

    public static synchronized void onExitForeground() {
        inForeground = false;
    }
}
