/*
 * Loads every key and value of the configuration query into a map on first use. The typed getters
 * all read through that map. flush drops the map, so the next read queries again. getCurrentPeriod
 * queries the shows table on every call and is not cached.
 */
package com.allevan.android.goevent.goframework.manager;

import android.content.Context;
import android.database.Cursor;

import com.allevan.android.goevent.Requests;
import com.allevan.android.goevent.derivation.Constants;
import com.allevan.android.goevent.gcframework.sqlite.GCSQLiteUtils;
import com.allevan.android.goevent.goframework.sqlite.GOSQLiteProvider;

import java.util.Date;
import java.util.HashMap;

/**
 * The app's configuration (table AppConfiguration of the schedule database) and the period of the
 * event, whose days are those of the shows.
 */
public class GOConfigManager implements GOManager {

	private static GOConfigManager instance;

	private final Context context;
	/**
	 * Null until the first getString, and again after flush. Both methods are synchronized on the
	 * instance, so loading and dropping do not interleave.
	 */
	private HashMap<String, String> values;

	public static GOConfigManager from(Context context) {
		if (instance == null || instance.context != context.getApplicationContext()) {
			instance = new GOConfigManager(context.getApplicationContext());
		}
		return instance;
	}

	private GOConfigManager(Context context) {
		this.context = context;
	}

	/** The value of the key, or null when it is not configured. */
	public synchronized String getString(String key) {
		if (values == null) {
			values = new HashMap<>();
			// Column 0 is the key and column 1 is the value. If a key appears twice, its last row
			// wins.
			Cursor cursor = GOSQLiteProvider.getInstance(context).getDatabase().rawQuery(Requests.CONFIG_REQUEST, null);
			try {
				while (cursor.moveToNext()) {
					values.put(cursor.getString(0), cursor.getString(1));
				}
			} finally {
				cursor.close();
			}
		}
		return values.get(key);
	}

	/** True for the values "1" and "true". */
	public boolean getBoolean(String key) {
		String value = getString(key);
		// The "1" check is exact, and "true" ignores case. For example, "TRUE" gives true, while
		// "yes" or null gives false.
		return "1".equals(value) || "true".equalsIgnoreCase(value);
	}

	/** 0 when the key is not configured or not a number. */
	public int getInt(String key) {
		try {
			// A missing key makes trim throw, and that is caught here. Surrounding spaces are
			// allowed, so " 12 " gives 12.
			return Integer.parseInt(getString(key).trim());
		} catch (NullPointerException | NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * Where today stands against the days of the event (the first and last days of the shows), the
	 * first day moved by startOffsetDays and the last by endOffsetDays. Without shows it is Before.
	 */
	public Constants.GOSchedulePeriod getCurrentPeriod(int startOffsetDays, int endOffsetDays) {
		// SQLite's DATE with an "N days" modifier moves the date. For example, startOffsetDays -1
		// starts the period one day before the first show.
		Cursor cursor = GOSQLiteProvider.getInstance(context).getDatabase().rawQuery(
				"SELECT DATE(MIN(ref_date), ? || ' days'), DATE(MAX(ref_date), ? || ' days') FROM Shows",
				new String[] { String.valueOf(startOffsetDays), String.valueOf(endOffsetDays) });
		try {
			// With no shows, MIN returns NULL in a single row, so the first column is null.
			if (!cursor.moveToFirst() || cursor.isNull(0)) {
				return Constants.GOSchedulePeriod.Before;
			}
			// The dates are compared as strings. This only matches calendar order if today's
			// string has the same year-month-day form that DATE returns.
			String today = GCSQLiteUtils.sqliteDateString(new Date());
			if (today.compareTo(cursor.getString(0)) < 0) {
				return Constants.GOSchedulePeriod.Before;
			}
			// Both ends count as During, because only a strictly later day is After.
			return today.compareTo(cursor.getString(1)) > 0 ? Constants.GOSchedulePeriod.After : Constants.GOSchedulePeriod.During;
		} finally {
			cursor.close();
		}
	}

	/** The period of the event days themselves. */
	public Constants.GOSchedulePeriod getGoliveAwareCurrentPeriod() {
		return getCurrentPeriod(0, 0);
	}

	@Override
	public synchronized void flush(Context context) {
		values = null;
	}
}
