/*
 * Immutable status code and body text of one HTTP answer.
 */
package com.evtaria.rest;

/** A server's answer: its status code and body text. */
public final class RestResponse {
    private final int statusCode;
    /**
     * Null when the connection gave no stream to read.
     */
    private final String body;

    public RestResponse(int statusCode, String body) {
        this.statusCode = statusCode;
        this.body = body;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getBody() {
        return body;
    }
}
