/*
 * Forwards analytics to Localytics with deferred setup: init stores settings and registers for
 * sticky bus events, and the integration, customer id and first session happen only when an
 * AppContextIsSet message arrives. addEvent counts accepted events and uploads on every fifth one.
 * Location events set the device location, screen events tag a screen, and other events are tagged
 * along with their attributes. Three custom dimensions hold a platform label, a device type and an
 * app id; they are filled from app params on the first event and sent again on each start.
 */
package com.nordavan.sdk.analytics.provider;

import android.content.Context;
import android.location.Location;

import com.localytics.android.Localytics;
import com.nordavan.sdk.analytics.events.AnalyticTrackingEvent;
import com.nordavan.sdk.core.common.RumbleEventBus;
import com.nordavan.sdk.core.common.RumbleLogger;
import com.nordavan.sdk.core.messages.AppContextIsSet;
import com.nordavan.sdk.core.service.SDKManagerService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Localytics analytics provider.
 */
public class LocalyticsAnalyticsProvider extends BaseAnalyticsProvider {

    /**
     * With 5, the 5th, 10th and 15th counted events each trigger an upload.
     */
    public static final int EVENTS_UPLOAD_THRESHOLD = 5;
    public static final String LOCATION_TAKEN = "LocationTaken";
    public static final String LOCATION_PROVIDER = "Given";
    public static final String NATIVE_ANDROID = "Native-Android";
    
    /**
     * Counts events accepted while initialised and not opted out, and is never reset.
     */
    private int eventCounter = 0;

    /**
     * Fixed three slots: index 0 is always Native-Android, 1 takes DeviceType and 2 takes AppId
     * from app params, and each stays an empty string until filled.
     */
    private List<String> _customDimensions;
    /**
     * Becomes true only once DeviceType is found, so until then the dimensions are rebuilt and
     * sent again on every event.
     */
    boolean _isCustomDimensionInited;

    public LocalyticsAnalyticsProvider() {
        super();
        this.mAnalyticsProviderType = AnalyticsProviderType.Localytics;
        this._customDimensions = new ArrayList<String>();
        for (int i = 0; i < 3; i++)
            _customDimensions.add("");

        _customDimensions.set(0, NATIVE_ANDROID);
        this._isCustomDimensionInited = false;
    }

    @Override
    public boolean init(Map<AnalyticsProviderType, List<String>> trackIds, String appVersion, boolean isProduction) {
        // Always returns true, even without a Localytics track id; initInternal then fails on
        // mTrackIds when the sticky event arrives.
        super.init(trackIds, appVersion, isProduction);
        // the actual initialization happens once the app context is set (see onEvent)
        RumbleEventBus.registerStickyEventBus(this);
        RumbleLogger.v("rumble-sdk", String.format("Localytics settings: upload every %s events", EVENTS_UPLOAD_THRESHOLD));
        return true;
    }

    void InitCustomLocalyticsDimension() {
        if (!this._isCustomDimensionInited) {
            // Requires setAppParams to have been called first, because mAppParams is read
            // directly.
            if (mAppParams.containsKey("DeviceType")) {
                String deviceType = mAppParams.get("DeviceType");
                _customDimensions.set(1, deviceType);
                _isCustomDimensionInited = true;
            }

            if (mAppParams.containsKey("AppId")) {
                String appId = mAppParams.get("AppId");
                _customDimensions.set(2, appId);
            }

            assignCustomDimensionToLocalytics();
        }
    }

    public void setSessionTimeoutInSec(int sessionTimeoutMillis) {
        // The argument is treated as milliseconds and integer division truncates first: 30500
        // becomes 30, 999 becomes 0, and -5000 becomes -5 and then 1.
        float sec = sessionTimeoutMillis / 1000;
        if (sec < 0f) {
            // negative timeouts fall back to one second
            sec = 1;
        }
        Localytics.setSessionTimeoutInterval(Math.round(sec));
    }

    @Override
    public void setOptOut(boolean optOut) {
        super.setOptOut(optOut);
        notifyOptOut();
    }

