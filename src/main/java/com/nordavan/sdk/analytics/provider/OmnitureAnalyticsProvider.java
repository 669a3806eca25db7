/*
 * Adapts the Adobe Mobile SDK to the base analytics provider contract. Init gives the SDK its
 * context, enables debug logging outside production and opts in. Events are tracked as states or
 * actions, the privacy status backs the opt-out flag, and upload sends queued hits. Tracking,
 * session and opt-out paths check the init flag first, so before init they do nothing, return
 * false or report opted out.
 */
package com.nordavan.sdk.analytics.provider;

import com.adobe.mobile.Analytics;
import com.adobe.mobile.Config;
import com.adobe.mobile.MobilePrivacyStatus;
import com.nordavan.sdk.analytics.events.AnalyticTrackingEvent;
import com.nordavan.sdk.core.service.SDKManagerService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OmnitureAnalyticsProvider extends BaseAnalyticsProvider {

    public OmnitureAnalyticsProvider() {
       mAnalyticsProviderType = AnalyticsProviderType.Omniture;
    }

    @Override
    public boolean init(Map<AnalyticsProviderType, List<String>> trackIds, String appVersion, boolean isProduction) {
        super.init(trackIds, appVersion, isProduction);
        Config.setContext(SDKManagerService.getAppContext());
        Config.setDebugLogging(!isProduction);
        Config.setPrivacyStatus(MobilePrivacyStatus.MOBILE_PRIVACY_STATUS_OPT_IN);
        setIsInit(true);
        return true;
    }

    @Override
    public void onStart() {

    }

    @Override
    public void openSession() {
        if (isInit()) {
            Config.collectLifecycleData();
        }
    }

    @Override
    public void setOptOut(boolean optOut) {

        // The privacy status is written only when it differs and the SDK is configured; listeners
        // are notified in every case.
        if (getOptOut() != optOut && isInit()) {
            Config.setPrivacyStatus(optOut ? MobilePrivacyStatus.MOBILE_PRIVACY_STATUS_OPT_OUT : MobilePrivacyStatus.MOBILE_PRIVACY_STATUS_OPT_IN);
        }

        notifyOptOut();
    }

    @Override
    public boolean getOptOut() {
        // Before init this reports opted out whatever privacy status the SDK holds.
        return !isInit() || Config.getPrivacyStatus().equals(MobilePrivacyStatus.MOBILE_PRIVACY_STATUS_OPT_OUT);
    }

    @Override
    public boolean addEvent(AnalyticTrackingEvent analyticEvent) {
        if (!isInit()) return false;

        final Map<String, Object> convertedAttributes = new HashMap<>();

        // Screen events become states named by their ScreenName attribute; all other events become
        // actions named by the event name, and both carry a copy of the attributes.
        if (isScreenEvent(analyticEvent)) {
            convertedAttributes.putAll(analyticEvent.Attributes);
            Analytics.trackState(analyticEvent.Attributes.get("ScreenName"), convertedAttributes);
        } else {
            convertedAttributes.putAll(analyticEvent.Attributes);
            Analytics.trackAction(analyticEvent.Name, convertedAttributes);
        }

        logEventAdded(mAnalyticsProviderType, analyticEvent);
        return true;
    }

    @Override
    public void onStop() {

    }

    @Override
    public void upload() {
        Analytics.sendQueuedHits();
    }
}
