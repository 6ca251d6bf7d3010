/*
 * Tag formatter for lists not split by date. It passes the offered and excluded ids to the
 * superclass and leaves the required list null.
 */
package com.allevan.android.goevent.goframework.tag.filtered;

import android.content.Context;

import com.allevan.android.goevent.goframework.tag.AbstractScheduleTagFormatter;

/**
 * Tags of a list that is not by date: offers the tags filterIds (all tags of the type when null)
 * and leaves out the shows of the tags excludeIds.
 */
public class ListFilteredTagFormatter extends AbstractScheduleTagFormatter {

	/** The callers' last flag changes nothing here. */
	public ListFilteredTagFormatter(Context context, OnTagFormatterListener listener, int[] filterIds, int[] excludeIds,
			int objectType, int textId, boolean flag) {
		super(context, listener, filterIds, null, excludeIds, objectType, textId);
	}
}
