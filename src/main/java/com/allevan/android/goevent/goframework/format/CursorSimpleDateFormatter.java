/*
 * Reads one string column of the current row, parses it by kind as a date, a time or a date and
 * time, and appends it in the given format.
 */
package com.allevan.android.goevent.goframework.format;

import android.content.Context;
import android.database.Cursor;

import com.allevan.android.goevent.gcframework.sqlite.GCSQLiteUtils;
import com.allevan.android.goevent.gcframework.util.GCDateUtils;

import java.util.Date;

/**
 * A column holding a date (kind 0, yyyy-MM-dd), a time (kind 1, HH:mm[:ss]) or a date and time
 * (kind 2), written in the given format.
 */
public class CursorSimpleDateFormatter implements CursorFormatter {

	private final String column;
	private final GCDateUtils.DateFormat format;
	private final int kind;

	public CursorSimpleDateFormatter(String column, GCDateUtils.DateFormat format, int kind) {
		this.column = column;
		this.format = format;
		this.kind = kind;
	}

	@Override
	public StringBuilder set(Context context, StringBuilder builder, Cursor cursor) {
		int index = cursor.getColumnIndex(column);
		// A missing column gives null instead of an exception, because getColumnIndex returns -1
		// for it.
		String value = index < 0 ? null : cursor.getString(index);
		Date date = kind == 0 ? GCSQLiteUtils.dateFromSQLiteDate(value)
				: kind == 1 ? GCSQLiteUtils.timeFromSQLiteDate(value) : GCSQLiteUtils.datetimeFromSQLiteDate(value);
		// When parsing gives null, nothing is appended, so a combined formatter drops this part.
		return date == null ? builder : builder.append(GCDateUtils.formatDate(context, format, date));
	}
}
