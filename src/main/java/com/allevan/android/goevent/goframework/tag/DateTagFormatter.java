/*
 * Schedule tag formatter for lists by date. Its constructor passes every setting straight to
 * AbstractScheduleTagFormatter unchanged, and it adds only one thing: a way to read the
 * superclass's tag condition written against the Shows table.
 */
package com.allevan.android.goevent.goframework.tag;

import android.content.Context;

/**
 * Tags of a list of shows by date: the same condition also chooses the days that have shows
 * (GODateManager.BackgroundDatesLoader), on the Shows table.
 */
public abstract class DateTagFormatter extends AbstractScheduleTagFormatter {

	protected DateTagFormatter(Context context, OnTagFormatterListener listener, int[] offeredIds, int[] requiredIds,
			int[] excludedIds, int objectType, int textId) {
		super(context, listener, offeredIds, requiredIds, excludedIds, objectType, textId);
	}

	/** The condition on the Shows table, with the values of getTagConditionArgs. */
	public String getDatesTagCondition() {
		return getTagCondition("Shows");
	}
}
