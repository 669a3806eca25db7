/*
 * Holds process-wide SDK state in static fields (app and activity context, app ID, production
 * flag, a main-thread Handler) and drives startup. integrate checks for an Application context,
 * stores the ID and context, applies the production flag, then calls start. start posts
 * StartMessage, runs the one-time init of ServerListSettings and AccountInfoService, and starts
 * the network manager. Setting a production flag that differs from the stored preference clears
 * the cached server list and account info data.
 */
package com.nordavan.sdk.core.service;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;

import com.nordavan.sdk.core.common.RumbleEventBus;
import com.nordavan.sdk.core.common.RumbleLogger;
import com.nordavan.sdk.core.messages.AppContextIsSet;
import com.nordavan.sdk.core.messages.LogMessage;
import com.nordavan.sdk.core.messages.SDKInitMessage;
import com.nordavan.sdk.core.messages.StartMessage;
import com.nordavan.sdk.core.messages.StopMessage;
import com.nordavan.sdk.core.network.NetworkManagerFactory;
import com.nordavan.sdk.core.settings.GeneralSettings;
import com.nordavan.sdk.core.settings.ServerListSettings;

public final class SDKManagerService {
    private static SDKManagerService mInstance = createInstance();

    private static boolean mProduction = false;
    private static final String SERVERS_LIST_URL_PROD = "https://config.sdkvendor.example/servip/server_addresses.json";
    private static final String SERVERS_LIST_URL_DEV = "https://config.dev.sdkvendor.example/servip/server_addresses.json";
    private static Context mAppContext;
    private static Activity mActivityContext;
    private static Handler mHandler;
    private static String mAppID;

    private boolean isInit;

    public static Activity getLastActivityContext() {
        return mActivityContext;
    }

    public static Context getAppContext() {
        return mAppContext;
    }

    public static void setAppContext(Context context) {
        SDKManagerService.mAppContext = context;
        RumbleEventBus.postStickyEvent(new AppContextIsSet());
    }

    public static void setActivityContext(Activity context) {
        SDKManagerService.mActivityContext = context;
    }

    private static SDKManagerService createInstance() {
        return new SDKManagerService();
    }

    /**
     * A JVM system property overrides each built-in URL. For example, with mProduction false, a
     * set rumble.serversListUrl.dev value wins; otherwise the dev constant is returned.
     */
    public static String getServersListUrl() {
        return mProduction ? System.getProperty("rumble.serversListUrl.production", SERVERS_LIST_URL_PROD)
                : System.getProperty("rumble.serversListUrl.dev", SERVERS_LIST_URL_DEV);
    }

    private static SDKManagerService getInstance() {
        return mInstance;
    }

    public static boolean isProduction() {
        return mProduction;
    }

    public static void setIsProduction(boolean production) {
        // The change check runs before the field is written, and it compares against the stored
        // GeneralSettings value, not mProduction.
        handleIsProductionStateChanged(production);
        SDKManagerService.mProduction = production;
        RumbleEventBus.postEvent(new LogMessage(String.format("isProduction : %s ", production)));
    }

    public static Handler getHandler() {
        // Created lazily on first use and bound to the main looper, so work posted to it runs on
        // the UI thread.
        if (mHandler == null) {
            mHandler = new Handler(Looper.getMainLooper());
        }
        return mHandler;
    }

    private static void handleIsProductionStateChanged(boolean production) {
        // On first run the flag is stored with nothing to clear. Later, for example with true
        // stored and false passed, the cached server list and account info are cleared before
        // false is stored. An unchanged flag leaves everything as it is.
        if (!GeneralSettings.isProductionPrefExist()) {
            GeneralSettings.setIsProduction(production);
        } else if (wasSettingChanged(production)) {
            RumbleLogger.v("rumble-sdk", "isProduction state has changed, clearing dependant entities model");
            clearCache();
            GeneralSettings.setIsProduction(production);
        }
        RumbleLogger.v("rumble-sdk", String.format("isProduction = %s", String.valueOf(production)));
    }

    public static void clearCache() {
        ServerListSettings.clearPrefs();
        AccountInfoService.clearPrefs();
    }

    private static boolean wasSettingChanged(boolean production) {
        return production != GeneralSettings.isProduction();
    }

    @Nullable
    public static String getAppVersion() {
        String version = null;
        try {
            // Needs the app context to be set. If the package is not found, the error is logged
            // and null is returned.
            PackageInfo pInfo = mAppContext.getPackageManager().getPackageInfo(mAppContext.getPackageName(), 0);
            version = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            RumbleLogger.e("rumble-sdk", "Failed extracting application version name", e);
        }
        return version;
    }

    public static String getAppID() {
        return SDKManagerService.mAppID;
    }

    public static void setAppID(String appID) {
        SDKManagerService.mAppID = appID;
        RumbleEventBus.postEvent(new LogMessage(String.format("Appid : %s ", appID)));
    }

    private SDKManagerService() {

    }

    public void init() {

        // Guards against repeat calls from start, so the services are initialised and
        // SDKInitMessage is posted once per instance; ServerListSettings is initialised before
        // AccountInfoService.
        if (!isInit) {

            RumbleLogger.i("rumble-sdk", String.format("rumble core sdk version: %s", "8.2.0.99"));
            ServerListSettings.getInstance().init();
            AccountInfoService.getInstance().init();

            isInit = true;
            RumbleEventBus.postStickyEvent(new SDKInitMessage(this));
        }
    }

    /**
     * This method is used solely for integrating the SDK
     */
    public static void integrate(Context appContext, String appId, boolean isProduction) {

        // Rejects an Activity or any other non-Application context before any state is stored.
        if (!(appContext instanceof Application)) {
            throw new IllegalStateException("integrate() method can only be called with Application context, don't use Activity context here");
        }

        SDKManagerService.setAppID(appId);
        // The context is set before the production flag because a flag change clears
        // AccountInfoService preferences, which are opened through this app context.
        SDKManagerService.setAppContext(appContext);
        SDKManagerService.setIsProduction(isProduction);

        SDKManagerService.start(null);
    }

    public static void start(Activity activity) {
        RumbleEventBus.postEvent(new StartMessage());
        // A null activity keeps the last stored one rather than clearing it.
        if (activity != null) {
            setActivityContext(activity);
        }
        SDKManagerService.getInstance().init();
        NetworkManagerFactory.getNetworkManager().start();
    }

    public static void stop() {
        // Posted first, so the upload that the providers start on stop is queued before the
        // network manager stops.
        RumbleEventBus.postEvent(new StopMessage());
        NetworkManagerFactory.getNetworkManager().stop();
    }
}
