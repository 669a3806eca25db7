/*
 * Holds state and helpers shared by the tests: one server for the whole run, every message posted
 * to the bus, and the server's original account info documents used to restore it. fresh restores
 * the server's data, resets the SDK, sets the device id and grants the manifest's permissions;
 * fetching the Application there is what creates it under lazy loading. resetSdk rebuilds the
 * SDK's singletons by reflection and registers a Collector that fills messages. startApp and await
 * run the main looper until the expected messages arrive, and log renders the messages as text for
 * the assertions.
 */
package com.nordavan.sdk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;

import com.nordavan.app.MainActivity;
import com.nordavan.sdk.analytics.provider.EvtaRia;
import com.nordavan.sdk.analytics.provider.PlacerLocator;
import com.nordavan.sdk.analytics.service.AnalyticsService;
import com.nordavan.sdk.analytics.service.ContentBI;
import com.nordavan.sdk.core.common.RumbleEventBus;
import com.nordavan.sdk.core.messages.AppContextIsSet;
import com.nordavan.sdk.core.messages.BaseMessage;
import com.nordavan.sdk.core.network.NetworkManagerFactory;
import com.nordavan.sdk.core.network.RobospiceNetworkRequestManager;
import com.nordavan.sdk.core.service.AccountInfoService;
import com.nordavan.sdk.core.service.DummyService;
import com.nordavan.sdk.core.service.SDKManagerService;
import com.nordavan.sdk.core.settings.ServerListSettings;

import com.fasterxml.jackson.databind.JsonNode;

import de.greenrobot.event.EventBus;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * The SDK as a test finds it: one stand-in server for the whole run, and the SDK's message log
 * (every message posted to RumbleEventBus) since the test's Application was created.
 */
public final class SdkUnderTest {
    /**
     * Started on the first call to fresh and reused by every later test in the run.
     */
    public static StubServer server;
    /**
     * A synchronized list still needs a manual lock while it is iterated, which log takes.
     */
    public static final List<BaseMessage> messages = Collections.synchronizedList(new ArrayList<>());
    /**
     * The server's account info as first started, copied back before each test so that one test's
     * edits do not leak into the next.
     */
    private static final Map<String, JsonNode> accountInfo = new HashMap<>();

    private SdkUnderTest() {
    }

    /** Called by RumbleTestRunner; creates the Application last. */
    public static void fresh() throws Exception {
        // Only the first call starts the server and takes the account info snapshot.
        if (server == null) {
            server = StubServer.start();
            accountInfo.putAll(server.rumble.accountInfo);
        }
        server.pointSdksHere();
        server.rumble.accountInfo.clear();
        server.rumble.accountInfo.putAll(accountInfo);
        server.rumble.events.clear();
        server.rumble.partitionKeys.clear();
        server.rumble.requests.clear();
        resetSdk();
        // Every device has an ANDROID_ID; this one is the start's own, set before the app is created
        // (so with no app's resolver to notify).
        Settings.Secure.putString(null, Settings.Secure.ANDROID_ID, "start-device-0001");
        Application app = RuntimeEnvironment.getApplication();
        // As on installing the app: the permissions its manifest asks for are granted, but from
        // target API 23 on, the dangerous ones (location) only on a runtime request, which the app never makes.
        for (String permission : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions) {
            if (app.getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.M || !permission.contains("LOCATION")) {
                shadowOf(app).grantPermissions(permission);
            }
        }
    }

