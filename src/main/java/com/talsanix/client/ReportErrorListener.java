/*
 * Handles a failed monitor report and holds static checks that the host app declares
 * PlacerService, the receiver and the permissions that the SDK and enabled monitors need.
 * onErrorResponse raises the reporter's failure count and releases earmarked monitors for a later
 * attempt. It then tries to read the server's error body, starts a login for missing-login or
 * missing-token codes, and otherwise notifies the reporter's error listener. It ends by clearing
 * the shared in-progress flag.
 */
package com.talsanix.client;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.net.ConnectivityManager;
import android.os.Build;

import com.talsanix.android.gcm.GcmRegistrar;
import com.talsanix.client.comm.Endpoints;
import com.talsanix.client.comm.ServerError;
import com.talsanix.client.entities.MonitorType;

import java.util.List;
import java.util.Set;

class ReportErrorListener implements com.android.volley.Response.ErrorListener {
    private static final String TAG = "VerifyManifest";
    /**
     * Must be set through the reporter constructor before onErrorResponse runs, since that method
     * reads and writes the reporter's fields.
     */
    private MonitorReporter reporter;


    ReportErrorListener() {

    }
    ReportErrorListener(MonitorReporter reporter) {
        this.reporter = reporter;
    }

    private static void checkInternetPermission(
            Context context) throws IllegalStateException {

        // Only INTERNET is required here; the loop reads index 0, the array's single entry.
        String[] requiredPerms =  new String[] {android.Manifest.permission.INTERNET};

        for (int i = 0; i <= 0 ; ++i) {

            String curPerm = requiredPerms[i];

            // checkCallingOrSelfPermission also accepts a grant held by the calling process during
            // IPC, not only by this app.
            int permStatus = context.checkCallingOrSelfPermission(curPerm);

            if (permStatus != PackageManager.PERMISSION_GRANTED) {

                throw new IllegalStateException("Permission " + curPerm + " is required for PlacerSDK");

            }
        }

    }

    /**
     * Throws IllegalStateException for manifest or permission problems and
     * UnsupportedOperationException when the device cannot support push.
     */
    public static void validateManifest(final Context context, MonitorSettings settings) throws IllegalStateException {
        PlacerLog.logDebug("Validating application manifest");

        PackageManager pm = context.getPackageManager();

        String myPkgName = context.getPackageName();
        String placerServiceName = PlacerService.class.getName();
        PackageInfo pkgInfo ;
        try {
            // GET_SERVICES is needed, or pkgInfo.services stays null.
            pkgInfo = pm.getPackageInfo(myPkgName, PackageManager.GET_SERVICES);

        } catch (PackageManager.NameNotFoundException e) {

            throw new IllegalStateException("Could not get services for package " + myPkgName);
        }
        ServiceInfo[] services = pkgInfo.services;
        // An app with no declared services cannot host PlacerService, so this fails early.
        if (services == null || services.length == 0) {

            throw new IllegalStateException("No receiver for package " + myPkgName);

         }
        int len = services.length;
        PlacerLog.logVerbose("number of receivers for " + myPkgName + ": " + len);
        for (int j = 0; j < len; ++j) {
            ServiceInfo pmSvcInfo = services[j];
            // Services are matched by fully qualified class name; the checks below run only once
            // PlacerService is found.
            if (placerServiceName.equals(pmSvcInfo.name)) {
                // Found it
                checkInternetPermission(context);
                checkMonitorPermissions(context,settings);

                // Push needs API level 8 or newer, the named package installed, and GcmRegistrar's
                // own manifest checks.
                if (settings.isPushActive())
                {
                    int sdkVer = Build.VERSION.SDK_INT;

                    if (sdkVer < Build.VERSION_CODES.FROYO) {

                        throw new UnsupportedOperationException("Device must be at least API Level 8 (instead of " + sdkVer + ")");

                    }
                    PackageManager packageManager = context.getPackageManager();
                    try {

                        // Only presence matters: the returned info is discarded, and a missing
                        // package surfaces as NameNotFoundException.
                        packageManager.getPackageInfo("com.google.android.gsf", 0);

                    } catch (PackageManager.NameNotFoundException e1) {

                        throw new UnsupportedOperationException("Device does not have package com.google.android.gsf");

                    }

                    GcmRegistrar.checkManifest(context);
                }

                PlacerLog.logInfo("Application manifest valid!");
                return;
             }

         }

        // Reached only when no declared service matches.
        throw new IllegalStateException("Missing Placer service: " + placerServiceName);

}

   /**
    * Same service lookup as validateManifest, without any permission or push checks.
    */
   private static void checkServiceDeclared(
                final Context context) throws IllegalStateException {

            PackageManager pm = context.getPackageManager();



            String myPkgName = context.getPackageName();

            String placerServiceName = PlacerService.class.getName();

            PackageInfo pkgInfo ;

            try {

                pkgInfo = pm.getPackageInfo(myPkgName, PackageManager.GET_SERVICES);

            } catch (PackageManager.NameNotFoundException e) {

                throw new IllegalStateException("Could not get services for package " + myPkgName);

            }

            ServiceInfo[] services = pkgInfo.services;

            if (services == null || services.length == 0) {

                throw new IllegalStateException("No receiver for package " + myPkgName);

            }

            int len = services.length;

            PlacerLog.logVerbose("number of receivers for " + myPkgName + ": " + len);

            for (int j = 0; j < len; ++j) {

                ServiceInfo pmSvcInfo = services[j];

                if (placerServiceName.equals(pmSvcInfo.name)) {

                    // Found it

                    return;

                }
            }

            throw new IllegalStateException("Missing Placer service: " + placerServiceName);

        }

