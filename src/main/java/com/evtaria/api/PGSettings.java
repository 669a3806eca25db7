/*
 * Process-wide settings object that the app fills in before passing it to PGAgent.init.
 */
package com.evtaria.api;

/** The agent's settings: which sensors (bits) the app switches on, and their state. */
public final class PGSettings {
    private static final PGSettings INSTANCE = new PGSettings();

    /**
     * A bit mask of DeviceIdentity's sensor constants.
     */
    public int sensors;
    public int appSensorState = PGSensorState.SENSOR_STATE_DISABLED;

    public static PGSettings getInstance() {
        return INSTANCE;
    }
}
