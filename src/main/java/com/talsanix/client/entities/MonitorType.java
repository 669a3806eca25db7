/*
 * Lists each kind of monitor with the Android permissions it needs. It also maps each kind to and
 * from the name it is stored under, which is the enum constant's own name.
 */
package com.talsanix.client.entities;

import android.Manifest;

/**
 * The kinds of monitor the SDK records, each with the permissions it needs.
 */
public enum MonitorType {
    GeoData(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION),
    Wifi(Manifest.permission.ACCESS_WIFI_STATE);

    private final String[] permissions;

    MonitorType(String... permissions) {
        this.permissions = permissions;
    }

    /** The name under which monitors of this type are stored and reported. */
    public String getName() {
        return name();
    }

    public String[] getPermissions() {
        // The array is cloned, so a caller that changes the returned array cannot change the
        // enum's own permissions.
        return permissions.clone();
    }

    /** The type stored under the given name, or null for an unknown name. */
    public static MonitorType parseName(String name) {
        // A linear scan with a case-sensitive match: "geodata" and a null name both end in null.
        for (MonitorType type : values()) {
            if (type.getName().equals(name)) {
                return type;
            }
        }
        return null;
    }
}
