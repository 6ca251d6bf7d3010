/*
 * Reads the home screen rows once into a map ordered by start date, and flush drops that map.
 * getCurrentHomeFeature returns the feature of the latest row whose start is not after the given
 * date.
 */
package com.allevan.android.goevent.goframework.manager;

import android.content.Context;
import android.database.Cursor;

import com.allevan.android.goevent.Requests;
import com.allevan.android.goevent.gcframework.sqlite.GCSQLiteUtils;
import com.allevan.android.goevent.goframework.sqlite.GOSQLiteProvider;

import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

/**
 * The feature that the home screen opens, by date (table MobileHomeScreen): each row names the
 * feature shown from its date_start on.
 */
public class GOMobileHomeScreenManager implements GOManager {

	private static GOMobileHomeScreenManager instance;

	private final Context context;
	/**
	 * The map is sorted by start date, so floorEntry can find the row in effect. Null until the
	 * first call, and again after flush.
	 */
	private TreeMap<Date, String> features;

	public static GOMobileHomeScreenManager from(Context context) {
		if (instance == null || instance.context != context.getApplicationContext()) {
			instance = new GOMobileHomeScreenManager(context.getApplicationContext());
		}
		return instance;
	}

	private GOMobileHomeScreenManager(Context context) {
		this.context = context;
	}

	/** The slug of the latest row that has started at date, or null when none has. */
	public synchronized String getCurrentHomeFeature(Date date) {
		if (features == null) {
			features = new TreeMap<>();
			Cursor cursor = GOSQLiteProvider.getInstance(context).getDatabase().rawQuery(Requests.HOME_SCREENS_REQUEST, null);
			try {
				while (cursor.moveToNext()) {
					// A start is parsed first as a date-time, then as a plain date. Rows that fail
					// both are skipped.
					Date start = GCSQLiteUtils.datetimeFromSQLiteDate(cursor.getString(0));
					if (start == null) {
						start = GCSQLiteUtils.dateFromSQLiteDate(cursor.getString(0));
					}
					if (start != null) {
						// If two rows share a start, the later row read wins.
						features.put(start, cursor.getString(1));
					}
				}
			} finally {
				cursor.close();
			}
		}
		// floorEntry gives the greatest start that is not after date. For example, with rows
		// starting on days A and B, a date between them gives A's feature, and a date before A
		// gives null.
		Map.Entry<Date, String> entry = features.floorEntry(date);
		return entry == null ? null : entry.getValue();
	}

	@Override
	public synchronized void flush(Context context) {
		features = null;
	}
}
