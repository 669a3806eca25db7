/*
 * Builds either a GET that carries form parameters or a PUT that carries a raw string body and no
 * parameters.
 */
package com.evtaria.rest;

public final class MethodRequest extends RestRequest {
    public MethodRequest(String url, FormParams params) {
        super(url, params);
        method = HttpMethod.GET;
    }

    public MethodRequest(String url, String body) {
        super(url, null);
        method = HttpMethod.PUT;
        this.body = body;
        this.params = null;
    }
}
