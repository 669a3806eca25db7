package com.talsanix.client;

/**
 * Build facts of the SDK and its messages about them.
 */
public final class BuildInfo {
    private BuildInfo() {
    }

    /** Logs a message about the SDK's state for the integrating developer. */
    public static void logMessage(String message) {
        PlacerLog.logInfo(message);
    }
}
