/*
 * Keeps three SQLite tables (event rows, JSON event log rows and one cached user profile) behind a
 * single static connection that openDatabase opens and close clears. Instance methods build a
 * fresh RecordDao from a TableDef column list and the shared CipherHelper for each insert or
 * query, while static helpers count and delete rows with direct SQL. insertEventLog stamps each
 * log row with the current time, and the getBatched and getOld methods read rows oldest first,
 * joining the stored event strings into JSON array text and returning the id of the last row read.
 * deleteBatchedEventLog can then remove rows up to that id. Most methods return a default when no
 * connection is open, and log exceptions rather than throwing them.
 */
package com.evtaria.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Pair;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

import com.evtaria.core.CipherHelper;
import com.evtaria.core.PgLogger;

public class EventDatabase extends SQLiteOpenHelper {

    private static final String TAG = EventDatabase.class.getSimpleName();

    /**
     * Static, so one connection is shared by every instance and by the static methods; it stays
     * null until openDatabase succeeds and becomes null again after close.
     */
    private static SQLiteDatabase database;

    /**
     * Column lists handed to RecordDao; the third argument of each column() call sets the
     * ColumnDef's isEncrypted flag for that column.
     */
    private final TableDef eventTable;
    private final TableDef eventLogTable;
    private final TableDef userProfileTable;
    /**
     * One CipherHelper is passed to every RecordDao this instance creates.
     */
    private final CipherHelper cipher;

    /**
     * Schema version is fixed at 1, and the TableDefs built here only describe columns for
     * RecordDao; the tables themselves are created by the SQL in onCreate.
     */
    public EventDatabase(Context context, String name) {
        super(context, name, null, 1);

        TableDef eventTable = new TableDef("event_tbl");
        eventTable.addColumn(column("_id", ColumnDef.ColumnType.INTEGER, false));
        eventTable.addColumn(column("time", ColumnDef.ColumnType.BIGINT, false));
        eventTable.addColumn(column("event_type", ColumnDef.ColumnType.TINYINT, true));
        this.eventTable = eventTable;

        TableDef eventLogTable = new TableDef("event_log_tbl");
        eventLogTable.addColumn(column("_id", ColumnDef.ColumnType.INTEGER, false));
        eventLogTable.addColumn(column("event", ColumnDef.ColumnType.VARCHAR, true));
        eventLogTable.addColumn(column("time", ColumnDef.ColumnType.LONG, false));
        eventLogTable.addColumn(column("length", ColumnDef.ColumnType.INTEGER, true));
        this.eventLogTable = eventLogTable;

        TableDef userProfileTable = new TableDef("user_profile_tbl");
        userProfileTable.addColumn(column("user", ColumnDef.ColumnType.VARCHAR, true));
        userProfileTable.addColumn(column("profile", ColumnDef.ColumnType.VARCHAR, true));
        this.userProfileTable = userProfileTable;

        this.cipher = new CipherHelper("AES/CBC/PKCS5Padding", "IllegalArgumentException", 1);
    }

    /*****************************************************************************
     * General Database Operations
     ******************************************************************************/
    private static int countRows(final String table) {
        // Returns 0 when no database is open; an exception from compiling or running the count is
        // not caught and reaches the caller.
        long count = 0;
        if (database != null) {
            String sql = "select count(*) from " + table;
            SQLiteStatement statement = null;
            try {
                // The statement is closed in finally, so it is released even when the query
                // throws.
                statement = database.compileStatement(sql);
                count = statement.simpleQueryForLong();
            } finally {
                if (statement != null) {
                    statement.close();
                }
            }
        }
        // The long count is narrowed to int, which drops high bits only above Integer.MAX_VALUE
        // rows.
        return (int)count;
    }

    private static ColumnDef column(final String name, ColumnDef.ColumnType type, boolean isEncrypted) {
        return new ColumnDef(name, type, isEncrypted);
    }

