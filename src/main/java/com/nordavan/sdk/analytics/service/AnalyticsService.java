package com.nordavan.sdk.analytics.service;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;

import com.nordavan.sdk.analytics.common.DeviceOS;
import com.nordavan.sdk.analytics.common.DeviceType;
import com.nordavan.sdk.analytics.events.AnalyticTrackingEvent;
import com.nordavan.sdk.analytics.messages.AnalyticsEventMessage;
import com.nordavan.sdk.analytics.messages.AnalyticsServiceInitMessage;
import com.nordavan.sdk.analytics.messages.OptOutMessage;
import com.nordavan.sdk.analytics.provider.AnalyticsProviderType;
import com.nordavan.sdk.analytics.provider.ComscoreAnalyticsProvider;
import com.nordavan.sdk.analytics.provider.GoogleAnalyticsProvider;
import com.nordavan.sdk.analytics.provider.IAnalyticsProvider;
import com.nordavan.sdk.analytics.provider.LocalyticsAnalyticsProvider;
import com.nordavan.sdk.analytics.provider.OmnitureAnalyticsProvider;
import com.nordavan.sdk.analytics.provider.RumbleAnalyticsProvider;
import com.nordavan.sdk.core.common.RumbleEventBus;
import com.nordavan.sdk.core.common.RumbleLogger;
import com.nordavan.sdk.core.common.Utils;
import com.nordavan.sdk.core.messages.AccountInfoServiceInitMessage;
import com.nordavan.sdk.core.messages.LogMessage;
import com.nordavan.sdk.core.messages.StartMessage;
import com.nordavan.sdk.core.messages.StopMessage;
import com.nordavan.sdk.core.pojo.AccountInfoManagement;
import com.nordavan.sdk.core.service.AccountInfoService;
import com.nordavan.sdk.core.service.BaseService;
import com.nordavan.sdk.core.service.SDKManagerService;
import com.nordavan.sdk.core.settings.GeneralSettings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * The analytics service class - {@code AnalyticsService.getInstance()}<br>
 * <p>
 * Receives the SDK framework messages and forwards analytics events to the analytics providers
 * loaded from the account info.<br>
 * <p>
 * Call {@code integrate(Context, appID, isProduction)} in the application onCreate, and call
 * {@code start()} and {@code stop()} on the first and on the last activity.<br>
 * <p>
 * &nbsp;
 * <ul>
 * <li>&nbsp; EXAMPLE 1: forcing the providers to open a session:
 * <pre><code>
 * AnalyticsService.sendOpenSession();
 * </code></pre>
 * </li>
 * <p>
 * <li>&nbsp; EXAMPLE 2: raising an event to analytics using
 * {@link com.nordavan.sdk.analytics.events.AnalyticTrackingEvent}:
 * <pre><code>
 * AnalyticsService.sendEvent(event);
 * </code></pre>
 * </li>
 * </ul>
 */
public final class AnalyticsService extends BaseService {
    /**
     * Built-in Rumble track ids, used only when the account info has no Rumble analytics id; the
     * production flag picks which one.
     */
    public static final String RUMBLE_PROVIDER_QA_URL = "clienteventhub-qa-rumble,event-collector,<SAS_SIGNATURE_PLACEHOLDER>&se=1508166475&skn=ClientSender";
    public static final String RUMBLE_PROVIDER_PRODUCTION_URL = "clienteventhub-prod-eastus-rumble-ns,event-collector,<SAS_SIGNATURE_PLACEHOLDER>&se=1508163018&skn=ClientSender";

    /**
     * Static fields initialize in textual order, so while this constructor runs, mProviders and
     * the static lists below are still null. Nothing reached from init() may touch them.
     */
    private static AnalyticsService mInstance = createInstance();

