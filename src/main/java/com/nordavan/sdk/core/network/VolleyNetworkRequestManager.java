/*
 * Network back end built on Volley. Each JSON or string GET gets a fresh numeric tag and is queued
 * on one lazily created request queue. The tag is returned so that cancelRequest can cancel the
 * request. Results reach the listener only when the response is non-null. A single instance, built
 * when the class initialises, captures the SDK's app context at that moment for the queue, and
 * start and stop do nothing.
 */
package com.nordavan.sdk.core.network;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.nordavan.sdk.core.service.SDKManagerService;

import org.apache.commons.lang3.NotImplementedException;
import org.json.JSONObject;

public class VolleyNetworkRequestManager implements INetworkRequestManager {
    /**
     * Captured once, during class initialisation, so later changes to the SDK's app context are
     * not seen by the queue.
     */
    private static Context mContext;
    private static VolleyNetworkRequestManager mInstance = createInstance();
    /**
     * Per-instance counter behind the tags "0", "1", "2" and so on; past Integer.MAX_VALUE the
     * increment wraps around to negative numbers.
     */
    private int mRequestTagCounter = 0;
    private RequestQueue mRequestQueue;

    private static VolleyNetworkRequestManager createInstance() {
        mContext = SDKManagerService.getAppContext();
        return new VolleyNetworkRequestManager();
    }

    public static VolleyNetworkRequestManager getInstance() {
        return mInstance;
    }

    /**
     * A null or empty tag falls back to rumble-sdk, so such requests share one tag and
     * cancelRequest("rumble-sdk") cancels them all; the internal add methods always pass a counter
     * tag.
     */
    private <T> void addToRequestQueue(@NonNull Request<T> req, @Nullable String tag) {
        // set the default tag if tag is empty

        req.setTag(TextUtils.isEmpty(tag) ? "rumble-sdk" : tag);

        getRequestQueue().add(req);
    }

    @NonNull
    private String getNextRequestTag() {
        // Post-increment, so the first call returns "0" and leaves the counter at 1.
        return String.valueOf(mRequestTagCounter++);
    }

    @NonNull
    private RequestQueue getRequestQueue() {
        // The queue is created on first use rather than in start, using the context captured at
        // class initialisation.
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(mContext);
        }

        return mRequestQueue;
    }

    @Override
    public void cancelRequest(@NonNull String tag) {
        // Volley cancels every queued or in-flight request with an equal tag, and an unknown tag
        // cancels nothing.
        getRequestQueue().cancelAll(tag);
    }

    @Override
    public String addJsonRequest(@NonNull String url, @Nullable OnNetworkJsonResponseListener callback) {
        return addJsonRequestInternal(url, callback);
    }

    @Override
    public String addStringRequest(@NonNull String url, @Nullable OnNetworkStringResponseListener callback) {
        return addStringRequestInternal(url, callback);
    }

    @Override
    @Nullable
    public String addEventHubRequest(String url,
                                     byte[] content,
                                     String serviceNamespace,
                                     String hubName,
                                     String token,
                                     String sessionID,
                                     @Nullable OnNetworkStringResponseListener callback) {
        throw new NotImplementedException("Not implemented");
    }

    @Override
    public void start() {
    }

    @Override
    public void stop() {
    }

    @NonNull
    private String addJsonRequestInternal(@NonNull String url, @Nullable OnNetworkJsonResponseListener callback) {
        String tag = getNextRequestTag();

        // Casting null to JSONObject selects the constructor that takes a body object, so the GET
        // is sent with no body.
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,
                url, (JSONObject) null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // A null response or a missing listener drops the result silently.
                if (response != null && callback != null) {
                    callback.onNetworkJsonResponse(response);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.e("rumble-sdk", "Error: " + error.getMessage());
                if (callback != null) {
                    // The JSON listener takes no cause, so only the message is forwarded, and that
                    // message may be null when the error has none.
                    callback.onNetworkError(error.getMessage());
                }
            }
        });

        // Adding request to request queue
        addToRequestQueue(jsonObjReq, tag);

        return tag;
    }

    @NonNull
    private String addStringRequestInternal(@NonNull String url, @Nullable OnNetworkStringResponseListener callback) {
        String tag = getNextRequestTag();

        // Request a string response from the provided URL.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (response != null && callback != null) {
                            callback.onNetworkStringResponse(response);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.e("rumble-sdk", "Error: " + error.getMessage());
                if (callback != null) {
                    // Unlike the JSON path, the string listener also receives the error's cause.
                    callback.onNetworkError(error.getMessage(), error.getCause());
                }
            }
        });

        // Add the request to the RequestQueue.
        addToRequestQueue(stringRequest, tag);

        return tag;
    }
}
