/*
 * Connects the analytics layer to comScore: init reads a C2 id and a publisher secret from the
 * track-id list and marks the provider ready, after which onStart and onStop report foreground
 * changes. Events, sessions and opt-out are not forwarded, so addEvent always returns false and
 * opt-out is inferred from whether init succeeded.
 */
package com.nordavan.sdk.analytics.provider;

import com.adobe.mobile.Analytics;
import com.comscore.analytics.comScore;
import com.nordavan.sdk.analytics.events.AnalyticTrackingEvent;
import com.nordavan.sdk.core.common.RumbleLogger;
import com.nordavan.sdk.core.service.SDKManagerService;

import java.util.List;
import java.util.Map;

public class ComscoreAnalyticsProvider extends BaseAnalyticsProvider {

    public ComscoreAnalyticsProvider() {
        this.mAnalyticsProviderType = AnalyticsProviderType.Comscore;
    }


    public boolean init(Map<AnalyticsProviderType, List<String>> trackIds, String appVersion, boolean isProduction) {
        // The base result is ignored and the comScore list is looked up again below; a null
        // trackIds map throws inside the try, which logs the error and returns false.
        super.init(trackIds, appVersion, isProduction);
        boolean result = false;

        try {

            comScore.setAppContext(SDKManagerService.getAppContext());
            List<String> apiKeys = trackIds.get(this.mAnalyticsProviderType);

            // Needs at least two entries; a list with a single key logs a warning and leaves the
            // provider uninitialised.
            if (apiKeys != null && apiKeys.size() >= 2) {
                comScore.setCustomerC2(apiKeys.get(0)); // comscore C2 id
                comScore.setPublisherSecret(apiKeys.get(1)); // comscore secret
                comScore.enableAutoUpdate(60, true);

                result = true;
                setIsInit(result);
            } else {
                RumbleLogger.w("rumble-sdk", "Comscore analytics provider init failure: missing api keys");
            }

        } catch (Exception ex) {
            RumbleLogger.e("rumble-sdk", "Comscore analytics init failure", ex);
        }
        return result;
    }

    public boolean addEvent(AnalyticTrackingEvent analyticEvent) {
        return false;
    }

    @Override
    public void openSession() {
        // comscore doesn't have it
    }

    public void setOptOut(boolean optOut) {
        //NOT IMPLEMENTED
    }

    @Override
    public boolean getOptOut() {
        // Reports opted out whenever initialisation has not succeeded, since setOptOut stores
        // nothing.
        return !isInit();
    }

    public void upload() {
        Analytics.sendQueuedHits();
    }


    @Override
    public void onStop() {
        // Foreground changes are reported only after init has succeeded; onStart below uses the
        // same guard.
        if (isInit()) {
            comScore.onExitForeground();
        }
    }

    @Override
    public void onStart() {
        if (isInit()) {
            comScore.onEnterForeground();
        }
    }

}
