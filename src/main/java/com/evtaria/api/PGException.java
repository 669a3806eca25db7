/*
 * Checked exception for agent failures. It carries the server's status code, or null when no
 * answer arrived.
 */
package com.evtaria.api;

/** A failure reported by the PersonaGraph server or the agent, with the server's error code if any. */
public class PGException extends Exception {
    /**
     * Null when the failure came from an exception and not from a server answer.
     */
    private final Integer errorCode;

    public PGException(String message) {
        this(message, null);
    }

    public PGException(String message, Integer errorCode) {
        super(message);
        this.errorCode = errorCode;
    }

    public Integer getErrorCode() {
        return errorCode;
    }
}
