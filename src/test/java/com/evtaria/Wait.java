/*
 * Gives tests a polling wait for work that runs on other threads.
 */
package com.evtaria;

import static org.junit.Assert.fail;

import java.util.concurrent.Callable;

/** Waits for what the agent does on its own threads. */
public final class Wait {
    private Wait() {
    }

    public static void until(Callable<Boolean> condition) throws Exception {
        // The deadline is fixed at 10 seconds from the call.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            // The condition is checked before the deadline, so one that is already true returns at
            // once without sleeping. Any exception the condition throws is passed on to the
            // caller.
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            Thread.sleep(10);
        }
    }
}
