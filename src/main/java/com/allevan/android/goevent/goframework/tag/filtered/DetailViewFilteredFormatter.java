/*
 * Builds one object's tag list by reading every row of the tag request once. It keeps the rows
 * whose id appears in the object's tag string, applying the object type check and the optional
 * filter. The constructor fixes the type and the filter, and getTags can then be called for any
 * number of objects.
 */
package com.allevan.android.goevent.goframework.tag.filtered;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.allevan.android.goevent.Requests;
import com.allevan.android.goevent.goframework.manager.GOTagManager;
import com.allevan.android.goevent.goframework.sqlite.GOSQLiteProvider;
import com.allevan.android.goevent.goframework.tag.AbstractScheduleTagFormatter;
import com.allevan.android.goevent.goframework.util.GOUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The tags that a detail screen shows for an object: those of the object's Tags column (ids separated
 * by commas) that are tags of its type (venues: table VenueTags, others: Tags of that object type),
 * within filterIds when given, in the order of the tag tables.
 */
public class DetailViewFilteredFormatter {

	private final int objectType;
	private final int[] filterIds;

	public DetailViewFilteredFormatter(int objectType, int[] filterIds) {
		this.objectType = objectType;
		this.filterIds = filterIds;
	}

	public List<GOTagManager.Tag> getTags(Context context, String tagsValue) {
		List<GOTagManager.Tag> tags = new ArrayList<>();
		// A null or empty tag string gives an empty list without touching the database.
		if (TextUtils.isEmpty(tagsValue)) {
			return tags;
		}
		List<String> ids = new ArrayList<>();
		// Ids stay as text, and each row's int id is turned back into text to match them; a " 12"
		// in the string matches tag 12 after trimming.
		for (String id : tagsValue.split(",")) {
			ids.add(id.trim());
		}
		boolean venue = objectType == GOUtils.BaseType.VENUE;
		Cursor cursor = GOSQLiteProvider.getInstance(context).getDatabase().rawQuery(venue ? Requests.VENUE_TAG_REQUEST : Requests.TAG_REQUEST, null);
		try {
			while (cursor.moveToNext()) {
				int id = cursor.getInt(0);
				// Venue rows carry no object type column, so every venue tag counts; other rows
				// keep only the tags of this object's type.
				boolean ofType = venue || cursor.getInt(2) == objectType;
				if (ofType && ids.contains(String.valueOf(id)) && (filterIds == null || AbstractScheduleTagFormatter.contains(filterIds, id))) {
					// Column positions differ: venue rows hold title and colour at 2 and 3, while
					// other rows hold them at 3 and 4, after the type at 2.
					String title = cursor.getString(venue ? 2 : 3);
					int color = AbstractScheduleTagFormatter.parseColor(cursor.getString(venue ? 3 : 4));
					// The order follows the cursor rows, so "9,4" still lists tag 4 first when the
					// request returns it first. A repeated id yields only one tag.
					tags.add(venue ? new GOTagManager.VenueTag(id, title, color) : new GOTagManager.Tag(id, title, color));
				}
			}
		} finally {
			cursor.close();
		}
		return tags;
	}
}
