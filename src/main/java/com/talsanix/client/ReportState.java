/*
 * Holds two int constants, 1 and 2; the private constructor prevents instances.
 */
package com.talsanix.client;

/**
 * Int-backed enumeration constants.
 */
public final class ReportState {
    private ReportState(String name, int ordinal) { }

    public static final int VALUE_ONE = 1;
    public static final int VALUE_TWO = 2;
    private static final int[] VALUES = {VALUE_ONE, VALUE_TWO};

    private static int[] values() {
        // Returns a copy so the shared array cannot be altered.
        return VALUES.clone();
    }
}
