/*
 * Runs the SDK as an Android service whose state lives in static fields shared by every start and
 * every binding. ensureUp builds the network queue, monitor store, inserter, reporter, receivers
 * and alarms once, and tearDown discards them. Each start command calls ensureUp first, then
 * either sends the user's data or logs in. Logging in creates the user on the server if needed,
 * posts the login, stores the returned access token and then sends the user update. Server error
 * codes decide the retries, and messages for clients pass through MESSAGES to listeners registered
 * over the bound API.
 */
package com.talsanix.client;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.RequestFuture;
import com.talsanix.android.GeoService.Clock;
import com.talsanix.android.Store.MonitorStore;
import com.talsanix.android.Store.MonitorStoreImpl;
import com.talsanix.client.comm.BlockingRequest;
import com.talsanix.client.comm.CreateUserRequest;
import com.talsanix.client.comm.Endpoints;
import com.talsanix.client.comm.EventsResponse;
import com.talsanix.client.comm.GsonObjectRequest;
import com.talsanix.client.comm.NetworkRequestQueue;
import com.talsanix.client.comm.PlacesResponse;
import com.talsanix.client.comm.ServerError;
import com.talsanix.client.comm.UserResponse;
import com.talsanix.client.entities.Event;
import com.talsanix.client.entities.Place;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK's service. Started, it builds the SDK's parts, creates the user once and logs in; it
 * sends the user's data on USER_UPDATE and logs in again on LOGIN. Bound, it gives the
 * PlacerServiceApi.
 */
public class PlacerService extends Service {
    static final String ACTION_LOGIN = "com.talsanix.action.LOGIN";
    static final String ACTION_USER_UPDATE = "com.talsanix.action.USER_UPDATE";
    /** LOGIN extra: report the pending monitors once logged in. */
    private static final String EXTRA_SEND = "send";

    static MonitorInserter inserter;
    static MonitorReporter reporter;
    /**
     * Lets only one create-or-login chain run at a time. Every path that ends the chain (success,
     * error or JSON failure) clears it, and tearDown clears it too.
     */
    private static boolean loggingIn = false;
    /**
     * Collects send requests from every LOGIN start, including those ignored while a login was
     * running, until a login succeeds while a reporter exists.
     */
    private static boolean sendAfterLogin = false;
    /**
     * Copy-on-write, so the loop in MESSAGES iterates a snapshot and can remove failing listeners
     * mid-loop, and registrations from binder threads need no lock.
     */
    private static final List<MessageListener> LISTENERS = new CopyOnWriteArrayList<>();

    /** Hands each message of the reporter, the toggler and the bound API to every registered listener. */
    static final MessageListener MESSAGES = new MessageListenerStub() {
        @Override
        public void onMessage(String message) {
            for (MessageListener listener : LISTENERS) {
                try {
                    listener.onMessage(message);
                } catch (RemoteException e) {
                    // A listener whose call throws RemoteException is dropped, and the loop over
                    // the snapshot goes on with the rest.
                    LISTENERS.remove(listener);
                }
            }
        }
    };

    public static void logException(Exception e) {
        PlacerLog.logException(e);
    }

    public static void sendLogin(Context context) {
        startLogin(context, false);
    }

    /** Logs in again, then reports the pending monitors. */
    public static void sendLoginAndSend(Context context) {
        startLogin(context, true);
    }

    private static void startLogin(Context context, boolean send) {
        // Goes through startService rather than calling logIn directly, so the login runs in
        // onStartCommand on the service's main thread, after ensureUp.
        context.startService(new Intent(context, PlacerService.class).setAction(ACTION_LOGIN).putExtra(EXTRA_SEND, send));
    }

