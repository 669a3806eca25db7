package com.talsanix.client;

/**
 * Client settings.
 */
public interface PlacerSettings {
    /**
     * Set session token.
     * @param token new session token
     */
    void setSessionToken(final String token);

    /**
     * Get current session token.
     * @return session token
     */
    String getSessionToken();

    /**
     * Set device id.
     * @param deviceId deviceId to be set
     */
    void setDeviceId(final String deviceId);

    /**
     * Get device ID as string.
     * @return device id
     */
    String getDeviceId();

    /**
     * Get server url.
     * @return server url
     */
    String getServerUrl();

    /**
     * Set tracking mode.
     * @param tracking tracking mode
     */
    void setTracking(final boolean tracking);

    /**
     * Enable or disable location managers.
     * @param locationEnabled enabled state for location data
     */
    void setLocationEnabled(final boolean locationEnabled);

    /**
     * Enable or disable wifi scan.
     * @param wifiScanEnabled enabled state for wifi
     */
    void setWifiScanEnabled(final boolean wifiScanEnabled);

    /**
     * Auto start mode.
     * @param autoStart auto start mode
     */
    void setAutoStart(final boolean autoStart);

    /**
     * Set analytics enabled.
     * @param analyticsEnabled enable analytics or disable them
     */
    void setAnalytics(final boolean analyticsEnabled);

    /**
     * Set offline mode.
     * @param offlineMode set offline mode
     */
    void setOfflineMode(final boolean offlineMode);

    /**
     * Set high accuracy mode.
     * @param highAccuracy mode for high accuracy.
     */
    void setHighAccuracy(final boolean highAccuracy);

    /**
     * Battery saver mode.
     * @param saverEnabled sets battery saver mode
     */
    void setBatterySaver(final boolean saverEnabled);

    /**
     * Sets retry on failure mode.
     * @param retryEnabled set retries on failure enabled
     */
    void setRetryOnFailure(final boolean retryEnabled);

    /**
     * Enables or disables alarms.
     * @param enabled set alarms enabled
     */
    void setAlarmsEnabled(final boolean enabled);

    /**
     * Enable debug mode.
     * @param enabled enable debug mode
     */
    void setDebugMode(final boolean enabled);

    /**
     * Enable or disable nearby notifications.
     * @param notifyNearby notify on nearby places
     */
    void setNotifyNearby(final boolean notifyNearby);

    /** Set login state.
     * @param loggedIn set to true if user is logged in
     */
    void setLoggedIn(final boolean loggedIn);

    /**
     * Enable or disable vibration.
     * @param vibrate use vibration
     */
    void setVibrate(final boolean vibrate);

    /**
     * Enable or disable sound.
     * @param soundEnabled enable sound
     */
    void setSoundEnabled(final boolean soundEnabled);

    /**
     * Clear all data.
     */
    void clearData();

    /**
     * Get current status.
     * @return status
     */
    int getStatus();

    /**
     * Reset current settings.
     */
    void reset();
}
