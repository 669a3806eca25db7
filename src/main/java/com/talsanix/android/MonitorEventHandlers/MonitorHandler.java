package com.talsanix.android.MonitorEventHandlers;

import android.content.Context;
import android.content.Intent;

import com.talsanix.client.entities.MonitorJsonEnvelope;

import java.util.List;

/**
 * Turns a broadcast into the monitors to store.
 */
public interface MonitorHandler {
    boolean isEnabled(Context context);

    /** The monitors the intent gives, or null for none. */
    List<MonitorJsonEnvelope> createMonitors(Context context, Intent intent);
}
