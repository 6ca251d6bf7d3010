/*
 * Finds a row's tag colour by walking the ids in its Tags column and querying the Tags table once
 * for each id. It stops at the first id that gives a colour that parses.
 */
package com.allevan.android.goevent.goframework.tag.basic;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.text.TextUtils;

import com.allevan.android.goevent.goframework.sqlite.GOSQLiteProvider;

/**
 * The tag colour of a row: the colour of the first tag of its Tags column (ids separated by
 * commas) that has one, among the tags of the row's TagType (an object type) when it has that column.
 */
public class ListCellBasicTagFormatter {

	public int getTagColorForCurrentItem(Context context, Cursor cursor) {
		int tagsIndex = cursor.getColumnIndex("Tags");
		int typeIndex = cursor.getColumnIndex("TagType");
		// A missing column reads as null: with no Tags column the result is 0, and with no TagType
		// column the object_type test is left out of the query.
		String tags = tagsIndex < 0 ? null : cursor.getString(tagsIndex);
		String type = typeIndex < 0 ? null : cursor.getString(typeIndex);
		if (tags != null) {
			// Ids are trimmed, so "3, 7" queries 3 and then 7; once one gives a colour, the later
			// ids are not queried.
			for (String id : tags.split(",")) {
				Cursor tag = GOSQLiteProvider.getInstance(context).getDatabase().rawQuery(type == null
						? "SELECT color FROM Tags WHERE _id = ?" : "SELECT color FROM Tags WHERE _id = ? AND object_type = ?",
						type == null ? new String[] { id.trim() } : new String[] { id.trim(), type });
				try {
					if (tag.moveToFirst() && !TextUtils.isEmpty(tag.getString(0))) {
						String color = tag.getString(0);
						// A colour stored as FF8800 gets its # added, while #FF8800 is used as it
						// is.
						return Color.parseColor(color.startsWith("#") ? color : "#" + color);
					}
				} catch (IllegalArgumentException e) {
					// Not a colour: the next tag may have one.
				} finally {
					tag.close();
				}
			}
		}
		// 0 is a fully transparent colour; it is returned when no tag gave one.
		return 0;
	}
}
