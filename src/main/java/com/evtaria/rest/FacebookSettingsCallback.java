/*
 * Interprets a parsed settings reply: finds the facebook_sensor entry, stores whether it is on
 * through DeviceIdentity with the owner's context, and reports success or failure to the owner's
 * listener. The reply arrives through RestApi.JsonCallback, which wraps a top-level JSON array
 * under "array"; request failures arrive in logFailure instead.
 */
package com.evtaria.rest;

import com.evtaria.api.PGException;
import com.evtaria.core.PgLogger;
import com.evtaria.sensor.service.DeviceIdentity;

import org.json.JSONArray;
import org.json.JSONObject;

final class FacebookSettingsCallback extends RestApi.JsonCallback {

    private FacebookAuthListener owner;

    FacebookSettingsCallback(FacebookAuthListener owner){
        this.owner = owner;
    }

    @Override
    public final void onSuccess(JSONObject result) {
        synchronized (this) {
            super.onSuccess(result);
            // A reply carrying an "error" key skips all handling, so neither the stored state nor
            // the listener is touched.
            if (!result.has("error")) {
                JSONArray jsonArray = result.optJSONArray("array");
                if (jsonArray != null) {
                    boolean found = false;
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject sensorObject = jsonArray.optJSONObject(i);
                        String name = sensorObject.optString("name");
                        String value = sensorObject.optString("value");
                        // Only an "on" value stops the scan; an "off" entry reports failure and
                        // the loop goes on, so facebook_sensor entries [off, on] report failure,
                        // then success, and leave true stored.
                        if (name.equals("facebook_sensor")) {
                            found = true;
                            if (value.equals("on")) {
                                DeviceIdentity.setFacebookSensor(owner.context, true);
                                owner.listener.onFacebookAuthenticationSuccess();
                                PgLogger.INSTANCE.debug("", "FACEBOOK_SENSOR_ON");
                                break;
                            } else {
                                DeviceIdentity.setFacebookSensor(owner.context, false);
                                PgLogger.INSTANCE.debug("", "FACEBOOK_SENSOR_OFF");
                                owner.listener.onFacebookAuthenticationFailure(new PGException(""));
                            }
                        }
                    }
                    // Settings without a facebook_sensor entry store false and report failure.
                    if (!found) {
                        DeviceIdentity.setFacebookSensor(owner.context, false);
                        owner.listener.onFacebookAuthenticationFailure(new PGException(""));
                    }
                }else {
                    // A reply parsed to an object without "array", such as the {} built from an
                    // empty body, counts as failure.
                    owner.listener.onFacebookAuthenticationFailure(new PGException(""));
                }
            }
        }
    }

    @Override
    public void logFailure(Exception e) {
        // A settings read that fails reports failure too, so the listener always hears back.
        super.logFailure(e);
        owner.listener.onFacebookAuthenticationFailure(new PGException(e.getMessage()));
    }
}
