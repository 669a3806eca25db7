/*
 * Network back end that runs each request as a Robospice job on an uncached spice service. The
 * HTTP work is done with HttpURLConnection, and the body comes back as a string. JSON requests
 * fetch text and parse it in the success callback, while event-hub requests POST raw bytes with
 * signature and partition headers. A single process-wide instance, built when the class loads,
 * owns one SpiceManager, which start binds to the SDK's app context and stop winds down.
 */
package com.nordavan.sdk.core.network;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.UncachedSpiceService;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.SpiceRequest;
import com.octo.android.robospice.request.listener.RequestListener;
import com.nordavan.sdk.core.common.RumbleLogger;
import com.nordavan.sdk.core.service.SDKManagerService;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.NotImplementedException;
import org.json.JSONException;
import org.json.JSONObject;

public class RobospiceNetworkRequestManager implements INetworkRequestManager {
    /**
     * Built eagerly when the class loads, so the keep-alive setting in createInstance is applied
     * before any request.
     */
    private static RobospiceNetworkRequestManager mInstance = createInstance();
    /**
     * A single manager for the instance's lifetime; every request in this class is executed
     * through it.
     */
    private SpiceManager mSpiceManager = new SpiceManager(UncachedSpiceService.class);

    private static RobospiceNetworkRequestManager createInstance() {
        // Below Froyo, turns off the JVM-wide http.keepAlive property so HttpURLConnection opens a
        // fresh connection per request; this affects every HTTP client in the process.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
            System.setProperty("http.keepAlive",
                    "false");
        }

