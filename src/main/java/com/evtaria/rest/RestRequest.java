/*
 * Holds a request's URL, params, method and body for the clients' send.
 */
package com.evtaria.rest;

/** A request: its URL, form params, method and body. */
public class RestRequest {
    protected final String url;
    protected FormParams params;
    /**
     * Null here; subclasses set it, and BodyRequest sets POST.
     */
    protected HttpMethod method;
    protected Object body;

    public RestRequest(String url, FormParams params) {
        this.url = url;
        this.params = params;
    }

    public String getUrl() {
        return url;
    }

    public FormParams getParams() {
        return params;
    }

    public HttpMethod getMethod() {
        return method;
    }

    /** A String, a BodyRequest.Payload or null. */
    public Object getBody() {
        return body;
    }
}
