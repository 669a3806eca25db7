/*
 * Exercises the SDK end to end under Robolectric against a StubServer started fresh for each test.
 * setUp resets the SDK's static singletons, points the SDK at the server, grants permissions and
 * enables the location providers. Robolectric only records the services the SDK starts, so
 * runStartedServices replays those intents into one shared PlacerService controller. await then
 * pumps the main looper, where Volley delivers responses, until the server or store reaches the
 * expected state. Assertions compare the server's recorded users, tokens, monitors and requests
 * with the local store, the persisted preferences and the scheduled alarms.
 */
package com.talsanix.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.talsanix.android.MonitorEventHandlers.WifiMonitorHandler;
import com.talsanix.android.Store.MonitorDbHelper;
import com.talsanix.android.Store.MonitorStoreImpl;
import com.talsanix.android.gcm.GCMIntentService;
import com.talsanix.client.comm.GsonObjectRequest;
import com.talsanix.client.comm.NetworkRequestQueue;
import com.talsanix.client.entities.Event;
import com.talsanix.client.entities.MonitorJsonEnvelope;
import com.talsanix.client.entities.Place;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLocationManager;

import stubserver.StubServer;

/**
 * The Placer SDK's jobs, through its own code as it is joined, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PlacerJobsTest {
    /**
     * App key passed to activateWithKey; tests also add it to the server's disabledApps to make
     * that app answer as disabled.
     */
    static final String KEY = "app-key";
    private StubServer server;
    private Application app;
    /**
     * Built lazily from the first PlacerService start intent and then reused, so every later start
     * command reaches the same service instance, as on a device where the service keeps running.
     */
    private ServiceController<PlacerService> service;

    /** Robolectric keeps class statics from test to test; the SDK's singletons start afresh. */
    static void resetStatics() throws Exception {
        // Each row holds a class, a static field name and the value to restore. Boolean fields get
        // false rather than null, because Field.set cannot unbox null into a primitive and would
        // throw IllegalArgumentException.
        Object[][] fields = {
            {MonitorDbHelper.class, "instance", null}, {MonitorStoreImpl.class, "instance", null},
            {StaticModeToggler.class, "instance", null}, {StaticModeToggler.class, "isStatic", false},
            {AlarmScheduler.class, "instance", null}, {NetworkRequestQueue.class, "requestQueue", null},
            {PlacerService.class, "inserter", null}, {PlacerService.class, "reporter", null},
            {PlacerService.class, "loggingIn", false}, {PlacerService.class, "sendAfterLogin", false},
            {Placer.class, "appContext", null}, {MonitorReporter.class, "reportInProgress", false},
        };
        for (Object[] f : fields) {
            // getDeclaredField only sees fields declared on that exact class, so renaming or
            // moving any of these fields makes setUp throw NoSuchFieldException in every test.
            Field field = ((Class<?>) f[0]).getDeclaredField((String) f[1]);
            field.setAccessible(true);
            // The receiver is null because every field listed is static.
            field.set(null, f[2]);
        }
        // The listener list is emptied in place rather than replaced, so the list object the class
        // refers to stays the same one.
        Field listeners = PlacerService.class.getDeclaredField("LISTENERS");
        listeners.setAccessible(true);
        ((List<?>) listeners.get(null)).clear();
        GsonObjectRequest.setAccessToken(null);
        WifiMonitorHandler.resetVisitWifiCount();
    }

    /** Runs the main looper until the condition holds: Volley answers on it. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        // Waits at most 15 seconds; fail throws AssertionError, which ends the loop and the test.
        long deadline = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                fail("timed out");
            }
            // idle runs every task queued on the main looper, which delivers Volley responses, and
            // the short sleep gives the network threads time to make progress between passes.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    /** Calls the bound API off the main thread, as a binder thread would, while the main looper runs. */
    static <T> T offMain(Callable<T> call) throws Exception {
        // The call runs on its own thread while this thread keeps pumping the main looper through
        // await, so a call that waits for a network answer can still be answered.
        FutureTask<T> task = new FutureTask<>(call);
        new Thread(task).start();
        await(task::isDone);
        // The task is done at this point, so get does not block; an exception thrown by the call
        // comes back wrapped in ExecutionException.
        return task.get();
    }

    /**
     * Builds a network-provider fix with 30 m accuracy; PlacerRulesTest reuses it as well.
     */
    static Location location(double lat, double lon, long time) {
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setAccuracy(30);
        location.setTime(time);
        return location;
    }

    @Before
    public void setUp() throws Exception {
        resetStatics();
        // Each test gets a new server with empty users, tokens and monitors.
        server = StubServer.start().pointSdksHere();
        app = RuntimeEnvironment.getApplication();
        // What the user grants at install and when asked.
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_WIFI_STATE);
        // Both providers are enabled, so the SDK can request updates from either one.
        ShadowLocationManager locations = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    @After
    public void tearDown() {
        // Runs even when a test fails, so the server is stopped before the next test starts one.
        server.stop();
    }

    /** Starts the services the SDK asked for, as Android would. */
    private void runStartedServices() {
        Intent intent;
        // Drains the queue of recorded service starts. Intents for any service other than
        // PlacerService are consumed and dropped.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (PlacerService.class.getName().equals(intent.getComponent().getClassName())) {
                if (service == null) {
                    // create runs only once per test. Later intents reuse the existing service and
                    // only trigger onStartCommand.
                    service = Robolectric.buildService(PlacerService.class, intent).create();
                }
                // Every command uses flags 0 and start id 1.
                service.withIntent(intent).startCommand(0, 1);
            }
        }
    }

    private String token() {
        // Read from persistent storage; null until a login succeeds and again after the server
        // reports the app as disabled.
        return PersistentData.getInstance(app).getAccessToken();
    }

    /**
     * Activation only queues a service start; running it performs user create and login, and the
     * wait ends once the token is persisted.
     */
    private void activate() throws Exception {
        Placer.activateWithKey(app, KEY);
        runStartedServices();
        await(() -> token() != null);
    }

    private void locate(Location location) {
        // Sends an explicit broadcast to PlacerReceiver carrying the fix under the same extra key
        // LocationManager uses for updates delivered by PendingIntent.
        Intent intent = new Intent(app, PlacerReceiver.class).setAction(PlacerReceiver.ACTION_LOCATION_CHANGE)
                .putExtra(LocationManager.KEY_LOCATION_CHANGED, location);
        app.sendBroadcast(intent);
        // Idling runs the receiver before the method returns, so callers can check the store right
        // away.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void fireTimer() {
        app.sendBroadcast(new Intent(app, PlacerReceiver.class).setAction(PlacerReceiver.ACTION_TIMER_TRIGGER));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Lists the action of each alarm's saved intent in the shadow's order. The first test relies
     * on that order to map an action back to its alarm.
     */
    private List<String> alarmActions() {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        List<String> actions = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            actions.add(shadowOf(alarm.operation).getSavedIntent().getAction());
        }
        return actions;
    }

    @Test
    public void activateCreatesAndLogsInTheUserSetsAlarmsAndSendsTheUserId() throws Exception {
        activate();
        String udid = PersistentData.getInstance(app).getUdid();
        // The server keys users by udid and keeps the app_key sent on create.
        assertEquals(KEY, server.placer.users.get(udid).get("app_key").getAsString());
        // The server maps each issued token back to the udid that logged in.
        assertEquals(udid, server.placer.tokens.get(token()));
        assertTrue(alarmActions().contains("com.talsanix.action.TIMER_TRIGGER"));
        ShadowAlarmManager.ScheduledAlarm login = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
                .getScheduledAlarms().get(alarmActions().indexOf(PlacerService.ACTION_LOGIN));
        // The login alarm starts the service directly instead of sending a broadcast.
        assertTrue(shadowOf(login.operation).isServiceIntent());
        assertTrue(PlacerReceiver.isNetworkActive());

        // setUserId only queues a service start; the update reaches the server after the start is
        // replayed.
        Placer.setUserId("reader-7");
        runStartedServices();
        await(() -> server.placer.users.get(udid).has("user_id"));
        assertEquals("reader-7", server.placer.users.get(udid).get("user_id").getAsString());
    }

    @Test
    public void aNetworkLocationUpdateIsStoredAsAMonitor() throws Exception {
        activate();
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // The simulated fix reaches every registered listener and pending intent; the next idle
        // delivers them.
        shadowOf(lm).simulateLocation(location(32.08, 34.78, System.currentTimeMillis()));
        shadowOf(Looper.getMainLooper()).idle();
        // The network fix is kept; the passive provider's copy of it is filtered out.
        List<MonitorJsonEnvelope> stored = MonitorStoreImpl.getInstance(app).earmarkMonitors(true);
        assertEquals(1, stored.size());
        assertEquals("network", stored.get(0).getValue().getString("provider"));
    }

    @Test
    public void aStillBufferEntersStaticModeAndTheSavedStateLoadsBack() throws Exception {
        activate();
        long now = System.currentTimeMillis();
        // Four fixes at the same spot, taken 15, 10, 5 and 0 minutes ago. Static mode must stay
        // off until the fourth fix arrives, which the check at the top of the loop enforces.
        for (int i = 3; i >= 0; i--) {
            assertFalse(StaticModeToggler.isStaticMode());
            locate(location(32.08, 34.78, now - i * 5 * 60 * 1000L));
        }
        assertTrue(StaticModeToggler.isStaticMode());
        // Entering static mode schedules a CANCEL_GPS alarm.
        assertTrue(alarmActions().contains(PlacerReceiver.ACTION_CANCEL_GPS));
        // All four fixes are still stored; static mode does not drop them.
        assertEquals(4, MonitorStoreImpl.getInstance(app).countMonitors());

        // A new process: the toggler loads the state it saved on entering static mode.
        resetStatics();
        StaticModeToggler toggler = StaticModeToggler.getInstance(app, null);
        assertTrue(StaticModeToggler.isStaticMode());
        assertEquals("Buf-Size:3 delta=10", toggler.describeBuffer());
        // A fix 0.0001° of latitude away (about 11 m) is passed straight to onLocation, with now
        // as the current time.
        assertEquals(1, toggler.onLocation(PlacerReceiver.ACTION_LOCATION_CHANGE, location(32.0801, 34.78, now + 60000), now));
    }

    @Test
    public void aTimerTriggerReportsThePendingMonitorsGzippedAndDeletesThem() throws Exception {
        activate();
        long now = System.currentTimeMillis();
        // Two fixes ten minutes apart and about 14 km apart, so static mode is not entered.
        locate(location(32.08, 34.78, now - 10 * 60 * 1000L));
        locate(location(32.18, 34.88, now));
        assertEquals(2, MonitorStoreImpl.getInstance(app).countMonitors());

        fireTimer();
        // Both waits are needed: the server receives the monitors before the reporter clears its
        // flag and deletes the rows from the store.
        await(() -> server.placer.monitors.size() == 2);
        await(() -> !MonitorReporter.reportInProgress);
        assertEquals(0, MonitorStoreImpl.getInstance(app).countMonitors());
        assertTrue(server.placer.requests.contains("POST /2/monitor/report gzip"));
        JsonObject first = server.placer.monitors.get(0);
        assertEquals("GeoData", first.get("type").getAsString());
        // The first monitor on the server is the older fix, so the report keeps insertion order.
        assertEquals(32.08, first.getAsJsonObject("value").get("lat").getAsDouble(), 1e-9);
        assertTrue(PersistentData.getInstance(app).getLastSuccessReportTime() > 0);
    }

    @Test
    public void aFailedReportCountsClearsEarmarksAndA1002LogsInAgainAndSends() throws Exception {
        activate();
        String firstToken = token();
        locate(location(32.08, 34.78, System.currentTimeMillis()));
        // Clearing the server's tokens makes the current access token invalid, so the next report
        // is rejected.
        server.placer.tokens.clear();

        fireTimer();
        // One rejection raises failCounter to 1. The wait also needs reportInProgress to be false,
        // so the earmark check below runs after cleanup.
        await(() -> PlacerService.reporter.failCounter == 1 && !MonitorReporter.reportInProgress);
        assertEquals(1, MonitorStoreImpl.getInstance(app).countMonitors());
        // The earmark is cleared: the monitor is pending again.
        try (android.database.Cursor c = MonitorDbHelper.getInstance(app).getReadableDatabase()
                .rawQuery("SELECT SUM(monitor_earmarked) FROM monitors", null)) {
            c.moveToFirst();
            assertEquals(0, c.getInt(0));
        }

        // The rejection queued a login start. Replaying it logs in with a new token and sends the
        // pending monitor again.
        runStartedServices();
        await(() -> server.placer.monitors.size() == 1);
        await(() -> !MonitorReporter.reportInProgress);
        assertFalse(firstToken.equals(token()));
        // A successful send resets failCounter to 0 and removes the monitor from the store.
        assertEquals(0, PlacerService.reporter.failCounter);
        assertEquals(0, MonitorStoreImpl.getInstance(app).countMonitors());
    }

    @Test
    public void theBoundApiAddsAndGetsPlacesEventsByNameAndMessagesListeners() throws Exception {
        activate();
        String udid = PersistentData.getInstance(app).getUdid();
        // Seeds three server-side monitors at time 1000, two of them GeoData, so the 0 to 2000
        // range covers all three.
        for (String type : new String[] {"GeoData", "Wifi", "GeoData"}) {
            JsonObject monitor = new JsonObject();
            monitor.addProperty("udid", udid);
            monitor.addProperty("type", type);
            monitor.addProperty("time", 1000);
            server.placer.monitors.add(monitor);
        }
        // Binds to the already running service and wraps the binder in the client-side proxy, the
        // same way a client would use it.
        IBinder binder = service.get().onBind(new Intent(app, PlacerService.class));
        PlacerServiceApi api = new PlacerServiceProxy(binder);
        List<String> messages = new ArrayList<>();
        MessageListener listener = new MessageListenerStub() {
            @Override
            public void onMessage(String message) {
                messages.add(message);
            }
        };
        api.registerListener(listener);

        // Every proxy call goes through offMain so the main looper keeps running while the call
        // waits.
        assertTrue(offMain(() -> api.addPlace(new Place("home", "Home", 32.08, 34.78))));
        List<Place> places = offMain(() -> api.getPlaces(0, Long.MAX_VALUE, 10));
        assertEquals(1, places.size());
        assertEquals("home", places.get(0).getId());
        assertEquals(3, offMain(() -> api.getEvents(0, 2000)).size());
        List<Event> named = offMain(() -> api.getEventsByName("GeoData", 0, 2000));
        assertEquals(2, named.size());
        assertEquals("GeoData", named.get(1).getName());

        server.placer.disabledApps.add(KEY);
        // With the app disabled on the server, getPlaces returns null instead of a list.
        assertNull(offMain(() -> api.getPlaces(0, Long.MAX_VALUE, 10)));
        // The listener has received three messages by now; after it is unregistered, a further
        // call adds none.
        assertEquals(3, messages.size());
        api.unregisterListener(listener);
        offMain(() -> api.getEvents(0, 2000));
        assertEquals(3, messages.size());
    }

    @Test
    public void gcmRegistrationIsStoredAndSentAndAMessageIsRebroadcast() throws Exception {
        activate();
        // handleIntent runs the intent service synchronously. It stores the registration id and
        // queues a service start that sends the id to the server.
        Robolectric.buildIntentService(GCMIntentService.class,
                new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "reg-1"))
                .create().handleIntent();
        assertEquals("reg-1", PersistentData.getInstance(app).getGcmRegId());
        runStartedServices();
        String udid = PersistentData.getInstance(app).getUdid();
        await(() -> server.placer.users.get(udid).has("notifications_key"));
        assertEquals("reg-1", server.placer.users.get(udid).get("notifications_key").getAsString());

        // A RECEIVE intent with a text extra is sent on as an app broadcast.
        Robolectric.buildIntentService(GCMIntentService.class,
                new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("text", "hello"))
                .create().handleIntent();
        // The last recorded broadcast is the one the intent service just sent.
        Intent rebroadcast = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals("com.talsanix.android.action.MESSAGE_RECEIVED", rebroadcast.getAction());
        assertEquals("hello", rebroadcast.getStringExtra("text"));
        // The rebroadcast is limited to the app's own package.
        assertEquals(app.getPackageName(), rebroadcast.getPackage());
    }

    @Test
    public void deactivateCancelsAlarmsAndUpdatesStopsTheServiceAndIgnoresLaterLocations() throws Exception {
        activate();
        Placer.deactivate(app);
        // Deactivation cancels every alarm and every location-update PendingIntent.
        assertTrue(alarmActions().isEmpty());
        assertTrue(shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .getLocationUpdatePendingIntents().isEmpty());
        assertEquals(PlacerService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // A fix delivered after deactivation neither creates a reporter nor adds a row to the
        // store.
        locate(location(32.08, 34.78, System.currentTimeMillis()));
        assertNull(PlacerService.reporter);
        assertEquals(0, MonitorStoreImpl.getInstance(app).countMonitors());
    }

    @Test
    public void loginErrorsAnExistingUserLogsInAMissingOneIsCreatedADisabledAppWaitsForTheEnableAlarm() throws Exception {
        // The udid already exists before activation, so the server can be seeded with a user.
        // Activation still sends a create request first.
        String udid = PersistentData.getInstance(app).getUdid();
        JsonObject existing = new JsonObject();
        existing.addProperty("udid", udid);
        existing.addProperty("app_key", KEY);
        server.placer.users.put(udid, existing);
        activate();
        assertTrue(server.placer.requests.contains("POST /2/users/create"));

        // With the user gone from the server, the next login makes the SDK create the user again
        // and receive a new token.
        server.placer.users.clear();
        String before = token();
        PlacerService.sendLogin(app);
        runStartedServices();
        await(() -> !before.equals(token()));
        assertTrue(server.placer.users.containsKey(udid));

        // A disabled app clears the token and the reporter and leaves only the ENABLE_PLACER
        // alarm.
        server.placer.disabledApps.add(KEY);
        PlacerService.sendLogin(app);
        runStartedServices();
        await(() -> token() == null);
        assertNull(PlacerService.reporter);
        assertEquals(List.of(PlacerReceiver.ACTION_ENABLE_PLACER), alarmActions());

        server.placer.disabledApps.clear();
        // Delivering the enable action restarts the service; once the app is no longer disabled,
        // login succeeds again and a reporter exists.
        app.sendBroadcast(new Intent(app, PlacerReceiver.class).setAction(PlacerReceiver.ACTION_ENABLE_PLACER));
        shadowOf(Looper.getMainLooper()).idle();
        runStartedServices();
        await(() -> token() != null);
        assertNotNull(PlacerService.reporter);
    }
}
