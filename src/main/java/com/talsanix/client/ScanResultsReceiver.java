package com.talsanix.client;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Results receiver. Once scan results are available this receiver is called; it unregisters
 * itself and clears the listener.
 */
final class ScanResultsReceiver extends BroadcastReceiver {
    /**
     * Outer class.
     */
    private WifiScanner owner;

    /**
     * Default constructor.
     *
     * @param owner Wifi scanner
     */
    private ScanResultsReceiver(final WifiScanner owner) {
        this.owner = owner;
    }

    /**
     * Constructor used by the scanner.
     *
     * @param owner Wifi scanner
     * @param marker unused
     */
    ScanResultsReceiver(final WifiScanner owner, final byte marker) {
        // The byte only gives WifiScanner a package-visible way into the private constructor; its
        // value is ignored.
        this(owner);
    }

    /**
     * Fire method, releases receiver and clears the listener.
     * @param context context on reception of the broadcast.
     * @param intent passed intent
     */
    @Override
    public final void onReceive(Context context, Intent intent) {
        // The first delivery unregisters and nulls the field, so a second delivery skips
        // unregisterReceiver, which throws for a receiver that is not registered.
        if (this.owner.scanReceiver != null) {
            context.unregisterReceiver(this.owner.scanReceiver);
            this.owner.scanReceiver = null;
        }
        // The listener is cleared after the results are read, so later broadcasts leave it alone.
        if (this.owner.listener != null) {
            this.owner.wifiManager.getScanResults();
            this.owner.listener = null;
        }
    }
}