    /** Builds the SDK's parts unless they are built; false when Placer isn't activated. */
    static synchronized boolean ensureUp(Context context) {
        // reporter is assigned last, so a non-null reporter means every step below completed. If a
        // step throws, reporter stays null and the next call starts again from the top.
        if (reporter != null) {
            return true;
        }
        Context app = context.getApplicationContext();
        PersistentData prefs = PersistentData.getInstance(app);
        if (TextUtils.isEmpty(prefs.getApplicationKey())) {
            // Without an application key nothing is built, and onStartCommand stops the service.
            return false;
        }
        // The endpoints and the queue are set up before the inserter and reporter are built. The
        // stored token is installed so requests can carry it without a new login.
        Endpoints.Init(PlacerConfig.serverUrl());
        NetworkRequestQueue.Init(app);
        GsonObjectRequest.setAccessToken(prefs.getAccessToken());
        prefs.markSerialNumberValues();
        MonitorStore store = MonitorStoreImpl.getInstance(app);
        MonitorInserter newInserter = new MonitorInserter();
        newInserter.init(app, store, prefs);
        MonitorReporter newReporter = new MonitorReporter();
        newReporter.init(app, store, prefs, new Clock(), newInserter);
        // Reporter errors reach the bound listeners through MESSAGES.
        newReporter.errorListener = MESSAGES;
        StaticModeToggler.getInstance(app, MESSAGES);
        PlacerReceiver.registerForUpdates(app);
        AlarmScheduler.getInstance(app).scheduleAlarmsAndMark();
        // Published only after the receivers and alarms are registered.
        inserter = newInserter;
        reporter = newReporter;
        return true;
    }

    /** Stops the alarms, the location updates and the queued requests; ensureUp builds anew. */
    static synchronized void tearDown(Context context) {
        // sendAfterLogin and the stored access token are left as they are, so a pending send
        // survives until a later login.
        AlarmScheduler.cancelAll();
        PlacerReceiver.unregisterPassiveUpdates(context);
        PlacerReceiver.unregisterNetworkUpdates(context);
        PlacerReceiver.cancelGpsUpdates(context);
        NetworkRequestQueue.cancelAll();
        inserter = null;
        reporter = null;
        // Cleared because cancelled requests call neither listener, so a login in flight would
        // otherwise block every later one.
        loggingIn = false;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Context app = getApplicationContext();
        if (!ensureUp(app)) {
            stopSelf();
            // Not activated: stop, and ask not to be restarted.
            return START_NOT_STICKY;
        }
        // A null intent (as after a sticky restart) or a missing action falls through to the
        // communication check.
        String action = intent == null ? null : intent.getAction();
        // USER_UPDATE sends data only when server communication is available. Otherwise the next
        // branch takes any action, so the update becomes a login.
        if (ACTION_USER_UPDATE.equals(action) && GsonObjectRequest.isServerCommunicationAvailable()) {
            sendUserUpdate(app);
        } else if (ACTION_LOGIN.equals(action) || !GsonObjectRequest.isServerCommunicationAvailable()) {
            // A login also sends the user's data, so an update waiting for the login needs no more.
            logIn(app, intent != null && intent.getBooleanExtra(EXTRA_SEND, false));
        }
        // Sticky, so the system restarts the service after killing it.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets a new Api, but all of them share the static state.
        return new Api();
    }

    /** Creates the user unless it was created, then logs in; one login at a time. */
    private static void logIn(final Context context, boolean send) {
        // Merged before the guard so that a send request arriving during a running login is not
        // lost.
        sendAfterLogin |= send;
        if (loggingIn) {
            return;
        }
        loggingIn = true;
        PersistentData prefs = PersistentData.getInstance(context);
        // Already created: skip creation and log in at once.
        if (prefs.isUserCreated()) {
            requestLogin(context, prefs);
            return;
        }
        try {
            CreateUserRequest body = new CreateUserRequest(prefs.getUdid(), prefs.getApplicationKey(),
                    new JSONObject().put("model", Build.MODEL).put("os_version", Build.VERSION.RELEASE)
                            .put("sdk_version", Placer.getVersion()),
                    prefs.getGcmRegId());
            NetworkRequestQueue.add(new GsonObjectRequest<CreateUserRequest, UserResponse>(Request.Method.POST,
                    Endpoints.USER_CREATE, true, body, CreateUserRequest.class, UserResponse.class,
                    response -> {
                        // The user is marked created before the login, so if this login fails, the
                        // next logIn retries only the login.
                        PersistentData.getInstance(context).setUserCreated(true);
                        requestLogin(context, PersistentData.getInstance(context));
                    },
                    error -> onLoginError(context, error)));
        } catch (JSONException e) {
            logException(e);
            // Resets the guard so a later LOGIN can try again; sendAfterLogin stays set.
            loggingIn = false;
        }
    }

