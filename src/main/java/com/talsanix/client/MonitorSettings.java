package com.talsanix.client;

import com.talsanix.client.entities.MonitorType;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

/**
 * Which monitors the SDK records, and whether it takes push messages. Every monitor type is
 * recorded; push is off, as the SDK never registers for it itself.
 */
public final class MonitorSettings {
    private static final MonitorSettings INSTANCE = new MonitorSettings();
    private final Set<MonitorType> enabledMonitorTypes =
            Collections.unmodifiableSet(EnumSet.allOf(MonitorType.class));

    private MonitorSettings() {
    }

    public static MonitorSettings getInstance() {
        return INSTANCE;
    }

    public boolean isGeoDataEnabled() {
        return enabledMonitorTypes.contains(MonitorType.GeoData);
    }

    public boolean isPushActive() {
        return false;
    }

    public Set<MonitorType> getEnabledMonitorTypes() {
        return enabledMonitorTypes;
    }
}
