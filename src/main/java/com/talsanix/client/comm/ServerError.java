/*
 * Gson fills error_code from the JSON field of that name; if the field is absent, it stays 0.
 */
package com.talsanix.client.comm;

/**
 * The body of an error answer from the server: its code (see Endpoints).
 */
public class ServerError {
    private int error_code;

    public int getErrorCode() {
        return error_code;
    }
}
