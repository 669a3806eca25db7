package com.talsanix.android.MonitorEventHandlers;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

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
 * Turns a location broadcast into a GeoData monitor.
 */
public final class GeoDataMonitorHandler implements MonitorHandler {
    @Override
    public boolean isEnabled(Context context) {
        return MonitorSettings.getInstance().isGeoDataEnabled();
    }

    @Override
    public List<MonitorJsonEnvelope> createMonitors(Context context, Intent intent) {
        Location location = intent.getParcelableExtra(LocationManager.KEY_LOCATION_CHANGED);
        if (location == null) {
            return null;
        }
        try {
            JSONObject value = new JSONObject()
                    .put("lat", location.getLatitude())
                    .put("lon", location.getLongitude())
                    .put("provider", location.getProvider())
                    .put("static", StaticModeToggler.isStaticMode());
            if (location.hasAccuracy()) {
                value.put("accuracy", location.getAccuracy());
            }
            if (location.hasSpeed()) {
                value.put("speed", location.getSpeed());
            }
            return Collections.singletonList(
                    new MonitorJsonEnvelope(location.getTime(), MonitorType.GeoData, value, 0, 0, null));
        } catch (JSONException e) {
            PlacerService.logException(e);
            return null;
        }
    }
}
