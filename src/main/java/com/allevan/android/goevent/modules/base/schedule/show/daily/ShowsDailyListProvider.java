/*
 * Builds the query for one day's shows. The owner sets the day with setSelectedDate, and
 * getRequest turns that day into an SQLite date string inside the date filter of the list request.
 * Until a day is set, loaderInfoIsValid answers false whatever the base class says.
 */
package com.allevan.android.goevent.modules.base.schedule.show.daily;

import android.app.Activity;

import com.allevan.android.goevent.Requests;
import com.allevan.android.goevent.gcframework.sqlite.GCSQLiteUtils;
import com.allevan.android.goevent.goframework.provider.AdDataProvider;
import com.allevan.android.goevent.goframework.provider.DataProvider;

import java.util.Date;
import java.util.Locale;

/**
 * Supplies the shows of one day (their reference date), with the app's banner ad among them.
 */
public class ShowsDailyListProvider extends AdDataProvider {

	private Date selectedDate;

	public ShowsDailyListProvider(final Activity context, final DataProvider.DataProviderListener listener) {
		super(context, listener);
	}

	public void setSelectedDate(Date selectedDate) {
		this.selectedDate = selectedDate;
	}

	@Override
	protected boolean getTagFormatterInWhereCondition() {
		return true;
	}

	@Override
	public String getRequest() {
		// The date filter is formatted first and then placed into the list request. Both use
		// Locale.US, so the digits stay ASCII whatever the device locale is.
		return String.format(Locale.US, Requests.SHOWS_LIST,
				String.format(Locale.US, Requests.SHOWS_DATE_FILTER, GCSQLiteUtils.sqliteDateString(selectedDate)));
	}

	/** Nothing is loaded before a day is chosen. */
	@Override
	protected boolean loaderInfoIsValid() {
		return super.loaderInfoIsValid() && selectedDate != null;
	}

	@Override
	public int getLoaderId() {
		return 6;
	}

	@Override
	public int getDefaultObjectType() {
		return -1;
	}
}
