/*
 * Callbacks with the outcome of switching on the Facebook sensor.
 */
package com.evtaria.api;

/** Told how switching on the Facebook sensor ended. */
public interface PGEventListener {
    void onFacebookAuthenticationSuccess();

    void onFacebookAuthenticationFailure(PGException e);
}
