/*
 * Checks EventDatabase's event log against a real SQLite file: rows are read in batches, deleted
 * up to a batch's last id and stored in a form that does not show the plain event. It also checks
 * getOldEvents with its time cutoff and row limit, and the single user profile, which an update
 * overwrites.
 */
package com.evtaria.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Pair;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EventDatabaseTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The name "pg_events" is also the file name opened below through getDatabasePath.
     */
    private final EventDatabase db = new EventDatabase(app, "pg_events");

    @After
    public void close() {
        db.close();
    }

    @Test
    public void eventLogIsStoredEncryptedBatchedAndDeleted() throws Exception {
        assertTrue(db.openDatabase());
        db.insertEventLog(new JSONObject("{\"a\":1}"));
        db.insertEventLog(new JSONObject("{\"b\":2}"));
        db.insertEventLog(new JSONObject("{\"c\":3}"));

        // A batch of 2 returns the two oldest events as one JSON array, together with the id that
        // deleteBatchedEventLog takes.
        Pair<Integer, String> batch = db.getBatchedEventLog(2);
        assertEquals("[{\"a\":1},{\"b\":2}]", batch.second);
        // Deleting up to the batch id removes those 2 rows and leaves only {"c":3}.
        assertEquals(2, EventDatabase.deleteBatchedEventLog(batch.first));
        assertEquals(1, EventDatabase.getEventLogCount());
        assertEquals("[{\"c\":3}]", db.getBatchedEventLog(10).second);

        SQLiteDatabase file = SQLiteDatabase.openDatabase(app.getDatabasePath("pg_events").getPath(), null,
                SQLiteDatabase.OPEN_READONLY);
        // The stored row is read straight from the file, bypassing EventDatabase's decoding.
        Cursor raw = file.rawQuery("SELECT event, length FROM event_log_tbl", null);
        assertTrue(raw.moveToFirst());
        // The stored text does not contain "c", so the event is not stored as plain JSON.
        assertFalse(raw.getString(0).contains("c"));
        // {"c":3} is 7 characters long, so the length column does not hold the plain length
        // either.
        assertFalse(raw.getString(1).equals("7"));
        raw.close();
        file.close();
    }

    @Test
    public void queriesBindTheirArgumentsAndReadTypedValues() throws Exception {
        assertTrue(db.openDatabase());
        // insertEvent returns the new row id, which is positive.
        assertTrue(db.insertEvent(1000L, 9) > 0);
        int id = db.insertEventLog(new JSONObject("{\"old\":1}"));
        int last = db.insertEventLog(new JSONObject("{\"old\":2}"));

        long later = System.currentTimeMillis() + 1000;
        // Both rows are older than the cutoff one second ahead. A limit of 1 returns the first id
        // with one event, and a limit of 10 returns the last id with both.
        assertEquals(Pair.create(id, "[{\"old\":1}]"), db.getOldEvents(later, 1));
        assertEquals(Pair.create(last, "[{\"old\":1},{\"old\":2}]"), db.getOldEvents(later, 10));
        // With a cutoff of 0 no row is older, so the result is id 0 with an empty array.
        assertEquals(Pair.create(0, "[]"), db.getOldEvents(0, 10));

        db.updateUserProfile("user-1", "first");
        db.updateUserProfile("user-1", "second");
        // The second update replaces the profile rather than adding another one.
        assertEquals("second", db.getUserProfile());
    }
}