    // the loaded analytics providers by type
    private static Map<AnalyticsProviderType, IAnalyticsProvider> mProviders = new HashMap<>();
    // Cache
    private static List<AnalyticTrackingEvent> mCachedEventsToSend = new ArrayList<>();
    /**
     * Decides whether sendEvent caches or dispatches. It becomes true once providers are loaded
     * and is never reset.
     */
    private static boolean mProvidersHashIsReady = false;
    private static List<ADIDListener> mADIDListeners = new ArrayList<>();
    // adid holder for listeners dispatching
    private static String mADID;
    private static List<UncaughtExceptionListener> mUncaughtListeners = new ArrayList<>();
    private AccountInfoManagement mAccountInfo;
    private Map<AnalyticsProviderType, List<String>> mTrackIds;
    private HashMap<String, String> mAppParams = new HashMap<>();
    // whether a start event arrived before the providers were loaded
    private boolean mStartEventWasSentWhileProvidersNotInitialized = false;

    // region LifeCycle

    private AnalyticsService() {
        init();
    }

    @NonNull
    private static AnalyticsService createInstance() {
        return new AnalyticsService();
    }

    @NonNull
    public static AnalyticsService getInstance() {
        return mInstance;
    }

    /**
     * Logs the sdk version and registers the service to the sticky event bus, unless already initiated.
     */
    @Override
    public void init() {
        super.init();
        // mIsInit comes from BaseService; it keeps the version log and the sticky registration
        // from happening twice.
        if (!mIsInit) {
            RumbleLogger.i("rumble-sdk", String.format("rumble analytics sdk version: %s", "8.2.0.99"));
            RumbleEventBus.registerStickyEventBus(this);
        }
    }

    @Override
    public void saveInstanceState() {
    }

    @Override
    protected void restoreInstanceState() {
    }

    @Override
    public void postInit() {
    }

    // endregion

    /**
     * Handler of incoming service messages - once {@link AccountInfoService} posts its
     * {@link AccountInfoServiceInitMessage}, the providers are loaded and the service is marked as initiated
     *
     * @param serviceInitMessage
     */
    public void onEventBackgroundThread(AccountInfoServiceInitMessage serviceInitMessage) {
        // Only the AccountInfoService init message loads providers. Providers are loaded first,
        // then passive opt-out is applied, then the service is marked initiated, so listeners of
        // the init message see loaded providers.
        if (serviceInitMessage.getClassName().equals(AccountInfoService.class.getSimpleName())) {
            mAccountInfo = serviceInitMessage.getAccountInfo();
            loadProviders(mAccountInfo);
            togglePassiveAnalyticsOptOutState();
            notifyInitiated();
        }
    }

    private void togglePassiveAnalyticsOptOutState() {
        if (mAccountInfo == null) {
            RumbleLogger.w("rumble-sdk", "Can't toggle opt-out state, AccountInfo is null");
        } else {
            PassiveAnalyticsManager.INSTANCE.turnOnOffPersona(mAccountInfo);
            PassiveAnalyticsManager.INSTANCE.turnOnOffPlacer(mAccountInfo);
        }
    }

    /**
     * Receiving event
     *
     * @param startMessage
     */
    public void onEvent(StartMessage startMessage) {
        // if providers list was not created, start event was called to soon ->> we will handle this upon adding the first event to the provider
        if (mProviders.size() == 0) {
            // The start is remembered and replayed by resendStartEventIfNeeded on the first
            // sendEvent after providers are ready.
            mStartEventWasSentWhileProvidersNotInitialized = true;
        } else {
            // otherwise, we're doing normal flows
            Boolean newSessionsToBeOpened = checkIfNewSession();
            // The session check runs once before the loop, so every provider gets the same
            // open-session decision.
            for (Map.Entry<AnalyticsProviderType, IAnalyticsProvider> pair : mProviders.entrySet()) {
                IAnalyticsProvider provider = pair.getValue();
                provider.onStart();
                if (newSessionsToBeOpened)
                    provider.openSession();
            }
        }
    }

