package com.talsanix.client;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.text.TextUtils;

import com.talsanix.android.MonitorEventHandlers.GeoDataMonitorHandler;
import com.talsanix.android.MonitorEventHandlers.MonitorHandler;
import com.talsanix.android.MonitorEventHandlers.WifiMonitorHandler;
import com.talsanix.android.Store.MonitorStoreImpl;

/**
 * Receives the SDK's location updates, its alarms and the system's boot and connectivity
 * broadcasts, and holds the location update registrations.
 */
public class PlacerReceiver extends BroadcastReceiver {
    static final String ACTION_LOCATION_CHANGE = "com.talsanix.action.LOCATION_CHANGE";
    static final String ACTION_LOCATION_CHANGE_PASSIVE = "com.talsanix.action.LOCATION_CHANGE_PASSIVE";
    static final String ACTION_LOCATION_CHANGE_OWN_GPS = "com.talsanix.action.LOCATION_CHANGE_OWN_GPS";
    static final String ACTION_TIMER_TRIGGER = "com.talsanix.action.TIMER_TRIGGER";
    static final String ACTION_CANCEL_GPS = "com.talsanix.action.CANCEL_GPS";
    static final String ACTION_ENABLE_PLACER = "com.talsanix.action.ENABLE_PLACER";
    /** How often network locations are asked for. */
    private static final long NETWORK_UPDATE_INTERVAL_MS = 60 * 1000;
    /** Monitors older than this many days are dropped unsent. */
    private static final int MONITOR_MAX_AGE_DAYS = 14;
    private static final MonitorHandler GEO_DATA_HANDLER = new GeoDataMonitorHandler();
    private static final MonitorHandler WIFI_HANDLER = new WifiMonitorHandler();
    private static boolean networkActive = false;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action == null) {
            return;
        }
        if (Intent.ACTION_BOOT_COMPLETED.equals(action) || ACTION_ENABLE_PLACER.equals(action)) {
            // Alarms and location updates don't outlive a reboot or a disabled app: start again.
            if (!TextUtils.isEmpty(PersistentData.getInstance(context).getApplicationKey())) {
                context.startService(new Intent(context, PlacerService.class));
            }
            return;
        }
        if (!PlacerService.ensureUp(context)) {
            return;
        }
        switch (action) {
            case ACTION_LOCATION_CHANGE:
            case ACTION_LOCATION_CHANGE_PASSIVE:
            case ACTION_LOCATION_CHANGE_OWN_GPS:
                onLocation(context, intent, action);
                break;
            case ACTION_TIMER_TRIGGER:
                onTimer(context);
                break;
            case ACTION_CANCEL_GPS:
                cancelGpsUpdates(context);
                break;
            case ConnectivityManager.CONNECTIVITY_ACTION:
                if (NetworkStateHelper.isOnline(context)) {
                    PlacerService.inserter.processEvent(context, intent, WIFI_HANDLER);
                    PlacerService.reporter.reportPendingMonitors();
                }
                break;
            default:
                break;
        }
    }

    /** A location the toggler keeps is stored as a monitor. */
    private static void onLocation(Context context, Intent intent, String action) {
        Location location = intent.getParcelableExtra(LocationManager.KEY_LOCATION_CHANGED);
        if (location == null) {
            return;
        }
        StaticModeToggler toggler = StaticModeToggler.getInstance(context, PlacerService.MESSAGES);
        if (toggler.onLocation(action, location, location.getTime()) == 2) {
            PlacerService.inserter.processEvent(context, intent, GEO_DATA_HANDLER);
        }
    }

    /** Re-arms the alarms, checks the network locations and reports what is pending. */
    private static void onTimer(Context context) {
        AlarmScheduler scheduler = AlarmScheduler.getInstance(context);
        scheduler.setInactive(StaticModeToggler.isStaticMode());
        scheduler.scheduleAlarmsAndMark();
        StaticModeToggler.getInstance(context, PlacerService.MESSAGES).checkNetworkLocations();
        MonitorStoreImpl.getInstance(context).pruneOldMonitors(System.currentTimeMillis(), MONITOR_MAX_AGE_DAYS);
        PlacerService.reporter.reportPendingMonitors();
    }

    private static PendingIntent updatesIntent(Context context, String action) {
        Intent intent = new Intent(context, PlacerReceiver.class).setAction(action);
        // The location manager adds the location to the intent, so it must stay mutable.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT
                | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0);
        return PendingIntent.getBroadcast(context, 0, intent, flags);
    }

    private static LocationManager locationManager(Context context) {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /** Asks the provider for updates to the action; false when it is off or not allowed. */
    private static boolean requestUpdates(Context context, String provider, String action, long minTimeMs) {
        LocationManager lm = locationManager(context);
        try {
            if (lm == null || !lm.isProviderEnabled(provider)) {
                return false;
            }
            lm.requestLocationUpdates(provider, minTimeMs, 0, updatesIntent(context, action));
            return true;
        } catch (SecurityException | IllegalArgumentException e) {
            PlacerService.logException(e);
            return false;
        }
    }

    private static void removeUpdates(Context context, String action) {
        LocationManager lm = locationManager(context);
        if (lm != null) {
            lm.removeUpdates(updatesIntent(context, action));
        }
    }

    /** Takes the locations other apps ask for, and asks for network locations. */
    public static void registerForUpdates(Context context) {
        requestUpdates(context, LocationManager.PASSIVE_PROVIDER, ACTION_LOCATION_CHANGE_PASSIVE, 0);
        refreshLocationUpdates(context);
    }

    public static void refreshLocationUpdates(Context context) {
        networkActive = requestUpdates(context, LocationManager.NETWORK_PROVIDER, ACTION_LOCATION_CHANGE,
                NETWORK_UPDATE_INTERVAL_MS);
    }

    public static void unregisterPassiveUpdates(Context context) {
        removeUpdates(context, ACTION_LOCATION_CHANGE_PASSIVE);
    }

    public static void unregisterNetworkUpdates(Context context) {
        removeUpdates(context, ACTION_LOCATION_CHANGE);
        networkActive = false;
    }

    public static boolean isNetworkActive() {
        return networkActive;
    }

    /** Asks for GPS locations; false when GPS is off or not allowed. */
    public static boolean requestGpsLocations(Context context) {
        return requestUpdates(context, LocationManager.GPS_PROVIDER, ACTION_LOCATION_CHANGE_OWN_GPS, 0);
    }

    public static void cancelGpsUpdates(Context context) {
        removeUpdates(context, ACTION_LOCATION_CHANGE_OWN_GPS);
    }
}
