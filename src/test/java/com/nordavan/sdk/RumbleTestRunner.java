/*
 * Adds one step on each side of a test to the Robolectric runner. Before the test, it turns on
 * real service binding and calls SdkUnderTest.fresh inside the test's sandbox; after the test, it
 * clears the property.
 */
package com.nordavan.sdk;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.Sandbox;

import java.lang.reflect.Method;

/**
 * Runs each test on a fresh SDK. The test class loads its Application lazily
 * ({@code @LazyApplication(LazyLoad.ON)}), so that before the manifest's Application is created and
 * integrates the SDK, the SDK's singletons are made anew and pointed at the stand-in server. Bound
 * services are bound for real, so that Robospice's UncachedSpiceService connects.
 */
public class RumbleTestRunner extends RobolectricTestRunner {
    public RumbleTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
        System.setProperty("robolectric.bindRealServices", "true");
        super.beforeTest(sandbox, method, bootstrappedMethod);
        // Called through the sandbox because the test sees classes loaded by Robolectric's
        // instrumenting class loader; a direct call would reset the runner's own copy of
        // SdkUnderTest.
        sandbox.bootstrappedClass(SdkUnderTest.class).getMethod("fresh").invoke(null);
    }

    @Override
    protected void finallyAfterTest(FrameworkMethod method) {
        // Cleared so that tests outside this runner do not inherit real service binding.
        System.clearProperty("robolectric.bindRealServices");
        super.finallyAfterTest(method);
    }
}
