/*
 * Checks the REST layer against the local test server, which maps "token-1" to "user-1". The tests
 * cover RetryingRestClient's retry count and delay, RestApi's async calls and how their answers
 * are parsed, the synchronous logins, the Facebook settings check, and how error answers become
 * exceptions. The last test briefly points the SDK at a second server that refuses logins, and
 * restores the first one in a finally block.
 */
package com.evtaria.rest;

import static com.evtaria.Wait.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import com.evtaria.api.PGEventListener;
import com.evtaria.api.PGException;
import com.evtaria.sensor.service.DeviceIdentity;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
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
public class RestClientTest {
    private StubServer server;
    private PersonaGraphServer pg;

    @Before
    public void start() throws Exception {
        server = StubServer.start().pointSdksHere();
        pg = server.personaGraph;
        // Maps the access token to its user, which the calls below send as "token-1".
        pg.tokens.put("token-1", "user-1");
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void serverErrorIsRetriedThenFails() throws Exception {
        final BlockingQueue<Exception> errors = new LinkedBlockingQueue<>();
        ResponseListener listener = new ResponseListener() {
            @Override
            public void onResponse(RestResponse response) {
                // The server answers this body with 500, so any call to onResponse means the test
                // has failed.
                fail("answered " + response.getStatusCode());
            }

            @Override
            public void onError(Exception e) {
                errors.add(e);
            }
        };
        long start = System.currentTimeMillis();
        // The body "{" is not valid JSON, and the server answers it with status 500.
        new RetryingRestClient(server.url()).enqueueBytes(server.url() + "/events/2.0?access_token=token-1",
                "application/json", "{".getBytes(), listener);
        ResponseException e = (ResponseException) errors.poll(10, TimeUnit.SECONDS);
        assertEquals(500, e.getResponse().getStatusCode());
        // The request is sent 3 times: the first attempt and two retries.
        assertEquals(3, Collections.frequency(pg.requests, "POST /events/2.0"));
        // Each retry waits the retry delay first.
        assertTrue(System.currentTimeMillis() - start >= 2000);

        // An attempt that shouldRetry refuses fails at once.
        new RetryingRestClient(server.url()) {
            // With shouldRetry returning false, only the first attempt is made.
            @Override
            protected boolean shouldRetry(long startTime) {
                return false;
            }
        }.enqueueBytes(server.url() + "/events/2.0?access_token=token-1", "application/json", "{".getBytes(), listener);
        assertEquals(500, ((ResponseException) errors.poll(10, TimeUnit.SECONDS)).getResponse().getStatusCode());
        // The count reaches 4: the 3 earlier requests plus this single attempt.
        assertEquals(4, Collections.frequency(pg.requests, "POST /events/2.0"));
    }

    @Test
    public void asyncCallsReachTheServerAndParseTheAnswer() throws Exception {
        // sendEvents posts both events, and the server records each one as a separate string.
        RestApi.sendEvents("token-1", new JSONArray("[{\"type\":101},{\"type\":102}]"), new RestApi.JsonCallback());
        final BlockingQueue<JSONObject> answers = new LinkedBlockingQueue<>();
        // Settings are put in for user-1 so that getSettings has something to return.
        pg.settings.put("user-1", Collections.singletonMap("location_sensor", "on"));
        RestApi.getSettings("token-1", new RestApi.JsonCallback() {
            @Override
            public void onSuccess(JSONObject json) {
                answers.add(json);
            }
        });
        // An array answer is wrapped under "array".
        assertEquals("on", answers.poll(10, TimeUnit.SECONDS).getJSONArray("array").getJSONObject(0).getString("value"));
        assertEquals(Arrays.asList("{\"type\":101}", "{\"type\":102}"), pg.events);

        // The device id set here is the one that optOut sends.
        RestApi.setDeviceId("pa-1", "android_id");
        RestApi.optOut(new RestApi.JsonCallback());
        until(() -> pg.optOuts.contains("pa-1"));
    }

    @Test
    public void syncLoginsSendTheCredentialsInThePostBody() throws Exception {
        // Registers user-2 with password pw-1 so that both logins below succeed.
        Map<String, String> agent = new HashMap<>();
        agent.put("client_id", "app");
        agent.put("password", "pw-1");
        pg.agents.put("user-2", agent);
        // loginForAccessToken returns a token that the server maps to user-2.
        assertEquals("user-2", pg.tokens.get(RestApi.loginForAccessToken("app:secret", "user-2", "pw-1")));
        assertEquals(200, RestApi.loginResponse("app:secret", "user-2", "pw-1").getStatusCode());
        // Both calls reach the server as POST /userlogin and make no other request.
        assertEquals(Arrays.asList("POST /userlogin", "POST /userlogin"), pg.requests);
    }

    @Test
    public void facebookSettingsReadBackWithoutTheSensorOrFailingReportFailure() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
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
        // The sensor starts on so the test can see it turned off.
        DeviceIdentity.setFacebookSensor(app, true);
        // The settings hold no Facebook entry, so the check reports failure and turns the sensor
        // off.
        pg.settings.put("user-1", Collections.singletonMap("location_sensor", "on"));
        RestApi.getSettings("token-1", new FacebookSettingsCallback(new FacebookAuthListener(listener, app, "token-1")));
        assertEquals("failure", outcomes.poll(10, TimeUnit.SECONDS));
        assertFalse(DeviceIdentity.isFacebookSensorOn(app));

        // An unknown token also ends in failure.
        RestApi.getSettings("unknown", new FacebookSettingsCallback(new FacebookAuthListener(listener, app, "unknown")));
        assertEquals("failure", outcomes.poll(10, TimeUnit.SECONDS));
    }

    @Test
    public void errorAnswersBecomeExceptions() throws Exception {
        try {
            // An unknown user gives a PGException with the numeric error code 1401.
            RestApi.loginForAccessToken("app", "nobody", "secret");
            fail();
        } catch (PGException e) {
            assertEquals(Integer.valueOf(1401), e.getErrorCode());
        }
        try {
            // The malformed body gets a 500 answer, which surfaces as an IOException with the
            // message "Server Error".
            RestApi.sendEventsSync("token-1", "{");
            fail();
        } catch (IOException e) {
            assertEquals("Server Error", e.getMessage());
        }
        // A well-formed array is accepted, and its event reaches the server.
        RestApi.sendEventsSync("token-1", "[{\"type\":301}]");
        assertTrue(pg.events.contains("{\"type\":301}"));

        // A textual error, with no numeric code, is a PGException without an error code.
        HttpServer refusing = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // The second server runs on the loopback address with a free port and answers every login
        // with 400.
        refusing.createContext("/userlogin", exchange -> StubServer.respond(exchange, 400, "application/json",
                "{\"error\":\"invalid_grant\",\"error_description\":\"Bad credentials\"}"));
        refusing.start();
        // The SDK reads its base URL from this system property, so setting it sends the next login
        // to the second server.
        System.setProperty(PersonaGraphServer.URL_PROPERTY, "http://127.0.0.1:" + refusing.getAddress().getPort());
        try {
            RestApi.loginForAccessToken("app", "nobody", "secret");
            fail();
        } catch (PGException e) {
            assertEquals("Bad credentials", e.getMessage());
            assertNull(e.getErrorCode());
        } finally {
            refusing.stop(0);
            // The finally block stops the second server and points the SDK back at the first, even
            // when an assertion has failed.
            server.pointSdksHere();
        }
    }
}
