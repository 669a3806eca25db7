/*
 * Wraps SQLite access to the "monitors" table, whose rows hold a serial, a session serial, an
 * earmark flag, a time, a type name and a JSON text value. openReadable or openWritable must be
 * called before any other method, because they set the database field from the shared
 * MonitorDbHelper instance, and close then closes that helper. Inserts, deletes, earmark updates
 * and queries all run on that one open database, and where clauses are built by string
 * concatenation. beginTransaction and commitTransaction bracket a batch of calls on the same open
 * database.
 */
package com.talsanix.android.Store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.talsanix.client.PlacerLog;
import com.talsanix.client.entities.MonitorType;

import java.util.List;

public final class MonitorDao {

	private static final String TAG = "MonitorStoreSqlite";
	private static String COLUMN_ID = "_ID";
	private static String COLUMN_SERIAL = "monitor_serial";
	private static String COLUMN_TIME = "monitor_time";
	private static String COLUMN_TYPE  = "monitor_type";
	private static String COLUMN_VALUE = "monitor_value";
	private static String COLUMN_EARMARKED = "monitor_earmarked";
	private static String COLUMN_SESSION_SERIAL = "monitor_session_serial";
	
	/**
	 * These positions match the projection order in queryAll and queryGeoData, so cursors from
	 * those two queries are read with these indices; changing either array means changing these
	 * numbers.
	 */
	static int COLUMN_INDEX_ID = 0;
	static int COLUMN_INDEX_SERIAL = 1;
	static int COLUMN_INDEX_SESSION_SERIAL = 2;
	static int COLUMN_INDEX_EARMARKED = 3;
	static int COLUMN_INDEX_TIME = 4;
	static int COLUMN_INDEX_TYPE = 5;
	static int COLUMN_INDEX_VALUE = 6;

	private Context context;
	private SQLiteDatabase database;
	private MonitorDbHelper dbHelper;

	public MonitorDao(Context context) {
		this.context = context;
	}
	
	
    /**
     * Requires an open writable database; returns the new row id, or -1 when SQLite rejects the
     * insert.
     */
    public final long insertMonitor(int serialNumber, int sessionSerialNumber, long time, String type, String value) {
      ContentValues values = new ContentValues();
      values.put(COLUMN_SERIAL, serialNumber);
      values.put(COLUMN_SESSION_SERIAL, sessionSerialNumber);
      values.put(COLUMN_TIME, time);
      values.put(COLUMN_TYPE, type);
      values.put(COLUMN_VALUE, value);
      // Every new row starts unearmarked, so the next earmarking pass in the store can pick it up.
      values.put(COLUMN_EARMARKED, false);
      return database.insert("monitors", null, values);
    }

	/*
	 * openers
	 */

	public final MonitorDao openReadable() {
		// dbHelper is assigned only by the open methods, and close dereferences it, so one of them
		// must run before close.
		dbHelper = MonitorDbHelper.getInstance(context);
		database = dbHelper.getReadableDatabase();
		return this;
	}

	public final void deleteBefore(long time) {
		// The comparison is strict: with time 1000, a row at 999 is deleted and a row at 1000 is
		// kept.
		String where = COLUMN_TIME + " < " + time;
		database.delete("monitors", where, null);
	}

	public final void deleteByIds(List<String> ids) {
		// For ids ["5", "7"] the builder holds ", 5, 7" and substring(2) leaves "5, 7"; callers
		// must pass at least one id, since an empty builder cannot be cut at 2.
		StringBuilder idList = new StringBuilder();
		for (String internalId : ids) {
			idList.append(", " + internalId);
		}
		String where = COLUMN_ID + " in (" + idList.substring(2) + ")";
		// In this branch the method only logs and opens a writable database; no rows are deleted
		// on this call.
		if (database == null) {
			PlacerLog.logError("sqLiteDatabase should not have been null here");
			database = dbHelper.getWritableDatabase();
		} else {
			final int deleteCount = database.delete("monitors", where,
					null);
			PlacerLog.logInfo("deleteMonitorSet has delete " + deleteCount + " records");
		}
	}

	/**
	 * Builds the same id list as deleteByIds and sets the earmark flag to the given value on just
	 * those rows.
	 */
	public final void markEarmarked(List<String> ids, boolean earmarked) {
		StringBuilder idList = new StringBuilder();
		for (String internalId : ids) {
			idList.append(", " + internalId);
		}
		String where = COLUMN_ID + " in (" + idList.substring(2) + ")";
		if (database == null) {
			PlacerLog.logError("sqLiteDatabase should not have been null here");
			database = dbHelper.getWritableDatabase();
		} else {
			final ContentValues cv = new ContentValues();
			cv.put(COLUMN_EARMARKED, earmarked);
			final int updateCount = database.update("monitors", cv, where,
					null);
			PlacerLog.logInfo("earmarkMonitorSet has update " + updateCount + " records");
		}
	}

	public final MonitorDao openWritable() {
		dbHelper = MonitorDbHelper.getInstance(context);
		database = dbHelper.getWritableDatabase();
		return this;
	}

	public final void close() {
		dbHelper.close();
	}
	
	/**
	 * Resets the flag on every row and returns how many rows were updated, or 0 when no database
	 * was open.
	 */
	public final int clearEarmarks() {
		int updateCount = 0;
		if (database == null) {
			PlacerLog.logError("sqLiteDatabase should not have been null here");
			database = dbHelper.getWritableDatabase();
		} else {
			final ContentValues cv = new ContentValues();
			cv.put(COLUMN_EARMARKED, false);
			updateCount = database.update("monitors", cv, null, null);
			PlacerLog.logInfo("earmarkMonitorSet has update " + updateCount + " records");
		}
		return updateCount;

	}

	public final int deleteAll() {
		// A null where clause matches every row; the return value is the number of rows removed.
		return database.delete("monitors", null, null);
	}

	public final Cursor queryAll() {
		String[] allColumns = { COLUMN_ID, COLUMN_SERIAL, COLUMN_SESSION_SERIAL, COLUMN_EARMARKED, COLUMN_TIME, COLUMN_TYPE, COLUMN_VALUE };
		return database.query("monitors", allColumns, null, null, null, null, null);
	}
	
	public final Cursor queryGeoData() {
		String[] allColumns = { COLUMN_ID, COLUMN_SERIAL, COLUMN_SESSION_SERIAL, COLUMN_EARMARKED, COLUMN_TIME, COLUMN_TYPE, COLUMN_VALUE };
		// Same projection as queryAll, restricted to rows whose type text equals the GeoData
		// type's name.
		String selection = COLUMN_TYPE + " = '" + MonitorType.GeoData.getName() + "'";
		return database.query("monitors", allColumns, selection, null, null, null, null);
	}

	public final void beginTransaction() {
		database.beginTransaction();
	}

	public final void commitTransaction() {
		// The batch must be marked successful before endTransaction, or SQLite rolls back every
		// insert made since beginTransaction.
		database.setTransactionSuccessful();
		database.endTransaction();
	}

}
