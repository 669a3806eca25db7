/*
 * Decides when pending monitors are sent to the server and sends them. After init, reportMonitors
 * checks the access token. shouldReport then gates on connectivity, the shared in-progress flag, a
 * failure-dependent interval and a non-empty store. postReport earmarks the stored monitors, wraps
 * them with the SDK version and queues an asynchronous POST. The success and error listeners later
 * delete or un-earmark those monitors, adjust failCounter and clear reportInProgress.
 */
package com.talsanix.client;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Request;
import com.talsanix.android.GeoService.Clock;
import com.talsanix.android.Store.MonitorStore;
import com.talsanix.client.comm.Endpoints;
import com.talsanix.client.comm.GsonObjectRequest;
import com.talsanix.client.comm.MonitorRequest;
import com.talsanix.client.comm.MonitorResponse;
import com.talsanix.client.comm.NetworkRequestQueue;
import com.talsanix.client.entities.MonitorJsonEnvelope;

import java.util.List;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
* After collection, monitors are then reported to the server.
*/
public final class MonitorReporter {
    private static final String TAG = "PlacerSDK";
    private static final long REPORT_TIMEOUT_MSEC = 5 * 60 * 1000;
    private static final String REPORT_ATTEMPTS_KEY = "report_attempts_made";
    private static final int MAX_ATTEMPTS = 3;
    /**
     * Static, so it is shared by every reporter; it is set by postReport and cleared by the
     * listeners or when no package can be built.
     */
    static volatile boolean reportInProgress = false;
    private MonitorInserter inserter;
    private ContextProvider contextProvider;
    private TimerTask reportTask;
    MessageListener errorListener;
    MonitorStore store = null;
    PersistentData prefs = null;
    Clock clock = null;
    Context context = null;
    /**
     * Incremented by the error listener and reset to 0 on success; shouldReport uses it to pick
     * the wait interval.
     */
    int failCounter = 0;
    private boolean initialized = false;
    /**
     * Produces {"sdk_version": ..., "data": [one object per envelope]}, or null for a null or
     * empty list or when a JSONException occurs.
     */
    private static JSONObject buildReportPackage(final String sdkVer, final List<MonitorJsonEnvelope> envelopes) {
        if (envelopes == null || envelopes.size() == 0) {
            return null;
        }

        PlacerLog.logInfo(String.format("Building monitor report package with %d items", envelopes.size()));

        JSONArray arr = new JSONArray();
        JSONObject rootObject = new JSONObject();

        try {

            rootObject.put("sdk_version", sdkVer);


            for (MonitorJsonEnvelope envelope : envelopes) {

                arr.put(envelope.toJson());

                PlacerLog.logDebug(envelope.toJson().toString());
            }

            rootObject.put("data", arr);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return rootObject;
    }
    private void postReport() {
        synchronized (this) {
            // Returns before the in-progress flag is set, so a later call can try again.
            if (!GsonObjectRequest.isServerCommunicationAvailable()) {

                PlacerLog.logEnterWithArgs("A monitor report was initated bereoe access token");

                return;
            }

            setReportInProgress(true);

            // The earmarked list is handed to the success listener, which deletes exactly these
            // monitors.
            List<MonitorJsonEnvelope> envelopes = this.store.earmarkMonitors(true);
            JSONObject sendData = buildReportPackage(Placer.getVersion(), envelopes);

            if (sendData == null) {
                PlacerLog.logEnterWithArgs("Failed to generate data for monitor report");
                // The flag is reset here because no request will be queued to clear it.
                setReportInProgress(false);
                return;
            }

            PlacerLog.logInfo("Reporting monitors to server");
            // The attempt time is stored before sending, whatever the outcome.
            prefs.setLastAttemptReportTime(this.clock.getCurrentTime());

            // Build the request object
            MonitorRequest param = new MonitorRequest(sendData.toString());

            GsonObjectRequest<MonitorRequest, MonitorResponse> postReportReq = new GsonObjectRequest<>(Request.Method.POST,
                    Endpoints.MONITOR_REPORT, false, param,
                    MonitorRequest.class,
                    MonitorResponse.class, new ReportSuccessListener(this, envelopes),
                    new ReportErrorListener(this)
            );

            // The request runs asynchronously, and the lock is released once it is queued;
            // reportInProgress then blocks overlapping reports until a listener runs.
            NetworkRequestQueue.add(postReportReq);
        }
    }

    private static void setReportInProgress(boolean value) {
        MonitorReporter.reportInProgress = value;
    }

    private void setReportCallback(MessageListener errorListener) {
        this.errorListener = errorListener;
    }

    void notifyError(String errorMsg) {
        // Exceptions thrown by the listener are logged and swallowed so error handling can finish.
        try {
            if (errorListener != null) {
                errorListener.onMessage(errorMsg);
            }
        } catch (Exception e) {
            PlacerService.logException(e);
        }
    }

    void onReportSuccess(List<MonitorJsonEnvelope> monitors) {
        PlacerLog.logInfo("onMonitorReportSuccess()");
        // Deletes the sent monitors before recording the success time.
        store.clearMonitors(monitors);
        prefs.setLastSuccessReportTime(clock.getCurrentTime());
    }

    /**
     * Checks run in order and each is skipped once report is false, so the store is only counted
     * after the other checks pass.
     */
    private boolean shouldReport() {
        boolean report = true;
        synchronized (this) {
            if (report && NetworkStateHelper.isOnline(this.context) != true) {
                report = false;

                PlacerLog.logDebugMessage("Cannot report monitor due to no internet access.");
                BuildInfo.logMessage("Cannot report monitor due to no internet access.");
            }

            if (report && reportInProgress) {
                report = false;

                PlacerLog.logDebugMessage("Reporting monitors to server is currently in progress.");
                BuildInfo.logMessage("Reporting monitors to server is currently in progress.");
            }

            if (report) {
                final long lastSuccessReportTimeMsec = prefs.getLastSuccessReportTime();

                // Report interval depends on the number of failed reports
                long reportIntervalMsec = 6 * 60 * 60 * 1000;
                // A failCounter of 0 to 2 keeps 6 hours (21,600,000 ms); 3 and 4 give 6.5 hours, 5
                // and 6 give 8 hours, and 7 or more give 6 hours 4 minutes. All products fit in an
                // int.
                if (failCounter > 6) {
                    // 6 hours and 4 minutes
                    reportIntervalMsec = (6 *  60 * 60 * 1000 + 4 * 60 * 1000);
                }
                else if (failCounter > 4) {
                    // 8 hours
                    reportIntervalMsec =  8 * 60 * 60 * 1000;
                }

                else if (failCounter > 2) {
                    // 6.5 hours
                    reportIntervalMsec = (6 * 60 * 60 * 1000 + 30 * 60 * 1000);
                }

                long currentTimeMsec = System.currentTimeMillis();
                long timeSinceLast = currentTimeMsec - lastSuccessReportTimeMsec;
                // The comparison is strictly greater: with failCounter 5 and the last success
                // exactly 28,800,000 ms ago, the report still waits.
                boolean enough = timeSinceLast > reportIntervalMsec;

                if (enough != true) {
                    report = false;

                    PlacerLog.logDebugMessage("Not reporting monitors to server. " +
                            "lastSuccessReportTimeMsec=" + lastSuccessReportTimeMsec + ", " +
                            "mFailCounter=" + failCounter);
                }
            }

            if (report && this.store.countMonitors() == 0) {
                report = false;

                PlacerLog.logDebugMessage("There are no monitors to report.");
                BuildInfo.logMessage("There are no monitors to report.");
            }

            return report;
        }
    }

    private static boolean isReportInProgress() {
        return  MonitorReporter.reportInProgress;
    }

    /**
     * context, store, prefs and clock must be non-null; reportMonitors throws until this has run.
     */
    public final void init(Context context, MonitorStore store, PersistentData prefs, Clock clock, MonitorInserter mi) {

        if (context == null || store == null || prefs == null || clock == null) {
            throw new IllegalArgumentException("Cannot pass null parameter to init()");
        }
        this.context = context;
        this.clock = clock;
        this.store = store;
        this.prefs = prefs;
        this.initialized = true;
    }

    public final void reportPendingMonitors() {
        synchronized (this) {
                // A pending report is never forced, so all shouldReport conditions apply.
                reportMonitors(false);
        }
    }

    public final void reportMonitors(boolean forceReport) {
        synchronized (this) {
            if (!initialized) {
                throw new IllegalStateException("Init must be called first!");
            }

            // An empty access token stops even a forced report.
            if(android.text.TextUtils.isEmpty(prefs.getAccessToken())){
                PlacerLog.logError("Empty access token. will not be reported at this time.");
            }
            else {

                // Check if we should report
                boolean shouldReport = shouldReport();

                // forceReport bypasses shouldReport, which still runs for its logging, but
                // postReport still requires server communication.
                if (forceReport || shouldReport) {
                    postReport();
                } else {
                    PlacerLog.logWarning("Monitors will not be reported at this time. " +
                            "shouldReportToServer=" + shouldReport + ", " +
                            "force=" + forceReport);
                }

            }
        }
    }
}