    @Override
    public boolean addEvent(AnalyticTrackingEvent analyticEvent) {
        boolean result = false;

        // An uninitialised or opted-out provider drops the event and returns false without
        // counting it.
        if (isInit() && !mOptOut) {
            // The count includes LocationTaken events, which run the upload check before returning.
            eventCounter ++;
            InitCustomLocalyticsDimension();

            // A LocationTaken event with a missing or unparsable Lat or Lng is logged, then falls
            // through and is tagged like a normal event; only a successful parse returns early.
            if (analyticEvent.Name.equals(LOCATION_TAKEN)) {
                try {
                    double lat = Double.parseDouble(analyticEvent.Attributes.get("Lat"));
                    double lng = Double.parseDouble(analyticEvent.Attributes.get("Lng"));
                    Location loc = new Location(LOCATION_PROVIDER);
                    loc.setLatitude(lat);
                    loc.setLongitude(lng);
                    Localytics.setLocation(loc);
                    uploadEveryXEvents();
                    return true;
                } catch (Exception ex) {
                    RumbleLogger.e("rumble-sdk", "", ex);
                }
            }

            if (isScreenEvent(analyticEvent)) {
                this.changeScreen(analyticEvent);
            } else {
                try {
                    Localytics.tagEvent(analyticEvent.Name, analyticEvent.Attributes);
                    logEventAdded(mAnalyticsProviderType, analyticEvent);
                } catch (Exception ex) {
                    RumbleLogger.e("rumble-sdk", "", ex);
                }
            }

            // Example: with four events already counted, this fifth one makes eventCounter 5, 5 %
            // 5 == 0, and upload runs.
            uploadEveryXEvents();

            result = true;
        }
        return result;
    }

    private void uploadEveryXEvents() {
        if (eventCounter % EVENTS_UPLOAD_THRESHOLD == 0) {
            upload();
        }
    }

    /**
     * Subscriber for the sticky AppContextIsSet message; repeats after initialisation are ignored.
     */
    public void onEvent(AppContextIsSet message) {
        if (!isInit())
            initInternal();
    }

    /**
     * Without an app context it logs and returns, leaving isInit false so a later message can
     * retry. Otherwise it integrates using the first track id, enables logging only outside
     * production, and sets the ADID app param as the customer id. It marks the provider ready
     * before opening the session, so that openLocalyticsSession's isInit check passes.
     */
    private void initInternal() {
        Context appContext = SDKManagerService.getAppContext();
        if (appContext == null) {
            RumbleLogger.v("rumble-sdk", "Localytics can't initialize" + "without application context -> abort");
            return;
        }

        Localytics.integrate(appContext, this.mTrackIds.get(0));
        Localytics.setLoggingEnabled(!mIsProduction);
        Localytics.setCustomerId(this.mAppParams.get("ADID"));
        this.setIsInit(true);
        this.openLocalyticsSession();
    }

    @Override
    public void openSession() {
        if (isInit() && !this.mOptOut) {
            this.openLocalyticsSession();
            this.upload();
        }
    }

    private void openLocalyticsSession() {
        // Does nothing before init or while opted out; openSession additionally uploads after
        // opening.
        if (isInit() && !this.mOptOut) {
            Localytics.openSession();
            RumbleLogger.v("rumble-sdk", "Localytics: open session");
        }
    }

    private void assignCustomDimensionToLocalytics() {
        // Pushes every slot, empty ones included, under indexes 0 to 2 in list order.
        if (_customDimensions.size() > 0)
            RumbleLogger.v("rumble-sdk", "Localytics: Assign custom dimension to provider");

        int i = 0;
        for (String dimen : _customDimensions) {
            Localytics.setCustomDimension(i, dimen);
            i++;
        }
    }

    public void upload() {
        // Skipped while opted out, whatever the init state.
        if (!mOptOut) {
            RumbleLogger.v("rumble-sdk", "Localytics upload");
            Localytics.upload();
        }
    }

    private void changeScreen(final AnalyticTrackingEvent screenEvent) {
        Localytics.tagScreen(screenEvent.Attributes.get("ScreenName"));
        logScreenEventAdded(mAnalyticsProviderType, screenEvent);
    }

    @Override
    public void onStop() {
        // Closes the Localytics session on every stop; the upload that follows is still skipped
        // when opted out.
        Localytics.closeSession();
        upload(); // uploads the data to localytics during the stop event of the application on device.
    }

    @Override
    public void onStart() {
        // Sends the current dimension values again on each start, including the defaults before
        // any app params have been applied.
        this.assignCustomDimensionToLocalytics();
    }
}
