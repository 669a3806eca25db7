/*
 * Int constants for PGSettings.appSensorState. PGAgent.init treats only ENABLED as on.
 */
package com.evtaria.api;

/** The states of the app's sensors in PGSettings.appSensorState. */
public final class PGSensorState {
    public static final int SENSOR_STATE_DISABLED = 0;
    public static final int SENSOR_STATE_ENABLED = 1;

    private PGSensorState() {
    }
}
