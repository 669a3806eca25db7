/*
 * Checks that PgLogger stores only messages at or above its current level, that the level is
 * persisted and read back when the logger is reopened, and that processLogs stores server events.
 * The test reads the logger's SQLite file directly to see what was written. Writes happen in the
 * background, so it waits for the stored rows to appear.
 */
package com.evtaria.core;

import static com.evtaria.Wait.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evtaria.sensor.service.DeviceIdentity;
import com.evtaria.sensor.service.ServiceLocator;

import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PgLoggerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The logger is a shared singleton, so it is closed after each test to leave nothing open for
     * the next one.
     */
    private final PgLogger log = PgLogger.INSTANCE;

    @After
    public void close() {
        log.close();
    }

    /** The stored messages with their levels. */
    private Map<String, Integer> stored() {
        // The database is opened read-only at the logger's own path, so the check does not go
        // through the logger's code.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(log.getDatabasePath(), null, SQLiteDatabase.OPEN_READONLY);
        Map<String, Integer> rows = new HashMap<>();
        Cursor cursor = db.rawQuery("SELECT message, level FROM logs", null);
        while (cursor.moveToNext()) {
            rows.put(cursor.getString(0), cursor.getInt(1));
        }
        cursor.close();
        db.close();
        return rows;
    }

    @Test
    public void levelsDecideWhatIsStored() throws Exception {
        log.open(app);
        log.setVerboseMode(app, true);
        // Verbose mode stores level 1 under the "loglevel" setting.
        assertEquals(1, DeviceIdentity.getInt(app, "loglevel", 0));
        log.verbose("T", "v");
        log.debug("T", "d");
        log.error("T", "e");
        log.info("T", "i");
        // Writes are asynchronous, so the test waits for all four rows before comparing them.
        until(() -> stored().size() == 4);
        Map<String, Integer> expected = new HashMap<>();
        // The stored levels are verbose 1, debug 2, error 3 and info 4, in that order.
        expected.put("v", 1);
        expected.put("d", 2);
        expected.put("e", 3);
        expected.put("i", 4);
        assertEquals(expected, stored());

        // The level is kept and read back by open.
        log.setReleaseMode(app, true);
        // Reopening reads back the release-mode level, under which neither the debug nor the error
        // message below is stored.
        log.open(app);
        log.debug("T", "hidden");
        log.error("T", "hidden");
        // A type 101 entry is not counted while the logger is in release mode.
        assertEquals(0, log.processLogs("[{\"type\":101}]"));

        log.setVerboseMode(app, true);
        // One entry carries data encoded with the SDK's cipher helper and the other carries plain
        // JSON. Both are counted and stored under a message built from the type and the appType.
        String data = ServiceLocator.INSTANCE.getCipherHelper().encode("{\"appType\":2}");
        assertEquals(2, log.processLogs("[{\"type\":201,\"data\":\"" + data + "\"},{\"type\":201,\"data\":\"{\\\"appType\\\":1}\"}]"));
        until(() -> stored().containsKey("LOG_SERVER_EVENT_201_2") && stored().containsKey("LOG_SERVER_EVENT_201_1"));
        // Neither "hidden" message is ever stored, not even after verbose mode is turned back on.
        assertFalse(stored().containsKey("hidden"));
    }
}
