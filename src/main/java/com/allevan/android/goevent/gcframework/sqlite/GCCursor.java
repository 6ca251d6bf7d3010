/*
 * Each lookup resolves the column index by name, so callers keep no index bookkeeping. Date and
 * time columns are parsed through GCSQLiteUtils.
 */
package com.allevan.android.goevent.gcframework.sqlite;

import android.database.Cursor;

import java.util.Date;

/**
 * Reads the current row of a cursor by column name; a missing column reads as 0 or null.
 */
public class GCCursor {

	public static int getInt(Cursor cursor, String column) {
		int index = cursor.getColumnIndex(column);
		return index < 0 ? 0 : cursor.getInt(index);
	}

	public static String getString(Cursor cursor, String column) {
		int index = cursor.getColumnIndex(column);
		return index < 0 ? null : cursor.getString(index);
	}

	public static Date getDate(Cursor cursor, String column) {
		// Reads the column as text and parses it as yyyy-MM-dd. Text in another form gives null.
		return GCSQLiteUtils.dateFromSQLiteDate(getString(cursor, column));
	}

	public static Date getTime(Cursor cursor, String column) {
		// Accepts both HH:mm:ss and HH:mm text.
		return GCSQLiteUtils.timeFromSQLiteDate(getString(cursor, column));
	}
}
