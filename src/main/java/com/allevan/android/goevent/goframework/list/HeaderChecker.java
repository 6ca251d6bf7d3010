/*
 * Decides where sections break by comparing the current row's key with the previous row's key,
 * moving the shared cursor back and then restoring it.
 */
package com.allevan.android.goevent.goframework.list;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

/**
 * Section headers of a list: a row starts a section when its key differs from the previous row's.
 * The cursor is left on its row.
 */
public abstract class HeaderChecker {

	protected final Cursor cursor;

	public HeaderChecker(Cursor cursor) {
		this.cursor = cursor;
	}

	/** The section key of the cursor's row. */
	protected abstract String getKey(Cursor cursor);

	public boolean isHeaderNecessary() {
		int position = cursor.getPosition();
		String key = getKey(cursor);
		// Row 0 always starts a section, and moveToPosition restores the cursor even when
		// moveToPrevious fails.
		if (position == 0 || !cursor.moveToPrevious()) {
			cursor.moveToPosition(position);
			return true;
		}
		String previous = getKey(cursor);
		cursor.moveToPosition(position);
		// TextUtils.equals treats two nulls as equal, so consecutive rows without a key share one
		// section.
		return !TextUtils.equals(key, previous);
	}

	/** Appends the header of the cursor's row: its key. */
	public StringBuilder computeHeader(Context context, Cursor cursor, StringBuilder builder) {
		// Reads the key from the cursor argument, not from the field.
		String key = getKey(cursor);
		return key == null ? builder : builder.append(key);
	}
}
