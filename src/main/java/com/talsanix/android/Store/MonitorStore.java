package com.talsanix.android.Store;

import com.talsanix.client.entities.MonitorJsonEnvelope;

import java.util.Collection;
import java.util.List;

/**
 * Where monitors wait until they are reported. Monitors handed out for a report are earmarked
 * until the report succeeds (clearMonitors) or fails (clearEarmarks).
 */
public interface MonitorStore {
    int countMonitors();

    /** Earmarks the monitors not yet earmarked and returns them, or null when there are none. */
    List<MonitorJsonEnvelope> earmarkMonitors(boolean uploadGeoData);

    void pruneOldMonitors(long systemTime, int days);

    void storeMonitor(MonitorJsonEnvelope monitor);

    void storeMonitors(Collection<MonitorJsonEnvelope> monitors);

    void clearMonitors(List<MonitorJsonEnvelope> monitorSet);

    int getGeoDataCount();

    void clearEarmarks();

    void clearAllMonitors();
}
