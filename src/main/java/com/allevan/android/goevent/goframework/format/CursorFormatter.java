/*
 * Appends text built from the cursor's current row to the builder and returns the builder for
 * chaining.
 */
package com.allevan.android.goevent.goframework.format;

import android.content.Context;
import android.database.Cursor;

/**
 * Writes a text made from the cursor's row.
 */
public interface CursorFormatter {

	StringBuilder set(Context context, StringBuilder builder, Cursor cursor);
}
