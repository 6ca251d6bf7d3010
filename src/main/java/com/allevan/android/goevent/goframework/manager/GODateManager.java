/*
 * Finds the schedule's days and picks the one to show. BackgroundDatesLoader runs the day query on
 * a worker thread and passes the list to its listeners on the main thread. getClosestDate then
 * chooses from that list the day that matches a given date, or failing that the nearest one.
 */
package com.allevan.android.goevent.goframework.manager;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;

import com.allevan.android.goevent.Requests;
import com.allevan.android.goevent.gcframework.sqlite.GCSQLiteUtils;
import com.allevan.android.goevent.gcframework.util.GCDateUtils;
import com.allevan.android.goevent.goframework.manager.model.DateInfo;
import com.allevan.android.goevent.goframework.sqlite.GOSQLiteProvider;
import com.allevan.android.goevent.goframework.tag.DateTagFormatter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The days of the schedule.
 */
public class GODateManager {

	private static GODateManager instance;

	private final Context context;

	public static GODateManager from(Context context) {
		if (instance == null || instance.context != context.getApplicationContext()) {
			instance = new GODateManager(context.getApplicationContext());
		}
		return instance;
	}

	private GODateManager(Context context) {
		this.context = context;
	}

	/** The day of the list that is the same day as date, else the nearest one; null for no days. */
	public Date getClosestDate(Date date, List<DateInfo> dates) {
		Date closest = null;
		// The loop returns at the first day that matches date, ignoring any later days.
		for (DateInfo info : dates) {
			if (GCDateUtils.isSameDay(info.date, date)) {
				return info.date;
			}
			// The comparison is strict, so when two days are equally far from date, the earlier
			// one in the list is kept.
			if (closest == null || Math.abs(info.date.getTime() - date.getTime()) < Math.abs(closest.getTime() - date.getTime())) {
				closest = info.date;
			}
		}
		return closest;
	}

	/** Reads the days that have shows of the formatter's tags (Requests.DATE_MANAGER), off the main thread. */
	public static class BackgroundDatesLoader extends AsyncTask<Void, Void, List<DateInfo>> {

		public interface DateLoaderListener {
			void onDatesLoaded(List<DateInfo> dates);
		}

		private final Context context;
		private final DateTagFormatter formatter;
		private final List<DateLoaderListener> listeners = new ArrayList<>();

		public BackgroundDatesLoader(Context context, DateTagFormatter formatter, DateLoaderListener listener) {
			// Only the application context is kept, so the task holds no activity.
			this.context = context.getApplicationContext();
			this.formatter = formatter;
			addDateLoaderListener(listener);
		}

		public void addDateLoaderListener(DateLoaderListener listener) {
			listeners.add(listener);
		}

		@Override
		protected List<DateInfo> doInBackground(Void... params) {
			// Without a formatter there is no tag condition, so all shows count.
			String condition = formatter != null ? formatter.getDatesTagCondition() : null;
			// All the days: the request's range is given as the widest one.
			String request = String.format(Requests.DATE_MANAGER, "0001-01-01", "9999-12-31")
					.replace("##TAG_FILTER##", condition == null ? "" : "AND (" + condition + ")");
			List<DateInfo> dates = new ArrayList<>();
			// The formatter's arguments are passed only together with its condition, so the
			// query's placeholders always match its arguments.
			Cursor cursor = GOSQLiteProvider.getInstance(context).getDatabase().rawQuery(request, condition == null ? null : formatter.getTagConditionArgs());
			try {
				while (cursor.moveToNext()) {
					DateInfo info = new DateInfo();
					// Only column 0, a SQLite date string, is read for each day.
					info.date = GCSQLiteUtils.dateFromSQLiteDate(cursor.getString(0));
					dates.add(info);
				}
			} finally {
				cursor.close();
			}
			return dates;
		}

		@Override
		protected void onPostExecute(List<DateInfo> dates) {
			// A copy is iterated, so a listener can add another listener while being told, without
			// a concurrent-modification error.
			for (DateLoaderListener listener : new ArrayList<>(listeners)) {
				listener.onDatesLoaded(dates);
			}
		}
	}
}
