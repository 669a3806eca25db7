package com.talsanix.client;

import android.content.Context;
import android.content.Intent;

/**
 * Entry point of the Placer SDK: activation with the application key, the user id and deactivation.
 */
public class Placer {
    private static final String VERSION = "2.0";
    private static Context appContext = null;

    /**
     * Checks the app's manifest, keeps the key and starts PlacerService, which logs in and starts
     * tracking. Throws IllegalStateException when the manifest lacks what the SDK needs.
     */
    public static void activateWithKey(Context context, String key) {
        Context app = context.getApplicationContext();
        ReportErrorListener.validateManifest(app, MonitorSettings.getInstance());
        PersistentData.getInstance(app).setApplicationKey(key);
        appContext = app;
        app.startService(new Intent(app, PlacerService.class));
    }

    /** Keeps the app's user id and sends it to the server. */
    public static void setUserId(String userId) {
        if (appContext == null) {
            throw new IllegalStateException("Placer is not activated");
        }
        PersistentData.getInstance(appContext).setUserId(userId);
        appContext.startService(new Intent(appContext, PlacerService.class).setAction(PlacerService.ACTION_USER_UPDATE));
    }

    /** Stops tracking and the service; the next activation starts them again. */
    public static void deactivate(Context context) {
        Context app = context.getApplicationContext();
        PlacerService.tearDown(app);
        PersistentData.getInstance(app).setApplicationKey(null);
        app.stopService(new Intent(app, PlacerService.class));
    }

    public static String getVersion() {
        return VERSION;
    }
}
