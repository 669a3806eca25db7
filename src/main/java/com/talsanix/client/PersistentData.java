package com.talsanix.client;

import android.content.Context;
import android.content.SharedPreferences;

import com.talsanix.client.entities.MonitorType;

import java.util.UUID;

/**
 * The SDK's state kept across runs, in the app's shared preferences.
 */
public final class PersistentData {
    private static final String PREFS_NAME = "placer_sdk";
    private static final String APPLICATION_KEY = "application_key";
    private static final String ACCESS_TOKEN = "access_token";
    private static final String UDID = "udid";
    private static final String USER_ID = "user_id";
    private static final String USER_CREATED = "user_created";
    private static final String GCM_REG_ID = "gcm_reg_id";
    private static final String LAST_ATTEMPT_REPORT_TIME = "last_attempt_report_time";
    private static final String LAST_SUCCESS_REPORT_TIME = "last_success_report_time";
    private static final String SERIAL_NUMBER = "serial_number_";
    private static final String SERIAL_NUMBER_BASE = "serial_number_base_";

    private final SharedPreferences prefs;

    private PersistentData(Context context) {
        prefs = preferences(context);
    }

    public static PersistentData getInstance(Context context) {
        return new PersistentData(context);
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static String getStringPreference(Context context, String key, String defaultValue) {
        return preferences(context).getString(key, defaultValue);
    }

    public static void putStringPreference(Context context, String key, String value) {
        preferences(context).edit().putString(key, value).apply();
    }

    private void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public String getApplicationKey() {
        return prefs.getString(APPLICATION_KEY, null);
    }

    public void setApplicationKey(String key) {
        putString(APPLICATION_KEY, key);
    }

    public String getAccessToken() {
        return prefs.getString(ACCESS_TOKEN, null);
    }

    public void setAccessToken(String token) {
        putString(ACCESS_TOKEN, token);
    }

    /** This installation's device id, made once. */
    public String getUdid() {
        String udid = prefs.getString(UDID, null);
        if (udid == null) {
            udid = UUID.randomUUID().toString();
            putString(UDID, udid);
        }
        return udid;
    }

    public String getUserId() {
        return prefs.getString(USER_ID, null);
    }

    public void setUserId(String userId) {
        putString(USER_ID, userId);
    }

    public boolean isUserCreated() {
        return prefs.getBoolean(USER_CREATED, false);
    }

    public void setUserCreated(boolean created) {
        prefs.edit().putBoolean(USER_CREATED, created).apply();
    }

    public String getGcmRegId() {
        return prefs.getString(GCM_REG_ID, null);
    }

    public void setGcmRegId(String regId) {
        putString(GCM_REG_ID, regId);
    }

    public void setLastAttemptReportTime(long time) {
        prefs.edit().putLong(LAST_ATTEMPT_REPORT_TIME, time).apply();
    }

    public long getLastSuccessReportTime() {
        return prefs.getLong(LAST_SUCCESS_REPORT_TIME, 0);
    }

    public void setLastSuccessReportTime(long time) {
        prefs.edit().putLong(LAST_SUCCESS_REPORT_TIME, time).apply();
    }

    /** The next serial number of the type's monitors; it only grows. */
    public int getSerialNumber(MonitorType type) {
        return prefs.getInt(SERIAL_NUMBER + type.getName(), 0);
    }

    public void incrementSerialNumber(MonitorType type) {
        prefs.edit().putInt(SERIAL_NUMBER + type.getName(), getSerialNumber(type) + 1).apply();
    }

    /** The type's serial number when this session started; session serial numbers count from it. */
    public int getSerialNumberValue(MonitorType type) {
        return prefs.getInt(SERIAL_NUMBER_BASE + type.getName(), 0);
    }

    /** Starts a session: each type's session serial numbers count again from its next serial number. */
    public void markSerialNumberValues() {
        SharedPreferences.Editor editor = prefs.edit();
        for (MonitorType type : MonitorType.values()) {
            editor.putInt(SERIAL_NUMBER_BASE + type.getName(), getSerialNumber(type));
        }
        editor.apply();
    }
}
