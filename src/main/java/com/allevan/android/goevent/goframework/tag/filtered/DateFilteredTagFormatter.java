/*
 * Date-list formatter that never requires tags. Its ids only narrow the tags offered and the tags
 * excluded, and both constructors end in the same superclass call.
 */
package com.allevan.android.goevent.goframework.tag.filtered;

import android.content.Context;

import com.allevan.android.goevent.goframework.tag.DateTagFormatter;

/**
 * Offers the tags filterIds (all tags of the type when null) to choose from, and leaves out the
 * shows of the tags excludeIds.
 */
public class DateFilteredTagFormatter extends DateTagFormatter {

	public DateFilteredTagFormatter(Context context, OnTagFormatterListener listener, int[] filterIds, int objectType, int textId) {
		// With no excluded ids, nothing is left out on that account.
		this(context, listener, filterIds, null, objectType, textId);
	}

	public DateFilteredTagFormatter(Context context, OnTagFormatterListener listener, int[] filterIds, int[] excludeIds,
			int objectType, int textId) {
		// The required list is always null here, whereas DateRestrictedTagFormatter passes its ids
		// there as well.
		super(context, listener, filterIds, null, excludeIds, objectType, textId);
	}
}