    /**
     * Checks if the time since onStop event, is larger than max sessions duration
     *
     * @return true if we should open a new session
     */
    @NonNull
    private Boolean checkIfNewSession() {
        Boolean shouldOpenNewSessions = false;
        long lastOnStopEventMilliseconds = GeneralSettings.getLastOnStopEvent();
        // For example, last stop at 1,000,000 ms, now 1,400,000 and expiry 300,000: inactive time
        // is 400,000, which is above 300,000, so a new session opens. Exactly 300,000 does not,
        // because the test is strict.
        long currentInactiveTimeMilliseconds = System.currentTimeMillis() - lastOnStopEventMilliseconds;
        long sessionExpiryFromPreferencesMilliseconds = GeneralSettings.getSessionExpiryInMillis();
        if (currentInactiveTimeMilliseconds > sessionExpiryFromPreferencesMilliseconds)
            shouldOpenNewSessions = true;
        return shouldOpenNewSessions;
    }

    /**
     * Receiving event
     *
     * @param stopMessage
     */
    public void onEvent(StopMessage stopMessage) {
        for (Map.Entry<AnalyticsProviderType, IAnalyticsProvider> pair : mProviders.entrySet()) {
            IAnalyticsProvider provider = pair.getValue();
            provider.onStop();
        }
        // Written after the providers stop; checkIfNewSession reads it on the next start.
        GeneralSettings.setLastOnStopEvent(System.currentTimeMillis());
    }

    /**
     * load analytics providers based on a condition - is the account info not null, if it is, providers will not be created
     *
     * @param accountInfo
     * @return false if the account info is null
     */
    private boolean loadProviders(AccountInfoManagement accountInfo) {
        boolean bResult = true;
        if (accountInfo != null) {
            boolean isProduction = SDKManagerService.isProduction();
            // Track ids are rebuilt on every load. mProviders is not cleared, and a reload
            // replaces providers of the same type.
            mTrackIds = new HashMap<>();

            // mProviders is a HashMap, so this load order does not set the order in which
            // providers are later called.
            loadComscore(accountInfo);
            loadGoogleAnalytics(accountInfo);
            loadLocalytics(accountInfo);
            loadOmniture(accountInfo);
            loadRumbleAnalytics(accountInfo, isProduction);

            // Set before initProviders, which flushes the cache; from here on sendEvent dispatches
            // directly instead of caching.
            mProvidersHashIsReady = true;
            // initialize the providers
            initProviders(mTrackIds);
        } else {
            bResult = false;
        }
        return bResult;
    }

    // region Providers Loading

    /**
     * Added unless Rumble analytics is turned off in the account info; falls back to the built-in
     * track id when the account info has none
     *
     * @param accountInfo
     * @param isProduction
     */
    private void loadRumbleAnalytics(AccountInfoManagement accountInfo, boolean isProduction) {
        if (!accountInfo.getData().getRumbleAnalyticOff()) {
            // A non-blank account id wins; otherwise the built-in id for the current environment
            // is used.
            String rumbleAnalyticTrackId = !StringUtils.isBlank(accountInfo.getData().getRumbleAnalyticId()) ? accountInfo.getData().getRumbleAnalyticId() :
                    isProduction ? RUMBLE_PROVIDER_PRODUCTION_URL : RUMBLE_PROVIDER_QA_URL;
            addApiKeys(AnalyticsProviderType.RumbleAnalytics, rumbleAnalyticTrackId);
            mProviders.put(AnalyticsProviderType.RumbleAnalytics, new RumbleAnalyticsProvider());
        }
    }

    /**
     *
     * @param accountInfo
     */
    private void loadOmniture(AccountInfoManagement accountInfo) {
        // Omniture gets no entry in the track-id map, only the provider.
        if(accountInfo.getData().getOmnitureon()){
            mProviders.put(AnalyticsProviderType.Omniture, new OmnitureAnalyticsProvider());
        }
    }

    /**
     * @param accountInfo
     */
    private void loadLocalytics(AccountInfoManagement accountInfo) {
        if (accountInfo.getData().getLocalyticson() && !StringUtils.isBlank(accountInfo.getData().getLocalyticsKey())) {
            addApiKeys(AnalyticsProviderType.Localytics, accountInfo.getData().getLocalyticsKey());
            mProviders.put(AnalyticsProviderType.Localytics, new LocalyticsAnalyticsProvider());
        }
    }

