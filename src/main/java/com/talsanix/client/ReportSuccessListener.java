/*
 * Completes a successful monitor report by deleting the sent monitors, resetting the reporter's
 * failure count and clearing the shared in-progress flag. Static helpers also store an application
 * key and switch PlacerReceiver's updates or component state. Each helper does nothing when the
 * provider is null.
 */
package com.talsanix.client;

import android.content.ComponentName;
import android.content.pm.PackageManager;

import java.util.List;

class ReportSuccessListener implements com.android.volley.Response.Listener {
    private static String LOG_TAG = "PlacerDebug";
    private MonitorReporter reporter;
    /**
     * Raw list of the envelopes sent in the request, held until the response arrives.
     */
    private List monitors;

    ReportSuccessListener() {

    }

    /**
     * monitors must be the exact list sent in the request, since it is what gets deleted.
     */
    ReportSuccessListener(MonitorReporter reporter, List monitors) {
        this.reporter = reporter;
        this.monitors = monitors;
    }

    @Override
    public final void onResponse(Object response) {
        PlacerLog.logDebugMessage("postMonitorsToServerWithLogin() sucess");
        // The monitors are deleted before state is reset, so the flag is only cleared after the
        // store is updated.
        reporter.onReportSuccess(monitors);
        reporter.failCounter = 0;
        reporter.reportInProgress = false;
    }

    /**
     * Performs the same three steps as onResponse.
     */
    private void onPostSuccess() {
        PlacerLog.logDebugMessage("postMonitorsToServerWithLogin() sucess");
        reporter.onReportSuccess(monitors);
        reporter.failCounter = 0;
        reporter.reportInProgress = false;

    }

    private static void saveToken(final ContextProvider contextProvider, String token) {

        if (contextProvider != null) {

            // Writes the token as the application key through the shared PersistentData instance.
            PersistentData.getInstance(contextProvider.getContext()).setApplicationKey(token);

        }

    }

    private static void startOrStopReceiver(
            final ContextProvider contextProvider, boolean toEnable) {

        if (contextProvider != null) {

            // true registers for updates; false unregisters only the passive updates.
            if (toEnable) {

                PlacerReceiver.registerForUpdates(contextProvider.getContext());

            }

            else {

                PlacerReceiver.unregisterPassiveUpdates(contextProvider.getContext());

            }
        }

    }

    private static void setComponentEnabled(
            final ContextProvider contextProvider, boolean toEnable) {

        // Enables and disables the receiver.
        // Confirm that it is successfully enabled or disabled by getting state after set.

        if (contextProvider != null) {

            ComponentName cn = new ComponentName(contextProvider.getContext(), PlacerReceiver.class);

            PackageManager pm;

            if (toEnable) {

                pm = contextProvider.getContext().getPackageManager();
                pm.setComponentEnabledSetting(cn,
                        PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                        PackageManager.DONT_KILL_APP);

            }

            else {

                pm = contextProvider.getContext().getPackageManager();
                pm.setComponentEnabledSetting(cn,
                        PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                        PackageManager.DONT_KILL_APP);

             }

            // Reads the state back to confirm the change; a default state matches neither branch
            // and logs nothing.
            int state = contextProvider.getContext().getPackageManager().getComponentEnabledSetting(cn);

            if (state == PackageManager.COMPONENT_ENABLED_STATE_ENABLED)
                PlacerLog.logDebug("receiver is enabled");

            else if (state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED)
                PlacerLog.logDebug("receiver is disabled");

         }

    }


}