        return new RobospiceNetworkRequestManager();
    }

    public static RobospiceNetworkRequestManager getInstance() {
        return mInstance;
    }

    @Override
    public void cancelRequest(@NonNull String tag) {
        throw new NotImplementedException("cancel request is not implemented currently in RobospiceNetworkRequestManager");
    }

    @Override
    public String addJsonRequest(@NonNull String url, @Nullable OnNetworkJsonResponseListener callback) {
        // The fetch itself returns plain text; parsing into JSON waits until onRequestSuccess.
        UrlRequest request = new UrlRequest(url);

        mSpiceManager.execute(request, new RequestListener<String>() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {
                // The prefix is both logged and prepended to the exception message before it
                // reaches the listener.
                String msg = "Network request failure: ";
                RumbleLogger.e("rumble-sdk", msg, spiceException);
                // With no callback the request still runs, and a failure is only logged.
                if (callback != null) {
                    callback.onNetworkError(msg + spiceException.getMessage());
                }
            }

            @Override
            public void onRequestSuccess(String data) {
                JSONObject jsonObject;
                try {
                    // A body that is not a JSON object, such as a top-level array or empty text,
                    // throws here and is reported as an error callback instead.
                    jsonObject = new JSONObject(data);
                    if (callback != null) {
                        callback.onNetworkJsonResponse(jsonObject);
                    }

                } catch (JSONException e) {
                    String msg = "Can't parse response as JSONObject: ";
                    RumbleLogger.e("rumble-sdk", msg, e);
                    if (callback != null) {
                        callback.onNetworkError(msg + e.getMessage());
                    }
                }
            }
        });

        // No tag is produced, which the interface's nullable return allows.
        return null;
    }

    @Override
    public String addStringRequest(@NonNull String url, @Nullable OnNetworkStringResponseListener callback) {
        UrlRequest request = new UrlRequest(url);

        mSpiceManager.execute(request, new RequestListener<String>() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {
                // Logged with an empty message; the listener gets the exception's message together
                // with its cause, which may be null.
                RumbleLogger.e("rumble-sdk", "", spiceException);
                if (callback != null) {
                    callback.onNetworkError(spiceException.getMessage(), spiceException.getCause());
                }
            }

            @Override
            public void onRequestSuccess(String data) {
                // A null body is dropped without any callback, so the listener hears nothing for
                // that request.
                if (data != null && callback != null) {
                    callback.onNetworkStringResponse(data);
                }
            }
        });

        return null;
    }

    @Override
    @Nullable
    public String addEventHubRequest(String url, byte[] content, String serviceNamespace,
                                     String hubName, String token, String sessionID,
                                     @Nullable OnNetworkStringResponseListener callback) {
        // The token and session id are turned into headers only when the job runs, not here.
        EventHubRequest request = new EventHubRequest(url, content, serviceNamespace, hubName, token, sessionID);

        mSpiceManager.execute(request, new RequestListener<String>() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {
                RumbleLogger.e("rumble-sdk", "", spiceException);
                if (callback != null) {
                    callback.onNetworkError(spiceException.getMessage(), spiceException.getCause());
                }
            }

            @Override
            public void onRequestSuccess(String data) {
                if (data != null && callback != null) {
                    callback.onNetworkStringResponse(data);
                }
            }
        });

        return null;
    }

    @Override
    public void start() {
        // Fails fast when the SDK has no app context yet, because the spice manager needs one to
        // start.
        Context c = SDKManagerService.getAppContext();
        if (c == null) {
            throw new IllegalStateException("Can't integrate robospice service. context can't be null");
        }

        // The guard keeps repeated start calls from starting the manager twice.
        if (!mSpiceManager.isStarted()) {
            mSpiceManager.start(c);
        }
    }

    @Override
    public void stop() {
        // Delegates to Robospice's shouldStop, letting the spice manager wind down.
        mSpiceManager.shouldStop();
    }

    /**
     * Spice job that POSTs a byte payload with shared-access-signature, partition and content-type
     * headers, and returns the response body as text.
     */
    public class EventHubRequest extends SpiceRequest<String> {
        private final String mServiceNamespace;
        private final String mHubName;
        private final String mToken;
        private final byte[] mContent;
        private final String mSessionID;
        private String mUrl;

        public EventHubRequest(String url, byte[] content,
                               String serviceNamespace, String hubName, String token, String sessionID) {
            super(String.class);

            mServiceNamespace = serviceNamespace;
            mHubName = hubName;
            mToken = token;
            mContent = content;
            mSessionID = sessionID;
            mUrl = url;
        }

        @Override
        public String loadDataFromNetwork() throws Exception {
            // The URL passes through Uri's builder with nothing added, so the string handed to URL
            // is the builder's rendering of mUrl.
            Uri.Builder uriBuilder = Uri.parse(mUrl).buildUpon();

            String url = uriBuilder.build().toString();
            URL requestUrl = new URL(url);
            HttpURLConnection con = (HttpURLConnection) requestUrl.openConnection();

            // Headers are set before the body is written, because HttpURLConnection rejects new
            // request properties once getOutputStream has connected.
            setRequestHeaders(con);
            con.setRequestMethod("POST");
            // Writing the body needs doOutput; Android's client allows a POST body without it,
            // Java's does not.
            con.setDoOutput(true);
            try {
                setRequestData(con);

                // For an HTTP error status, getInputStream throws IOException, which Robospice
                // reports through onRequestFailure; a normal body is decoded with the platform
                // default charset.
                return IOUtils.toString(con.getInputStream());
            } finally {
                // Runs on success and failure alike, releasing the connection.
                con.disconnect();
            }
        }

        private void setRequestHeaders(HttpURLConnection con) {
            // For namespace ns and hub events, this builds "SharedAccessSignature
            // sr=https%3a%2f%2fns.servicebus.windows.net%2fevents&sig=" followed by the token,
            // with the resource part percent-encoded by hand.
            String auth = "SharedAccessSignature sr=https%3a%2f%2f" + mServiceNamespace + ".servicebus.windows.net%2f" + mHubName + "&sig=" + mToken;
            con.setRequestProperty("Authorization", auth);
            // The session id is inserted as it is into the partition key; for example, session abc
            // gives {"PartitionKey":"abc"}.
            String brokerProperties = "{\"PartitionKey\":\"" + mSessionID + "\"}";
            con.setRequestProperty("BrokerProperties", brokerProperties);
            con.setRequestProperty("Content-Type", "application/atom+xml;type=entry;charset=utf-8");
        }

        private void setRequestData(HttpURLConnection con) throws IOException {
            // Writes the bytes unchanged, and closing the stream completes the request body before
            // the response is read.
            DataOutputStream wr = new DataOutputStream(con.getOutputStream());
            wr.write(mContent);
            wr.flush();
            wr.close();
        }
    }

    /**
     * Spice job that performs a plain GET, which is the HttpURLConnection default method, and
     * returns the body as text.
     */
    public class UrlRequest extends SpiceRequest<String> {
        private String mUrl;

        public UrlRequest(String url) {
            super(String.class);

            mUrl = url;
        }

        @Override
        public String loadDataFromNetwork() throws Exception {
            Uri.Builder uriBuilder = Uri.parse(mUrl).buildUpon();

            String url = uriBuilder.build().toString();
            // Repeats the pre-Froyo keep-alive setting on each request as well as at class load.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
                System.setProperty("http.keepAlive",
                        "false");
            }
            URL requestUrl = new URL(url);
            HttpURLConnection con = (HttpURLConnection) requestUrl.openConnection();

            try {
                // Errors and the charset are handled as in the event-hub job, and disconnect runs
                // either way.
                return IOUtils.toString(con.getInputStream());
            } finally {
                con.disconnect();
            }
        }
    }
}
