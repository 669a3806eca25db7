/*
 * A process-wide logger singleton filters messages by a stored level and writes the ones it
 * accepts to a local SQLite database. Leveled messages go to the "logs" table and HTTP text goes
 * to "httplog". open(context) must run first to open the database and load the saved level; before
 * that, or after close(), inserts are skipped. Each insert runs on a new thread that locks the
 * instance, so it is ordered with the synchronized open and close. processLogs parses a JSON event
 * array and records a debug marker for each recognised type.
 */
package com.evtaria.core;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.evtaria.sensor.service.DeviceIdentity;
import com.evtaria.sensor.service.ServiceLocator;
import com.evtaria.utils.Logger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public enum PgLogger {

	INSTANCE;

	SQLiteDatabase database;
	/**
	 * levelToInt maps these levels, in this order, to 1 through 5, and open maps the stored ints
	 * back the same way.
	 */
	public enum LogLevel {VERBOSE,DEBUG,ERROR,RELEASE,DISABLED};
	/**
	 * The level starts DISABLED, so every logging method drops its message until open or a
	 * set*Mode call raises it.
	 */
	private LogLevel level = LogLevel.DISABLED;
	private ArrayList<Logger.LogListener> listeners = new ArrayList<Logger.LogListener>();
	PgLogger(){
		verbose("Logger", "\n------------> Start new run <---------------\n");
	}
	public synchronized void close() {
		if(database!=null && database.isOpen()){
			database.close();
			database=null;
		}
	}
	/**
	 * For example, ERROR gives 3; DISABLED or null falls through to 5.
	 */
	public static int levelToInt(LogLevel level) {
		if(level == LogLevel.VERBOSE) return 1;
		else if(level == LogLevel.DEBUG) return 2;
		else if(level == LogLevel.ERROR) return 3;
		else if(level == LogLevel.RELEASE) return 4;
		return 5;
	}
	/**
	 * The time is stored in seconds here, while logHttp stores milliseconds.
	 */
	private void write(LogLevel messageLevel,String tag,String message){
		for(int t=0;t<listeners.size();t++) {
			listeners.get(t);
		}
		if(database!=null && database.isOpen()) {
			ContentValues values = new ContentValues();
			values.put("level", levelToInt(messageLevel));
			values.put("tag", tag);
			values.put("method", (String)null);
			values.put("message", message);
			values.put("time", System.currentTimeMillis()/1000);
			// The open check above is made without the lock, so the task reads database again when
			// it runs.
			new LogInsertTask(values).start();
		}else {
			Log.i("Logger", "A not inserting logs");
		}
	}
	/**
	 * Any open database is closed first. If getWritableDatabase throws, database stays null and
	 * later writes are skipped.
	 */
	public synchronized void open(Context context){
		if(database!=null && database.isOpen()){
			database.close();
			database = null;
		}

		LogDbHelper dbHelper = new LogDbHelper(context);
		try{
			database = dbHelper.getWritableDatabase();
		}catch(SQLiteException e){
			e.printStackTrace();
		}
		int levelInt = DeviceIdentity.getInt(context, "loglevel",0);
		// For example, a stored 2 gives DEBUG. The default 0, or the 5 saved for DISABLED, gives
		// DISABLED.
		level = levelInt==1?LogLevel.VERBOSE:levelInt==2?LogLevel.DEBUG:levelInt==3?LogLevel.ERROR:levelInt==4?LogLevel.RELEASE:LogLevel.DISABLED;

	}
	private void saveLevel(Context context) {
		DeviceIdentity.putInt(context, "loglevel", levelToInt(level));
	}
	/**
	 * false sets DISABLED rather than the previous level; the level is persisted so the next open
	 * restores it.
	 */
	public void setReleaseMode(Context context,boolean release) {
		if(release) level = LogLevel.RELEASE;
		else level = LogLevel.DISABLED;
		saveLevel(context);
	}

	public void setVerboseMode(Context context,boolean verbose) {
		if(verbose) level = LogLevel.VERBOSE;
		else level = LogLevel.DISABLED;
		saveLevel(context);
	}

	public void debug(String tag , String message) {
		if(level == LogLevel.VERBOSE || level == LogLevel.DEBUG) {
			write(LogLevel.DEBUG, tag,message);
		}
	}

	/**
	 * At every level except DISABLED the message goes to the Android log, but it is stored only
	 * below RELEASE, and then under level 4.
	 */
	public void info(String tag , String message) {
		if(level == LogLevel.VERBOSE || level == LogLevel.DEBUG
				|| level == LogLevel.ERROR ||level == LogLevel.RELEASE) { 
			Log.i(tag, message);
			if(level == LogLevel.VERBOSE || level == LogLevel.DEBUG
					|| level == LogLevel.ERROR ) {
				write(LogLevel.RELEASE, tag,message);
			}
		}
	}

	public void verbose(String tag , String message) {
		if(level == LogLevel.VERBOSE) {
			write(LogLevel.VERBOSE,tag,message);
		}
	}

	public void error(String tag , String message) {
		if(level == LogLevel.VERBOSE || level == LogLevel.DEBUG
				|| level == LogLevel.ERROR) {
			write(LogLevel.ERROR,tag,message);
		}
	}

	final class LogDbHelper extends SQLiteOpenHelper {
		LogDbHelper(Context context) {
			// The database is version 1 and named "logs"; onCreate runs only when the file is
			// first created, and it makes both tables.
			super(context, "logs", null , 1);
		}
		@Override
		public void onCreate(SQLiteDatabase db) {
			String[] sql = {
					"CREATE TABLE logs(_id integer PRIMARY KEY,level integer,tag varchar,method varchar,message varchar,time long)",
					"CREATE TABLE httplog(_id integer PRIMARY KEY,log varchar,time long)",
			};
			for(String sq : sql) db.execSQL(sq);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {	}

	}

	public void logHttp(String message) {		
		// HTTP text is recorded only at VERBOSE, DEBUG or ERROR.
		if(level == LogLevel.RELEASE || level == LogLevel.DISABLED) return;
		for(int t=0;t<listeners.size();t++) {
			listeners.get(t);
		}
		final ContentValues values = new ContentValues();
		values.put("log", message);
		values.put("time", System.currentTimeMillis());
		new Thread()  {
			public void run() {
				// The instance lock orders this insert with open and close, and the database is
				// checked while the lock is held.
				synchronized (PgLogger.this){			
					if(database!=null && database.isOpen()) {
						try{
							database.insert("httplog", null,values);
						}catch(Exception e) {
							// a failed insert is ignored
						}
					}else {
						Log.i("Logger", "B not inserting http logs");
					}		
				}
			}}.start();
		
		
	}
	public String getDatabasePath(){
		// Returns null whenever no database is open.
		return database != null && database.isOpen() ? database.getPath() : null;
	}

	private  class LogInsertTask extends Thread {

		ContentValues values;
		public LogInsertTask(ContentValues values ) { this.values = values; }

		@Override
		public void run() {

			try {
				synchronized (PgLogger.this) {
					// database is read when the thread runs, after any open() under way; a close()
					// in between makes this throw, and the exception is caught below.
					database.insert("logs", null, values);
				}
			}
			catch(Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The return value counts every array element, including those without "type" or with an
	 * unlisted type. If the string fails to parse, it returns 0; if a later element fails, it
	 * still returns the full length.
	 */
	private int processEvents(String jsonStr) {
		int count = 0;

		JSONArray events;
		try {
			events = new JSONArray(jsonStr);
			count = events.length();
			for(int i=0; i<count; i++) {
				JSONObject event = events.getJSONObject(i);

				if(event.has("type")) {

					switch(event.getInt("type")) {
					case 101:
						PgLogger.INSTANCE.debug("", "LOG_SERVER_EVENT_101");
						break;
					case 102:
						PgLogger.INSTANCE.debug("", "LOG_SERVER_EVENT_102");
						break;
					case 201:
						String log = event.getString("data");
						// When no cipher is available, the raw data is tested.
						CipherHelper cipher = ServiceLocator.INSTANCE.getCipherHelper();
						if(cipher!=null) try{
							log = cipher.decode(log);
						}catch(Exception e) {};
						// If decoding fails, the raw data is tested; the number must end after its
						// digit, so "appType":12 matches neither case.
						if(log.matches("(?s).*\"appType\":1\\b.*"))
							PgLogger.INSTANCE.debug("", "LOG_SERVER_EVENT_201_1");
						else if(log.matches("(?s).*\"appType\":2\\b.*"))
							PgLogger.INSTANCE.debug("", "LOG_SERVER_EVENT_201_2");
						break;
					case 301:
						PgLogger.INSTANCE.debug("", "LOG_SERVER_EVENT_301");
						break;
					case 401:
						PgLogger.INSTANCE.debug("", "LOG_SERVER_EVENT_401");
						break;
					case 601:
						PgLogger.INSTANCE.debug("", "LOG_SERVER_EVENT_601");
						break;
					}
				}
			}
		} catch (JSONException e) {
			PgLogger.INSTANCE.debug("HOO", e.getMessage());
			e.printStackTrace();
		}
		return count;

	}

	public int processLogs(String jsonStr) {
		// In RELEASE mode nothing is parsed and 0 is returned. At every other level, DISABLED
		// included, events are parsed, but their markers are stored only at VERBOSE or DEBUG.
		if(level == LogLevel.RELEASE) return 0;
		return processEvents(jsonStr);
	}

}
