/*
 * Enum singleton that builds the shared CipherHelper once, when the class is first used: AES in
 * CBC mode with one hash round.
 */
package com.evtaria.sensor.service;

import com.evtaria.core.CipherHelper;

/** Hands out the agent's shared services. */
public enum ServiceLocator {
    INSTANCE;

    /** The same cipher as the event database's encrypted columns. */
    private final CipherHelper cipherHelper = new CipherHelper("AES/CBC/PKCS5Padding", "IllegalArgumentException", 1);

    public CipherHelper getCipherHelper() {
        return cipherHelper;
    }
}
