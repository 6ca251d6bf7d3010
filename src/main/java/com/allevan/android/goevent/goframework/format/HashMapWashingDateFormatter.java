/*
 * Formats a row's time range from a GODatabaseHashMap and puts the start day in front when it
 * differs from the row's day.
 */
package com.allevan.android.goevent.goframework.format;

import android.content.Context;

import com.allevan.android.goevent.gcframework.util.GCDateUtils;
import com.allevan.android.goevent.goframework.model.GODatabaseHashMap;

import java.util.Date;

/**
 * The times of a row, "20:00 - 21:15", from five fields: start date, start time, end date, end
 * time and the day the row belongs to. A start on another day than that one (after midnight) is
 * given with its day.
 */
public class HashMapWashingDateFormatter {

	/**
	 * Must hold at least five names, because index 4 is read.
	 */
	private final String[] fieldNames;

	public HashMapWashingDateFormatter(String[] fieldNames) {
		this.fieldNames = fieldNames;
	}

	public StringBuilder append(Context context, StringBuilder builder, GODatabaseHashMap item) {
		Date startDate = item.getDate(fieldNames[0]);
		Date startTime = item.getTime(fieldNames[1]);
		Date endTime = item.getTime(fieldNames[3]);
		Date day = item.getDate(fieldNames[4]);
		// Example: a show listed on Friday that starts on Saturday from 01:00 to 02:00 gives the
		// Saturday date, a comma, then 01:00 - 02:00.
		if (startDate != null && day != null && !GCDateUtils.isSameDay(startDate, day)) {
			builder.append(GCDateUtils.formatDate(context, GCDateUtils.DateFormat.EEEdMMMM, startDate)).append(", ");
		}
		if (startTime != null) {
			builder.append(GCDateUtils.formatDate(context, GCDateUtils.DateFormat.HHmm, startTime));
		}
		if (endTime != null) {
			// An end time with no start time still writes the dash, giving - 21:15.
			builder.append(" - ").append(GCDateUtils.formatDate(context, GCDateUtils.DateFormat.HHmm, endTime));
		}
		return builder;
	}
}
