/*
 * Contract between a list screen and its tag filter. The screen reads the tags to offer and the
 * selector's label, colours each row from its cursor, and puts the chosen tag's condition and its
 * arguments into its own query.
 */
package com.allevan.android.goevent.goframework.tag;

import android.content.Context;
import android.database.Cursor;

import java.util.List;

/**
 * Tags of a list: the tags to choose from, the tag colour of a row, and the SQL condition of the
 * chosen tag, which replaces ##TAG_FILTER## in the list's request.
 */
public interface ListTagFormatter {

	List getTagList();

	String getMainSelectorText(Context context);

	int getTagColorForCurrentItem(Context context, Cursor cursor);

	/** The condition that keeps the rows of the chosen tag, or null to keep every row. */
	String getTagCondition();

	/** The values of the condition's ? marks, in order, or null. */
	default String[] getTagConditionArgs() { return null; }
}