        /**
         * Each enabled type lists its own permissions, and a null list means none. The first
         * missing grant throws and names the monitor, so which one is reported depends on the
         * set's iteration order.
         */
        static void checkMonitorPermissions(Context context,MonitorSettings settings) {
            Set<MonitorType> enabledMonitors = settings.getEnabledMonitorTypes();

            if (enabledMonitors.isEmpty()) {
                return;
            }


            for (MonitorType monitorType : enabledMonitors) {
                String[] permissions = monitorType.getPermissions();

                if (permissions == null) {
                    continue;
                }

                for (String permission : permissions) {
                    final int result = context.checkCallingOrSelfPermission(permission);

                    if (result != PackageManager.PERMISSION_GRANTED) {
                        throw new IllegalStateException("Monitor " + monitorType.getName() + " requires permission: " + permission);
                    }
                }
            }
        }

        /**
         * Needs at least one receiver declared, and a broadcast for the first listed action
         * resolving within this package to com.talsanix.android.GeoService.PlacerReceiver.
         */
        private static void checkReceiverDeclared (
                final Context context) throws IllegalStateException {

            PackageManager pm = context.getPackageManager();

            String myPkgName = context.getPackageName();

            PackageInfo pkgInfo;

            try {

                // GET_RECEIVERS populates pkgInfo.receivers; without it the array would be null.
                pkgInfo = pm.getPackageInfo(myPkgName, PackageManager.GET_RECEIVERS);

            } catch (PackageManager.NameNotFoundException e) {

                throw new IllegalStateException("Could not get receivers for package " + myPkgName);

            }

            ActivityInfo[] receivers = pkgInfo.receivers;

            if (receivers == null || receivers.length == 0) {

                throw new IllegalStateException("No receiver for package " + myPkgName);

            }
            int len = receivers.length;
            PlacerLog.logVerbose("number of receivers for " + myPkgName + ": " + len);

            // Only the first action is checked
            String action = new String[] {
                    Intent.ACTION_BOOT_COMPLETED,
                    "com.talsanix.action.LOCATION_CHANGE",
                    "com.talsanix.action.LOCATION_CHANGE_PASSIVE",
                    ConnectivityManager.CONNECTIVITY_ACTION
            }[0];
            Intent intent = new Intent(action);
            // Limiting the intent to this package keeps other apps' receivers out of the match
            // list.
            intent.setPackage(myPkgName);

            // A receiver declared without a matching intent filter is not returned, so this checks
            // the filter as well as the declaration.
            List<ResolveInfo> matches = pm.queryBroadcastReceivers(intent,
                            PackageManager.GET_INTENT_FILTERS);

            // queryBroadcastReceivers returns an empty list rather than null when nothing matches.
            if (matches.isEmpty()) {

                throw new IllegalStateException("No receivers for action " + action);

            }

            PlacerLog.logVerbose("Found " + matches.size() + " receivers for action "
                                 + action);

            String placerReceiverName = "com.talsanix.android.GeoService.PlacerReceiver";

            for (ResolveInfo r : matches) {

                // activityInfo.name is the fully qualified class name from the manifest.
                String matchedReceiverCanonicalName = r.activityInfo.name;

                if  (placerReceiverName.equals(matchedReceiverCanonicalName)) {

                    return;

                }

            }

            throw new IllegalStateException("Missing Placer receiver: " +
                    placerReceiverName);
    }

    @Override
    public final void onErrorResponse(com.android.volley.VolleyError error) {
        // A higher count lengthens the next wait in shouldReport.
        reporter.failCounter++;
        PlacerLog.logNetworkError(error);
        // Clears the earmarks set by postReport so these monitors can be picked up by a later
        // report.
        reporter.store.clearEarmarks();
        ServerError err =  null;
        String errorMsg = "";

        if(error.networkResponse!= null) {
            try {
                // The body is decoded with the platform default charset; any parse exception is
                // logged and leaves err null.
                err = TogglerSignalStrengthCallback.createGson().fromJson(new String(error.networkResponse.data), ServerError.class);
            } catch (Exception e) {
                PlacerService.logException(e);
            }

            // A body Gson cannot map, or an empty body that yields null, sends the raw text to the
            // error listener.
            if (err == null) {

                errorMsg = "Unable to parse:"  + new String(error.networkResponse.data);

                reporter.notifyError(errorMsg);
            } else {


                // Login errors trigger a login-and-send instead of an error notification.
                if (err.getErrorCode() == Endpoints.SRV_ERR_CODE_USER_NOT_LOGGED_IN
                        || err.getErrorCode() == Endpoints.SRV_ERR_CODE_MISSING_ACCESS_TOKEN) {
                    PlacerService.sendLoginAndSend(reporter.context);
                } else {


                    reporter.notifyError(NetworkStateHelper.describeError("monitorError 1:", error));
                    PlacerLog.logError(NetworkStateHelper.describeError("monitorError:", error));
                }
            }
        }
        else {
            // A null networkResponse means Volley got no HTTP reply, as with a timeout or a lost
            // connection.
            reporter.notifyError(NetworkStateHelper.describeError("monitorError 2:", error));
            PlacerLog.logError(NetworkStateHelper.describeError("monitorError:", error));
        }
        // Cleared on each path through this method so the next shouldReport call is not blocked.
        reporter.reportInProgress = false;
    }


}
