/*
 * Forwards the first signal-strength update it gets to the callback, then stops listening on the
 * telephony manager it was given.
 */
package com.talsanix.client;

import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

/**
 * Signal strength listener. Reports the first update and stops listening.
 */
final class SignalStrengthListener extends PhoneStateListener {
    private SignalStrengthCallback callback;
    private TelephonyManager telephonyManager;

    SignalStrengthListener(SignalStrengthCallback callback,
            TelephonyManager telephonyManager) {
        this.callback = callback;
        this.telephonyManager = telephonyManager;
    }

    /**
     * @{inheritDoc}
     */
    @Override
    public final void onSignalStrengthsChanged(SignalStrength signalStrength) {
        this.callback.onSignalStrength(signalStrength);
        // LISTEN_NONE removes this listener from all events, so later changes are not delivered;
        // the callback runs before unsubscribing.
        this.telephonyManager.listen(this, PhoneStateListener.LISTEN_NONE);
    }
}
