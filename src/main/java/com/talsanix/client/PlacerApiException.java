package com.talsanix.client;

/**
 * A request that the Placer server answered with an error or without success.
 */
public class PlacerApiException extends RuntimeException {
    public PlacerApiException(String message, String type, int code, String details, Throwable cause) {
        super(message + " (" + type + " " + code + (details == null ? "" : ": " + details) + ")", cause);
    }
}
