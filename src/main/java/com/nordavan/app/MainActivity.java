/*
 * Ties the SDK to the launcher activity's visibility. It starts the SDK after the framework's
 * onStart and stops it before the framework's onStop.
 */
package com.nordavan.app;

import android.app.Activity;

import com.nordavan.sdk.analytics.service.AnalyticsService;

/**
 * The launcher Activity: starts the SDK when it comes to the front and stops it when it leaves.
 */
public class MainActivity extends Activity {
    @Override
    protected void onStart() {
        super.onStart();
        AnalyticsService.start(this);
    }

    @Override
    protected void onStop() {
        AnalyticsService.stop();
        super.onStop();
    }
}
