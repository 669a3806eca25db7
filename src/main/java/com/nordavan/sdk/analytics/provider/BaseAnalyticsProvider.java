/*
 * Shared base for the analytics backends: each subclass sets mAnalyticsProviderType in its
 * constructor, and init uses that type to pick the subclass's track ids out of a map keyed by
 * provider type. Base init only copies settings and reports whether they were found. A subclass
 * marks itself ready through setIsInit, which announces the provider on the event bus. Opt-out
 * state, app params and sticky params are stored here for subclasses to use, and the static
 * helpers write verbose log lines for sent events.
 */
package com.nordavan.sdk.analytics.provider;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Nullable;

import com.nordavan.sdk.analytics.events.AnalyticTrackingEvent;
import com.nordavan.sdk.analytics.messages.AnalyticsProviderInitMessage;
import com.nordavan.sdk.core.common.RumbleEventBus;
import com.nordavan.sdk.core.common.RumbleLogger;
import com.nordavan.sdk.core.messages.LogMessage;
import com.nordavan.sdk.core.service.SDKManagerService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class BaseAnalyticsProvider implements IAnalyticsProvider {
    /**
     * Stays null until a subclass constructor assigns it; while it is null, init only matches a
     * null key in the map.
     */
    protected AnalyticsProviderType mAnalyticsProviderType = null;
    protected List<String> mTrackIds;
    protected String mAppVersion;
    protected boolean mIsProduction;
    protected boolean mOptOut;
    /**
     * Changed only through setIsInit and never by init itself, so isInit stays false until a
     * subclass confirms its backend is ready.
     */
    private boolean mIsInit;
    protected Map<String, String> mAppParams;
    protected Map<String, String> mStickyParams = new HashMap<String, String>();

    @Override
    public boolean init(Map<AnalyticsProviderType, List<String>> trackIds, String appVersion, boolean isProduction) {
        // Returns true only when the map has an entry for this provider's type; that entry's list
        // may still be null or empty, and mIsInit is left unchanged either way.
        boolean isInit = false;
        if (trackIds != null && trackIds.containsKey(mAnalyticsProviderType)) {
            mTrackIds = trackIds.get(mAnalyticsProviderType);
            mAppVersion = appVersion;
            mIsProduction = isProduction;

            isInit = true;
        }
        return isInit;
    }

    @Override
    public void setSessionTimeoutInSec(int sessionTimeoutSec) {
    }

    @Override
    public boolean isInit() {
        return mIsInit;
    }

    /**
     * Setting true posts an AnalyticsProviderInitMessage and, outside production, logs a debug
     * line; setting false only clears the flag.
     */
    protected void setIsInit(boolean isInit) {
        mIsInit = isInit;
        if (mIsInit) {
            RumbleEventBus.postEvent(new AnalyticsProviderInitMessage(this));

            if (!SDKManagerService.isProduction()) {
                RumbleLogger.d("rumble-sdk", String.format("%s initiated", mAnalyticsProviderType));
            }
        }
    }

    /**
     * Posts nothing before initialisation; afterwards it reports, for example, "Localytics is
     * Opt-out". It uses getOptOut, so a subclass override of getOptOut changes the text.
     */
    protected void notifyOptOut() {
        if (isInit()) {
            String optInState = (getOptOut() ? "Opt-out" : "Opt-in");
            RumbleEventBus.postEvent(new LogMessage(String.format("%s is %s", mAnalyticsProviderType, optInState)));
        }
    }

    @Nullable
    public Activity getCurrActivity() {
        // Delegates to SDKManagerService and may return null before any activity is known;
        // getAppContext below behaves the same way for the app context.
        return SDKManagerService.getLastActivityContext();
    }

    @Nullable
    public Context getAppContext() {
        return SDKManagerService.getAppContext();
    }

    @Override
    public void setAppParams(Map<String, String> appParams) {
        mAppParams = appParams;
    }

    @Override
    public void addStickyParams(String key, String val) {
        // Sticky params accumulate across calls, and a repeated key overwrites the earlier value.
        mStickyParams.put(key, val);
    }

    @Override
    public void setOptOut(boolean optOut) {
        mOptOut = optOut;
    }


    public boolean getOptOut() {
        return mOptOut;
    }

    public abstract void openSession();

    public abstract boolean addEvent(final AnalyticTrackingEvent analyticEvent);

    public abstract void upload();

    public static void logEventAdded(AnalyticsProviderType provider, AnalyticTrackingEvent e) {
        // Logs only for a non-null event; the screen variant below logs the ScreenName attribute
        // instead of the event's own text.
        if (e != null) {
            RumbleLogger.v("rumble-sdk", String.format("Event sent. Provider name: %s, Event: %s", provider, e.toString()));
        }
    }

    public static void logScreenEventAdded(AnalyticsProviderType provider, AnalyticTrackingEvent e) {
        if (e != null)
            RumbleLogger.v("rumble-sdk", String.format("Event sent. Provider name: %s, Event: %s, Screen Name: %s", provider, "screen event", e.Attributes.get("ScreenName")));
    }

    protected boolean isScreenEvent(AnalyticTrackingEvent event) {
        // An event counts as a screen event only when its Category attribute is exactly "screen",
        // matched case-sensitively; a missing Category means false.
        String cat = event.Attributes.get("Category");
        if (cat == null) {
            return false;
        } else {
            return cat.equals("screen");
        }
    }
}
