/*
 * Lists one day's shows through a daily provider and offers two sort orders. The provider is
 * created before the base's onCreate, and the views and dates are set up once the tag formatter is
 * ready. Each change of day or order updates the provider and runs it again. An order sets the
 * list's section headers through its HeaderChecker. The hour order also picks the row to scroll to
 * first through NotOverIndexFinder.
 */
package com.allevan.android.goevent.modules.base.schedule.show.daily;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.Requests;
import com.allevan.android.goevent.gcframework.sqlite.GCSQLiteUtils;
import com.allevan.android.goevent.goframework.list.HeaderChecker;
import com.allevan.android.goevent.goframework.list.SmartIndexFinder;
import com.allevan.android.goevent.goframework.tag.AbstractScheduleTagFormatter;
import com.allevan.android.goevent.goframework.tag.ListTagFormatter;
import com.allevan.android.goevent.goframework.widget.sort.GOSortOrderView;
import com.allevan.android.goevent.modules.base.schedule.show.BaseShowsListFragment;

import java.util.Date;

/**
 * The shows of the day chosen in the date picker, by hour or by venue.
 */
public class ShowsDailyListFragment extends BaseShowsListFragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Set before the base restores the saved day into a daily provider.
		provider = new ShowsDailyListProvider(getActivity(), this);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void tagFormatterInitialized(ListTagFormatter formatter, View view) {
		super.tagFormatterInitialized(formatter, view);
		// initViewsAndLoadDates needs a schedule formatter, so the formatter is cast to one.
		initViewsAndLoadDates(view, (AbstractScheduleTagFormatter) formatter);
	}

	@Override
	protected GOSortOrderView.GOSortOrderItem[] getSortOrders(Context context) {
		return new GOSortOrderView.GOSortOrderItem[] {
				new ByHour(context.getString(R.string.shows_sort_by_hour)),
				new ByVenue(context.getString(R.string.shows_sort_by_venue))
		};
	}

	@Override
	public void onSelectSortOrder(GOSortOrderView.GOSortOrderItem sortOrderItem) {
		super.onSelectSortOrder(sortOrderItem);
		// A new adapter, as for a new tag, scrolls to the order's smart index.
		mAdapter = null;
		// The order is set before run, so the new query uses it.
		provider.setSortOrder(sortOrderItem);
		provider.run();
	}

	@Override
	protected void setDateSelectedAndScroll(Date date) {
		super.setDateSelectedAndScroll(date);
		((ShowsDailyListProvider) provider).setSelectedDate(date);
		provider.run();
	}

	/** By start time, a header for each hour; the first show that is not over comes first. */
	static class ByHour extends GOSortOrderView.GOSortOrderItem {

		ByHour(String title) {
			super(title, Requests.SHOWS_LIST_SORT_ORDER_BY_HOUR);
		}

		@Override
		public HeaderChecker getHeaderChecker(Cursor cursor) {
			return new HeaderChecker(cursor) {
				@Override
				protected String getKey(Cursor cursor) {
					String time = cursor.getString(cursor.getColumnIndex("ShowTimeStart"));
					// The header key is the first two characters plus ":00", so a start time of
					// 21:45 gives 21:00. A null or one-character time gives a null key.
					return time == null || time.length() < 2 ? null : time.substring(0, 2) + ":00";
				}
			};
		}

		@Override
		public SmartIndexFinder getSmartIndexFinder(Cursor cursor) {
			return new NotOverIndexFinder(cursor);
		}
	}

	/** By venue, a header for each venue. */
	static class ByVenue extends GOSortOrderView.GOSortOrderItem {

		ByVenue(String title) {
			super(title, Requests.SHOWS_LIST_SORT_ORDER_BY_VENUE);
		}

		@Override
		public HeaderChecker getHeaderChecker(Cursor cursor) {
			return new HeaderChecker(cursor) {
				@Override
				protected String getKey(Cursor cursor) {
					// The key is the venue title, and rows that share it fall under one header.
					return cursor.getString(cursor.getColumnIndex("VenueTitle"));
				}
			};
		}
	}

	/**
	 * The first row whose show is not over: it ends at its end time (on its end day, else its start
	 * day), or 75 minutes after its start without one. -1 when every show is over.
	 */
	static class NotOverIndexFinder extends SmartIndexFinder<Cursor> {

		NotOverIndexFinder(Cursor cursor) {
			super(cursor);
		}

		@Override
		public int getPreferredPosition() {
			// The position is saved and restored at the end because the list reads from this same
			// cursor.
			int position = data.getPosition();
			long now = System.currentTimeMillis();
			int preferred = -1;
			// Moves to before the first row so moveToNext starts at row 0; the loop stops at the
			// first match.
			data.moveToPosition(-1);
			while (preferred < 0 && data.moveToNext()) {
				String startDay = data.getString(data.getColumnIndex("ShowDateStart"));
				String endDay = data.getString(data.getColumnIndex("ShowDateEnd"));
				String endTime = data.getString(data.getColumnIndex("ShowTimeEnd"));
				// With an end time, the end is that time on the end day, or on the start day when
				// the end day is null. Without one, the start day and start time are parsed, and
				// 75 minutes are added below.
				Date end = endTime != null
						? GCSQLiteUtils.datetimeFromSQLiteDate((endDay != null ? endDay : startDay) + " " + endTime)
						: GCSQLiteUtils.datetimeFromSQLiteDate(startDay + " " + data.getString(data.getColumnIndex("ShowTimeStart")));
				// 75 * 60000 ms is 4,500,000 ms, so a show starting at 20:00 with no end time
				// counts as over after 21:15. A row whose date parses to null is skipped.
				if (end != null && (endTime != null ? end.getTime() : end.getTime() + 75 * 60000L) > now) {
					preferred = data.getPosition();
				}
			}
			data.moveToPosition(position);
			// Stays -1 when no show is running or still to come, including for an empty cursor.
			return preferred;
		}
	}
}