    private static List<Object> toList(Object obj) {
        // Wraps a single value as a one-element fixed-size list for RecordDao query arguments.
        return Arrays.asList(obj);
    }

    /*****************************************************************************
     * Event table
     ******************************************************************************/

    /* Checks whether event log entries older than the given time exist */
    public static boolean haveOldEvents(long supportPeriod) {
        // supportPeriod is concatenated as a number, so a cutoff of 1000 yields "where time <
        // 1000".
        final String query = "select count(*) from " + "event_log_tbl" + " where time < " + supportPeriod;
        SQLiteStatement statement = null;
        try {
            // Unlike countRows there is no null check here, so with no open database the exception
            // is caught below and false is returned.
            statement = database.compileStatement(query);
            return statement.simpleQueryForLong() > 0;
        } catch (Exception e) {
            PgLogger.INSTANCE.error(TAG, "PGDatabase haveOldEvents Exception " + e.getMessage());
        } finally {
            if (statement != null) {
                statement.close();
            }
        }
        return false;
    }

    public static int getEventLogCount() {
        // Delegates to countRows, so it yields 0 when no database is open.
        return countRows("event_log_tbl");
    }

    public static int deleteBatchedEventLog(int lastId) {
        int deletedRows = -1;
        try {
            if (database != null) {
                // Removes every row whose id is at most lastId and returns how many went; -1 means
                // no open database or a failed delete. With the lastId from getBatchedEventLog,
                // the removed rows match the batch read only where ids grow with insert time.
                deletedRows = database.delete("event_log_tbl", "_id <= " + lastId, null);
            }
        } catch (Exception e) {
            PgLogger.INSTANCE.error(TAG, "PGDatabase deleteBatchedEventLog Exception " + e.getMessage());
        }
        return deletedRows;
    }

    /*****************************************************************************
     * User Profile
     ******************************************************************************/
    private static List<String> toStringList(String obj) {
        // One-element list of a column name, passed alongside toList values so the names line up
        // with the selection placeholders.
        return Arrays.asList(obj);
    }

    public static void deleteUserProfile() {
        try {
            if (database != null) {
                // A null where clause removes all rows of the table.
                database.delete("user_profile_tbl", null, null);
            }
        } catch (Exception e) {
            PgLogger.INSTANCE.error(TAG, "PGDatabase deleteUserProfile Exception " + e.getMessage());
        }
    }

    public final int updateUserProfile(String user, String profile) {
        SQLiteStatement statement = null;
        long row = -1;
        try {
            if (database != null) {
                // Clear old cached user profile
                database.delete("user_profile_tbl", null, null);

                // Insert new user profile
                ContentValues cv = new ContentValues();
                cv.put("user", user);
                cv.put("profile", profile);

                // The returned value is the new row id, or -1 when no database is open or the
                // insert fails.
                RecordDao recordDao = new RecordDao(database, userProfileTable, cipher);
                try {
                    statement = recordDao.prepareInsert(cv);
                    row = statement.executeInsert();
                } catch (Exception e) {
                    PgLogger.INSTANCE.error(TAG, "Error inserting event: " + e.getMessage());
                } finally {
                    if (statement != null) {
                        statement.close();
                    }
                }
            }
        } catch (Exception e) {
            PgLogger.INSTANCE.error(TAG, "PGDatabase updateUserProfile Exception " + e.getMessage());
        }
        return (int)row;
    }

