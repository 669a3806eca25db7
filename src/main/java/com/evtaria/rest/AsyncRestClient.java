/*
 * The asynchronous REST client, aimed at the server base URL.
 */
package com.evtaria.rest;

import com.evtaria.sensor.service.DeviceIdentity;

/** The client of RestApi's asynchronous calls. */
public final class AsyncRestClient extends RetryingRestClient {
    public AsyncRestClient() {
        // The base URL comes from DeviceIdentity.buildUrl, so the pg.server.url system property
        // applies.
        super(DeviceIdentity.buildUrl(""));
    }

    /** A GET whose answer is only logged. */
    public void enqueueGet(String url, FormParams params) {
        enqueueGet(url, params, new RestApi.JsonCallback());
    }
}
