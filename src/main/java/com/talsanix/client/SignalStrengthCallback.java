package com.talsanix.client;

import android.telephony.SignalStrength;

/**
 * Signal strength listener.
 */
public interface SignalStrengthCallback {
    /**
     * Signal strength was updated.
     * @param signalStrength signal strength info
     */
    void onSignalStrength(SignalStrength signalStrength);
}
