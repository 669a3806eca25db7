/*
 * Drives events end to end under Robolectric. Each test starts the app with SdkUnderTest.startApp
 * and sends events through the static AnalyticsService. It then checks the outcome in the SDK's
 * message log (SdkUnderTest.log) or in what the test server recorded in server.rumble: the
 * uploaded events, their partition keys and the requests. Uploads and network answers arrive
 * asynchronously, so SdkUnderTest.await keeps running the main looper until a condition holds. The
 * runner gives every test a fresh SDK, so session counts, cached events, listeners and ad counts
 * start empty in each test. The two helpers at the end read an uploaded event's attributes and
 * build interface fakes from a map of getter answers.
 */
package com.nordavan.sdk;

import static com.nordavan.sdk.SdkUnderTest.await;
import static com.nordavan.sdk.SdkUnderTest.log;
import static com.nordavan.sdk.SdkUnderTest.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.Log;

import com.adobe.mobile.Analytics;
import com.nordavan.app.MainActivity;
import com.nordavan.sdk.analytics.common.AppSocialNetworks;
import com.nordavan.sdk.analytics.events.AnalyticTrackingEvent;
import com.nordavan.sdk.analytics.provider.EvtaRia;
import com.nordavan.sdk.analytics.provider.PlacerLocator;
import com.nordavan.sdk.analytics.service.AnalyticsService;
import com.nordavan.sdk.analytics.service.ContentBI;
import com.nordavan.sdk.core.common.Utils;
import com.nordavan.sdk.core.interfaces.IAdRequest;
import com.nordavan.sdk.core.interfaces.IArticle;
import com.nordavan.sdk.core.service.AccountInfoService;
import com.nordavan.sdk.core.settings.GeneralSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Events through the joined SDK: cache, providers, upload to the Event Hub, sessions, opt-out. */
@RunWith(RumbleTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class RumbleEventsTest {
    /**
     * Matches a UTC timestamp with milliseconds, such as 1970-01-02T03:04:05.006Z, which is the
     * form of Utils.getTimeStampInISO8601Format; the session start and send time attributes are
     * checked against it.
     */
    private static final String ISO_8601 = "\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\d\\.\\d{3}Z";

    @Test
    public void eventsSentBeforeProvidersAreReadyAreCachedThenFlushed() {
        // Sent before startApp, when no providers exist yet, so the service caches the event
        // instead of forwarding it and logs that it did.
        AnalyticsService.sendEvent(new AnalyticTrackingEvent("Early"));
        assertTrue(log().contains("info: Analytic providers not set yet -> add event to cache"));

        // Integration sets up the providers, and that flushes the cached event to them.
        SdkUnderTest.startApp();

        // Rumble, Google Analytics, Localytics and Omniture take events; comScore takes none.
        assertTrue(log().contains("Analytics Event: 'Early' event sent to 4 providers"));
        // Adobe's library keeps Omniture's hits in its queue, as its collection server is not stood in.
        long queued = Analytics.getQueueSize();
        // The queue size read before this event is the baseline, so any growth shows that this
        // later event reached that provider's queue even though nothing uploads it.
        AnalyticsService.sendEvent(new AnalyticTrackingEvent("Late"));
        await(() -> Analytics.getQueueSize() > queued, "Omniture's hit in Adobe's queue");
    }

    @Test
    public void uploadedBatchCarriesAppParamsAndSessionAttributes() {
        SdkUnderTest.startApp();
        // Sticky params join the attributes of every later event; Edition=US is checked on the
        // uploaded AppOpen below.
        AnalyticsService.addStickyParams("Edition", "US");
        AnalyticsService.sendEvent(AnalyticsService.getAppOpenEvent());
        // Built with Category=screen, which is kept out of the Rumble batch, so the server should
        // receive AppOpen alone.
        AnalyticsService.sendEvent(new AnalyticTrackingEvent.Builder().name("Home").attribute("Category", "screen").build());

        // Advances the main looper's clock by 20 seconds so that any upload scheduled on it comes
        // due; await then keeps idling until the batch arrives.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20000));
        await(() -> !server.rumble.events.isEmpty(), "batch at the Event Hub");

        assertEquals("screen events stay out", 1, server.rumble.events.size());
        assertEquals("AppOpen", server.rumble.events.get(0).get("Name"));
        Map<String, String> attributes = attributes(0);
        assertEquals("news-android", attributes.get("AppId"));
        assertEquals("Android", attributes.get("DeviceOs"));
        assertEquals(Utils.getADID(), attributes.get("ADID"));
        assertEquals("US", attributes.get("Edition"));
        assertEquals("android-8.2.0.99", attributes.get("SdkVersion"));
        assertEquals("the manifest's versionName", "1.0", attributes.get("Version"));
        assertEquals(GeneralSettings.getSessionID(), attributes.get("SessionId"));
        // The session id is also the batch's partition key, and a single upload gives a single
        // key.
        assertEquals(Collections.singletonList(GeneralSettings.getSessionID()), server.rumble.partitionKeys);
        // A fresh SDK is in its first session, so the count is 1.
        assertEquals("1", attributes.get("SessionCount"));
        assertTrue(attributes.get("SessionStarted").matches(ISO_8601) && attributes.get("EventSendTime").matches(ISO_8601));
        // The two spaces after the colon are part of the logged text.
        assertTrue(log().contains("info:  RumbleAnalyticsProvider upload 1 events"));
    }

    @Test
    public void stopUploadsCachedEventsAndStartAfterTheSessionExpiredOpensNewSessions() throws Exception {
        ActivityController<MainActivity> activity = SdkUnderTest.startApp();
        AnalyticsService.sendEvent(new AnalyticTrackingEvent("First"));
        // Stopping the activity uploads the cached events, so 'First' reaches the server without
        // waiting for a timer.
        activity.pause().stop();
        await(() -> server.rumble.events.size() == 1, "the events cached at stop at the Event Hub");
        AnalyticsService.setSessionTimeoutInterval(60000);
        // The Rumble session began long enough ago to be replaced.
        GeneralSettings.setSessionStart(System.currentTimeMillis() - 60000);
        // Counting with split(...).length - 1 gives the number of times the marker occurs in the
        // log; every message is followed by a newline, so a marker is never the log's final text
        // and split drops no piece that holds one.
        activity.restart();
        assertEquals(1, log().split("Rumble analytics new session").length - 1);

        activity.pause().stop();
        // A zero timeout, with 2 ms of sleep after the stop, makes any elapsed time exceed the
        // timeout, so the next restart opens a second session.
        AnalyticsService.setSessionTimeoutInterval(0);
        Thread.sleep(2);
        activity.restart();

        assertEquals(2, log().split("Rumble analytics new session").length - 1);
        assertEquals(2, GeneralSettings.getSessionCount());
        AnalyticsService.sendEvent(new AnalyticTrackingEvent("Second"));
        activity.pause().stop();
        await(() -> server.rumble.events.size() == 2, "the second session's events at the Event Hub");
        // The second batch carries the new session's start in the same ISO format, and that start
        // differs from the first batch's.
        assertEquals(Utils.getTimeStampInISO8601Format(GeneralSettings.getSessionStart()), attributes(1).get("SessionStarted"));
        assertFalse(attributes(0).get("SessionStarted").equals(attributes(1).get("SessionStarted")));
    }

    @Test
    public void accountInfoAnswerAndEventHubReplyInFlightTogetherReachTheirOwnListeners() {
        SdkUnderTest.startApp();
        AnalyticsService.sendEvent(new AnalyticTrackingEvent("InFlight"));
        // The app's own id now answers with the lite document, so the refresh below returns a
        // different account info, whose uniqueid the test waits for.
        server.rumble.accountInfo.put("news-android", server.rumble.accountInfo.get("news-android-lite"));

        // The account info load and the upload are started back to back, so both requests are in
        // flight at once and each answer must reach its own listener.
        AccountInfoService.getInstance().loadFromNetwork(server.url() + "/accountinfo/news-android", false);
        AnalyticsService.upload();

        await(() -> AccountInfoService.getInstance().getAccountInfo().getUniqueid() == 1002L, "the refreshed account info stored");
        await(() -> server.rumble.events.size() == 1, "the upload at the Event Hub");
        // The Rumble provider's listener logs the Event Hub's reply (empty), and no account info.
        await(() -> ShadowLog.getLogsForTag("rumble-sdk").stream().anyMatch(l -> l.type == Log.VERBOSE && l.msg.isEmpty()),
                "the Event Hub's reply at the Rumble provider's listener");
        // Had the account info answer reached the Rumble provider's listener, its text would be
        // logged under this tag; a string from the lite document must not appear there.
        assertFalse(ShadowLog.getLogsForTag("rumble-sdk").stream().anyMatch(l -> l.msg.contains("news-lite-localytics-key")));
    }

    @Test
    public void optOutDropsEventsAndTurnsPassiveAnalyticsOff() {
        SdkUnderTest.startApp();

        // Opt-out switches the passive analytics off; waiting for the Placer message lets the
        // switch finish on the looper before the next event is sent.
        AnalyticsService.setOptOut(true);
        await("info: Placer is Off");
        // When opted out, this event must not be forwarded, so no 'sent to' message names it.
        AnalyticsService.sendEvent(new AnalyticTrackingEvent("Dropped"));

        assertTrue(AnalyticsService.isOptOut());
        assertFalse(EvtaRia.INSTANCE.isActive() || PlacerLocator.INSTANCE.isActive());
        assertTrue(log().contains("info: Persona Graph is Off"));
        assertTrue(log().contains("info: RumbleAnalytics is Opt-out"));
        assertFalse(log().contains("'Dropped' event"));
    }

    @Test
    public void crashHandlerSendsAppCrashCallsEveryListenerThenTheHandlerBefore() throws Exception {
        List<Object> heard = new ArrayList<>();
        // As on a device, a default handler is in place before the app integrates the SDK.
        SdkUnderTest.resetSdk();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> heard.add("the handler before"));
        RuntimeEnvironment.getApplication().onCreate();
        SdkUnderTest.startApp();
        // The throwing listener is registered first, which checks that its failure neither stops
        // the next listener nor stops the call to the earlier handler.
        AnalyticsService.setUncaughtExceptionListener(e -> {
            throw new IllegalStateException("a failing listener");
        });
        AnalyticsService.setUncaughtExceptionListener(heard::add);
        RuntimeException crash = new RuntimeException("crash");

        // Calling the installed default handler directly acts out a crash without ending the test
        // thread.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);

        // The listener records the crash first and the earlier handler comes second; the failing
        // listener left no entry.
        assertEquals(Arrays.asList(crash, "the handler before"), heard);
        assertTrue(log().contains("Analytics Event: 'AppCrash' event sent to 4 providers"));
    }

    @Test
    public void adidListenersHearTheIdWhenKnownOrAtOnce() {
        List<String> early = new ArrayList<>();
        // Registered before startApp, while the ADID is still unknown, so these listeners are held
        // until it is set; the throwing one must not keep the next one from hearing it.
        AnalyticsService.setOnADIDListener(adid -> {
            throw new IllegalStateException("a failing listener");
        });
        AnalyticsService.setOnADIDListener(early::add);

        SdkUnderTest.startApp();
        List<String> late = new ArrayList<>();
        // Registered once the ADID is known, so this listener is called at once.
        AnalyticsService.setOnADIDListener(late::add);

        assertEquals(Collections.singletonList(Utils.getADID()), early);
        assertEquals(early, late);
        assertTrue(log().contains("info: ADID set to: " + Utils.getADID()));
    }

    @Test
    public void contentEventsAndAggregatedAdCounts() {
        SdkUnderTest.startApp();
        // Getter names map to their answers for the fake article; a getter missing from the map
        // answers null.
        Map<String, Object> article = new HashMap<>();
        article.put("getArticleId", "a-1");
        article.put("getChannelName", "World");
        article.put("getIsPremium", true);
        for (String flag : Arrays.asList("getIsBreakingNews", "getIsFromBookmarkedSection", "getIsBookmarked")) {
            article.put(flag, false);
        }
        article.put("getPosition", 3);
        IArticle read = fake(IArticle.class, article);
        Map<String, Object> ad = new HashMap<>();
        ad.put("getAdUnitId", "unit-1");
        ad.put("getAdNetwork", "MoPub");
        ad.put("getTargetingParams", Collections.singletonMap("Section", "World"));

        // The 4500 passed as engage time comes back as the text "4500" in EngageTime.
        AnalyticTrackingEvent articleRead = ContentBI.sendArticleReadEvent(read, 4500);
        AnalyticTrackingEvent shared = ContentBI.sendArticleShareEvent(read, AppSocialNetworks.Twitter);
        // Ad events for one ad unit are counted per name: two requests, one fill and one click.
        for (String name : Arrays.asList("AdRequested", "AdRequested", "AdFilled", "AdClicked")) {
            ContentBI.addAggregatedAdEvent(name, fake(IAdRequest.class, ad), read);
        }
        // An ad with no unit and no article is refused with the logged error and is not counted,
        // so AdRequested stays at 2.
        ContentBI.addAggregatedAdEvent("AdRequested", fake(IAdRequest.class, Collections.emptyMap()), null);
        AnalyticTrackingEvent aggregated = ContentBI.sendAggregatedAdEvent();

        assertEquals("Engagement", articleRead.Attributes.get("Category"));
        assertEquals("4500", articleRead.Attributes.get("EngageTime"));
        assertEquals("true", articleRead.Attributes.get("IsPremium"));
        assertEquals("3", articleRead.Attributes.get("Position"));
        assertEquals("Twitter", shared.Attributes.get("Network"));
        assertEquals("AdAggregatedEvent", aggregated.Name);
        Map<String, String> counts = aggregated.Attributes;
        // No failure or timeout was sent, so those two count 0.
        assertEquals(Arrays.asList("2", "1", "0", "0"), Arrays.asList(counts.get("AdRequested"), counts.get("AdFilled"),
                counts.get("AdFailed"), counts.get("AdTimeout")));
        assertEquals(Arrays.asList("Monetization", "unit-1", "MoPub", "World", "a-1"), Arrays.asList(counts.get("Category"),
                counts.get("AdUnitId"), counts.get("AdNetwork"), counts.get("Section"), counts.get("ItemId")));
        // The targeting map is flattened, so its Section entry becomes an attribute of its own;
        // keys named Attributes and Size do not appear.
        assertFalse(counts.containsKey("Attributes") || counts.containsKey("Size"));
        assertTrue(log().contains("error: adUnit is null, event AdRequested"));
        assertTrue(log().contains("Analytics Event: 'AdAggregatedEvent' event sent to 4 providers"));
        // The send cleared the counts, so a second send has nothing to aggregate, returns null and
        // logs a warning.
        assertNull(ContentBI.sendAggregatedAdEvent());
        assertTrue(log().contains("warning: No ad aggregated events were logged"));
    }

    @SuppressWarnings("unchecked")
    private static Map<String, String> attributes(int event) {
        return (Map<String, String>) server.rumble.events.get(event).get("Attributes");
    }

    /** An implementation of the interface whose getters answer from the map, or null. */
    private static <T> T fake(Class<T> type, Map<String, ?> values) {
        // Arguments are ignored, so every overload of a getter gets the same answer.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type},
                (proxy, method, args) -> values.get(method.getName())));
    }
}
