/*
 * Builds form-encoded text as params are added, for a query string or a request body.
 */
package com.evtaria.rest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/** Form params, URL-encoded as they are added; a param without a value is left out. */
public final class FormParams {
    private final StringBuilder encoded = new StringBuilder();

    public FormParams add(String name, String value) {
        // A null value drops the whole param; for example, add("q","a
        // b").add("x",null).add("n","1") gives "q=a+b&n=1".
        if (value != null) {
            if (encoded.length() > 0) {
                encoded.append('&');
            }
            encoded.append(encode(name)).append('=').append(encode(value));
        }
        return this;
    }

    private static String encode(String text) {
        try {
            // UTF-8 is supported on every Java platform, so the catch does not run in practice.
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The params as application/x-www-form-urlencoded text. */
    @Override
    public String toString() {
        return encoded.toString();
    }
}
