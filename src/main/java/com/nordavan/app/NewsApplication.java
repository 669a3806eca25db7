/*
 * Connects the SDK once per process, before any activity starts, using the app id and production
 * flag from resources.
 */
package com.nordavan.app;

import android.app.Application;

import com.nordavan.sdk.analytics.service.AnalyticsService;

/**
 * The app's Application: joins the SDK with the app id and environment from the app's resources.
 */
public class NewsApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        // The production flag comes from a boolean resource, so builds can set it per environment.
        AnalyticsService.integrate(this, getString(R.string.settings_app_id), getResources().getBoolean(R.bool.production));
    }
}
