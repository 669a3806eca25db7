package com.nordavan.sdk.core.common;

/**
 * Define any constants used in application.
 *
 */
public final class Constants {

    /*
    Tag used with logging.
    */
    public static final String TAG = "rumble-sdk";

    public static final String TEST_RUNNER = "TestRunner";

    /**
     * Private constructor: the class holds static constants only and is never instantiated.
     */
    private Constants() {

    }

}
