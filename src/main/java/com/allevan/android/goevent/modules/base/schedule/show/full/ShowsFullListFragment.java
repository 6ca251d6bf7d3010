/*
 * Lists every day's shows, limited to one venue when the arguments name one. onCreate builds a
 * ShowsFullListProvider with that venue filter and hands it to the base class. The tag formatter
 * callback then sets up the views and loads the dates. The only sort order, ByDay, both orders the
 * rows and gives each day its own header.
 */
package com.allevan.android.goevent.modules.base.schedule.show.full;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;

import com.allevan.android.goevent.Requests;
import com.allevan.android.goevent.gcframework.sqlite.GCSQLiteUtils;
import com.allevan.android.goevent.gcframework.util.GCDateUtils;
import com.allevan.android.goevent.goframework.filter.GOFilterPickerItem;
import com.allevan.android.goevent.goframework.list.HeaderChecker;
import com.allevan.android.goevent.goframework.tag.AbstractScheduleTagFormatter;
import com.allevan.android.goevent.goframework.tag.ListTagFormatter;
import com.allevan.android.goevent.goframework.widget.sort.GOSortOrderView;
import com.allevan.android.goevent.modules.base.schedule.show.BaseShowsListFragment;

import java.util.Date;

/**
 * The shows of every day, by day, of the venue of ARGS_VENUE_FILTER (of every venue without it).
 */
public class ShowsFullListFragment extends BaseShowsListFragment {

	/** Serializable GOFilterPickerItem argument: the venue whose shows are listed. */
	public static final String ARGS_VENUE_FILTER = "com.allevan.android.goevent.goframework.args.VENUE_FILTER";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The provider is set before super.onCreate, so it is in place when the base class's
		// onCreate runs.
		ShowsFullListProvider fullListProvider = new ShowsFullListProvider(getActivity(), this);
		// getArguments() must not be null here, and a missing venue key gives a null filter.
		fullListProvider.setVenueFilter((GOFilterPickerItem) getArguments().getSerializable(ARGS_VENUE_FILTER));
		provider = fullListProvider;
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void tagFormatterInitialized(ListTagFormatter formatter, View view) {
		super.tagFormatterInitialized(formatter, view);
		// The cast requires the formatter given to this list to be an
		// AbstractScheduleTagFormatter.
		initViewsAndLoadDates(view, (AbstractScheduleTagFormatter) formatter);
	}

	/** The one order, so the sort bar stays hidden. */
	@Override
	protected GOSortOrderView.GOSortOrderItem[] getSortOrders(Context context) {
		return new GOSortOrderView.GOSortOrderItem[] { new ByDay() };
	}

	@Override
	public void onSelectSortOrder(GOSortOrderView.GOSortOrderItem sortOrderItem) {
		super.onSelectSortOrder(sortOrderItem);
		// The chosen order is passed to the provider as well as to the base class.
		provider.setSortOrder(sortOrderItem);
	}

	/** By day (the show's reference day), then as by hour; a header for each day. */
	static class ByDay extends GOSortOrderView.GOSortOrderItem {

		ByDay() {
			// There is no label. The ORDER BY sorts by ShowsExtended.ref_date first and then by
			// the hour order, so each day's rows sit together under their header.
			super(null, "ShowsExtended.ref_date, " + Requests.SHOWS_LIST_SORT_ORDER_BY_HOUR);
		}

		@Override
		public HeaderChecker getHeaderChecker(Cursor cursor) {
			return new HeaderChecker(cursor) {
				@Override
				protected String getKey(Cursor cursor) {
					// The grouping key is the raw RefDate text, taken from the cursor's current
					// row.
					return cursor.getString(cursor.getColumnIndex("RefDate"));
				}

				@Override
				public StringBuilder computeHeader(Context context, Cursor cursor, StringBuilder builder) {
					// The key is parsed back into a Date. If it cannot be parsed (null), nothing
					// is appended; otherwise the day is appended in the EEEdMMMM format.
					Date day = GCSQLiteUtils.dateFromSQLiteDate(getKey(cursor));
					return day == null ? builder : builder.append(GCDateUtils.formatDate(context, GCDateUtils.DateFormat.EEEdMMMM, day));
				}
			};
		}
	}
}