    /**
     * @param accountInfo
     */
    private void loadGoogleAnalytics(AccountInfoManagement accountInfo) {
        if (accountInfo.getData().getGanaliticson() && !StringUtils.isBlank(accountInfo.getData().getGoogleanalyticsKey())) {
            addApiKeys(AnalyticsProviderType.GoogleAnalytics, accountInfo.getData().getGoogleanalyticsKey());
            mProviders.put(AnalyticsProviderType.GoogleAnalytics, new GoogleAnalyticsProvider());
        }
    }

    /**
     * @param accountInfo
     */
    private void loadComscore(AccountInfoManagement accountInfo) {
        // Comscore needs both values. The customer id is appended before the secret key, so its
        // list holds the id at index 0 and the key at index 1.
        if (accountInfo.getData().getComscoreon() && !StringUtils.isBlank(accountInfo.getData().getComscoreCustomerId()) && !StringUtils.isBlank(accountInfo.getData().getComscoreSecretKey())) {
            addApiKeys(AnalyticsProviderType.Comscore, accountInfo.getData().getComscoreCustomerId());
            addApiKeys(AnalyticsProviderType.Comscore, accountInfo.getData().getComscoreSecretKey());
            mProviders.put(AnalyticsProviderType.Comscore, new ComscoreAnalyticsProvider());
        }
    }

    /**
     * appends an api key to the list of keys of the given provider type
     *
     * @param analyticsProviderType
     * @param apiKey
     */
    private void addApiKeys(AnalyticsProviderType analyticsProviderType, String apiKey) {
        // Each provider type has a list of keys; a second call for the same type appends to it.
        List<String> apiKeys;
        if (mTrackIds.containsKey(analyticsProviderType)) {
            apiKeys = mTrackIds.get(AnalyticsProviderType.Comscore);
        } else {
            apiKeys = new ArrayList<>();
        }
        apiKeys.add(apiKey);
        mTrackIds.put(analyticsProviderType, apiKeys);
    }

    // endregion

    // region Application Params Collector

    /**
     * Creating a list of application parameters describing device and application settings.
     * Later handed to every provider.
     *
     * @return a map representing the settings read from device and application information.
     */
    private Map<String, String> createAppParams() {
        // Rumble related parameters
        mAppParams.put("AppId", SDKManagerService.getAppID());
        // mAppParams is one shared map handed to every provider. Each call overwrites the keys it
        // sets, and keys it skips keep their earlier values.
        mAppParams.put("DeviceOs", DeviceOS.Android.toString());
        DeviceType deviceType = Utils.isTablet() ? DeviceType.Tablet : DeviceType.Phone;
        mAppParams.put("DeviceType", deviceType.toString());
        // Advertising ID
        mAppParams.put("ADID", Utils.getADID());
        // Listeners are notified every time the providers are initialized, not only on the first
        // load.
        onADIDReceived(Utils.getADID());
        RumbleEventBus.postEvent(new LogMessage(String.format("ADID set to: %s", mAppParams.get("ADID"))));
        // Advertising ID Preference
        mAppParams.put("LimitAdTracking", String.valueOf(GeneralSettings.isLimitAdTrackingEnabled()));
        // IP
        String deviceIP = Utils.getGlobalIPAddress();
        // With no IP known, "Ip" is not set, so the map keeps any value from an earlier call or
        // lacks the key.
        if (deviceIP != null) {
            mAppParams.put("Ip", deviceIP);
            RumbleLogger.v("rumble-sdk", "Device IP: " + deviceIP);
        }
        // Language
        mAppParams.put("Language", Locale.getDefault().getLanguage());
        // Device ID
        mAppParams.put("DeviceId", Utils.getDeviceID());
        // OS version
        mAppParams.put("OsVersion", Utils.getOSVersion());
        // Device Model
        mAppParams.put("DeviceModel", Utils.getDeviceModel());
        return mAppParams;
    }

