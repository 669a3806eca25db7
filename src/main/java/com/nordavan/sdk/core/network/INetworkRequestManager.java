/*
 * Contract shared by the network back ends. A caller can queue a GET for JSON or text, or POST a
 * byte payload to an event hub, and each request reports back through an optional listener. The
 * add methods may return a tag for cancelRequest, or null when the back end gives none. Start and
 * stop bracket the manager's use.
 */
package com.nordavan.sdk.core.network;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import org.json.JSONObject;

public interface INetworkRequestManager {

    void cancelRequest(@NonNull String tag);

    @Nullable
    String addJsonRequest(@NonNull String url, @Nullable OnNetworkJsonResponseListener callback);

    @Nullable
    String addStringRequest(@NonNull String url, @Nullable OnNetworkStringResponseListener callback);

    @Nullable
    public String addEventHubRequest(String url, byte[] content, String serviceNamespace,
                                     String hubName, String token, String sessionID,
                                     @Nullable OnNetworkStringResponseListener callback);

    void start();
    void stop();

    /**
     * Listener for string requests; its error callback also receives the underlying cause, which
     * may be null.
     */
    public interface OnNetworkStringResponseListener {
        public void onNetworkStringResponse(String response);
        public void onNetworkError(String errorMessage, Throwable cause);
    }

    /**
     * Listener for JSON requests; its error callback carries only a message.
     */
    public interface OnNetworkJsonResponseListener {
        public void onNetworkJsonResponse(JSONObject jsonResponse);
        public void onNetworkError(String errorMessage);
    }
}
