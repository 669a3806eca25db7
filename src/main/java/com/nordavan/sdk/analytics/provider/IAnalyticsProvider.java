/*
 * Contract shared by the analytics backends. It covers setup from a map of track ids keyed by
 * provider type, event submission and flushing, activity lifecycle hooks, and opt-out and
 * parameter state.
 */
package com.nordavan.sdk.analytics.provider;

import com.nordavan.sdk.analytics.events.AnalyticTrackingEvent;

import java.util.List;
import java.util.Map;

public interface IAnalyticsProvider {

    /**
     * Implementations return whether setup succeeded, while readiness is reported separately
     * through isInit.
     */
    public boolean init(Map<AnalyticsProviderType, List<String>> trackIds, String appVersion, boolean isProduction);

    public void setSessionTimeoutInSec(int sessionTimeoutSec);

    public void openSession();

    public boolean addEvent(AnalyticTrackingEvent analyticEvent);

    public void upload();

    void onStop();

    void onStart();

    public void setOptOut(boolean optOut);

    public boolean getOptOut();

    public void setAppParams(Map<String, String> appParams);

    public void addStickyParams(String key, String val);

    public boolean isInit();
}
