package com.talsanix.android.MonitorEventHandlers;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.talsanix.client.MonitorSettings;
import com.talsanix.client.PlacerService;
import com.talsanix.client.StaticModeToggler;
import com.talsanix.client.entities.MonitorJsonEnvelope;
import com.talsanix.client.entities.MonitorType;

import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns a connectivity broadcast into a Wifi monitor of the network the device is connected to,
 * once per visit: only in static mode, and not again until the toggler leaves static mode and
 * resets the count.
 */
public final class WifiMonitorHandler implements MonitorHandler {
    private static final int MAX_WIFI_PER_VISIT = 1;
    private static int visitWifiCount = 0;

    public static void resetVisitWifiCount() {
        visitWifiCount = 0;
    }

    @Override
    public boolean isEnabled(Context context) {
        return MonitorSettings.getInstance().getEnabledMonitorTypes().contains(MonitorType.Wifi);
    }

    @Override
    public List<MonitorJsonEnvelope> createMonitors(Context context, Intent intent) {
        if (!StaticModeToggler.isStaticMode() || visitWifiCount >= MAX_WIFI_PER_VISIT) {
            return null;
        }
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifiManager == null ? null : wifiManager.getConnectionInfo();
        if (info == null || info.getBSSID() == null) {
            return null;
        }
        try {
            JSONObject value = new JSONObject()
                    .put("ssid", info.getSSID())
                    .put("bssid", info.getBSSID())
                    .put("rssi", info.getRssi());
            visitWifiCount++;
            return Collections.singletonList(
                    new MonitorJsonEnvelope(System.currentTimeMillis(), MonitorType.Wifi, value, 0, 0, null));
        } catch (JSONException e) {
            PlacerService.logException(e);
            return null;
        }
    }
}
