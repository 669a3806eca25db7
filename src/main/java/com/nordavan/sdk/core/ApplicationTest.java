/*
 * Minimal instrumentation test case built around the Android Application class.
 */
package com.nordavan.sdk.core;

import android.app.Application;
import android.test.ApplicationTestCase;

public class ApplicationTest extends ApplicationTestCase<Application> {
    public ApplicationTest() {
        super(Application.class);
    }
}