    /**
     * This method invokes the init for all providers in this class hash list, then applies the
     * opt out state and sends the cached events.
     */
    public void initProviders(Map<AnalyticsProviderType, List<String>> trackIds) {
        // setting application parameters such as IP, ADID, etc.
        createAppParams();
        // App params are set before each provider's init. Opt-out is applied only after all inits,
        // and cached events are flushed last, so a flushed event already sees the stored opt-out
        // state.
        for (Map.Entry<AnalyticsProviderType, IAnalyticsProvider> provider : mProviders.entrySet()) {
            provider.getValue().setAppParams(mAppParams);
            provider.getValue().init(trackIds, SDKManagerService.getAppVersion(), SDKManagerService.isProduction());
        }
        toggleProvidersOptOutState();
        sendCachedEventsIfAny();
    }

    // endregion

    // region static API

    /**
     * Sticky params are params you want to be appended to every event.<br>
     * They are passed to all loaded providers.
     *
     * @param attributeKey
     * @param attributeVal
     */
    public static void addStickyParams(String attributeKey, String attributeVal) {
        // Only providers loaded at call time receive the param; a call made before loading reaches
        // none and is not kept.
        addStickyParamToProviders(attributeKey, attributeVal);
    }

    private static void addStickyParamToProviders(String attributeKey, String attributeVal) {
        for (Map.Entry<AnalyticsProviderType, IAnalyticsProvider> provider : mProviders.entrySet()) {
            provider.getValue().addStickyParams(attributeKey, attributeVal);
        }
    }

    /**
     * checks if the service was initiated
     *
     * @return is analytics service is initiated
     */
    public static boolean isInitiated() {
        return getInstance().isInitInternal();
    }

    /**
     * Submits an event to the analytics providers, or caches it while the providers are not loaded yet.
     *
     * @param analyticEvent
     */
    public static void sendEvent(AnalyticTrackingEvent analyticEvent) {
        // While opted out, events are dropped rather than cached.
        if (!isOptOut()) {
            if (!mProvidersHashIsReady) {
                synchronized (mCachedEventsToSend) {
                    mCachedEventsToSend.add(analyticEvent);
                }
                RumbleEventBus.postEvent(new LogMessage(String.format("Analytic providers not set yet -> add event to cache")));
            } else {
                getInstance().addEventInternal(analyticEvent);
            }
        }
    }

    /**
     * The start is replayed before any event so providers are started first. Cached events go out
     * before the new one to keep their order.
     */
    private void addEventInternal(AnalyticTrackingEvent analyticEvent) {
        // hot recovery -> when the we received start event, before we have received the account item
        resendStartEventIfNeeded();
        // cached events to be sent
        sendCachedEventsIfAny();
        addEventToProviders(analyticEvent);
    }

    private void resendStartEventIfNeeded() {
        // a start event was received before the providers were loaded, resend it now
        if (mStartEventWasSentWhileProvidersNotInitialized) {
            onEvent(new StartMessage());
            mStartEventWasSentWhileProvidersNotInitialized = false;
        }
    }

    private void sendCachedEventsIfAny() {
        // The cache is cleared even when opted out, so events cached before an opt-out are
        // discarded. Held while sent and cleared, so an event cached from another thread waits.
        synchronized (mCachedEventsToSend) {
            if (!isOptOut() && mCachedEventsToSend.size() > 0) {
                for (AnalyticTrackingEvent event : mCachedEventsToSend) {
                    addEventToProviders(event);
                }
            }
            mCachedEventsToSend.clear();
        }
    }

    /**
     * add event to all loaded providers
     *
     * @param analyticEvent
     */
    private void addEventToProviders(AnalyticTrackingEvent analyticEvent) {
        if (!isOptOut()) {
            // count how many providers accepted the event
            int addedToProviders = 0;
            // Counts providers whose addEvent returned true. The message is posted even when the
            // count is zero.
            for (Map.Entry<AnalyticsProviderType, IAnalyticsProvider> provider : mProviders.entrySet()) {
                if (provider.getValue().addEvent(analyticEvent)) {
                    addedToProviders++;
                }
            }
            RumbleEventBus.postEvent(new AnalyticsEventMessage(analyticEvent.Name, addedToProviders));
        }
    }