    /**
     * Posts the udid and the app key. The answer goes to onLoggedIn or onLoginError, and both
     * clear loggingIn.
     */
    private static void requestLogin(final Context context, PersistentData prefs) {
        Map<String, String> body = new HashMap<>();
        body.put("udid", prefs.getUdid());
        body.put("app_key", prefs.getApplicationKey());
        NetworkRequestQueue.add(new GsonObjectRequest<Map, UserResponse>(Request.Method.POST,
                Endpoints.USER_LOGIN, true, body, Map.class, UserResponse.class,
                response -> onLoggedIn(context, response),
                error -> onLoginError(context, error)));
    }

    private static void onLoggedIn(Context context, UserResponse response) {
        // Cleared before the header check so that a rejected answer still allows the next login.
        loggingIn = false;
        try {
            response.checkHeader();
        } catch (PlacerApiException e) {
            logException(e);
            return;
        }
        // The token is taken from the first map in data. It is set on GsonObjectRequest for
        // requests from now on, and in PersistentData so that ensureUp restores it after a
        // restart.
        String token = response.getData().get(0).get("access_token");
        GsonObjectRequest.setAccessToken(token);
        PersistentData.getInstance(context).setAccessToken(token);
        AlarmScheduler.getInstance(context).scheduleDefaultLoginAlarm();
        sendUserUpdate(context);
        // The pending send is consumed only when a reporter exists; after tearDown it stays set
        // for the next login.
        if (sendAfterLogin && reporter != null) {
            sendAfterLogin = false;
            reporter.reportMonitors(true);
        }
    }

    /**
     * An existing user logs in, a missing one is created, and a disabled app stops Placer for a
     * day; other errors go to the listeners.
     */
    private static void onLoginError(Context context, VolleyError error) {
        // Cleared first because the cases below call logIn again, which would return at once while
        // the flag is set.
        loggingIn = false;
        PersistentData prefs = PersistentData.getInstance(context);
        switch (errorCode(error)) {
            case Endpoints.SRV_ERR_CODE_USER_ALREADY_EXISTS:
                // The server already has this user: mark it created so logIn goes straight to
                // requestLogin.
                prefs.setUserCreated(true);
                logIn(context, false);
                break;
            case Endpoints.SRV_ERR_CODE_USER_NOT_EXISTS:
                // The login found no user: mark it not created so logIn posts the creation first.
                prefs.setUserCreated(false);
                logIn(context, false);
                break;
            case Endpoints.SRV_ERR_CODE_APP_DISABLED:
                // The token is dropped in memory and in storage, and the enable alarm is scheduled
                // only after tearDown's AlarmScheduler.cancelAll.
                prefs.setAccessToken(null);
                GsonObjectRequest.setAccessToken(null);
                tearDown(context);
                AlarmScheduler.getInstance(context).scheduleEnableAlarm();
                notifyListeners(NetworkStateHelper.describeError("Placer disabled:", error));
                break;
            default:
                notifyListeners(NetworkStateHelper.describeError("login error:", error));
                break;
        }
    }

    /** Sends the user id and the push registration id to the server. */
    private static void sendUserUpdate(final Context context) {
        PersistentData prefs = PersistentData.getInstance(context);
        Map<String, String> body = new HashMap<>();
        body.put("user_id", prefs.getUserId());
        body.put("notifications_key", prefs.getGcmRegId());
        NetworkRequestQueue.add(new GsonObjectRequest<Map, UserResponse>(Request.Method.POST,
                Endpoints.USER_UPDATE, true, body, Map.class, UserResponse.class,
                response -> PlacerLog.logInfo("user data sent"),
                error -> {
                    int code = errorCode(error);
                    // Session expired or token missing: start a LOGIN through the service. A
                    // successful login calls sendUserUpdate again, so the update is retried.
                    if (code == Endpoints.SRV_ERR_CODE_USER_NOT_LOGGED_IN || code == Endpoints.SRV_ERR_CODE_MISSING_ACCESS_TOKEN) {
                        sendLogin(context);
                    } else {
                        notifyListeners(NetworkStateHelper.describeError("user update error:", error));
                    }
                }));
    }

