/*
 * Identifies each supported analytics backend; providers use their own value as the key into the
 * shared track-id map.
 */
package com.nordavan.sdk.analytics.provider;

public enum AnalyticsProviderType {
    RumbleAnalytics,
    GoogleAnalytics,
    Localytics,
    Omniture,
    Comscore
}
