package com.talsanix.client;

import android.content.Context;

/**
 * Entry point of the Placer SDK: activation with the application key, the user id and deactivation.
 */
public class Placer {
    private static final String VERSION = "2.0";

    public static void activateWithKey(Context context, String key) {
    }

    public static void setUserId(String userId) {
    }

    public static void deactivate(Context context) {
    }

    public static String getVersion() {
        return VERSION;
    }
}
