/*
 * Checks how app startup brings the SDK up: the order of its init messages, which providers and
 * passive analytics start for a given account info, what stays in shared preferences across a
 * restart or is cleared on a production switch, and that network managers route each answer to its
 * own listener. Tests steer integration by editing server.rumble's account info or system
 * properties before startApp. They then read the message log, the server's request list and the
 * state of the singletons. The runner resets the SDK and the server's data between tests.
 */
package com.nordavan.sdk;

import static com.nordavan.sdk.SdkUnderTest.log;
import static com.nordavan.sdk.SdkUnderTest.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.nordavan.sdk.analytics.provider.AnalyticsProviderType;
import com.nordavan.sdk.analytics.provider.EvtaRia;
import com.nordavan.sdk.analytics.provider.PlacerLocator;
import com.nordavan.sdk.analytics.provider.RumbleAnalyticsProvider;
import com.nordavan.sdk.analytics.service.AnalyticsService;
import com.nordavan.sdk.core.network.INetworkRequestManager;
import com.nordavan.sdk.core.network.NetworkManagerFactory;
import com.nordavan.sdk.core.service.DummyService;
import com.nordavan.sdk.core.service.SDKManagerService;
import com.nordavan.sdk.core.settings.GeneralSettings;

import org.junit.Test;
import org.json.JSONObject;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The app joining the SDK: integrate, server list, account info, providers, passive analytics. */
@RunWith(RumbleTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class RumbleIntegrationTest {
    /**
     * The five providers that the full account info enables; each needs its own init message.
     */
    private static final List<String> PROVIDERS = Arrays.asList("GoogleAnalyticsProvider", "ComscoreAnalyticsProvider",
            "LocalyticsAnalyticsProvider", "OmnitureAnalyticsProvider", "RumbleAnalyticsProvider");

    @Test
    public void integrateLoadsServerListAccountInfoProvidersAndPassiveAnalytics() {
        SdkUnderTest.startApp();

        String log = log();
        // Each step must first occur after the first occurrence of the step before it; starting
        // from -1 accepts any position for the first step, and a missing step (indexOf gives -1)
        // fails.
        int last = -1;
        for (String step : new String[]{"info: Appid : news-android", "init: ServerListSettings", "init: AccountInfoService",
                "Analytics Provider init", "init: AnalyticsService"}) {
            assertTrue(step + " after the step before it in:\n" + log, log.indexOf(step) > last);
            last = log.indexOf(step);
        }
        for (String provider : PROVIDERS) {
            assertTrue(provider, log.contains("Analytics Provider init: " + provider));
        }
        assertTrue(log.contains("Passive Analytics init: EvtaRia") && log.contains("Passive Analytics init: PlacerLocator"));
        assertTrue(EvtaRia.INSTANCE.isActive() && PlacerLocator.INSTANCE.isActive());
        // Startup makes exactly two requests, in this order: the server list, then the account
        // info for app id news-android.
        assertEquals(Arrays.asList("GET /servip/server_addresses.json", "GET /accountinfo/news-android"), server.rumble.requests);
        assertTrue(AnalyticsService.isInitiated());
    }

    @Test
    public void secondStartReadsServerListAndAccountInfoKeptFromTheFirst() throws Exception {
        SdkUnderTest.startApp();
        // The app's account info is removed and the server list URL points to a missing file, so
        // the second start can succeed only from what the first start kept.
        server.rumble.accountInfo.remove("news-android");
        System.setProperty("rumble.serversListUrl.dev", server.url() + "/servip/missing.json");

        // A new SDK in the same Application, as a fresh start of the process finds it; the shared
        // preferences written by the first start remain.
        SdkUnderTest.resetSdk();
        RuntimeEnvironment.getApplication().onCreate();
        SdkUnderTest.startApp();

        // Providers and passive analytics still come up, from the kept copies.
        assertTrue(log().contains("Analytics Provider init: RumbleAnalyticsProvider"));
        assertTrue(log().contains("Passive Analytics init: PlacerLocator"));
        // The refresh from the network still goes out, and the server knows the app id no more.
        SdkUnderTest.await("error: Invalid Url : " + server.url() + "/accountinfo/news-android \nMake sure App ID news-android is valid");
    }

    @Test
    public void accountInfoFlagsAndKeysChooseProvidersAndPassiveAnalytics() {
        // The lite document is served under the app's own id, and the checks below show what it
        // selects.
        server.rumble.accountInfo.put("news-android", server.rumble.accountInfo.get("news-android-lite"));

        SdkUnderTest.startApp();

        String log = log();
        // Splitting on the marker counts exactly one provider init.
        assertEquals(log, 1, log.split("Analytics Provider init").length - 1);
        assertTrue(log.contains("Analytics Provider init: LocalyticsAnalyticsProvider"));
        assertTrue(log.contains("warning: Warning : EvtaRia key is EMPTY"));
        assertFalse(log.contains("Passive Analytics init"));
        assertFalse(EvtaRia.INSTANCE.isActive() || PlacerLocator.INSTANCE.isActive());
    }

    @Test
    public void productionSwitchClearsCachedServerListAndAccountInfo() {
        SdkUnderTest.startApp();
        Context app = RuntimeEnvironment.getApplication();
        // In non-production mode, both fetched documents sit in their preference files.
        SDKManagerService.setIsProduction(false);
        assertTrue(app.getSharedPreferences("server_list_prefs", Context.MODE_PRIVATE).contains("server_list_json"));
        assertTrue(app.getSharedPreferences("account_info_prefs", Context.MODE_PRIVATE).contains("original_json_file"));

        // Switching to production drops both cached documents and selects the production servers
        // list URL, which pointSdksHere has set to the test server.
        SDKManagerService.setIsProduction(true);

        assertFalse(app.getSharedPreferences("server_list_prefs", Context.MODE_PRIVATE).contains("server_list_json"));
        assertFalse(app.getSharedPreferences("account_info_prefs", Context.MODE_PRIVATE).contains("original_json_file"));
        assertTrue(GeneralSettings.isProduction());
        assertEquals(server.url() + "/servip/server_addresses.json", SDKManagerService.getServersListUrl());
    }

    @Test
    public void volleyRequestsInFlightTogetherReachTheirOwnListeners() {
        // Switches the factory to Volley; resetSdk switches it back to Robospice for the next
        // test.
        NetworkManagerFactory.setNetworkManagerType(NetworkManagerFactory.enNetworkProviderType.Volley);
        INetworkRequestManager volley = NetworkManagerFactory.getNetworkManager();
        List<String> heard = new ArrayList<>();

        // Two of these requests get answers and two fail, and all four are in flight before any
        // answer is handled.
        volley.addJsonRequest(server.url() + "/servip/server_addresses.json", jsonListener("list", heard));
        volley.addJsonRequest(server.url() + "/servip/missing.json", jsonListener("missing list", heard));
        volley.addStringRequest(server.url() + "/accountinfo/news-android", stringListener("info", heard));
        volley.addStringRequest(server.url() + "/accountinfo/unknown-app", stringListener("unknown info", heard));

        // Answers come in any order, so the list is sorted before the comparison.
        SdkUnderTest.await(() -> heard.size() >= 4, "four answers");
        Collections.sort(heard);
        assertEquals(Arrays.asList("info: answer", "list: answer", "missing list: error", "unknown info: error"), heard);
    }

    @Test
    public void dummyServiceAnnouncesItselfOnceAccountInfoIsReady() {
        SdkUnderTest.startApp();

        // Once integration has loaded the account info, init logs its init message, followed
        // directly by the dummy message.
        DummyService.getInstance().init();
        DummyService.getInstance().sendLogMessage();

        assertTrue(DummyService.getInstance().isInitInternal());
        assertTrue(log().contains("init: DummyService\ninfo: dummy message\n"));
    }

    @Test
    public void rumbleTrackIdNeedsNamespaceHubAndToken() {
        // Built directly, outside integration, so only the track id given here configures it.
        RumbleAnalyticsProvider provider = new RumbleAnalyticsProvider();

        // The track id has a namespace and a hub but no token, so init fails, and the
        // uninitialised provider then refuses events.
        assertFalse(provider.init(Collections.singletonMap(AnalyticsProviderType.RumbleAnalytics,
                Collections.singletonList("news-events,event-collector")), "1.0", false));
        assertFalse(provider.addEvent(AnalyticsService.getAppOpenEvent()));
    }

    /**
     * Records "name: answer" or "name: error", so the sorted list shows which listener heard which
     * outcome.
     */
    private static INetworkRequestManager.OnNetworkJsonResponseListener jsonListener(String name, List<String> heard) {
        return new INetworkRequestManager.OnNetworkJsonResponseListener() {
            @Override
            public void onNetworkJsonResponse(JSONObject jsonResponse) {
                heard.add(name + ": answer");
            }

            @Override
            public void onNetworkError(String errorMessage) {
                heard.add(name + ": error");
            }
        };
    }

    private static INetworkRequestManager.OnNetworkStringResponseListener stringListener(String name, List<String> heard) {
        return new INetworkRequestManager.OnNetworkStringResponseListener() {
            @Override
            public void onNetworkStringResponse(String response) {
                heard.add(name + ": answer");
            }

            @Override
            public void onNetworkError(String errorMessage, Throwable cause) {
                heard.add(name + ": error");
            }
        };
    }
}