    /** The code of the server's error answer, or 0. */
    private static int errorCode(VolleyError error) {
        // Errors without a response body, such as a timeout or no connection, give 0.
        if (error.networkResponse == null || error.networkResponse.data == null) {
            return 0;
        }
        try {
            // The body is decoded with the platform default charset and parsed with the SDK's
            // Gson. Unparsable JSON gives 0 instead of throwing out of the Volley callback.
            ServerError err = TogglerSignalStrengthCallback.createGson().fromJson(new String(error.networkResponse.data), ServerError.class);
            return err == null ? 0 : err.getErrorCode();
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static void notifyListeners(String message) {
        try {
            // MESSAGES already drops failing listeners, so this catch only logs.
            MESSAGES.onMessage(message);
        } catch (RemoteException e) {
            logException(e);
        }
    }

    /** The bound API; its calls block on the server, so they must not come on the main thread. */
    private final class Api extends PlacerServiceStub {
        @Override
        public void start() {
            // With no action, onStartCommand builds the parts if needed and logs in only when
            // server communication is unavailable.
            startService(new Intent(PlacerService.this, PlacerService.class));
        }

        @Override
        public void stop() {
            // Tears down the SDK parts without stopping the service; a later start rebuilds them
            // through ensureUp.
            tearDown(getApplicationContext());
        }

        @Override
        public void registerListener(MessageListener listener) {
            if (listener != null) {
                LISTENERS.add(listener);
            }
        }

        @Override
        public void unregisterListener(MessageListener listener) {
            for (MessageListener registered : LISTENERS) {
                // Matched by binder identity, so a different wrapper of the same binder still
                // removes it; a null listener removes nothing.
                if (listener != null && registered.asBinder() == listener.asBinder()) {
                    LISTENERS.remove(registered);
                }
            }
        }

        @Override
        public boolean addPlace(Place place) {
            // The future is both the success and the error listener, and get() waits for either.
            RequestFuture<PlacesResponse> future = RequestFuture.newFuture();
            NetworkRequestQueue.add(new GsonObjectRequest<Place, PlacesResponse>(Request.Method.POST,
                    Endpoints.PLACES_UPDATE(place.getId()), true, place, Place.class, PlacesResponse.class,
                    future, future));
            try {
                return future.get().isResultSuccess();
            } catch (InterruptedException | ExecutionException e) {
                // A VolleyError comes out wrapped in ExecutionException, and its cause is what the
                // listeners see.
                notifyListeners("add place failed: " + e.getCause());
                return false;
            }
        }

        @Override
        public List<Place> getPlaces(long start, long end, int limit) {
            // range returns a fresh map, so adding limit here touches nothing shared.
            Map<String, String> params = range(start, end);
            params.put("limit", String.valueOf(limit));
            PlacesResponse response = new BlockingRequest<PlacesResponse>().performRequest(
                    getApplicationContext(), Endpoints.PLACES_GET, PlacesResponse.class, params, MESSAGES);
            // null means the request failed, as distinct from an empty list.
            return response == null ? null : response.getData();
        }

        @Override
        public List<Event> getEvents(long start, long end) {
            EventsResponse response = new BlockingRequest<EventsResponse>().performRequest(
                    getApplicationContext(), Endpoints.EVENTS_GET, EventsResponse.class, range(start, end), MESSAGES);
            return response == null ? null : response.getData();
        }

        @Override
        public List<Event> getEventsByName(String name, long start, long end) {
            // Filters one fetch of the range on the client: null when the fetch failed, an empty
            // list when nothing matches.
            List<Event> events = getEvents(start, end);
            if (events == null) {
                return null;
            }
            List<Event> named = new ArrayList<>();
            for (Event event : events) {
                // TextUtils.equals treats two nulls as equal, so a null name selects the events
                // that have no name.
                if (TextUtils.equals(name, event.getName())) {
                    named.add(event);
                }
            }
            return named;
        }

        private Map<String, String> range(long start, long end) {
            Map<String, String> params = new HashMap<>();
            params.put("start", String.valueOf(start));
            params.put("end", String.valueOf(end));
            return params;
        }
    }
}
