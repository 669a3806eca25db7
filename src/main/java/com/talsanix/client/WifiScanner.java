package com.talsanix.client;

import android.content.Context;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;

/**
 * Async scanner for Wifi data.
 */
public final class WifiScanner {
    /** Scan results receiver. */
    ScanResultsReceiver scanReceiver;

    /** Results listener. */
    Object listener;

    /** Wifi Manager. */
    WifiManager wifiManager;

    /**
     * Context.
     */
    Context context;

    /**
     * Helper scan method.
     * @param context application context
     * @param listener listener to keep until results arrive
     * @return True if scan was started successfully.
     */
    private boolean startScan(final Context context, final Object listener) {
        // The fields are set before registering, so ScanResultsReceiver finds the listener and
        // manager when results arrive. The receiver then unregisters itself and clears both.
        this.listener = listener;
        wifiManager  = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        this.scanReceiver = new ScanResultsReceiver(this, (byte) 0);
        context.registerReceiver(this.scanReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        // When this returns false the receiver stays registered until a scan-results broadcast
        // arrives.
        return wifiManager.startScan();
    }
}
