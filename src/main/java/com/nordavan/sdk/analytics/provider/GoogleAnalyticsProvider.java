/*
 * Sends analytics events to Google Analytics. init configures the shared GoogleAnalytics instance
 * with the stored opt-out flag, a log level and forced local dispatch, then builds a tracker from
 * the first Google track id. addEvent routes screen events to app-view hits and other events to
 * category hits. Each hit is sent through EasyTracker, with the tracking id set again on every
 * call and local hits dispatched straight away. Activity start and stop are forwarded to
 * EasyTracker for the current activity, and each send path catches and logs its own exceptions.
 */
package com.nordavan.sdk.analytics.provider;

import android.app.Activity;
import android.content.Context;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GAServiceManager;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Logger;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.nordavan.sdk.analytics.events.AnalyticTrackingEvent;
import com.nordavan.sdk.core.common.RumbleLogger;
import com.nordavan.sdk.core.service.SDKManagerService;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class GoogleAnalyticsProvider extends BaseAnalyticsProvider {

    /**
     * Used as the event category when the Category attribute is missing or blank.
     */
    public static final String CATEGORY_UNDEFINED = "Undefined";
    public static final String CATEGORY = "Category";

    /**
     * Non-null only after init gets past getTracker; addEvent refuses to send while it is null.
     */
    private Tracker mTracker;

    public GoogleAnalyticsProvider() {
        this.mAnalyticsProviderType = AnalyticsProviderType.GoogleAnalytics;
    }

    public boolean init(Map<AnalyticsProviderType, List<String>> trackIds, String appVersion, boolean isProduction) {
        // The result is ignored. If trackIds has no Google Analytics entry, mTrackIds stays null,
        // mTrackIds.get(0) throws, and init returns false.
        super.init(trackIds, appVersion, isProduction);

        try {

            GoogleAnalytics gAnalytics = GoogleAnalytics.getInstance(SDKManagerService.getAppContext());
            // Applies any opt-out stored before init, so an earlier setOptOut call takes effect
            // here.
            gAnalytics.setAppOptOut(mOptOut);
            // Production builds log at INFO and other builds at VERBOSE.
            gAnalytics.getLogger().setLogLevel(isProduction ? Logger.LogLevel.INFO : Logger.LogLevel.VERBOSE);
            GAServiceManager.getInstance().setForceLocalDispatch();

            mTracker = gAnalytics.getTracker(mTrackIds.get(0));
            // Stamps the app version on the tracker under the &av parameter.
            mTracker.set("&av", appVersion);
            setIsInit(true);
            return true;
        } catch (Exception ex) {
            RumbleLogger.e("rumble-sdk", "", ex);
            return false;
        }
    }

    public void setOptOut(boolean optOut) {
        // Stores the flag, pushes it to Google Analytics using the last activity as the context,
        // then reports the new state on the bus if the provider is already initialised.
        super.setOptOut(optOut);
        GoogleAnalytics gAnalytics = GoogleAnalytics.getInstance(SDKManagerService.getLastActivityContext());
        gAnalytics.setAppOptOut(optOut);
        notifyOptOut();
    }

    @Override
    public boolean addEvent(AnalyticTrackingEvent analyticEvent) {
        boolean result = false;
        if (mTracker != null && isInit()) {
            // Screen events become app views, and events named exactly ScreenEngagement are
            // dropped with a false result; every other event becomes a category event.
            if (isScreenEvent(analyticEvent)) {
                AppViewEvent(analyticEvent);
                result = true;
            } else if (!analyticEvent.Name.equals("ScreenEngagement")){
                // For example, a Category of "" or "  " becomes "Undefined", and a missing
                // Category also stays "Undefined"; only a non-blank value is used as given.
                String categoryName = CATEGORY_UNDEFINED;
                if (analyticEvent.Attributes.containsKey(CATEGORY)) {
                    categoryName = analyticEvent.Attributes.get(CATEGORY);
                    if(StringUtils.isBlank(categoryName))
                        categoryName = CATEGORY_UNDEFINED;
                }
                // The label is always empty, so the hit carries only the category, the event name
                // as its action and the value 1.
                AddCategoryEvent(categoryName, analyticEvent.Name,"");
                result = true;
            }
        }
        return result;
    }

    /**
     * Sets the tracking id and the screen name on the EasyTracker before each send, then
     * dispatches local hits at once; nothing is sent when no app context is available.
     */
    void AppViewEvent(AnalyticTrackingEvent screenEvent) {
        try {
            Context appContext = getAppContext();
            if (appContext != null) {
                EasyTracker t = EasyTracker.getInstance(appContext);
                t.set("&tid", mTrackIds.get(0));
                t.set("&cd", screenEvent.Attributes.get("ScreenName"));
                t.send(MapBuilder.createAppView().build());
                this.logScreenEventAdded(mAnalyticsProviderType, screenEvent);
                t.dispatchLocalHits();
            }
        } catch (Exception ex) {
            RumbleLogger.e("rumble-sdk", "", ex);
        }

    }

    @Override
    public void openSession() {

    }

    /**
     * Sends an event hit with the value 1, logs it and dispatches locally; any exception is logged
     * and not rethrown.
     */
    void AddCategoryEvent(String category, String name, String label) {
        try {
            Context appContext = getAppContext();
            if (appContext != null) {
                EasyTracker t = EasyTracker.getInstance(appContext);
                t.set("&tid", mTrackIds.get(0));
                t.send(MapBuilder.createEvent(category, name, label, 1L).build());
                logGoogleEvent(category, name, label);
                t.dispatchLocalHits();
            }
        } catch (Exception ex) {
            RumbleLogger.e("rumble-sdk", "", ex);
        }
    }

    private void logGoogleEvent(String category, String name, String label) {
        RumbleLogger.v("rumble-sdk", String.format("Event sent. Provider name: %s, Event Category: %s, Event Name: %s, Label: %s", mAnalyticsProviderType, category, name, label));
    }

    /**
     * Sends a timing hit. elapsedMillis is passed to GA as the elapsed milliseconds.
     */
    void AddTimingEvent(String category, long elapsedMillis, String name, String label) {
        // Follows the same flow as the category path but writes no verbose log line.
        try {
            Context appContext = getAppContext();
            if (appContext != null) {
                EasyTracker t = EasyTracker.getInstance(appContext);
                t.set("&tid", mTrackIds.get(0));
                t.send(MapBuilder.createTiming(category, elapsedMillis, name, label).build());
                t.dispatchLocalHits();
            }
        } catch (Exception ex) {
            RumbleLogger.e("rumble-sdk", "", ex);
        }
    }

    /**
     * Sends a social hit made of the network, the action name and the target, then dispatches
     * locally.
     */
    void AddSocialEvent(String network, String name, String target) {
        try {
            Context appContext = getAppContext();
            if (appContext != null) {
                EasyTracker t = EasyTracker.getInstance(appContext);
                t.set("&tid", mTrackIds.get(0));
                t.send(MapBuilder.createSocial(network, name, target).build());
                t.dispatchLocalHits();
            }
        } catch (Exception ex) {
            RumbleLogger.e("rumble-sdk", "", ex);
        }
    }

    @Override
    public void upload() {
        // not used in Google Analytics
    }

    @Override
    public void onStop() {
        // Runs only after init and when a current activity exists; it reports the stop to
        // EasyTracker and flushes local hits at once.
        if (isInit()) {
            try {
                Activity currActivity = getCurrActivity();
                if (currActivity != null) {
                    EasyTracker t = EasyTracker.getInstance(getCurrActivity());
                    t.set("&tid", mTrackIds.get(0));
                    t.activityStop(currActivity);
                    t.dispatchLocalHits();
                }
            } catch (Exception ex) {
                RumbleLogger.e("rumble-sdk", "", ex);
            }
        }
    }

    @Override
    public void onStart() {
        // Mirrors onStop, except that it does not dispatch local hits after reporting the start.
        if (isInit()) {
            try {
                Activity activity = getCurrActivity();
                if (activity != null) {
                    EasyTracker t = EasyTracker.getInstance(activity);
                    t.set("&tid", mTrackIds.get(0));
                    t.activityStart(activity);
                }
            } catch (Exception ex) {
                RumbleLogger.e("rumble-sdk", "", ex);
            }
        }
    }

}
