/*
 * Queues copies of analytics events and adds session, version, sticky and app parameters to each.
 * It uploads them as one compressed JSON batch to an event hub endpoint. The first event queued
 * after an upload posts a delayed task on the SDK handler, and that task or onStop drains the
 * queue under its lock and hands the batch to the network manager. Session id, start, count and
 * last activity time live in GeneralSettings. A new session starts only if the stored start is at
 * least ten seconds old. Events are accepted only after init succeeds.
 */
package com.nordavan.sdk.analytics.provider;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.nordavan.sdk.analytics.events.AnalyticTrackingEvent;
import com.nordavan.sdk.core.common.RumbleEventBus;
import com.nordavan.sdk.core.common.RumbleLogger;
import com.nordavan.sdk.core.common.Utils;
import com.nordavan.sdk.core.messages.EventJsonQAPurposeMessage;
import com.nordavan.sdk.core.messages.LogMessage;
import com.nordavan.sdk.core.network.INetworkRequestManager;
import com.nordavan.sdk.core.network.NetworkManagerFactory;
import com.nordavan.sdk.core.service.SDKManagerService;
import com.nordavan.sdk.core.settings.GeneralSettings;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * Rumble analytics provider. Send data to eventHub. Handles the uploading of events. In order to improve
 * performance the provider collects the events and uploads them in batches after a fixed time period.
 *
 */
public class RumbleAnalyticsProvider extends BaseAnalyticsProvider {
    /**
     * Seconds that must have passed since the stored session start before startSession creates a
     * new session id.
     */
    public static final int SESSION_INTERVAL_THRESHOLD = 10;
    private static String SDK_VERSION = String.format("android-%s", "8.2.0.99");
    /**
     * Delay between the first queued event and the upload of its batch.
     */
    public static final int UPLOAD_INTERVAL_MILLIS = 20000;
    /**
     * Filled with the service namespace and then the hub name; the system property
     * rumble.eventHubUrl can replace this format.
     */
    public static final String EVENT_HUB_URL = "https://%s.servicebus.windows.net/%s/messages?timeout=60&api-version=2014-01";
    private String mServiceNamespace = "";
    private String mHubName = "";
    private String mToken = "";
    private DecimalFormat mDecimalFormatter;
    /**
     * True while an upload task is scheduled, so each added event does not post another delayed
     * task.
     */
    private boolean mUploadRequestPending = false;
    /**
     * Formatted from the stored session start when the first event arrives, then reused for every
     * later event of the same session.
     */
    private String mSessionStartedInISO8601Format = null;

    /**
     * Events waiting for upload; access is synchronized on this list because events can be added
     * while a batch is being drained.
     */
    private final List<AnalyticTrackingEvent> mEventsToSend;

    /**
     * Posted with a delay on the SDK handler, so the upload runs on that handler's thread.
     */
    private final Runnable mUploadTask = new Runnable() {
        @Override
        public void run() {
            upload();
        }
    };

    INetworkRequestManager.OnNetworkStringResponseListener networkResponseListener = new INetworkRequestManager.OnNetworkStringResponseListener() {
        @Override
        public void onNetworkStringResponse(String stringResponse) {
            //currently doing nothing with this response
            RumbleLogger.v("rumble-sdk",stringResponse);
        }

        @Override
        public void onNetworkError(String message, Throwable error) {
            RumbleLogger.v("rumble-sdk",message);
        }
    };

    public RumbleAnalyticsProvider() {
        mAnalyticsProviderType = AnalyticsProviderType.RumbleAnalytics;
        mEventsToSend = new ArrayList<>();
    }

    @Override
    public boolean init(Map<AnalyticsProviderType, List<String>> trackIds, String appVersion, boolean isProduction) {
        super.init(trackIds, appVersion, isProduction);
        // A session is started here only when no id is stored, and startSession can still skip it
        // if the stored start is under ten seconds old.
        if(GeneralSettings.getSessionID() == null){
            startSession();
        }
        // The first track id must hold namespace, hub name and token separated by commas:
        // "ns,hub,tok" splits into three parts. Any other count returns false with the provider
        // left uninitialized.
        String[] trackConfParams = mTrackIds.get(0).split(",");
        if (trackConfParams.length != 3) {
            return false;
        }
        mServiceNamespace = trackConfParams[0];
        mHubName = trackConfParams[1];
        mToken = trackConfParams[2];

        setIsInit(true);
        RumbleEventBus.postEvent(new LogMessage(String.format("RumbleAnalyticsProvider upload interval set to : %s sec", UPLOAD_INTERVAL_MILLIS/1000)));
        return true;
    }

    @Override
    public void setSessionTimeoutInSec(int sessionTimeoutSec) {
        //NOT supported
    }

