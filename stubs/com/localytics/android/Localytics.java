// Stand-in for the Localytics SDK (com.localytics.android.Localytics): keeps the settings, sessions,
// events, screens, location, custom dimensions and uploads that LocalyticsAnalyticsProvider gives it.
package com.localytics.android;

import android.content.Context;
import android.location.Location;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Localytics {

    public static Context appContext;
    public static String appKey;
    public static boolean loggingEnabled;
    public static String customerId;
    public static long sessionTimeoutInterval;
    public static boolean sessionOpen;
    public static int sessions;
    public static int uploads;
    public static Location location;
    public static final Map<Integer, String> customDimensions = Collections.synchronizedMap(new HashMap<>());
    /** Each event tagged: its name and a copy of its attributes. */
    public static final List<Map.Entry<String, Map<String, String>>> events = Collections.synchronizedList(new ArrayList<>());
    public static final List<String> screens = Collections.synchronizedList(new ArrayList<>());

    private Localytics() {
    }

    public static void integrate(Context context, String localyticsKey) {
        appContext = context;
        appKey = localyticsKey;
    }

    public static void setLoggingEnabled(boolean enabled) {
        loggingEnabled = enabled;
    }

    public static void setCustomerId(String id) {
        customerId = id;
    }

    public static void setSessionTimeoutInterval(long seconds) {
        sessionTimeoutInterval = seconds;
    }

    /**
     * Each open after a close counts as a new session, and sessionTimeoutInterval is only stored;
     * Localytics resumes a session reopened within that interval.
     */
    public static synchronized void openSession() {
        if (!sessionOpen) {
            sessionOpen = true;
            sessions++;
        }
    }

    public static synchronized void closeSession() {
        sessionOpen = false;
    }

    public static void tagEvent(String eventName, Map<String, String> attributes) {
        // Null attributes throw NullPointerException here; Localytics accepts a null map.
        events.add(new AbstractMap.SimpleImmutableEntry<>(eventName, new HashMap<>(attributes)));
    }

    public static void tagScreen(String screen) {
        screens.add(screen);
    }

    public static void setLocation(Location newLocation) {
        location = newLocation;
    }

    public static void setCustomDimension(int dimension, String value) {
        customDimensions.put(dimension, value);
    }

    public static synchronized void upload() {
        uploads++;
    }
}
