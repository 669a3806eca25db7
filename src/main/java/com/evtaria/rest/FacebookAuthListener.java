/*
 * Handles the server's answer to switching on the Facebook sensor. On success it reads the
 * settings back and hands on to FacebookSettingsCallback. Any failure goes to the listener as a
 * PGException.
 */
package com.evtaria.rest;

import android.content.Context;

import com.evtaria.api.PGEventListener;
import com.evtaria.api.PGException;

/**
 * The answer to enableFacebookSensor's request: once the server has saved the setting, the
 * settings are read back and FacebookSettingsCallback tells the listener the outcome.
 */
final class FacebookAuthListener extends ResponseListener {
    final PGEventListener listener;
    final Context context;
    private final String accessToken;

    FacebookAuthListener(PGEventListener listener, Context context, String accessToken) {
        this.listener = listener;
        this.context = context;
        this.accessToken = accessToken;
    }

    @Override
    public void onResponse(RestResponse response) {
        // Any status below 400 counts as saved. The follow-up getSettings call reuses the same
        // access token.
        if (response.getStatusCode() < 400) {
            RestApi.getSettings(accessToken, new FacebookSettingsCallback(this));
        } else {
            // The server's body becomes the message, and its status code becomes the error code.
            listener.onFacebookAuthenticationFailure(new PGException(response.getBody(), response.getStatusCode()));
        }
    }

    @Override
    public void onError(Exception e) {
        // The request got no answer, so the PGException has no error code.
        listener.onFacebookAuthenticationFailure(new PGException(e.getMessage()));
    }
}
