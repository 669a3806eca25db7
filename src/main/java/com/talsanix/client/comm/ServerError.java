package com.talsanix.client.comm;

/**
 * The body of an error answer from the server: its code (see Endpoints) and text.
 */
public class ServerError {
    private int error_code;
    private String error;

    public int getErrorCode() {
        return error_code;
    }
}