    /** Makes the SDK's singletons anew, as a new process of the app finds them. */
    public static void resetSdk() throws Exception {
        // The old spice manager is stopped, if it was started, before a new instance replaces it,
        // so it is not left running.
        RobospiceNetworkRequestManager spice = RobospiceNetworkRequestManager.getInstance();
        Object spiceManager = get(RobospiceNetworkRequestManager.class, "mSpiceManager", spice);
        if ((Boolean) spiceManager.getClass().getMethod("isStarted").invoke(spiceManager)) {
            spice.stop();
        }
        set(RobospiceNetworkRequestManager.class, "mInstance", create(RobospiceNetworkRequestManager.class, "createInstance"));
        NetworkManagerFactory.setNetworkManagerType(NetworkManagerFactory.enNetworkProviderType.Robospice);
        set(RumbleEventBus.class, "mRumbleDefaultInstance", new EventBus());
        set(SDKManagerService.class, "mInstance", create(SDKManagerService.class, "createInstance"));
        // mProduction is reset to false and the other fields to null.
        for (String field : new String[]{"mAppContext", "mActivityContext", "mHandler", "mAppID", "mProduction"}) {
            set(SDKManagerService.class, field, field.equals("mProduction") ? false : null);
        }
        set(AccountInfoService.class, "mInstance", create(AccountInfoService.class, "createInstance"));
        set(DummyService.class, "mInstance", create(DummyService.class, "createInstance"));
        // ServerListSettings is built through its private constructor rather than a factory
        // method.
        java.lang.reflect.Constructor<ServerListSettings> settings = ServerListSettings.class.getDeclaredConstructor();
        settings.setAccessible(true);
        set(ServerListSettings.class, "mInstance", settings.newInstance());
        set(AnalyticsService.class, "mProviders", new HashMap<>());
        set(AnalyticsService.class, "mCachedEventsToSend", new ArrayList<>());
        set(AnalyticsService.class, "mProvidersHashIsReady", false);
        set(AnalyticsService.class, "mADIDListeners", new ArrayList<>());
        set(AnalyticsService.class, "mUncaughtListeners", new ArrayList<>());
        set(AnalyticsService.class, "mADID", null);
        RumbleEventBus.unregisterEventBus(AnalyticsService.getInstance());
        set(AnalyticsService.class, "mInstance", create(AnalyticsService.class, "createInstance"));
        ((Map<?, ?>) get(ContentBI.class, "mAppMonetizationEventMap", null)).clear();
        set(EvtaRia.class, "mIsActive", false, EvtaRia.INSTANCE);
        set(PlacerLocator.class, "mIsActive", false, PlacerLocator.INSTANCE);
        // The log is emptied and the collector registered last, so from here on log holds only
        // what this start of the SDK posts.
        messages.clear();
        RumbleEventBus.registerEventBus(new Collector());
    }

    /** Launches the app's Activity and waits for the analytics service to be up. */
    public static ActivityController<MainActivity> startApp() {
        // ActivityController.setup moves the activity through create, start, resume and becoming
        // visible.
        ActivityController<MainActivity> activity = Robolectric.buildActivity(MainActivity.class).setup();
        // Integration finishes asynchronously, so the looper runs until the analytics service
        // announces its init.
        await("init: AnalyticsService");
        return activity;
    }

    /**
     * resetSdk registers it on RumbleEventBus, which calls onEvent for every posted BaseMessage,
     * following greenrobot EventBus's naming of onEvent methods.
     */
    public static class Collector {
        public void onEvent(BaseMessage message) {
            messages.add(message);
            if (message instanceof AppContextIsSet) {
                // Read once when the class loads, which in this run was for an earlier test.
                PlacerLocator.mAppContext = SDKManagerService.getAppContext();
            }
        }
    }

    /** The text of each message logged so far, one a line. */
    public static String log() {
        StringBuilder text = new StringBuilder();
        synchronized (messages) {
            for (BaseMessage message : messages) {
                text.append(message.getText()).append('\n');
            }
        }
        return text.toString();
    }

    /** Runs the main looper until the message log holds the text, for at most 30 seconds. */
    public static void await(String text) {
        await(() -> log().contains(text), "message \"" + text + "\"");
    }

    /** Runs the main looper until the condition holds, for at most 30 seconds (failed requests are retried). */
    public static void await(BooleanSupplier condition, String what) {
        // The deadline is wall-clock time, and the condition is tested before each idle, so a
        // condition that already holds returns without running the looper.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("No " + what + "; message log:\n" + log());
            }
            // Runs whatever is due on the main looper; the short sleep lets background threads,
            // such as network answers, make progress before the next check.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                // An interrupt becomes a test failure.
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Invokes a private static no-argument factory, so each singleton is built the way its own
     * class builds it.
     */
    private static Object create(Class<?> c, String factory) throws Exception {
        Method m = c.getDeclaredMethod(factory);
        m.setAccessible(true);
        return m.invoke(null);
    }

    private static Object get(Class<?> c, String name, Object target) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(target);
    }

    private static void set(Class<?> c, String name, Object value) throws Exception {
        set(c, name, value, null);
    }

    /**
     * A null target reads or writes a static field, which is how every call here except the
     * passive analytics flags uses it.
     */
    private static void set(Class<?> c, String name, Object value, Object target) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(target, value);
    }
}
