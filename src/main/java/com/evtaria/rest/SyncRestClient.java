/*
 * Sends one request per call, on the calling thread, with no retry. Server errors come back as
 * responses.
 */
package com.evtaria.rest;

import com.evtaria.sensor.service.DeviceIdentity;

/** The client of RestApi's synchronous calls: one attempt, in the calling thread. */
public final class SyncRestClient extends BaseRestClient {
    public SyncRestClient() {
        // Passes an anonymous ClientOptions with all flags zero.
        super(DeviceIdentity.buildUrl(""), new ClientOptions((byte) 0) {});
    }

    public RestResponse get(String url, FormParams params) throws ResponseException {
        return execute(new MethodRequest(url, params));
    }

    /** Every answer is returned, a server error too; only a request without an answer throws. */
    public RestResponse execute(RestRequest request) throws ResponseException {
        try {
            return send(request.getUrl(), request.getMethod(), request.getBody(), request.getParams());
        } catch (ResponseException e) {
            // A server error carries its response, which is returned. An exception without a
            // response means no answer and is rethrown.
            if (e.getResponse() == null) {
                throw e;
            }
            return e.getResponse();
        }
    }
}
