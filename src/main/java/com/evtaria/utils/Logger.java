/*
 * Holds the LogListener interface, which declares no methods.
 */
package com.evtaria.utils;

/** Holds the type of the agent's log listeners. */
public final class Logger {
    private Logger() {
    }

    /** Listens to the agent's log. */
    public interface LogListener {
    }
}
