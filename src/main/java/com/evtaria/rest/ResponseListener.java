/*
 * Callbacks for a request's outcome; RequestExecutor calls exactly one per request.
 */
package com.evtaria.rest;

/** Receives the answer to a request, or the error that ended it. */
public abstract class ResponseListener {
    public abstract void onResponse(RestResponse response);

    public abstract void onError(Exception e);
}
