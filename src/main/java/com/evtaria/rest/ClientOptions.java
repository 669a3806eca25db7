/*
 * Holds option flags for a client; instances are subclasses.
 */
package com.evtaria.rest;

/** A client's option flags. */
public abstract class ClientOptions {
    final byte flags;

    protected ClientOptions(byte flags) {
        this.flags = flags;
    }
}
