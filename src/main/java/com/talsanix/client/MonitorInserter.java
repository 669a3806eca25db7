/*
 * Numbers monitor envelopes per monitor type and bulk-stores them. init must supply the store and
 * preferences before processEvent is called. processEvent asks the handler for envelopes only when
 * it is enabled, stamps each with a serial number and a session serial number read from the
 * preferences, then writes the whole batch in one store call.
 */
package com.talsanix.client;

import android.content.Context;
import android.content.Intent;

import com.talsanix.android.MonitorEventHandlers.MonitorHandler;
import com.talsanix.android.Store.MonitorStore;
import com.talsanix.client.entities.MonitorJsonEnvelope;

import java.util.List;

/**
    Handles inserting Monitors into DB with serial numbers
 */
public final class MonitorInserter {
    private MonitorStore store = null;

    private PersistentData prefs = null;

    private boolean initialized = false;
    /**
     * Returns 1 after storing a non-empty batch and 2 when the list is null or empty, in which
     * case nothing is read or written.
     */
    private int insertMonitors(List<MonitorJsonEnvelope> monitors) {
        if (monitors != null && monitors.size() > 0) {
            for (MonitorJsonEnvelope m : monitors) {
                PlacerLog.startTimer();
                int sn = prefs.getSerialNumber(m.getMonitorType());
                int lastDbSerialNumberValue = prefs.getSerialNumberValue(m.getMonitorType());
                // The session number is the distance from the stored base value; for example,
                // counter 105 and base 100 give 5.
                int sessionSn = sn - lastDbSerialNumberValue;

                m.setSerialNumber(sn);
                m.setSessionSerialNumber(sessionSn);

                // The type's counter is advanced only after both reads, so the values set above
                // come from the same state.
                prefs.incrementSerialNumber(m.getMonitorType());
                PlacerLog.logElapsedTime(m.getMonitorType().getName());
            }

            PlacerLog.startTimer();

            store.storeMonitors(monitors);

            PlacerLog.logElapsedTime("Bulk monitor insert");

            return 1;
        } else {
            return 2;
        }
    }

    /**
     * Creates monitors based on event and inserts them.
     */
    public final <T extends MonitorHandler> int processEvent(Context componentContext, Intent startIntent, T monitorHandler) {
        // Holding the lock keeps two events from reading the same counter before either one
        // increments it.
        synchronized (this) {
            if (!initialized) {
                throw new IllegalStateException("Init must be called first!");
            }

            List<MonitorJsonEnvelope> envelopesToReport =
                monitorHandler.isEnabled(componentContext)
                    ? monitorHandler.createMonitors(componentContext, startIntent)
                    : null;

            return insertMonitors(envelopesToReport);
        }
    }

    public final void init(Context context,
                      MonitorStore store,
                      PersistentData prefs) {

        if (context == null || store == null || prefs == null) {
            throw new IllegalArgumentException("Cannot pass null parameter to init()");
        }
        this.store = store;
        this.prefs = prefs;
        this.initialized = true;
    }
}
