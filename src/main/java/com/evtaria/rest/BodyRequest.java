/*
 * POST requests. One constructor sends raw bytes with a content type; the other sends form params,
 * which send puts in the body.
 */
package com.evtaria.rest;

/** A POST of bytes with their content type, or of form params. */
public final class BodyRequest extends RestRequest {
    public BodyRequest(String url, String contentType, byte[] data) {
        // No params, so send puts nothing in the query; the Payload supplies the body.
        super(url, null);
        method = HttpMethod.POST;
        body = new Payload(contentType, data);
    }

    public BodyRequest(String url, FormParams params) {
        // With a null body, send writes these params as the form-encoded POST body.
        super(url, params);
        method = HttpMethod.POST;
    }

    static final class Payload {
        final String contentType;
        final byte[] data;

        Payload(String contentType, byte[] data) {
            this.contentType = contentType;
            this.data = data;
        }
    }
}
