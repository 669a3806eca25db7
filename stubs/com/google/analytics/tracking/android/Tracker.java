// Stand-in for Google Analytics v3's Tracker: keeps the values set on it and the hits it is sent,
// each hit with the values in force when it was sent. While the app is opted out, hits are dropped.
package com.google.analytics.tracking.android;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {

    public final Map<String, String> settings = new HashMap<>();
    public final List<Map<String, String>> hits = new ArrayList<>();

    Tracker(String trackingId) {
        if (trackingId != null)
            settings.put("&tid", trackingId);
    }

    public synchronized void set(String key, String value) {
        settings.put(key, value);
    }

    public synchronized void send(Map<String, String> params) {
        if (GoogleAnalytics.isAppOptedOut())
            return;
        // Hits are only kept here; the library's Tracker sends them to Google Analytics.
        Map<String, String> hit = new HashMap<>(settings);
        hit.putAll(params);
        hits.add(hit);
    }
}