    public final int insertEventLog(JSONObject logToInsert) {
        int newEventLogId = -1;
        try {
            if (database != null) {
                // The whole JSON object is stored as one string; length records its character
                // count, so {"a":1} stores 7.
                String eventJson = logToInsert.toString();
                ContentValues cv = new ContentValues();
                cv.put("event", eventJson);
                // Wall-clock time at insert, which the getOld methods compare against
                // supportPeriod and all readers sort by.
                cv.put("time", System.currentTimeMillis());
                cv.put("length", eventJson.length());

                SQLiteStatement statement = null;
                RecordDao recordDao = new RecordDao(database, eventLogTable, cipher);
                try {
                    statement = recordDao.prepareInsert(cv);
                    // The rowid returned by executeInsert is narrowed to int; -1 is left in place
                    // when the insert throws.
                    newEventLogId = (int)statement.executeInsert();
                } catch (Exception e) {
                    PgLogger.INSTANCE.error(TAG, "Error inserting event" + e.getMessage());
                } finally {
                    if (statement != null) {
                        statement.close();
                    }
                }
            }
        } catch (Exception e) {
            PgLogger.INSTANCE.error(TAG, "PGDatabase insertEventLog Exception " + e.getMessage());
        }
        return newEventLogId;
    }

    public final Pair<Integer, String> getBatchedEventLog(int maxNumber) {
        RecordDao recordDao;
        QueryCursor cursor = null;
        int lastId = 0;

        StringBuilder eventJson = new StringBuilder();
        eventJson.append("[");
        try {
            if (database != null) {
                recordDao = new RecordDao(database, eventLogTable, cipher);
                try {
                    // maxNumber becomes the query limit, so at most that many rows come back,
                    // oldest time first.
                    cursor = recordDao.query(Arrays.asList("_id", "event"), null, null, null, "time ASC", String.valueOf(maxNumber));
                    // The first row is appended without a comma and later rows with one, so event
                    // texts {"a":1} and {"b":2} give [{"a":1},{"b":2}] and lastId is the second
                    // row's id.
                    if (cursor.moveToFirst()) {
                        lastId = (Integer)cursor.getValue("_id");
                        eventJson.append((String)cursor.getValue("event"));
                    }
                    while (cursor.moveToNext()) {
                        lastId = (Integer)cursor.getValue("_id");
                        eventJson.append(",").append((String)cursor.getValue("event"));
                    }
                } catch (Exception e) {
                    PgLogger.INSTANCE.error(TAG, "Error retrieving batched event log: " + e.getMessage());
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        } catch (Exception e) {
            PgLogger.INSTANCE.error(TAG, "PGDatabase getBatchedEventLog Exception " + e.getMessage());
        }
        // The closing bracket is added even after an error or with no rows, so an empty read
        // returns (0, "[]").
        eventJson.append("]");
        return Pair.create(lastId, eventJson.toString());
    }

    public final String getUserProfile() {
        String userProfile = null;
        try {
            if (database != null) {
                String[] columns = {"profile"};

                RecordDao recordDao = new RecordDao(database, userProfileTable, cipher);
                QueryCursor cursor = null;

                try {
                    // Limit "1" means only one profile row is read; null is returned when the
                    // table is empty or the read fails.
                    cursor = recordDao.query(Arrays.asList(columns), null, null, null, null, "1");

                    if (cursor.moveToFirst()) {
                        userProfile = (String)cursor.getValue("profile");
                    }
                } catch (Exception e) {
                    PgLogger.INSTANCE.error(TAG, "Error retrieving user profile:" + e.getMessage());
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        } catch (Exception e) {
            PgLogger.INSTANCE.error(TAG, "PGDatabase getUserProfile Exception " + e.getMessage());
        }
        return userProfile;
    }

    /*****************************************************************************
     * Database Operations (Open/Close)
     ******************************************************************************/

    public final boolean openDatabase() {
        // Double-checked open: the outer test skips locking once a connection exists, and the
        // inner test stops a second thread that waited on the lock from opening again.
        if (database == null) {
            synchronized (this) {
                if (database == null) {
                    try {
                        database = this.getWritableDatabase();
                    } catch (Exception e) {
                        PgLogger.INSTANCE.error(TAG, "Failed to open database: " + e.getMessage());
                    }
                }
            }
        }
        // false means getWritableDatabase threw and the error was logged.
        return database != null;
    }

    @Override
    public void close() {
        if (database != null) {
            synchronized (this) {
                if (database != null) {
                    // Nulling the static field after closing turns later calls into their
                    // no-database defaults until openDatabase runs again.
                    database.close();
                    database = null;
                }
            }
        }
    }

    /*****************************************************************************
     * SQLiteOpenHelper
     ******************************************************************************/
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file is first created; the column types here are what SQLite
        // uses, separate from the ColumnType values in the constructor.
        final String EVENT_CREATE = "CREATE TABLE event_tbl (_id INTEGER PRIMARY KEY, time BIGINT, event_type VARCHAR )";
        db.execSQL(EVENT_CREATE);

        final String EVENT_LOG_CREATE = "CREATE TABLE event_log_tbl (_id INTEGER PRIMARY KEY, event VARCHAR,time LONG,length VARCHAR)";
        db.execSQL(EVENT_LOG_CREATE);

        final String USER_PROFILE_CREATE = "CREATE TABLE user_profile_tbl (user VARCHAR PRIMARY KEY, profile VARCHAR)";
        db.execSQL(USER_PROFILE_CREATE);
    }

    /**
     * Schema version stays 1, so this is not called yet.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // version changes add upgrade scripts here
    }

    /**
     * Inserts event to be processed by agent.
     * @param time - (ms) time of the event.
     * @param eventType - not used; the stored event type is always 3.
     * @return - the row id of the inserted event, or -1 on failure.
     */
    public final int insertEvent(long time, int eventType) {
        int newEventID = -1;
        try {
            // No null check on database here; any exception from building or running the insert is
            // logged and -1 is returned.
            RecordDao recordDao = new RecordDao(database, eventTable, cipher);
            ContentValues cv = new ContentValues();
            cv.put("time", time);
            cv.put("event_type", 3);

            SQLiteStatement statement = null;
            try {
                statement = recordDao.prepareInsert(cv);
                newEventID = (int)statement.executeInsert();
            } catch (Exception e) {
                PgLogger.INSTANCE.error(TAG, "Error inserting event: " + e.getMessage());
            } finally {
                if (statement != null) {
                    statement.close();
                }
            }
        } catch (Exception e) {
            PgLogger.INSTANCE.error(TAG, "PGDatabase insertEvent Exception " + e.getMessage());
        }
        return newEventID;
    }

    /**
     * Reads up to maxNumber log rows older than supportPeriod, oldest first, and returns the last row id and the
     * events as JSON array text; (0, "[]") when none match.
     */
    public final Pair<Integer, String> getOldEvents(long supportPeriod, int maxNumber) {
        RecordDao recordDao;
        QueryCursor cursor = null;
        int lastId = 0;
        int numItems = 0;
        StringBuilder eventJson = new StringBuilder();
        eventJson.append("[");
        try {
            if (database != null) {
                recordDao = new RecordDao(database, eventLogTable, cipher);
                try {
                    // The single ? placeholder is bound through the one-element name and value
                    // lists, so only rows with time below supportPeriod are read, oldest first.
                    cursor = recordDao.query(Arrays.asList("_id", "event"), "time < ?", toStringList("time"), toList(supportPeriod), "time ASC");

                    // The first row is taken before maxNumber is checked, so a maxNumber of 0 or
                    // less still returns one event.
                    if (cursor.moveToFirst()) {
                        lastId = (Integer)cursor.getValue("_id");
                        eventJson.append((String)cursor.getValue("event"));
                        numItems++;
                    }
                    // moveToNext runs before the count test, so the loop appends a row only while
                    // fewer than maxNumber are held; with maxNumber 3 it stops after the third
                    // row.
                    while (cursor.moveToNext() && (numItems < maxNumber)) {
                        lastId = (Integer)cursor.getValue("_id");
                        eventJson.append(",").append((String)cursor.getValue("event"));
                        numItems++;
                    }
                } catch (Exception e) {
                    PgLogger.INSTANCE.error(TAG, "Error retrieving old events" + e.getMessage());
                } finally {
                    // The isClosed check keeps the cursor from being closed twice.
                    if ((cursor != null) && (!cursor.isClosed())) {
                        cursor.close();
                    }
                }
            }
        } catch (Exception e) {
            PgLogger.INSTANCE.error(TAG, "PGDatabase getOldEvents Exception " + e.getMessage());
        }
        eventJson.append("]");
        return Pair.create(lastId, eventJson.toString());
    }

    public final Pair<Integer, String> getOldEventsByDataSize(long supportPeriod, long maxDataSize) {
        RecordDao recordDao;
        QueryCursor cursor = null;
        int lastId = 0;
        int dataSize = 0;
        StringBuilder eventJson = new StringBuilder();
        eventJson.append("[");
        try {
            if (database != null) {
                recordDao = new RecordDao(database, eventLogTable, cipher);
                try {
                    cursor = recordDao.query(Arrays.asList("_id", "event"), "time < ?", toStringList("time"), toList(supportPeriod), "time ASC");

                    if (cursor.moveToFirst()) {
                        lastId = (Integer)cursor.getValue("_id");
                        eventJson.append((String)cursor.getValue("event"));
                        // dataSize is the builder length including the opening bracket, not only
                        // the event text.
                        dataSize = eventJson.length();
                    }
                    // The size is checked before a row is appended, so the result can go past
                    // maxDataSize by one event: with a limit of 100 and 60-character events,
                    // lengths go 61 then 122, and the loop stops with two events in 123 characters
                    // including "]".
                    while (cursor.moveToNext() && (dataSize < maxDataSize)) {
                        lastId = (Integer)cursor.getValue("_id");
                        eventJson.append(",").append((String)cursor.getValue("event"));
                        dataSize = eventJson.length();
                    }
                } catch (Exception e) {
                    PgLogger.INSTANCE.error(TAG, "Error retrieving old events by data size: " + e.getMessage());
                } finally {
                    if ((cursor != null) && (!cursor.isClosed())) {
                        cursor.close();
                    }
                }
            }
        } catch (Exception e) {
            PgLogger.INSTANCE.error(TAG, "PGDatabase getOldEventsByDataSize Exception " + e.getMessage());
        }
        eventJson.append("]");
        return Pair.create(lastId, eventJson.toString());
    }

    public final Pair<Integer, String> getBatchedEventLogByDataSize(long maxDataSize) {
        RecordDao recordDao;
        QueryCursor cursor = null;
        int lastId = 0;

        StringBuilder eventJson = new StringBuilder();
        eventJson.append("[");
        int dataSize = 0;
        try {
            if (database != null) {
                recordDao = new RecordDao(database, eventLogTable, cipher);
                try {
                    // No selection or limit, so every log row is read in time order until the size
                    // rule below stops the loop.
                    cursor = recordDao.query(Arrays.asList("_id", "event"), null, null, null, "time ASC");
                    if (cursor.moveToFirst()) {
                        lastId = (Integer)cursor.getValue("_id");
                        eventJson.append((String)cursor.getValue("event"));
                        dataSize = eventJson.length();
                    }
                    // Same size rule as getOldEventsByDataSize: the first row is always taken, and
                    // each later row is appended while the length before it is below maxDataSize.
                    while (cursor.moveToNext() && (dataSize < maxDataSize)) {
                        lastId = (Integer)cursor.getValue("_id");
                        eventJson.append(",").append((String)cursor.getValue("event"));
                        dataSize = eventJson.length();
                    }
                } catch (Exception e) {
                    PgLogger.INSTANCE.error(TAG, "Error retrieving batched event log by data size: " + e.getMessage());
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        } catch (Exception e) {
            PgLogger.INSTANCE.error(TAG, "PGDatabase getBatchedEventLogByDataSize Exception " + e.getMessage());
        }
        // Errors and empty tables both end here, returning (0, "[]") when no row was appended.
        eventJson.append("]");
        return Pair.create(lastId, eventJson.toString());
    }
}
