package com.evtaria.api;

import android.app.Application;

/** The PersonaGraph agent's entry points. */
public final class PGAgent {
    private PGAgent() {
    }

    public static void init(Application application, String key, PGSettings settings) {
    }

    public static void shareExternalUserId(String userId) {
    }

    public static void sensor(int sensor, boolean on) {
    }

    public static void reRegister() {
    }
}