    /**
     * use this method to fire an open session on all providers
     */
    public static void sendOpenSession() {
        getInstance().openSessionInternal();
    }

    /**
     * performs openSession API calls, synchronized to avoid double hits to the providers
     */
    private synchronized void openSessionInternal() {
        for (Map.Entry<AnalyticsProviderType, IAnalyticsProvider> analyticsProvider : mProviders.entrySet()) {
            analyticsProvider.getValue().openSession();
        }
    }

    /**
     * perform upload on all providers (no new session is first sent)
     */
    public static void upload() {
        RumbleLogger.v("rumble-sdk", "Analytics upload events invocation");
        getInstance().uploadInternal();
    }

    /**
     * uploads the internally stored events
     */
    private void uploadInternal() {
        for (Map.Entry<AnalyticsProviderType, IAnalyticsProvider> analyticsProvider : mProviders.entrySet()) {
            analyticsProvider.getValue().upload();
        }
    }

    /**
     * checks if the user had opted out from analytics
     *
     * @return is the user had opted out
     */
    public static boolean isOptOut() {
        return getInstance().isOptOutInternal();
    }

    /**
     * checks if the user had opted out from analytics
     *
     * @return is the user had opted out
     */
    private boolean isOptOutInternal() {
        return GeneralSettings.isOptOut();
    }

    /**
     * sets opt out (usually set through preferences in settings screen in application)
     *
     * @param status new opt out status
     */
    public static void setOptOut(boolean status) {
        // The change is applied by the background handler below, so isOptOut() may still return
        // the old value right after this returns.
        RumbleEventBus.postEvent(new OptOutMessage(status));
    }

    public void onEventBackgroundThread(OptOutMessage optOutMessage) {
        setOptOutInternal(optOutMessage.isOptout());
    }

    /**
     * stores the opt out state and applies it to the providers when it changed
     *
     * @param status new opt out status
     */
    private void setOptOutInternal(boolean status) {
        // A no-op when the status is unchanged. The setting is stored before toggling, because the
        // toggles read it back from GeneralSettings.
        boolean previousOptoutState = isOptOutInternal();
        if (previousOptoutState != status) {
            GeneralSettings.setIsOptOut(status);
            toggleProvidersOptOutState();
            togglePassiveAnalyticsOptOutState();
        }
    }

    /**
     * loops through all providers and set their state according to the stored setting
     */
    private void toggleProvidersOptOutState() {
        boolean isOptOut = isOptOutInternal();
        for (Map.Entry<AnalyticsProviderType, IAnalyticsProvider> provider : mProviders.entrySet()) {
            provider.getValue().setOptOut(isOptOut);
        }
    }

    /**
     * posts the current state of the opt out as a log message
     */
    private void logOptOutState() {
        RumbleEventBus.postEvent(new LogMessage(String.format("Opt Out is set to: %s", isOptOutInternal())));
    }

    private void notifyInitiated() {
        mIsInit = true;
        postServiceMessage(new AnalyticsServiceInitMessage(this));
    }

    /**
     * integrates the sdk manager service and installs the uncaught exception handler
     *
     * @param context    given application context
     * @param appID      given application key
     * @param production whether the production environment is used
     */
    public static void integrate(Context context, String appID, boolean production) {
        // activate the sdk manager service
        SDKManagerService.integrate(context, appID, production);

        // This replaces the process-wide default handler; the handler set before it is called
        // after the SDK's own handling.
        final Thread.UncaughtExceptionHandler previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable e) {
                handleUncaughtException(thread, e);
                if (previousHandler != null) {
                    previousHandler.uncaughtException(thread, e);
                }
            }

