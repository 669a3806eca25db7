package com.nordavan.sdk.core.settings;

import android.content.Context;
import android.content.SharedPreferences;

import com.nordavan.sdk.core.service.SDKManagerService;

/**
 * The SDK's general settings, kept in the app's private preferences: the environment, the
 * analytics opt-out and limit on ad tracking, and the session bookkeeping. Needs the app context
 * to be set in SDKManagerService.
 */
public final class GeneralSettings {
    private static final String GENERAL_SETTINGS_PREFS = "rumble_general_settings";
    private static final String IS_PRODUCTION = "is_production";
    private static final String LAST_ON_STOP_EVENT = "last_on_stop_event";
    private static final String SESSION_EXPIRY_MILLIS = "session_expiry_millis";
    private static final String LIMIT_AD_TRACKING = "limit_ad_tracking";
    private static final String OPT_OUT = "opt_out";
    private static final String SESSION_ID = "session_id";
    private static final String SESSION_START = "session_start";
    private static final String SESSION_COUNT = "session_count";
    private static final String LAST_ACTIVITY_TIME = "last_activity_time";
    /**
     * Inactive time after which a start opens new sessions, unless the app sets another.
     */
    private static final long DEFAULT_SESSION_EXPIRY_MILLIS = 30 * 60 * 1000L;

    private GeneralSettings() {
    }

    private static SharedPreferences getPrefs() {
        return SDKManagerService.getAppContext().getSharedPreferences(GENERAL_SETTINGS_PREFS, Context.MODE_PRIVATE);
    }

    private static SharedPreferences.Editor edit() {
        return getPrefs().edit();
    }

    public static boolean isProductionPrefExist() {
        return getPrefs().contains(IS_PRODUCTION);
    }

    public static boolean isProduction() {
        return getPrefs().getBoolean(IS_PRODUCTION, false);
    }

    public static void setIsProduction(boolean production) {
        edit().putBoolean(IS_PRODUCTION, production).commit();
    }

    public static long getLastOnStopEvent() {
        return getPrefs().getLong(LAST_ON_STOP_EVENT, 0);
    }

    public static void setLastOnStopEvent(long millis) {
        edit().putLong(LAST_ON_STOP_EVENT, millis).apply();
    }

    public static long getSessionExpiryInMillis() {
        return getPrefs().getLong(SESSION_EXPIRY_MILLIS, DEFAULT_SESSION_EXPIRY_MILLIS);
    }

    public static void setSessionExpiryInMillis(long millis) {
        edit().putLong(SESSION_EXPIRY_MILLIS, millis).apply();
    }

    public static boolean isLimitAdTrackingEnabled() {
        return getPrefs().getBoolean(LIMIT_AD_TRACKING, false);
    }

    public static boolean isOptOut() {
        return getPrefs().getBoolean(OPT_OUT, false);
    }

    public static void setIsOptOut(boolean optOut) {
        edit().putBoolean(OPT_OUT, optOut).commit();
    }

    public static String getSessionID() {
        return getPrefs().getString(SESSION_ID, null);
    }

    public static void setSessionID(String sessionId) {
        edit().putString(SESSION_ID, sessionId).apply();
    }

    public static long getSessionStart() {
        return getPrefs().getLong(SESSION_START, 0);
    }

    public static void setSessionStart(long millis) {
        edit().putLong(SESSION_START, millis).apply();
    }

    public static int getSessionCount() {
        return getPrefs().getInt(SESSION_COUNT, 0);
    }

    public static void setSessionCount(int count) {
        edit().putInt(SESSION_COUNT, count).apply();
    }

    public static void setLastActivityTime(long millis) {
        edit().putLong(LAST_ACTIVITY_TIME, millis).apply();
    }
}
