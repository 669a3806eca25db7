/*
 * Holds the device identity and sensor switches. Device ids, sensor bit masks and strings like the
 * agent's credentials live in one private SharedPreferences file. The file keeps two masks:
 * SENSORS says which sensors the app has, and SENSORS_ON says which are on; the has and isOn
 * helpers test one bit of each. buildUrl picks the server address, and the alternate-id getters
 * read RestApi's values instead of preferences.
 */
package com.evtaria.sensor.service;

import android.content.Context;
import android.content.SharedPreferences;

import com.evtaria.rest.RestApi;

/**
 * The device's identity and the agent's sensor switches, kept in the app's private preferences
 * (the alternate id is the one RestApi keeps), and the address of the PersonaGraph server.
 */
public final class DeviceIdentity {
    /** The sensors, as the bits of PGSettings.sensors. */
    public static final int LOCATION_SENSOR = 1;
    public static final int RUNNING_APP_SENSOR = 2;
    public static final int INSTALLED_APP_SENSOR = 4;
    public static final int FACEBOOK_SENSOR = 8;

    /** The Java system property that points the agent at another server, such as a stand-in. */
    public static final String SERVER_URL_PROPERTY = "pg.server.url";
    private static final String SERVER_URL = "https://api.evtaria.example";

    /**
     * All keys share this one private file.
     */
    private static final String PREFERENCES = "com.evtaria.agent";
    private static final String SENSORS = "sensors";
    private static final String SENSORS_ON = "sensors_on";

    private DeviceIdentity() {
    }

    private static SharedPreferences preferences(Context context) {
        // Writes use apply(), which updates the in-memory preferences at once and writes to disk
        // in the background.
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public static int getInt(Context context, String key, int defaultValue) {
        return preferences(context).getInt(key, defaultValue);
    }

    public static void putInt(Context context, String key, int value) {
        // Reads return the in-memory value, so they see earlier apply() writes at once.
        preferences(context).edit().putInt(key, value).apply();
    }

    public static String getString(Context context, String key) {
        // Returns null for a missing key, which PGAgent tests with TextUtils.isEmpty.
        return preferences(context).getString(key, null);
    }

    public static void putString(Context context, String key, String value) {
        preferences(context).edit().putString(key, value).apply();
    }

    public static String buildUrl(String path) {
        // The system property overrides the default base, and the path is appended as given;
        // buildUrl("") gives the bare base URL.
        return System.getProperty(SERVER_URL_PROPERTY, SERVER_URL) + path;
    }

    public static void setDeviceId(Context context, String deviceId, String deviceIdType) {
        // The id and its type are written in one edit, so they change together.
        preferences(context).edit().putString("device_id", deviceId).putString("device_id_type", deviceIdType).apply();
    }

    public static String getDeviceId(Context context) {
        return getString(context, "device_id");
    }

    public static String getDeviceIdType(Context context) {
        return getString(context, "device_id_type");
    }

    /** The alternate id that RestApi.setAlternateId was given. */
    public static String getAlternateDeviceId(Context context) {
        // Ignores context and reads the value held by RestApi.
        return RestApi.getAlternateId();
    }

    public static String getAlternateDeviceIdType(Context context) {
        return RestApi.getAlternateIdType();
    }

    /** Sets which sensors the app has, all on or all off. */
    public static void setSensors(Context context, int sensors, boolean on) {
        putInt(context, SENSORS, sensors);
        // Overwrites both masks: on is all of sensors or none; for example setSensors(ctx, 5,
        // true) stores 5 and 5.
        putInt(context, SENSORS_ON, on ? sensors : 0);
    }

    /** Switches the sensors whose bits are set. */
    public static void setSensor(Context context, int sensors, boolean on) {
        int current = getInt(context, SENSORS_ON, 0);
        // Sets or clears only the given bits; with current 5, switching off 4 leaves 1 and
        // switching on 8 gives 13.
        putInt(context, SENSORS_ON, on ? current | sensors : current & ~sensors);
    }

    public static void setFacebookSensor(Context context, boolean on) {
        setSensor(context, FACEBOOK_SENSOR, on);
    }

    private static boolean has(Context context, int sensor) {
        // Tests SENSORS, the sensors the app has, not whether they are on.
        return (getInt(context, SENSORS, 0) & sensor) != 0;
    }

    private static boolean isOn(Context context, int sensor) {
        // Tests SENSORS_ON; a missing value counts as 0, all off.
        return (getInt(context, SENSORS_ON, 0) & sensor) != 0;
    }

    public static boolean hasLocationSensor(Context context) {
        return has(context, LOCATION_SENSOR);
    }

    public static boolean isLocationSensorOn(Context context) {
        return isOn(context, LOCATION_SENSOR);
    }

    public static boolean hasRunningAppSensor(Context context) {
        return has(context, RUNNING_APP_SENSOR);
    }

    public static boolean isRunningAppSensorOn(Context context) {
        return isOn(context, RUNNING_APP_SENSOR);
    }

    public static boolean hasInstalledAppSensor(Context context) {
        return has(context, INSTALLED_APP_SENSOR);
    }

    public static boolean isInstalledAppSensorOn(Context context) {
        return isOn(context, INSTALLED_APP_SENSOR);
    }

    public static boolean hasFacebookSensor(Context context) {
        return has(context, FACEBOOK_SENSOR);
    }

    public static boolean isFacebookSensorOn(Context context) {
        return isOn(context, FACEBOOK_SENSOR);
    }
}