            public void handleUncaughtException(Thread thread, Throwable e) {
                Log.e("rumble-sdk", "Fatal - unhandled exception - native android");
                e.printStackTrace();
                notifyUncaughtException(e);
            }
        });
    }

    /**
     * set the session expiry time
     *
     * @param milliseconds The number of millisecs - should be integer above 0 (sensible)
     */
    public static void setSessionTimeoutInterval(int milliseconds) {
        // The stored expiry is what checkIfNewSession compares inactive time against.
        GeneralSettings.setSessionExpiryInMillis(milliseconds);
        for (Map.Entry<AnalyticsProviderType, IAnalyticsProvider> provider : mProviders.entrySet()) {
            provider.getValue().setSessionTimeoutInSec(milliseconds);
        }
    }

    /**
     * this method should be called within the onStart phase of the first instance of an activity instance
     *
     * @param activity
     */
    public static void start(Activity activity) {
        SDKManagerService.start(activity);
    }

    /**
     * should be called within the last onStop activity phase in application execution. use sparsely
     */
    public static void stop() {
        SDKManagerService.stop();
    }

    /**
     * Creates an instance of {@link AnalyticTrackingEvent} named "AppOpen" with an empty map of attributes.
     *
     * @return an instance of {@link AnalyticTrackingEvent}
     * @see AnalyticsService#sendEvent(AnalyticTrackingEvent)
     */
    public static AnalyticTrackingEvent getAppOpenEvent() {
        // A new empty map for each call, so events never share attributes.
        HashMap<String, String> attributesMap = new HashMap<>();
        return new AnalyticTrackingEvent("AppOpen", attributesMap);
    }

    /**
     * listeners of adid received should be attached through this method.
     *
     * @param listener
     */
    public static void setOnADIDListener(ADIDListener listener) {
        getInstance().setOnADIDInternal(listener);
    }

    /**
     * listeners of adid received should be attached through this method.
     *
     * @param listener
     */
    private void setOnADIDInternal(ADIDListener listener) {
        mADIDListeners.add(listener);
        // A listener added after the id is known is called at once with it. An exception it throws
        // here is not caught, unlike in onADIDReceived.
        if (mADID != null) {
            // fire at once, since id is known
            listener.onADIDReceived(mADID);
        }
    }

    /**
     * dispatches received adid to all attached listeners.
     *
     * @param adid
     */
    private static void onADIDReceived(@NonNull String adid) {
        // Stored before dispatch, so listeners registered later still get the id. A failing
        // listener is logged and does not stop the others.
        mADID = adid;
        for (ADIDListener listener : mADIDListeners) {
            try {
                listener.onADIDReceived(adid);
            } catch (Exception ex) {
                RumbleLogger.e("rumble-sdk", "failed dispatching adid received", ex);
            }
        }
    }

    public static void setUncaughtExceptionListener(UncaughtExceptionListener listener) {
        getInstance().setUncaughtExceptionInternal(listener);
    }

    private void setUncaughtExceptionInternal(UncaughtExceptionListener listener) {
        mUncaughtListeners.add(listener);
    }

    private static void notifyUncaughtException(Throwable e) {
        sendAppCrashEvent();
        RumbleLogger.e("rumble-sdk", "uncaught exception:", e);
        // Each listener is isolated; one throwing does not keep the rest from being called.
        for (UncaughtExceptionListener listener : mUncaughtListeners) {
            try {
                listener.onUncaughtException(e);
            } catch (Exception ex) {
                RumbleLogger.e("rumble-sdk", "uncaught exception dispatch failed", ex);
            }
        }
    }

    private static void sendAppCrashEvent() {
        sendEvent(new AnalyticTrackingEvent.Builder()
                .name("AppCrash")
                .attribute("Category", "System")
                .attribute("CrashOrigin", "NativeAndroidCrash")
                .build());
    }

    // endregion

    public interface ADIDListener {
        void onADIDReceived(String adid);
    }

    public interface UncaughtExceptionListener {
        void onUncaughtException(Throwable e);
    }


}
