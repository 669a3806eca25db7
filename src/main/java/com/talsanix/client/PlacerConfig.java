package com.talsanix.client;

/**
 * Where the SDK's server is.
 */
public final class PlacerConfig {
    /** The Java system property that points the SDK at another server. */
    public static final String SERVER_URL_PROPERTY = "placer.server.url";

    /** The API server's address; the code gives none, so this is a reserved, unreachable name. */
    public static String productionUrl = "https://api.placer.example";

    private PlacerConfig() {
    }

    /** The server address in force: the system property, else productionUrl. */
    public static String serverUrl() {
        return System.getProperty(SERVER_URL_PROPERTY, productionUrl);
    }
}
