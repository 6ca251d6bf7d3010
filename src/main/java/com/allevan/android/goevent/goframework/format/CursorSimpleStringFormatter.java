/*
 * Appends the current row's value of one named column.
 */
package com.allevan.android.goevent.goframework.format;

import android.content.Context;
import android.database.Cursor;

/**
 * The value of one column.
 */
public class CursorSimpleStringFormatter implements CursorFormatter {

	private final String column;

	public CursorSimpleStringFormatter(String column) {
		this.column = column;
	}

	@Override
	public StringBuilder set(Context context, StringBuilder builder, Cursor cursor) {
		int index = cursor.getColumnIndex(column);
		// An unknown column or a NULL value appends nothing, and the builder comes back unchanged.
		String value = index < 0 ? null : cursor.getString(index);
		return value == null ? builder : builder.append(value);
	}
}
