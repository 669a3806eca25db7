// Stand-in for Google Analytics v3's MapBuilder: builds the hit maps that GoogleAnalyticsProvider
// sends, keyed by the Measurement Protocol's parameter names ("&t" the hit type, and so on).
package com.google.analytics.tracking.android;

import java.util.HashMap;
import java.util.Map;

/**
 * Unlike the library, set is private and there are no exception, transaction or item builders.
 */
public class MapBuilder {

    private final Map<String, String> map = new HashMap<>();

    private MapBuilder(String hitType) {
        set("&t", hitType);
    }

    public static MapBuilder createAppView() {
        return new MapBuilder("appview");
    }

    public static MapBuilder createEvent(String category, String action, String label, Long value) {
        return new MapBuilder("event").set("&ec", category).set("&ea", action).set("&el", label)
                .set("&ev", value == null ? null : value.toString());
    }

    public static MapBuilder createTiming(String category, Long intervalInMilliseconds, String name, String label) {
        return new MapBuilder("timing").set("&utc", category)
                .set("&utt", intervalInMilliseconds == null ? null : intervalInMilliseconds.toString())
                .set("&utv", name).set("&utl", label);
    }

    public static MapBuilder createSocial(String network, String action, String target) {
        return new MapBuilder("social").set("&sn", network).set("&sa", action).set("&st", target);
    }

    /** A null value leaves the parameter out of the hit. */
    private MapBuilder set(String key, String value) {
        if (value != null)
            map.put(key, value);
        return this;
    }

    public Map<String, String> build() {
        return new HashMap<>(map);
    }
}
