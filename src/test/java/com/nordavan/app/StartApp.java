/*
 * Runs the app once, end to end, inside a test with lazy application loading turned on. The test
 * asserts nothing: it passes if the start, the lifecycle and the wait all complete.
 */
package com.nordavan.app;

import com.nordavan.sdk.RumbleTestRunner;
import com.nordavan.sdk.SdkUnderTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

/**
 * Starts the app under Robolectric against the stand-in server (README, "Start the app"): the
 * manifest's Application integrates the SDK, the launcher Activity starts and, once the analytics
 * service is up, stops; then the SDK's message log is printed.
 */
@RunWith(RumbleTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class StartApp {
    @Test
    public void run() {
        ActivityController<MainActivity> activity = SdkUnderTest.startApp();
        // Takes the Activity through pause, stop and destroy, so the SDK sees it stop.
        activity.pause().stop().destroy();
        // Blocks until the SDK's log contains "Activity Stopped", so the log printed below
        // includes the stop.
        SdkUnderTest.await("Activity Stopped");
        System.out.println("SDK message log:\n" + SdkUnderTest.log());
    }
}
