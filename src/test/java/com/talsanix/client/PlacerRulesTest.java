/*
 * Checks, one rule at a time, the pieces the SDK's jobs depend on, under Robolectric and without a
 * server. setUp reuses PlacerJobsTest.resetStatics, so every singleton store, toggler and
 * scheduler starts empty. Most tests build the helper directly (a Gson instance, a
 * GsonObjectRequest, the store, an inserter, a reporter, the toggler or the alarm scheduler), feed
 * it chosen values and assert the exact result. Only the final test goes through the public entry
 * point, to show that a failed permission check leaves no service started.
 */
package com.talsanix.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.SystemClock;

import com.android.volley.RetryPolicy;
import com.android.volley.TimeoutError;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.talsanix.android.GeoService.Clock;
import com.talsanix.android.MonitorEventHandlers.GeoDataMonitorHandler;
import com.talsanix.android.MonitorEventHandlers.WifiMonitorHandler;
import com.talsanix.android.Store.MonitorDao;
import com.talsanix.android.Store.MonitorStore;
import com.talsanix.android.Store.MonitorStoreImpl;
import com.talsanix.client.comm.Endpoints;
import com.talsanix.client.comm.GsonObjectRequest;
import com.talsanix.client.comm.MonitorRequest;
import com.talsanix.client.comm.MonitorResponse;
import com.talsanix.client.entities.LocationDeserializer;
import com.talsanix.client.entities.LocationSerializer;
import com.talsanix.client.entities.MonitorJsonEnvelope;
import com.talsanix.client.entities.MonitorType;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * The rules, branches and error paths the Placer jobs rest on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PlacerRulesTest {
    /**
     * One hour in milliseconds; day and week spans are built from it.
     */
    private static final long HOUR = 60 * 60 * 1000L;
    private Application app;

    @Before
    public void setUp() throws Exception {
        PlacerJobsTest.resetStatics();
        app = RuntimeEnvironment.getApplication();
    }

    private static MonitorJsonEnvelope envelope(long time, String value) throws Exception {
        // Wraps a JSON value as a GeoData monitor with both serial numbers set to 0.
        return new MonitorJsonEnvelope(time, MonitorType.GeoData, new JSONObject(value), 0, 0, null);
    }

    @Test
    public void sha1HexIsFortyLowercaseDigitsOfTheLatin1Bytes() throws Exception {
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", HashUtils.sha1Hex("abc"));
        // "£L" is the two bytes A3 4C in ISO-8859-1 (three in UTF-8); its hash keeps the leading zero byte.
        assertEquals("00e0f97037dea14a73e95f3992bbf7fd8747c0f3", HashUtils.sha1Hex("\u00a3L"));
    }

    @Test
    public void datesParseWithZOrAnOffsetRoundTripAndAnUnparseableOneIsNull() {
        // Parses with the Gson instance built by TogglerSignalStrengthCallback.createGson.
        Gson gson = TogglerSignalStrengthCallback.createGson();
        assertEquals(1425445567089L, gson.fromJson("\"2015-03-04T05:06:07.089Z\"", Date.class).getTime());
        // A +0200 offset means local time is two hours ahead of UTC, so the same wall-clock time
        // is an instant two hours earlier than the Z form.
        assertEquals(1425445567089L - 2 * HOUR, gson.fromJson("\"2015-03-04T05:06:07.089+0200\"", Date.class).getTime());
        Date date = new Date(1425445567089L);
        // Writing and reading back with GsonFactory keeps the exact millisecond.
        assertEquals(date, GsonFactory.createGson().fromJson(GsonFactory.createGson().toJson(date), Date.class));
        // A date that cannot be parsed becomes null rather than an exception.
        assertNull(gson.fromJson("\"04/03/2015\"", Date.class));
    }

    @Test
    public void responsesSucceedOnlyWithoutErrorAndWithAnyCaseOfSuccess() {
        Gson gson = TogglerSignalStrengthCallback.createGson();
        // Lowercase success with data passes. The loop shows that checkHeader throws
        // PlacerApiException when an error is present, even with SUCCESS in capitals, when the
        // result is FAILURE, and when the result is missing.
        gson.fromJson("{\"result\":\"success\",\"data\":[]}", MonitorResponse.class).checkHeader();
        for (String body : Arrays.asList("{\"result\":\"SUCCESS\",\"error\":\"x\"}", "{\"result\":\"FAILURE\"}", "{}")) {
            assertThrows(body, PlacerApiException.class, () -> gson.fromJson(body, MonitorResponse.class).checkHeader());
        }
    }

    @Test
    public void requestsEncodeParamsTagAndRetryByUrlAndGzipReportsOver200Characters() throws Exception {
        // The value "x y&" is encoded with + for the space and %26 for the ampersand, and a
        // trailing & follows each pair.
        assertEquals("http://h/p?a=x+y%26&", GsonObjectRequest.constructURL("http://h/p", Map.of("a", "x y&")));
        // Null parameters leave the URL unchanged, with no question mark.
        assertEquals("http://h/p", GsonObjectRequest.constructURL("http://h/p", null));
        // Sets the base URL that the endpoint constants below are built from.
        Endpoints.Init("http://h");
        // Volley method 0 is GET and 1 is POST: a GET to the places endpoint gets the UI_GET_DATA
        // tag, and a POST to user update gets UI_SET_DATA.
        assertEquals(GsonObjectRequest.COMM_TAG.UI_GET_DATA, new GsonObjectRequest<Void, MonitorResponse>(0,
                GsonObjectRequest.constructURL(Endpoints.PLACES_GET, Map.of("limit", "1")), true, null, Void.TYPE,
                MonitorResponse.class, null, null).getTag());
        assertEquals(GsonObjectRequest.COMM_TAG.UI_SET_DATA, new GsonObjectRequest<Void, MonitorResponse>(1,
                Endpoints.USER_UPDATE, true, null, Void.TYPE, MonitorResponse.class, null, null).getTag());
        // The user-create policy absorbs five timeouts; the sixth retry rethrows the error.
        RetryPolicy create = new GsonObjectRequest<Void, MonitorResponse>(1, Endpoints.USER_CREATE, true, null,
                Void.TYPE, MonitorResponse.class, null, null).getRetryPolicy();
        for (int i = 0; i < 5; i++) {
            create.retry(new TimeoutError());
        }
        assertThrows(TimeoutError.class, () -> create.retry(new TimeoutError()));

        // The body is 6 + 192 + 2 = 200 characters, so it is sent as plain JSON. Adding one x
        // makes 201 characters, which is sent gzipped.
        String small = "{\"a\":\"" + "x".repeat(192) + "\"}";
        GsonObjectRequest<MonitorRequest, MonitorResponse> plain = new GsonObjectRequest<>(1, Endpoints.MONITOR_REPORT,
                false, new MonitorRequest(small), MonitorRequest.class, MonitorResponse.class, null, null);
        assertEquals("application/json", plain.getBodyContentType());
        assertEquals(small, new String(plain.getBody(), StandardCharsets.UTF_8));
        String big = small.replace("\"}", "x\"}");
        GsonObjectRequest<MonitorRequest, MonitorResponse> gzip = new GsonObjectRequest<>(1, Endpoints.MONITOR_REPORT,
                false, new MonitorRequest(big), MonitorRequest.class, MonitorResponse.class, null, null);
        assertEquals("application/json-gzip", gzip.getBodyContentType());
        // Decompressing the gzipped body must give back the exact JSON text.
        try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(gzip.getBody()))) {
            assertEquals(big, new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    @Test
    public void theStoreEarmarksOncePrunesOldRowsAndSkipsEmptyValues() throws Exception {
        MonitorStore store = MonitorStoreImpl.getInstance(app);
        long now = System.currentTimeMillis();
        // Three rows: a 15-day-old fix, a current fix and a current row with an empty value.
        store.storeMonitors(Arrays.asList(envelope(now - 15 * 24 * HOUR, "{\"lat\":1}"),
                envelope(now, "{\"lat\":2}"), envelope(now, "{}")));
        // A 20-day limit keeps all three rows; a 14-day limit removes the 15-day-old one.
        store.pruneOldMonitors(now, 20);
        assertEquals(3, store.countMonitors());
        store.pruneOldMonitors(now, 14);
        assertEquals(2, store.countMonitors());

        // Only the current row with a value is handed out. The empty-value row stays stored but is
        // never returned.
        List<MonitorJsonEnvelope> sent = store.earmarkMonitors(true);
        assertEquals(1, sent.size());
        assertEquals(2, sent.get(0).getValue().getInt("lat"));
        // When nothing is left to hand out, the result is null, not an empty list.
        assertNull(store.earmarkMonitors(true));
        // Clearing a single earmark through the DAO makes that row pending again.
        MonitorDao dao = new MonitorDao(app).openWritable();
        dao.markEarmarked(List.of(sent.get(0).getInternalId()), false);
        dao.close();
        assertEquals(1, store.earmarkMonitors(true).size());
        store.clearEarmarks();
        sent = store.earmarkMonitors(true);
        assertEquals(1, sent.size());
        // Deletes only the sent row; the empty-value row remains, so the count is 1.
        store.clearMonitors(sent);
        assertEquals(1, store.countMonitors());
    }

    @Test
    public void theInserterNumbersEachTypeAndRestartsSessionNumbersAtTheMark() throws Exception {
        MonitorStore store = MonitorStoreImpl.getInstance(app);
        PersistentData prefs = PersistentData.getInstance(app);
        MonitorInserter inserter = new MonitorInserter();
        // processEvent before init throws IllegalStateException.
        assertThrows(IllegalStateException.class, () -> inserter.processEvent(app, new Intent(), new GeoDataMonitorHandler()));
        inserter.init(app, store, prefs);
        Location fix = PlacerJobsTest.location(1, 2, System.currentTimeMillis());
        Intent intent = new Intent().putExtra(LocationManager.KEY_LOCATION_CHANGED, fix);
        assertEquals(1, inserter.processEvent(app, intent, new GeoDataMonitorHandler()));
        assertEquals(1, inserter.processEvent(app, intent, new GeoDataMonitorHandler()));
        // Marking restarts session numbering. The three GeoData rows then get serials 0, 1, 2 and
        // session serials 0, 1, 0.
        prefs.markSerialNumberValues();
        assertEquals(1, inserter.processEvent(app, intent, new GeoDataMonitorHandler()));
        // Not in a visit, the Wi-Fi handler gives nothing.
        assertEquals(2, inserter.processEvent(app, intent, new WifiMonitorHandler()));

        // Only the three GeoData rows are stored.
        List<MonitorJsonEnvelope> stored = store.earmarkMonitors(true);
        int[] serials = new int[3];
        int[] sessionSerials = new int[3];
        for (int i = 0; i < 3; i++) {
            serials[i] = stored.get(i).getSerialNumber();
            sessionSerials[i] = stored.get(i).getSessionSerialNumber();
        }
        assertArrayEquals(new int[] {0, 1, 2}, serials);
        assertArrayEquals(new int[] {0, 1, 0}, sessionSerials);
    }

    @Test
    public void theReportIntervalGrowsWithFailuresAndIsMeasuredFromTheLastSuccess() throws Exception {
        MonitorStore store = MonitorStoreImpl.getInstance(app);
        store.storeMonitor(envelope(System.currentTimeMillis(), "{\"lat\":1}"));
        PersistentData prefs = PersistentData.getInstance(app);
        prefs.setAccessToken("token");
        GsonObjectRequest.setAccessToken("token");
        MonitorReporter reporter = new MonitorReporter();
        reporter.init(app, store, prefs, new Clock(), null);
        // The last success was seven hours ago, so the outcome depends on whether the
        // failure-based interval is longer or shorter than seven hours.
        prefs.setLastSuccessReportTime(System.currentTimeMillis() - 7 * HOUR);

        reporter.failCounter = 5; // 8 hours
        // With 5 failures the interval is 8 hours, more than the 7 hours that have passed, so no
        // report starts.
        reporter.reportPendingMonitors();
        assertFalse(MonitorReporter.reportInProgress);
        reporter.failCounter = 7; // 6 hours 4 minutes
        // With 7 failures the interval drops below 7 hours, so a report starts and the flag stays
        // set.
        reporter.reportPendingMonitors();
        assertTrue(MonitorReporter.reportInProgress);
    }

    @Test
    public void anOwnGpsFixIsMarkedStaticAFarLocationLeavesStaticModeAndADuplicateTimestampIsDiscarded() throws Exception {
        // The same four-fix sequence as in PlacerJobsTest, fed straight into the toggler.
        StaticModeToggler toggler = StaticModeToggler.getInstance(app, null);
        long now = System.currentTimeMillis();
        for (int i = 3; i >= 0; i--) {
            toggler.onLocation(PlacerReceiver.ACTION_LOCATION_CHANGE, PlacerJobsTest.location(32.08, 34.78, now - i * 5 * 60 * 1000L), now);
        }
        assertTrue(StaticModeToggler.isStaticMode());
        Location ownGps = PlacerJobsTest.location(32.08, 34.78, now);
        // While in static mode, the SDK's own GPS fix is marked with an is_static extra.
        assertEquals(2, toggler.onLocation(PlacerReceiver.ACTION_LOCATION_CHANGE_OWN_GPS, ownGps, now));
        assertTrue(ownGps.getExtras().getBoolean("is_static"));
        // 0.05° of latitude is about 5.5 km. That fix ends static mode, and the buffer restarts
        // with only this fix.
        Location far = PlacerJobsTest.location(32.13, 34.78, now + 60000);
        assertEquals(2, toggler.onLocation(PlacerReceiver.ACTION_LOCATION_CHANGE, far, now));
        assertFalse(StaticModeToggler.isStaticMode());
        assertEquals("Buf-Size:1", toggler.describeBuffer());
        // A further fix with the same timestamp as the far one returns 1.
        assertEquals(1, toggler.onLocation(PlacerReceiver.ACTION_LOCATION_CHANGE,
                PlacerJobsTest.location(32.2, 34.78, now + 60000), now));

        // A new process loads the state saved on leaving static mode.
        PlacerJobsTest.resetStatics();
        // A fresh toggler loads the non-static state saved when it left static mode.
        StaticModeToggler.getInstance(app, null);
        assertFalse(StaticModeToggler.isStaticMode());
    }

    @Test
    public void anActionAlarmFiresAfterTheAskedDelayAndTheLoginWindowEndsAtTheTarget() {
        AlarmScheduler scheduler = AlarmScheduler.getInstance(app);
        scheduler.scheduleActionAlarm(5000, PlacerReceiver.ACTION_CANCEL_GPS);
        scheduler.scheduleDefaultLoginAlarm();
        // The clock is read after scheduling; the equalities hold only if the clock has not moved
        // in between.
        long now = SystemClock.elapsedRealtime();
        List<ShadowAlarmManager.ScheduledAlarm> alarms =
                shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
        assertEquals(2, alarms.size());
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms) {
            if (PlacerReceiver.ACTION_CANCEL_GPS.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                assertEquals(now + 5000, alarm.getTriggerAtMs());
            } else {
                // The default login alarm triggers 23 hours minus 20 minutes from now with a
                // 20-minute window, so the window ends exactly at 23 hours.
                assertEquals(now + 23 * HOUR - 20 * 60 * 1000L, alarm.getTriggerAtMs());
                assertEquals(20 * 60 * 1000L, alarm.getWindowLengthMs());
            }
        }
    }

    @Test
    public void locationsKeepTheirToleranceThroughJson() {
        // One Gson instance handles Location in both directions through the two adapters.
        Gson gson = new GsonBuilder().registerTypeAdapter(Location.class, new LocationDeserializer())
                .registerTypeAdapter(Location.class, new LocationSerializer()).create();
        Location location = new Location("network");
        location.setTime(5);
        location.setLatitude(1.5);
        Bundle extras = new Bundle();
        extras.putFloat("static_tolerance", 75f);
        location.setExtras(extras);
        Location back = gson.fromJson(gson.toJson(location), Location.class);
        assertEquals("network", back.getProvider());
        assertEquals(5, back.getTime());
        assertEquals(1.5, back.getLatitude(), 0);
        // Accuracy was never set, so none appears after the round trip.
        assertFalse(back.hasAccuracy());
        // The static_tolerance extra survives the round trip through JSON.
        assertEquals(75f, back.getExtras().getFloat("static_tolerance"), 0);
    }

    @Test
    public void theManifestCheckNamesTheMissingPermission() {
        // Only the two location permissions are granted, so the check stops at the missing
        // INTERNET permission and names it.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        IllegalStateException e = assertThrows(IllegalStateException.class,
                () -> ReportErrorListener.validateManifest(app, MonitorSettings.getInstance()));
        assertEquals("Permission android.permission.INTERNET is required for PlacerSDK", e.getMessage());
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET);
        // With INTERNET granted, activation fails on the Wi-Fi monitor's missing permission,
        // before any service start is recorded.
        e = assertThrows(IllegalStateException.class, () -> Placer.activateWithKey(app, "key"));
        assertEquals("Monitor Wifi requires permission: android.permission.ACCESS_WIFI_STATE", e.getMessage());
        assertNull(shadowOf(app).getNextStartedService());
    }
}
