/*
 * Runs PGAgent through its whole startup against a local test server that records every request.
 * Each test starts the server and points the SDK at it, then drives PGAgent or RestApi and waits,
 * using Wait.until, for the server-side maps to show the result. The tests cover registration and
 * login, device info, sensor settings, sharing an external user id, recovery after a refused token
 * and the Facebook sensor check. The SDK's static state, such as the alternate id, is reset after
 * each test so it does not carry over.
 */
package com.evtaria.api;

import static com.evtaria.Wait.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.provider.Settings;

import com.evtaria.rest.RestApi;
import com.evtaria.sensor.service.DeviceIdentity;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubserver.PersonaGraphServer;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PGAgentTest {
    private StubServer server;
    private PersonaGraphServer pg;
    private Application app;

    @Before
    public void start() throws Exception {
        // pointSdksHere makes the SDK send its calls to this server instead of the default one.
        server = StubServer.start().pointSdksHere();
        pg = server.personaGraph;
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void stop() {
        server.stop();
        // The alternate id is static, so clearing it keeps one test's setting out of the next
        // test.
        RestApi.setAlternateId(null, null);
    }

    private void init(int sensors) {
        PGSettings settings = PGSettings.getInstance();
        settings.sensors = sensors;
        settings.appSensorState = PGSensorState.SENSOR_STATE_ENABLED;
        // The credential string is split at its first colon: the tests check for client_id
        // "news.app" and client_secret "se:cret".
        PGAgent.init(app, "news.app:se:cret", settings);
    }

    /** Inits and waits until the agent has logged in and sent its sensor settings; gives its username. */
    private String initAndLogin(int sensors) throws Exception {
        // The current count is taken first so that a second login can be told apart from the
        // first. On a second call it is 1, so the wait needs two logins and two settings posts.
        int logins = count("POST /userlogin");
        init(sensors);
        // The settings count is compared with the login count taken before init, which assumes one
        // settings post per login.
        until(() -> count("POST /userlogin") > logins && count("POST /settings") > logins);
        // The server holds a single agent here, so the first key is the agent just registered.
        return pg.agents.keySet().iterator().next();
    }

    private int count(String request) {
        // pg.requests holds entries such as "POST /userlogin", one for each request received.
        return Collections.frequency(pg.requests, request);
    }

    /**
     * The arguments are read in name and value pairs, so an odd count throws
     * ArrayIndexOutOfBoundsException.
     */
    private static Map<String, String> settings(String... nameValues) {
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < nameValues.length; i += 2) {
            map.put(nameValues[i], nameValues[i + 1]);
        }
        return map;
    }

    @Test
    public void initRegistersLogsInAndSendsDeviceInfoAndSensors() throws Exception {
        // ANDROID_ID is set before init so that it becomes both the agent's pa_id and the
        // device_id it reports.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "droid-7");
        RestApi.setAlternateId("phone-42", "msisdn");
        String user = initAndLogin(DeviceIdentity.RUNNING_APP_SENSOR);

        Map<String, String> agent = pg.agents.get(user);
        assertEquals("news.app", agent.get("client_id"));
        assertEquals("se:cret", agent.get("client_secret"));
        assertEquals("droid-7", agent.get("pa_id"));
        assertEquals(user, pg.tokens.values().iterator().next());
        JSONObject device = new JSONObject(pg.deviceInfo.get(user));
        assertEquals("droid-7", device.getString("device_id"));
        assertEquals("android_id", device.getString("device_id_type"));
        assertEquals("phone-42", device.getString("alternate_device_id"));
        assertEquals("msisdn", device.getString("alternate_device_id_type"));
        // With only RUNNING_APP_SENSOR in the mask, the settings hold just that one sensor, turned
        // on.
        assertEquals(settings("running_app_sensor", "on"), pg.settings.get(user));

        // A second start logs in again as the same agent.
        String password = agent.get("password");
        assertEquals(user, initAndLogin(DeviceIdentity.RUNNING_APP_SENSOR));
        // The second init reuses the stored credentials: there is still one agent, and its
        // password is unchanged.
        assertEquals(1, pg.agents.size());
        assertEquals(password, pg.agents.get(user).get("password"));
    }

    @Test
    public void externalUserIdIsSentAfterLoginAndAtOnceOnceLoggedIn() throws Exception {
        // init is called without waiting for login, so the first id is shared before login
        // finishes and must be sent once login completes.
        init(DeviceIdentity.RUNNING_APP_SENSOR);
        PGAgent.shareExternalUserId("a b&c");
        until(() -> pg.partnerIds.containsValue("a b&c"));

        PGAgent.shareExternalUserId("second");
        until(() -> pg.partnerIds.containsValue("second"));
        // Once the agent is logged in, a second share goes out at once with no further login.
        assertEquals(1, count("POST /userlogin"));
    }

    @Test
    public void sensorSwitchSendsTheNewSettings() throws Exception {
        String user = initAndLogin(DeviceIdentity.LOCATION_SENSOR | DeviceIdentity.RUNNING_APP_SENSOR);
        assertEquals(settings("location_sensor", "on", "running_app_sensor", "on"), pg.settings.get(user));

        PGAgent.sensor(DeviceIdentity.RUNNING_APP_SENSOR, false);
        until(() -> "off".equals(pg.settings.get(user).get("running_app_sensor")));
        assertEquals("on", pg.settings.get(user).get("location_sensor"));
        assertFalse(DeviceIdentity.isRunningAppSensorOn(app));
    }

    @Test
    public void refusedTokenReRegistersAndLogsInAgain() throws Exception {
        String user = initAndLogin(DeviceIdentity.RUNNING_APP_SENSOR);
        // Clearing the tokens makes the server refuse the agent's current token.
        pg.tokens.clear();

        PGAgent.shareExternalUserId("after-1402");
        until(() -> "after-1402".equals(pg.partnerIds.get(user)));
        // The refused token leads to a second registration and a second login, after which the
        // share succeeds.
        assertEquals(2, count("POST /personalagent"));
        assertEquals(2, count("POST /userlogin"));
        // Only the newly issued token is left on the server.
        assertEquals(1, pg.tokens.size());
    }

    @Test
    public void enableFacebookSensorReportsTheSettingReadBack() throws Exception {
        initAndLogin(DeviceIdentity.FACEBOOK_SENSOR);
        String token = pg.tokens.keySet().iterator().next();
        final BlockingQueue<String> outcomes = new LinkedBlockingQueue<>();
        PGEventListener listener = new PGEventListener() {
            @Override
            public void onFacebookAuthenticationSuccess() {
                outcomes.add("success");
            }

            @Override
            public void onFacebookAuthenticationFailure(PGException e) {
                outcomes.add("failure");
            }
        };
        // init was given FACEBOOK_SENSOR, so the sensor starts turned on.
        assertTrue(DeviceIdentity.isFacebookSensorOn(app));

        RestApi.enableFacebookSensor(token, app, true, listener);
        // While the server reports no Facebook sign-in, the check fails and the sensor is turned
        // off on the device.
        assertEquals("failure", outcomes.poll(10, TimeUnit.SECONDS));
        assertFalse(DeviceIdentity.isFacebookSensorOn(app));

        // With sign-in reported, the check succeeds and the sensor is turned back on.
        pg.facebookSignedIn = true;
        RestApi.enableFacebookSensor(token, app, true, listener);
        assertEquals("success", outcomes.poll(10, TimeUnit.SECONDS));
        assertTrue(DeviceIdentity.isFacebookSensorOn(app));
        // Each call reports exactly one outcome, so nothing more arrives.
        assertNull(outcomes.poll(100, TimeUnit.MILLISECONDS));
    }
}
