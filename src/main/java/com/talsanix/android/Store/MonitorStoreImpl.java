/*
 * Implements MonitorStore as a process singleton over one MonitorDao. Each public operation locks
 * the dao, opens it readable or writable, does its work and closes it again, so operations never
 * overlap on the shared database handle. Envelopes are stored as rows holding their JSON text.
 * earmarkMonitors turns unearmarked rows back into envelopes and flags them, clearMonitors deletes
 * them by internal id, and clearEarmarks resets the flags so the rows can be picked again.
 * pruneOldMonitors deletes rows older than a given number of days.
 */
package com.talsanix.android.Store;

import android.content.Context;
import android.database.Cursor;
import android.text.format.DateUtils;

import com.talsanix.client.PlacerLog;
import com.talsanix.client.PlacerService;
import com.talsanix.client.entities.MonitorJsonEnvelope;
import com.talsanix.client.entities.MonitorType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class MonitorStoreImpl implements MonitorStore {

	private static final String TAG = "MonitorStore";
	private static MonitorStore instance = null;
	private MonitorDao dao;

	private MonitorStoreImpl(final Context context) {
		dao = new MonitorDao(context);
	}

	public static MonitorStore getInstance(final Context context) {
		// The class lock makes sure that concurrent first calls create only one store.
		synchronized (MonitorStoreImpl.class) {
			if (instance == null) {
				PlacerLog.logInfo("Opening monitor store");
				instance = new MonitorStoreImpl(context);
			}
		}
		return instance;
	}

	/**
	 * The caller must already have opened the dao writable; a failed insert (-1) is only logged
	 * and does not stop the caller.
	 */
	private void storeEnvelope(final MonitorJsonEnvelope envelope) {
		long rowId = dao.insertMonitor(
				envelope.getSerialNumber(),
				envelope.getSessionSerialNumber(),
				envelope.getTime(),
				envelope.getMonitorType().getName(),
				envelope.getValue().toString());
		if (rowId == -1) {
			PlacerLog.logEnterWithArgs("Failed to store monitor!");
		}
	}

	/**
	 * Replaces the whole table: every existing row is deleted, then each given envelope is
	 * inserted, without a transaction; a null or empty list leaves the table empty.
	 */
	private void storeEnvelopes(final List<MonitorJsonEnvelope> monitors) {
		synchronized (dao) {
			dao.openWritable();

			// kill all existing
			dao.deleteAll();
			
			if (monitors != null && monitors.size() > 0) {
				// insert
				for (final MonitorJsonEnvelope monitor : monitors) {
					storeEnvelope(monitor);
				}
			}
			dao.close();
		}
	}

	
	// internal
	private int countAllRows() {
		// Counts every row through whatever database the dao currently has open; any exception is
		// logged and counted as 0, and the cursor is closed on every path.
		Cursor cursor = null;
		try {
			cursor = dao.queryAll();
			int count = 0;
			if (cursor != null) {
				count = cursor.getCount();
			}
			return count;
		} catch (Exception e) {
			PlacerService.logException(e);
			return 0;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
	
	private int countGeoDataRows() {
		final Cursor cursor = dao.queryGeoData();
		int count = 0;
		if (cursor != null) {
			count = cursor.getCount();
		}
		cursor.close();
		return count;
	}
	@Override
	public final int countMonitors() {
		// query
		synchronized (dao) {
			// A readable open is enough here, since the count only queries.
			dao.openReadable();
			final int count = countAllRows();
			dao.close();
			return count;
		}
	}

	@Override
	public final List<MonitorJsonEnvelope> earmarkMonitors(final boolean uploadGeoData) {
		// The store object is locked as well as the dao, so this read-then-flag sequence cannot
		// interleave with clearAllMonitors, which takes the same outer lock.
		synchronized (MonitorStoreImpl.this) {
			List<MonitorJsonEnvelope> res = new ArrayList<MonitorJsonEnvelope>();

			ArrayList<String> ids = new ArrayList<String>();
			synchronized (dao) {
				dao.openReadable();
				Cursor cursor = dao.queryAll();
				if (cursor == null) {
					dao.close();
					return null;
				}

				// Every path through the loop body calls moveToNext once, so the loop ends after
				// the last row.
				cursor.moveToFirst();
				// column indices follow the column order of MonitorDao.queryAll()
				while (!cursor.isAfterLast()) {

					final boolean monitorEarmarked = cursor.getInt(MonitorDao.COLUMN_INDEX_EARMARKED) > 0;
					if (!monitorEarmarked) {
						final String monitorInternalId = cursor.getString(MonitorDao.COLUMN_INDEX_ID);
						final String monitorTypeStr = cursor.getString(MonitorDao.COLUMN_INDEX_TYPE);
						final String valueStr = cursor.getString(MonitorDao.COLUMN_INDEX_VALUE);
						try {
							JSONObject value = new JSONObject(valueStr);

							final long monitorTime = cursor.getLong(MonitorDao.COLUMN_INDEX_TIME);
							final int monitorSerialNumber = cursor.getInt(MonitorDao.COLUMN_INDEX_SERIAL);
							final int sessionSerialNumber = cursor.getInt(MonitorDao.COLUMN_INDEX_SESSION_SERIAL);

							// All column reads for this row happen before this move, because
							// afterwards the cursor points at the next row.
							cursor.moveToNext();
							// A row whose value is an empty JSON object is neither returned nor
							// earmarked, so it stays unearmarked and is read again on every call.
							if (value.length() > 0) {
								ids.add(monitorInternalId);
								MonitorJsonEnvelope monitor = new MonitorJsonEnvelope(
										monitorTime,
										MonitorType.parseName(monitorTypeStr),
										value, sessionSerialNumber,
										monitorSerialNumber, monitorInternalId);
								res.add(monitor);
							}

						} catch (JSONException e) {
							e.printStackTrace();
							// A row whose value is not valid JSON is skipped and stays
							// unearmarked.
							cursor.moveToNext();
						}
					} else {
						cursor.moveToNext();
					}
				}
				// The read connection is closed before reopening writable for the flag update;
				// both steps stay inside the dao lock, so no insert can slip in between them.
				cursor.close();
				dao.close();

				// EarMarking
				if (ids.size() > 0) {
					dao.openWritable();
					dao.markEarmarked(ids, true);
					dao.close();
				}

				// Callers get null instead of an empty list when no row qualified.
				if (res.size() == 0) {
					res = null;
				}
				
			}

			return res;
		}
	}

	@Override
	public final void pruneOldMonitors(final long systemTime, int days) {
		synchronized (dao) {
			dao.openWritable();
			// check count before deleting rows
			final int beforeCount = countAllRows();
			// An empty table skips the delete and the second count.
			if (beforeCount > 0) {

				// calc time (days back)
				long pruneBeforeTime = Math.max(systemTime - days * DateUtils.DAY_IN_MILLIS, 0L);

				// delete all rows before pruneBeforeTime
				dao.deleteBefore(pruneBeforeTime);

				// get count diff
				final int afterCount = countAllRows();
				final int diff = beforeCount - afterCount;
				if (afterCount < beforeCount) {
					PlacerLog.logInfo(String.format(
							"Deleted %d entries older than %d days", diff,
							days));
				}
			}
			dao.close();
		}
	}

	@Override
	public final void storeMonitor(MonitorJsonEnvelope monitor) {
		synchronized (dao) {
			dao.openWritable();
			storeEnvelope(monitor);
			dao.close();
		}
	}

	@Override
	public final void storeMonitors(Collection<MonitorJsonEnvelope> monitors) {
		synchronized (dao) {
			dao.openWritable();
			// All inserts share one transaction and commit together; a rejected insert returns -1
			// without throwing, so the other rows still commit. monitors must not be null.
			dao.beginTransaction();
			for (MonitorJsonEnvelope monitorJsonEnvelope : monitors) {
				storeEnvelope(monitorJsonEnvelope);
			}
			dao.commitTransaction();
			dao.close();
		}
	}

	@Override
	public final void clearMonitors(List<MonitorJsonEnvelope> monitorSet) {
		// This check also keeps deleteByIds from receiving an empty id list.
		if (monitorSet == null || monitorSet.size() == 0) {
			PlacerLog.logEnterWithArgs("Unable to clear monitor set");
		} else {
			ArrayList<String> ids = new ArrayList<String>();
			for (MonitorJsonEnvelope monitorJsonEnvelope : monitorSet) {
				// Internal ids are the row _ID values that earmarkMonitors put into each envelope.
				ids.add(monitorJsonEnvelope.getInternalId());
			}

			synchronized (dao) {
				dao.openWritable();
				dao.deleteByIds(ids);
				dao.close();
			}

			PlacerLog.logInfo("Location store cleared");
		}
	}

	@Override
	public final int getGeoDataCount() {
		synchronized (dao) {
			dao.openReadable();
			Cursor cursor = dao.queryGeoData();
			int count = 0;
			if (cursor != null) {
				count = cursor.getCount();
			}
			cursor.close();
			dao.close();
			return count;
		}
	}

	@Override
	public final void clearEarmarks() {
		
		int clearCount = 0;
		synchronized (dao) {
			dao.openWritable();
			clearCount = dao.clearEarmarks();
			dao.close();
		}

		if (clearCount > 0) {
			// Logged only when at least one row's flag was reset.
			PlacerLog.logDebugMessage(" clearAllEarmarks() cleard" + clearCount + " rows");
		}
	}

	@Override
	public final void clearAllMonitors() {
		synchronized (MonitorStoreImpl.this) {
			synchronized (dao) {
				dao.openWritable();
				dao.deleteAll();
				dao.close();
			}

			PlacerLog.logInfo("Location store cleared");
		}
	}
}