    private synchronized void scheduleNextUploadTask() {
        RumbleLogger.v("rumble-sdk","Set next rumbleAnalyticsProvider upload task");
        SDKManagerService.getHandler().postDelayed(mUploadTask, UPLOAD_INTERVAL_MILLIS);
    }

    private void startSession() {
        // Integer division truncates: a stored start 12,000 ms ago gives 12 and starts a new
        // session, while 9,999 ms gives 9 and keeps the current one.
        long sessionLengthSec = (System.currentTimeMillis() - GeneralSettings.getSessionStart()) / 1000;
        if (sessionLengthSec >= SESSION_INTERVAL_THRESHOLD) {
            //start new session
            String sessionId = UUID.randomUUID().toString();
            GeneralSettings.setSessionID(sessionId);
            ping();
            RumbleEventBus.postEvent(new LogMessage(String.format("Rumble analytics new session: %s", sessionId)));
            GeneralSettings.setSessionCount(GeneralSettings.getSessionCount()+1);
            GeneralSettings.setSessionStart(System.currentTimeMillis());
            // Cleared so that the next event formats the new session start instead of reusing the
            // previous one.
            mSessionStartedInISO8601Format = null;
        }
    }

    @Override
    public boolean addEvent(AnalyticTrackingEvent event) {
        if (!isInit()) return false;

        // Opted-out events are dropped before they refresh the last activity time.
        if (mOptOut) return false;

        ping();

        // Attributes are added to a copy with its own attribute map, so the caller's event map is
        // left unchanged.
        AnalyticTrackingEvent analyticEventClone = getEventClone(event);

        // Events whose Category attribute is "screen" are not sent by this provider.
        if (isScreenCategory(analyticEventClone)) return false;

        addAdditionalAttributes(analyticEventClone);
        // synchronize to avoid concurrent modification exception
        synchronized (mEventsToSend) {
            mEventsToSend.add(analyticEventClone);
            logEventAdded(mAnalyticsProviderType, analyticEventClone );
            if (!SDKManagerService.isProduction()) {
                sendEventAsJsonForQAPurpose(analyticEventClone);
            }

        }

        // Only the first event after an upload posts the delayed task; later events join that same
        // batch.
        if(!mUploadRequestPending){
            scheduleNextUploadTask();
            mUploadRequestPending = true;
        }

        return true;
    }

    private void sendEventAsJsonForQAPurpose(AnalyticTrackingEvent analyticEventClone) {
        RumbleEventBus.postEvent(new EventJsonQAPurposeMessage(Utils.prettifyJson(analyticEventClone)));
    }


    //add session id , version and number of session after every event
    private void addAdditionalAttributes(AnalyticTrackingEvent analyticEventClone) {

        long sessionStartTime = GeneralSettings.getSessionStart();

        // Without app params nothing is added, not even the session attributes.
        if (analyticEventClone == null || analyticEventClone.Attributes == null || mAppParams == null) return;

        //add the sticky and app params
        addStickyParams(analyticEventClone);

        // App params are applied after sticky params, and the fixed attributes below are applied
        // after both, so on a duplicate key the later value wins.
        addAppParams(analyticEventClone);

        analyticEventClone.Attributes.put("SdkVersion", SDK_VERSION);
        analyticEventClone.Attributes.put("Version", mAppVersion);
        analyticEventClone.Attributes.put("SessionId", GeneralSettings.getSessionID());
        if (mSessionStartedInISO8601Format == null) {
            mSessionStartedInISO8601Format = Utils.getTimeStampInISO8601Format(sessionStartTime);
        }
        analyticEventClone.Attributes.put("SessionStarted", mSessionStartedInISO8601Format);
        analyticEventClone.Attributes.put("SessionEllapsed", getFormattedTimeElapsed(sessionStartTime));
    }

    private String getFormattedTimeElapsed(long sessionStartTime) {
        Locale usLocale = new Locale("en", "US");
        String formatPattern = "0.00";
        if(mDecimalFormatter == null) {
            // The US locale keeps a dot as the decimal separator on any device locale, and the
            // formatter is built once and then reused.
            mDecimalFormatter = (DecimalFormat) NumberFormat.getNumberInstance(usLocale);
            mDecimalFormatter.applyPattern(formatPattern);
        }
        // Seconds with two decimals: 83,456 ms elapsed gives 83.456, which is formatted as
        // "83.46".
        float timeElapsed = (System.currentTimeMillis() - sessionStartTime) / 1000f;
        return mDecimalFormatter.format(timeElapsed);
    }

    private void addStickyParams(AnalyticTrackingEvent analyticEventClone) {
        for (java.util.Map.Entry<String, String> param : mStickyParams.entrySet()) {
            analyticEventClone.Attributes.put(param.getKey(), param.getValue());
        }
    }

