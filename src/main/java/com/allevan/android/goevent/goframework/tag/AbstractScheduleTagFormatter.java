/*
 * Reads the tags of one object type into a list when it is built. For the required, excluded and
 * chosen tags, it then builds a SQL condition on ShowsTags and its arguments, in matching order.
 * Subclasses give the object type, the id sets and the text id. The listener is called on the main
 * thread once the list is filled.
 */
package com.allevan.android.goevent.goframework.tag;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.allevan.android.goevent.Requests;
import com.allevan.android.goevent.goframework.manager.GOTagManager;
import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.allevan.android.goevent.goframework.sqlite.GOSQLiteProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Tags of a schedule list, read from the Tags table for one object type: the tags to choose from,
 * the chosen tag, and the SQL condition that keeps the rows of the chosen tag (through ShowsTags),
 * within the required tags and without the excluded ones. The listener hears once the tags are read.
 */
public abstract class AbstractScheduleTagFormatter implements ListTagFormatter {

	public interface OnTagFormatterListener {
		void onTagFormatterInitialized(ListTagFormatter listTagFormatter);
	}

	private final List<GOTagManager.Tag> tags = new ArrayList<>();
	private final int textId;
	private final int[] requiredIds;
	private final int[] excludedIds;
	/**
	 * Null means no tag is chosen, and then no condition is added for it.
	 */
	private GOTagManager.Tag currentTag;

	/**
	 * offeredIds: the tags to choose from (null for all of the type, less the excluded ones);
	 * requiredIds: rows must have one of these tags; excludedIds: rows with one of these are left out.
	 */
	protected AbstractScheduleTagFormatter(Context context, final OnTagFormatterListener listener, int[] offeredIds,
			int[] requiredIds, int[] excludedIds, int objectType, int textId) {
		this.textId = textId;
		this.requiredIds = requiredIds;
		this.excludedIds = excludedIds;
		// Columns used: 0 id, 2 object type, 3 name, 4 colour.
		Cursor cursor = GOSQLiteProvider.getInstance(context).getDatabase().rawQuery(Requests.TAG_REQUEST, null);
		try {
			while (cursor.moveToNext()) {
				int id = cursor.getInt(0);
				// Excluded wins over offered: offered {1, 4} with excluded {4} keeps only tag 1 of
				// the given type.
				if (cursor.getInt(2) == objectType && (offeredIds == null || contains(offeredIds, id)) && !contains(excludedIds, id)) {
					tags.add(new GOTagManager.Tag(id, cursor.getString(3), parseColor(cursor.getString(4))));
				}
			}
		} finally {
			cursor.close();
		}
		if (listener != null) {
			// Posted even when built on the main thread, so the listener runs only after this
			// constructor and any subclass constructor have returned.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					listener.onTagFormatterInitialized(AbstractScheduleTagFormatter.this);
				}
			});
		}
	}

	/** Whether the ids (may be null) hold the id. */
	public static boolean contains(int[] ids, int id) {
		if (ids != null) {
			for (int value : ids) {
				if (value == id) {
					return true;
				}
			}
		}
		return false;
	}

	/** A tag colour as the database holds it, with or without "#"; 0 when empty or unreadable. */
	public static int parseColor(String color) {
		try {
			// "FF0000" becomes "#FF0000"; a string that Color.parseColor() rejects, such as "abc",
			// gives 0.
			return TextUtils.isEmpty(color) ? 0 : Color.parseColor(color.startsWith("#") ? color : "#" + color);
		} catch (IllegalArgumentException e) {
			return 0;
		}
	}

	@Override
	public List getTagList() {
		// The live list, not a copy.
		return tags;
	}

	@Override
	public String getMainSelectorText(Context context) {
		// Null when no text resource has that id.
		return GOTextManager.from(context).getString(textId);
	}

	public GOTagManager.Tag getCurrentTag() {
		return currentTag;
	}

	public void setCurrentTag(GOTagManager.Tag currentTag) {
		this.currentTag = currentTag;
	}

	/** The colour of the row's first tag in its Tags column (ids separated by commas) that is listed here, else 0. */
	@Override
	public int getTagColorForCurrentItem(Context context, Cursor cursor) {
		int index = cursor.getColumnIndex("Tags");
		// A missing Tags column gives 0.
		String value = index < 0 ? null : cursor.getString(index);
		if (value != null) {
			for (String id : value.split(",")) {
				for (GOTagManager.Tag tag : tags) {
					// The row's order decides: with Tags "3,7" and only tag 7 listed here, tag 7's
					// colour is returned; with both listed, tag 3's is returned.
					if (id.trim().equals(String.valueOf(tag.id))) {
						return tag.color;
					}
				}
			}
		}
		return 0;
	}

	@Override
	public String getTagCondition() {
		return getTagCondition("ShowsExtended");
	}

	/** The condition on the rows of table (a table or view of shows), with a ? for each of its values. */
	protected String getTagCondition(String table) {
		List<String> parts = new ArrayList<>();
		if (requiredIds != null && requiredIds.length > 0) {
			// With required {1, 2} and tag 5 chosen, this gives ShowsExtended._id IN (SELECT ...
			// tag_id IN (?,?)) AND ShowsExtended._id IN (SELECT ... tag_id = ?), with the
			// arguments 1, 2, 5.
			parts.add(table + "._id IN (SELECT object_id FROM ShowsTags WHERE tag_id IN (" + placeholders(requiredIds.length) + "))");
		}
		if (excludedIds != null && excludedIds.length > 0) {
			parts.add(table + "._id NOT IN (SELECT object_id FROM ShowsTags WHERE tag_id IN (" + placeholders(excludedIds.length) + "))");
		}
		if (currentTag != null) {
			parts.add(table + "._id IN (SELECT object_id FROM ShowsTags WHERE tag_id = ?)");
		}
		// Null rather than an empty string when there is nothing to filter.
		return parts.isEmpty() ? null : TextUtils.join(" AND ", parts);
	}

	/** The values of the condition's ? marks, in order. */
	@Override
	public String[] getTagConditionArgs() {
		List<String> args = new ArrayList<>();
		// The order required, excluded, chosen must stay that of the parts in getTagCondition(),
		// since the marks are filled by position.
		for (int[] ids : new int[][] { requiredIds, excludedIds, currentTag != null ? new int[] { currentTag.id } : null }) {
			if (ids != null) {
				for (int id : ids) {
					args.add(String.valueOf(id));
				}
			}
		}
		// Null rather than an empty array, so GOSQLiteCursorLoader then passes the request's own
		// arguments alone.
		return args.isEmpty() ? null : args.toArray(new String[0]);
	}

	private static String placeholders(int count) {
		// Callers always pass at least 1; for 3 this gives "?,?,?".
		String[] marks = new String[count];
		Arrays.fill(marks, "?");
		return TextUtils.join(",", marks);
	}
}
