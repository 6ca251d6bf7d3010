/*
 * Date-list formatter whose one id list serves as both the offered tags and the required tags,
 * with nothing excluded.
 */
package com.allevan.android.goevent.goframework.tag.restricted;

import android.content.Context;

import com.allevan.android.goevent.goframework.tag.DateTagFormatter;

/**
 * Keeps only the shows of the tags restrictedIds, and offers those tags to choose from.
 */
public class DateRestrictedTagFormatter extends DateTagFormatter {

	public DateRestrictedTagFormatter(Context context, OnTagFormatterListener listener, int[] restrictedIds, int objectType, int textId) {
		// The same array goes in twice, so the offered and required tags can never differ.
		super(context, listener, restrictedIds, restrictedIds, null, objectType, textId);
	}
}
