/*
 * Formats dates in the locale from GOLocaleManager, so month and day names follow the app's
 * language rather than the device's. formatWith builds one schedule line from separate date and
 * time values.
 */
package com.allevan.android.goevent.gcframework.util;

import android.content.Context;

import com.allevan.android.goevent.goframework.manager.GOLocaleManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Date formatting in the language of the app.
 */
public class GCDateUtils {

	public enum DateFormat {
		HHmm("HH:mm"), EEEdMMMM("EEE d MMMM"), dMMMMyyyy("d MMMM yyyy");

		private final String pattern;

		DateFormat(String pattern) {
			this.pattern = pattern;
		}
	}

	public static String formatDate(Context context, DateFormat format, Date date) {
		// A new formatter per call, using the default time zone.
		return new SimpleDateFormat(format.pattern, GOLocaleManager.from(context).getLocale()).format(date);
	}

	public static boolean isSameDay(Date first, Date second) {
		Calendar a = Calendar.getInstance();
		Calendar b = Calendar.getInstance();
		a.setTime(first);
		b.setTime(second);
		// Compares the year as well as the day of the year, so 6 July of two different years is
		// not the same day.
		return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
	}

	/**
	 * "Fri 6 July, 20:00 - 21:15": the start day, then the start and end times that are known. The end
	 * day is named too when it differs from the start day.
	 */
	public static String formatWith(Context context, Date startDate, Date startTime, Date endDate, Date endTime) {
		StringBuilder builder = new StringBuilder();
		if (startDate != null) {
			builder.append(formatDate(context, DateFormat.EEEdMMMM, startDate));
		}
		if (startTime != null) {
			// The comma follows only a day, so with no start date the text begins with the time.
			builder.append(builder.length() > 0 ? ", " : "").append(formatDate(context, DateFormat.HHmm, startTime));
		}
		// Without an end time nothing is written after the start, even when endDate is set.
		if (endTime != null) {
			builder.append(" - ");
			// An end on the same day, or a missing date, shows only the end time. A show that ends
			// after midnight gives "Fri 6 July, 23:00 - Sat 7 July, 01:00".
			if (endDate != null && startDate != null && !isSameDay(startDate, endDate)) {
				builder.append(formatDate(context, DateFormat.EEEdMMMM, endDate)).append(", ");
			}
			builder.append(formatDate(context, DateFormat.HHmm, endTime));
		}
		return builder.toString();
	}
}
