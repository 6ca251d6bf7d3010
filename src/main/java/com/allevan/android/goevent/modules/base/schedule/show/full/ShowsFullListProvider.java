/*
 * Builds the SQL query behind the full list of shows, joining each show row with its venue. It can
 * narrow the list to one venue chosen through setVenueFilter. The filter held when getRequest runs
 * decides the extra WHERE fragment; with no filter the fragment is empty and every show that has a
 * matching venue is selected.
 */
package com.allevan.android.goevent.modules.base.schedule.show.full;

import android.app.Activity;

import com.allevan.android.goevent.goframework.filter.GOFilterPickerItem;
import com.allevan.android.goevent.goframework.provider.AdDataProvider;
import com.allevan.android.goevent.goframework.provider.DataProvider;

import java.util.Locale;
import com.allevan.android.goevent.Requests;

public class ShowsFullListProvider extends AdDataProvider {

	/**
	 * Null until setVenueFilter is called; getRequest reads it on every call, so a change applies
	 * to the next request built.
	 */
	private GOFilterPickerItem venueFilter;

	public ShowsFullListProvider(final Activity context, final DataProvider.DataProviderListener listener) {
		super(context, listener);
	}

	public void setVenueFilter(GOFilterPickerItem venueFilter) {
		this.venueFilter = venueFilter;
	}

	@Override
	protected boolean getTagFormatterInWhereCondition() {
		return true;
	}

	@Override
	public String getRequest() {
		final String venueCondition;
		if (venueFilter != null)
			venueCondition = String.format(Locale.US, Requests.SHOWS_VENUE_FILTER, venueFilter.getId());
		else
			venueCondition = "";

		// The ##TAG_FILTER## and ##SORT_ORDER## markers are not format specifiers, so
		// String.format leaves them unchanged in the returned text; only %1$s is replaced, by the
		// venue condition or by nothing.
		return String.format(
			Locale.US,
			"SELECT " +
					"ShowsExtended._id               AS Id, " +
					"ShowsExtended.object_type       AS ObjectType, " +
					"ShowsExtended.object_id         AS ObjectId, " +
					"ShowsExtended.object_title             AS Title, " +
					"ShowsExtended.object_photo_suffix AS PhotoSuffix, " +
					"Venues._id                      AS VenueId, " +
					"Venues.title                    AS VenueTitle, " +
					"ShowsExtended.date_start        AS ShowDateStart, " +
					"ShowsExtended.time_start        AS ShowTimeStart, " +
					"ShowsExtended.date_end          AS ShowDateEnd, " +
					"ShowsExtended.time_end          AS ShowTimeEnd, " +
					"ShowsExtended.ref_date          AS RefDate, " +
					"ShowsExtended.tags              AS Tags " +
					"FROM Venues, ShowsExtended " +
					"WHERE ShowsExtended.venue_id = Venues._id " +
					"%1$s " +
					"##TAG_FILTER## " +
					"ORDER BY ##SORT_ORDER## " +
					"ShowsExtended.object_title COLLATE LOCALIZED ASC",

			venueCondition);
	}

	@Override
	public int getLoaderId() {
		return 5;
	}

	@Override
	public int getDefaultObjectType() {
		return -1;
	}
}
