/*
 * Runs a raw query on the schedule database in the background and manages the resulting cursor. It
 * caches the last cursor, delivers it again on start, and reloads after a content change. It
 * closes replaced, canceled and reset cursors unless setAutocloseOnReset(false) was called.
 */
package com.allevan.android.goevent.goframework.sqlite;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.database.Cursor;

import com.allevan.android.goevent.gcframework.sqlite.GCSQLiteUtils;
import com.allevan.android.goevent.goframework.tag.ListTagFormatter;

/**
 * Loads the rows of a request of the schedule database, its ##TAG_FILTER## and ##SORT_ORDER##
 * placeholders filled, with selection arguments for its ? parameters.
 */
public class GOSQLiteCursorLoader extends AsyncTaskLoader<Cursor> {

	private final String request;
	private final String[] selectionArgs;
	private boolean autocloseOnReset = true;
	private Cursor cursor;

	public GOSQLiteCursorLoader(Context context, String request, ListTagFormatter tagFormatter, boolean tagInWhere,
			String sortOrder, String[] selectionArgs) {
		super(context);
		this.request = GCSQLiteUtils.sqliteRequestsFormat(request, tagFormatter, tagInWhere, sortOrder);
		// The tag condition's values follow the request's own: the tag filter stands after its other conditions.
		String[] tagArgs = tagFormatter != null && request.contains("##TAG_FILTER##") ? tagFormatter.getTagConditionArgs() : null;
		// Request arguments {"5"} with tag values {"3", "7"} give {"5", "3", "7"}; when either is
		// null, the other is used alone.
		this.selectionArgs = tagArgs == null ? selectionArgs : selectionArgs == null ? tagArgs : concat(selectionArgs, tagArgs);
	}

	private static String[] concat(String[] first, String[] second) {
		String[] all = java.util.Arrays.copyOf(first, first.length + second.length);
		System.arraycopy(second, 0, all, first.length, second.length);
		return all;
	}

	public GOSQLiteCursorLoader(Context context, String request, ListTagFormatter tagFormatter, boolean tagInWhere,
			String[] selectionArgs) {
		this(context, request, tagFormatter, tagInWhere, null, selectionArgs);
	}

	public GOSQLiteCursorLoader(Context context, String request, String sortOrder, String[] selectionArgs) {
		this(context, request, null, false, sortOrder, selectionArgs);
	}

	/** Whether the loader closes its cursor when it is reset; a caller that closes it itself says no. */
	public void setAutocloseOnReset(boolean autocloseOnReset) {
		this.autocloseOnReset = autocloseOnReset;
	}

	@Override
	public Cursor loadInBackground() {
		Cursor result = GOSQLiteProvider.getInstance(getContext()).getDatabase().rawQuery(request, selectionArgs);
		// Fills the cursor window here, off the main thread.
		result.getCount();
		return result;
	}

	@Override
	public void deliverResult(Cursor data) {
		// A result that arrives after a reset is closed rather than kept.
		if (isReset()) {
			closeIfAllowed(data);
			return;
		}
		Cursor old = cursor;
		cursor = data;
		if (isStarted()) {
			super.deliverResult(data);
		}
		// The old cursor is closed only after the new one has been delivered, so the client never
		// holds a closed cursor; a cursor delivered again is not closed.
		if (old != null && old != data) {
			closeIfAllowed(old);
		}
	}

	@Override
	protected void onStartLoading() {
		if (cursor != null) {
			deliverResult(cursor);
		}
		// takeContentChanged() also clears the flag, so one change causes exactly one reload.
		if (takeContentChanged() || cursor == null) {
			forceLoad();
		}
	}

	@Override
	protected void onStopLoading() {
		cancelLoad();
	}

	@Override
	public void onCanceled(Cursor data) {
		closeIfAllowed(data);
	}

	@Override
	protected void onReset() {
		onStopLoading();
		closeIfAllowed(cursor);
		cursor = null;
	}

	private void closeIfAllowed(Cursor data) {
		// This flag guards every close in the loader, not only the one in onReset().
		if (autocloseOnReset && data != null && !data.isClosed()) {
			data.close();
		}
	}
}
