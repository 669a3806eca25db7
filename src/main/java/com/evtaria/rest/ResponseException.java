/*
 * The exception for a request that failed. It holds the server's answer when there was one.
 */
package com.evtaria.rest;

import java.io.IOException;

/** A request that failed: with the server's answer when it gave one, else with the cause. */
public class ResponseException extends IOException {
    /**
     * Non-null for a server error; null when no answer arrived.
     */
    private final RestResponse response;

    public ResponseException(String message, RestResponse response, Throwable cause) {
        super(message, cause);
        this.response = response;
    }

    public RestResponse getResponse() {
        return response;
    }
}
