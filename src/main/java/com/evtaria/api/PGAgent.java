/*
 * Sets up the agent and keeps its login state. init resets the shared token and external id,
 * stores the device id and sensor switches, makes the agent's credentials on first run and then
 * calls reRegister. reRegister creates the personal agent and, once the server accepts it, login
 * fetches a token and sends the device info, the sensor settings and any pending external user id.
 * accessToken and externalUserId are shared between callers and the login path, so both are read
 * and written under the class lock. init must run first, because sensor and reRegister return
 * early while application is null.
 */
package com.evtaria.api;

import android.app.Application;
import android.text.TextUtils;

import com.evtaria.core.PgLogger;
import com.evtaria.core.SdkUtils;
import com.evtaria.rest.RestApi;
import com.evtaria.sensor.service.DeviceIdentity;

import org.json.JSONObject;

/**
 * The PersonaGraph agent's entry points. init registers a personal agent under the app key, logs
 * in for an access token and then sends the device info, the sensor settings and the external
 * user id; the network calls run on the REST client's thread.
 */
public final class PGAgent {
    private static final String TAG = "PGAgent";
    private static final String USERNAME = "username";
    private static final String PASSWORD = "password";
    private static final String DEVICE_ID_TYPE = "android_id";

    private static Application application;
    private static String appKey;
    private static String accessToken;
    private static String externalUserId;

    private PGAgent() {
    }

    public static void init(Application app, String key, PGSettings settings) {
        // Clears the previous session under the lock, so shareExternalUserId and login never see a
        // token or an id from before this init.
        synchronized (PGAgent.class) {
            accessToken = null;
            externalUserId = null;
        }
        application = app;
        appKey = key;
        PgLogger.INSTANCE.open(app);

        // The persistent id is stored with type "android_id" only when no device id is saved yet.
        // An id saved earlier, and its type, stay as they are.
        String deviceId = SdkUtils.getPersistentDeviceId(app);
        if (TextUtils.isEmpty(DeviceIdentity.getDeviceId(app))) {
            DeviceIdentity.setDeviceId(app, deviceId, DEVICE_ID_TYPE);
        }
        // RestApi gets the persistent id but the stored type, which is "android_id" unless an
        // earlier call stored another type.
        RestApi.setDeviceId(deviceId, DeviceIdentity.getDeviceIdType(app));
        // Every sensor bit in settings.sensors starts on only when appSensorState is
        // SENSOR_STATE_ENABLED; with any other state they all start off.
        DeviceIdentity.setSensors(app, settings.sensors,
                settings.appSensorState == PGSensorState.SENSOR_STATE_ENABLED);

        // The agent's username and password are made once and kept.
        if (TextUtils.isEmpty(DeviceIdentity.getString(app, USERNAME))) {
            DeviceIdentity.putString(app, USERNAME, SdkUtils.generateUuid());
            DeviceIdentity.putString(app, PASSWORD, SdkUtils.generatePassword(5, 30, 1, 1, 1));
        }
        // Always runs at the end of init, so every init registers and logs in again.
        reRegister();
    }

    /** Sends the id now when logged in, and after every later login. */
    public static void shareExternalUserId(String userId) {
        String token;
        // The id is stored and the token is read in one locked step. login stores the token and
        // reads the id in one locked step too, so at least one of the two sends the id. A null
        // userId clears any pending id.
        synchronized (PGAgent.class) {
            externalUserId = userId;
            token = accessToken;
        }
        if (token != null && userId != null) {
            RestApi.sendExternalUserId(token, userId, new RestApi.StringCallback());
        }
    }

    /** Switches the sensors whose bits are set in sensor, and sends the sensor settings. */
    public static void sensor(int sensor, boolean on) {
        // Returns without doing anything before init has set application.
        Application app = application;
        if (app == null) {
            return;
        }
        DeviceIdentity.setSensor(app, sensor, on);
        // Passes the current token, which is null before the first login.
        RestApi.sendSensorSettings(accessToken, app);
    }

    /** Registers the personal agent and logs in again; RestApi calls this when a token is refused. */
    public static void reRegister() {
        final Application app = application;
        if (app == null) {
            return;
        }
        final String key = appKey;
        // Uses the credentials that init stored in preferences, so every reRegister logs in as the
        // same agent.
        final String username = DeviceIdentity.getString(app, USERNAME);
        final String password = DeviceIdentity.getString(app, PASSWORD);
        RestApi.createPersonalAgent(key, username, password, new RestApi.JsonCallback() {
            @Override
            public void onSuccess(JSONObject json) {
                super.onSuccess(json);
                // login runs only after createPersonalAgent reports success.
                login(app, key, username, password);
            }
        });
    }

    private static void login(Application app, String key, String username, String password) {
        String token;
        try {
            // loginForAccessToken returns the token directly. Any exception is logged and ends
            // this attempt, and the previous token is kept.
            token = RestApi.loginForAccessToken(key, username, password);
        } catch (Exception e) {
            PgLogger.INSTANCE.error(TAG, "Login failed: " + e.getMessage());
            return;
        }
        // An empty or null token also leaves the previous token in place.
        if (TextUtils.isEmpty(token)) {
            return;
        }
        String userId;
        synchronized (PGAgent.class) {
            accessToken = token;
            userId = externalUserId;
        }
        // Sends the device info first, then the sensor settings, then the pending external id if
        // there is one.
        RestApi.sendDeviceInfo(token, SdkUtils.getDeviceInfo(app).toString(), new RestApi.StringCallback());
        RestApi.sendSensorSettings(token, app);
        if (userId != null) {
            RestApi.sendExternalUserId(token, userId, new RestApi.StringCallback());
        }
    }
}
