/*
 * Joins the non-empty texts of its parts with a dash separator. Any part that is not a formatter
 * is treated as a column name.
 */
package com.allevan.android.goevent.goframework.format;

import android.content.Context;
import android.database.Cursor;

/**
 * The texts of several parts, formatters or column names, that are not empty, joined by " - ".
 */
public class CursorCombinedFormatter implements CursorFormatter {

	private final Object[] parts;

	public CursorCombinedFormatter(Object[] parts) {
		this.parts = parts;
	}

	@Override
	public StringBuilder set(Context context, StringBuilder builder, Cursor cursor) {
		boolean first = true;
		for (Object part : parts) {
			// Any other part becomes a column name through String.valueOf.
			CursorFormatter formatter = part instanceof CursorFormatter ? (CursorFormatter) part : new CursorSimpleStringFormatter(String.valueOf(part));
			// Each part writes to its own builder so that empty results can be dropped. Parts
			// giving A, an empty text and B yield A - B, with no doubled separator.
			String text = formatter.set(context, new StringBuilder(), cursor).toString();
			if (!text.isEmpty()) {
				builder.append(first ? "" : " - ").append(text);
				first = false;
			}
		}
		return builder;
	}
}
