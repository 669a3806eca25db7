/*
 * Static chooser of the network back end. A preferred type, Robospice by default, decides which
 * singleton getNetworkManager returns. The choice is process-wide, and each call first checks the
 * test-runner property.
 */
package com.nordavan.sdk.core.network;

import android.support.annotation.NonNull;

import com.nordavan.sdk.core.common.TestingPurpose;

public final class NetworkManagerFactory {
    public enum enNetworkProviderType {
        Robospice,
        Volley,
    }

    /**
     * Shared static state, so changing it affects every later getNetworkManager call in the
     * process.
     */
    private static enNetworkProviderType mPreferredType = enNetworkProviderType.Robospice;

    private NetworkManagerFactory() {};

    @TestingPurpose
    public static void setNetworkManagerType(enNetworkProviderType networkProviderType) {
        mPreferredType = networkProviderType;
    }

    @NonNull
    public static INetworkRequestManager getNetworkManager() {
        // Runs on every call, so under a test runner Volley wins even after setNetworkManagerType
        // chose Robospice.
        handleTestRunnerExecution();

        INetworkRequestManager retVal;

        switch (mPreferredType) {
            case Robospice:
                retVal = RobospiceNetworkRequestManager.getInstance();
                break;
            case Volley: {
                new VolleyNetworkRequestManager();
                retVal = VolleyNetworkRequestManager.getInstance();
                break;
            }
            // Not reached with the two current enum values, since both have their own case.
            default:
                retVal = RobospiceNetworkRequestManager.getInstance();
                break;
        }

        return retVal;
    }

    private static void handleTestRunnerExecution() {
        // Any value of the TestRunner system property counts, even an empty one; only whether it
        // is present is checked.
        if (System.getProperty("TestRunner") != null) {
            mPreferredType = enNetworkProviderType.Volley;
        }
    }
}