    private void addAppParams(AnalyticTrackingEvent analyticEventClone) {
        for (java.util.Map.Entry<String, String> param : mAppParams.entrySet()) {
            analyticEventClone.Attributes.put(param.getKey(), param.getValue());
        }
        analyticEventClone.Attributes.put("SessionCount", String.valueOf(GeneralSettings.getSessionCount()));
    }

    private boolean isScreenCategory(AnalyticTrackingEvent event) {
        return event != null  &&
                event.Attributes != null  &&
                event.Attributes.containsKey("Category") &&
                event.Attributes.get("Category").equals("screen");
    }

    @Override
    public void setOptOut(boolean optOut) {
        // The base stores the flag, and the activity time is refreshed even when opting out.
        super.setOptOut(optOut);
        notifyOptOut();
        ping();
    }

    private AnalyticTrackingEvent getEventClone(AnalyticTrackingEvent event) {
        AnalyticTrackingEvent analyticEventClone = null;
        try {
            analyticEventClone = event.clone();

            // Clone the attributes.
            java.util.Map<String, String> attr = new java.util.HashMap<>();
            // The clone gets a fresh map, so attributes added to it do not appear in the caller's
            // event.
            attr.putAll(event.Attributes);
            analyticEventClone.Attributes = attr;
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return analyticEventClone;
    }

    @Override
    public void openSession() {
        startSession();
    }

    @Override
    public void upload() {
        // Cleared before sending, so an event added after the events are taken schedules a new upload.
        mUploadRequestPending = false;
        sendEvents();
    }

    /**
     * Instruct the provider that the app is starting
     */
    @Override
    public void onStart() {
        ping();
    }

    /**
     * Instructs the provider that the app is stopping; uploads the pending events
     */
    @Override
    public synchronized void onStop() {
        // Removing the scheduled task first keeps it from running a second upload after this one.
        SDKManagerService.getHandler().removeCallbacks(mUploadTask);
        upload();
    }

    //update the last activity time
    private void ping() {
        GeneralSettings.setLastActivityTime(System.currentTimeMillis());
    }

    /** Send pending events to the server. */
    private boolean sendEvents() {
        // While opted out the queue is left as it is, so queued events stay for a later upload.
        if (mOptOut) return false;

        ping();
        List<AnalyticTrackingEvent> eventsToSend = new ArrayList<>();
        // synchronize to avoid concurrent modification exception
        synchronized (mEventsToSend) {
            // Copying and clearing under the lock hands this batch to this call; events added
            // afterwards go to the next batch.
            eventsToSend.addAll(mEventsToSend);
            mEventsToSend.clear();
        }
        if (eventsToSend.size() == 0) {
            RumbleEventBus.postEvent(new LogMessage(" RumbleAnalyticsProvider no events to upload"));
            return true;
        }

        // Every event in the batch gets the same send time stamp.
        setEventSendTime(eventsToSend);
        try {
            String json;
            ObjectMapper mapper = new ObjectMapper();
            json = mapper.writeValueAsString(eventsToSend);

            int count = eventsToSend.size();
            byte[] byteArr = json.getBytes("UTF-8");
            // The UTF-8 bytes of the JSON array are compressed before posting.
            byteArr = Utils.compressByteArray(byteArr);

            String postUrl = String.format(System.getProperty("rumble.eventHubUrl", EVENT_HUB_URL), mServiceNamespace, mHubName);

            // The request is queued with the network manager, and the listener only logs the
            // response or error. The batch has already been removed from the queue.
            NetworkManagerFactory.getNetworkManager().addEventHubRequest(postUrl, byteArr, mServiceNamespace, mHubName, mToken, GeneralSettings.getSessionID(), networkResponseListener);

            RumbleEventBus.postEvent(new LogMessage(String.format(" RumbleAnalyticsProvider upload %s events", count)));
        } catch (Exception e) {
            RumbleLogger.e("rumble-sdk", "", e);
            // Returns false after logging, and the drained events are not put back in the queue.
            return false;
        }

        return true;
    }

    private void setEventSendTime(List<AnalyticTrackingEvent> eventsToSend) {
        String eventSendTime = Utils.getTimeStampInISO8601Format(System.currentTimeMillis());
        RumbleLogger.v("rumble-sdk",String.format("%s: '%s' attribute added to %s events waiting in pipeline, value: %s",mAnalyticsProviderType, "EventSendTime", eventsToSend.size(),  eventSendTime));
        for (AnalyticTrackingEvent event : eventsToSend) {
            event.Attributes.put("EventSendTime", eventSendTime);
        }
    }
}
