package com.talsanix.android.GeoService;

/**
 * The clock that report times are taken from: wall-clock milliseconds.
 */
public class Clock {
    public long getCurrentTime() {
        return System.currentTimeMillis();
    }
}
