/*
 * Supplies one process-wide SQLiteOpenHelper for the "monitor_store" database and defines its
 * single monitors table. onCreate builds the table. On any version change, onUpgrade drops and
 * recreates it, so every stored row is lost. getInstance builds the helper on first use and
 * returns that same object afterwards.
 */
package com.talsanix.android.Store;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.talsanix.client.PlacerLog;

public class MonitorDbHelper extends SQLiteOpenHelper {
	private static final String TAG = MonitorDbHelper.class.getName();

	private static final String DATABASE_NAME = "monitor_store";
	/**
	 * Raising this number triggers onUpgrade on existing installs, which wipes the table.
	 */
	private static final int DATABASE_VERSION = 13;

	private static String TABLE_NAME = "monitors";

	private static MonitorDbHelper instance = null;

	/**
	 * Column order here matches the index constants in MonitorDao.
	 */
	private static final String CREATE_TABLE_SQL = "CREATE TABLE " + TABLE_NAME + " ("
			+ "_ID INTEGER PRIMARY KEY AUTOINCREMENT, " 
			+ "monitor_serial INTEGER NOT NULL, " 
			+ "monitor_session_serial INTEGER NOT NULL, " 
			+ "monitor_earmarked INTEGER NOT NULL, " 
			+"monitor_time INTEGER NOT NULL, " 
			+ "monitor_type TEXT NOT NULL," 
			+"monitor_value TEXT NOT NULL);";

	private MonitorDbHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	public static MonitorDbHelper getInstance(Context context) {
		if (instance == null) {
			// The application context is kept instead of the caller's, so the long-lived helper
			// does not hold on to a short-lived component.
			instance = new MonitorDbHelper(context.getApplicationContext());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_TABLE_SQL);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		PlacerLog.logEnterWithArgs("No support for DB upgrade. Dropping monitors"
				+ "table.");
		db.execSQL("DROP TABLE " + TABLE_NAME);
		db.execSQL(CREATE_TABLE_SQL);
	}

}
