/*
 * Builds the detail page of one venue: it supplies the venue query, the component list from
 * VENUE_COMPONENTS, and the items for two components, passing every other component to the base
 * class. The locate component gives a button that opens a map, either the map the venue belongs to
 * or a single marker built from the venue's coordinates. The shows component queries the database
 * directly for the shows held at the venue and turns each row into a tappable item. Both builders
 * read values such as Id, Latitude and PinColor through getGeneralValue, names that match the
 * aliases in the venue query.
 */
package com.allevan.android.goevent.modules.base.schedule.venue;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.allevan.android.goevent.derivation.DetailViewConfiguration;
import com.allevan.android.goevent.derivation.FeatureHelper;
import com.allevan.android.goevent.gcframework.sqlite.GCCursor;
import com.allevan.android.goevent.gcframework.sqlite.GCSQLiteUtils;
import com.allevan.android.goevent.gcframework.util.GCDateUtils;
import com.allevan.android.goevent.goframework.GODetailsIntent;
import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.allevan.android.goevent.goframework.manager.map.GOMapManager;
import com.allevan.android.goevent.goframework.manager.map.model.Map;
import com.allevan.android.goevent.goframework.sqlite.GOSQLiteProvider;
import com.allevan.android.goevent.goframework.tag.filtered.ListFilteredTagFormatter;
import com.allevan.android.goevent.goframework.widget.detail.item.GOButtonItem;
import com.allevan.android.goevent.goframework.widget.detail.item.GOItem;
import com.allevan.android.goevent.goframework.widget.detail.item.GOTitleItem;
import com.allevan.android.goevent.modules.base.schedule.DetailFragment;
import com.allevan.android.goevent.modules.googlemap.GOMarker;
import com.allevan.android.goevent.modules.googlemap.GoogleMapFragment;
import com.allevan.android.goevent.goframework.util.GOUtils;

import greendroid.widget.item.Item;

import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class VenueDetailFragment extends DetailFragment {

	public VenueDetailFragment() {
		super(GOUtils.BaseType.VENUE, false);
	}

	/**
	 * The column aliases here are the names later passed to getGeneralValue, such as Latitude,
	 * VenueTitle and PinImage, so renaming one means changing its lookup too. Title and subtitle
	 * are each selected twice under two aliases, and TagType is the constant 4 in the row.
	 */
	@Override
	protected String getGlobalRequest() {
		// The venue id placeholder is filled in by the base class
		return "SELECT " +
				"Venues._id             AS Id, " +
				"Venues.title            AS Title, " +
				"Venues.subtitle        AS Subtitle, " +
				"Venues.photo_credit    AS PhotoCredit, " +
				"Venues.photo_credit2    AS PhotoCredit2, " +
				"Venues.photo_suffix   AS PhotoSuffix, " +
				"Venues.photo_suffix2  AS PhotoSuffix2, " +
				"Venues.gps_latitude    AS Latitude, " +
				"Venues.gps_longitude   AS Longitude, " +
				"Venues.title            AS VenueTitle, " +
				"Venues.subtitle        AS VenueSubtitle, " +
				"Venues.description        AS Description, " +
				"Venues.link1            AS Link1, " +
				"Venues.link2            AS Link2, " +
				"Venues.link3            AS Link3, " +
				"Venues.link4            AS Link4, " +
				"Venues.link5            AS Link5, " +
				"Venues.link6            AS Link6, " +
				"Venues.generic1       AS Generic1, " +
				"Venues.generic2       AS Generic2, " +
				"Venues.generic3       AS Generic3, " +
				"Venues.generic4       AS Generic4, " +
				"Venues.generic5       AS Generic5, " +
				"Venues.generic6       AS Generic6, " +
				"Venues.tags         AS Tags, " +
				"Venues.pin_image     AS PinImage, " +
				"Venues.pin_color     AS PinColor, " +
				"4                   AS TagType " +
				"FROM Venues WHERE Venues._id = %1$d";
	}

	@Override
	protected DetailViewConfiguration.DetailComponent[] getComponents() {
		return DetailViewConfiguration.VENUE_COMPONENTS;
	}

	@Override
	protected ArrayList<Item> getComponentItems(final DetailViewConfiguration.DetailComponent component) {

		final ArrayList<Item> items;
		// Only LOCATE and SHOWS are built here; a null list from createLocateItems, returned when
		// the hide flag is set, is passed back as is.
		switch (component) {
			case LOCATE:
				items = createLocateItems();
				break;
			case SHOWS:
				items = createShowsItems();
				break;
			default:
				items = super.getComponentItems(component);
		}

		return items;
	}

	/**
	 * Create the items for the locate.
	 * </p>
	 * @return the items.
	 */
	private ArrayList<Item> createLocateItems() {
		final Bundle args = getArguments();

		// Do not add button if the flag is set
		if (args.getBoolean("com.allevan.android.goevent.extra.HIDE_LOCATE_ON_MAP", false))
			return null;

		final ArrayList<Item> items = new ArrayList<Item>();

		// Locate on map button
		final int venueId = Integer.parseInt(getGeneralValue("Id"));
		// A venue that belongs to a map opens that map focused on the venue; otherwise the marker
		// path below is used. The Id parsed just above is text from the venue row, so parseInt
		// throws if it is empty or not a number.
		final GOMapManager mapManager = GOMapManager.from(getContext());
		final Map map = mapManager.getMapForVenueId(venueId);

		final Bundle mapArguments = new Bundle();
		// Without a map, a marker is built only when both coordinates are non-empty; if either is
		// missing, mapArguments stays empty.
		if (map == null) {
			if (!TextUtils.isEmpty(getGeneralValue("Latitude")) && !TextUtils.isEmpty(getGeneralValue("Longitude"))) {
				// parseDouble throws if a coordinate is present but not a valid number.
				final double latitude = Double.parseDouble(getGeneralValue("Latitude"));
				final double longitude = Double.parseDouble(getGeneralValue("Longitude"));
				final String title = getGeneralValue("VenueTitle");
				final String subtitle = getGeneralValue("VenueSubtitle");
				final String photoSuffix = getGeneralValue("PhotoSuffix");
				final String pinImage = getGeneralValue("PinImage");
				final String pinColor = getGeneralValue("PinColor");
				mapArguments.putSerializable(GoogleMapFragment.ARGS_VENUE_INFOS, new GOMarker.VenueInfos(latitude, longitude, venueId, title, subtitle, photoSuffix, pinImage, pinColor));
			}
		} else {
			// The map case passes ids only, the map's id and the venue to focus, instead of a full
			// marker description.
			mapArguments.putInt(GoogleMapFragment.ARGS_MAP_ID, map.getId());
			mapArguments.putInt(GoogleMapFragment.ARGS_FOCUSED_VENUE_ID, venueId);
		}

		// An empty bundle means neither a map nor coordinates were found; clickIntent is then
		// null, no button is added, and the list holds only what addTopPadding puts in.
		final Intent clickIntent = mapArguments.size() > 0 ? FeatureHelper.createModalFragmentActivity(getContext(), GoogleMapFragment.class, mapArguments) : null;

		if (clickIntent != null) {
			final GOTextManager textManager = GOTextManager.from(getActivity());
			items.add(new GOButtonItem(textManager.getString(51540), "detail_button_locate", new View.OnClickListener() {
				final Intent intent = clickIntent;
				@Override
				public void onClick(final View v) {
					// The modal map activity is started from the clicked view's context.
					v.getContext().startActivity(intent);
				}
			}));
		}

		// Top padding
		addTopPadding(items);

		return items;
	}

	/**
	 * Returns separators and padding around the venue's show items, with a title prepended only
	 * when at least one show row was kept.
	 */
	private ArrayList<Item> createShowsItems() {
		final ArrayList<Item> items = new ArrayList<Item>();

		// This one formatter is passed both to sqliteRequestsFormat for the request and to
		// getTagColorForCurrentItem for each row's color.
		final ListFilteredTagFormatter formatter = new ListFilteredTagFormatter(getActivity(), null, null, null, 1, 51301, false);
		// ShowDateStart is taken from ref_date, not date_start; rows are ordered by ref_date, then
		// start date, start time, end time, then localized title.
		final String requestFormat =
				"SELECT " +
						"ShowsExtended.object_type                       AS ObjectType, " +
						"ShowsExtended.object_id                         AS ObjectId, " +
						"ShowsExtended.object_title                             AS Title, " +
						"ShowsExtended.object_subtitle                          AS Subtitle, " +
						"ShowsExtended.object_photo_suffix AS PhotoSuffix, " +
						"Venues.title                            AS VenueTitle, " +
						"Venues.subtitle                         AS VenueSubtitle, " +
						"Venues.gps_latitude                     AS Latitude, " +
						"Venues.gps_longitude                    AS Longitude, " +
						"Venues.pin_image                        AS PinImage, " +
						"Venues.pin_color                        AS PinColor, " +
						"ShowsExtended._id                               AS Id, " +
						"ShowsExtended.ref_date                          AS ShowDateStart, " +
						"ShowsExtended.time_start                        AS ShowTimeStart, " +
						"ShowsExtended.date_end                          AS ShowDateEnd, " +
						"ShowsExtended.time_end                          AS ShowTimeEnd, " +
						"ShowsExtended.tags                              AS Tags, " +
						"1                                               AS TagType, " +
						"(SELECT COUNT(Shows._id) FROM Shows WHERE Venues._id = Shows.venue_id) AS NbObjects " +
						"FROM Venues, ShowsExtended " +
						"WHERE Venues._id = %1$d " +
						"AND ShowsExtended.venue_id = Venues._id " +
						"##TAG_FILTER## " +
						"ORDER BY ShowsExtended.ref_date, ShowsExtended.date_start, ShowsExtended.time_start, ShowsExtended.time_end, ShowsExtended.object_title COLLATE LOCALIZED ASC";
		// %1$d is filled with getGoEventId() and compared with the venue id; Locale.US keeps its
		// digits ASCII.
		final String sqliteRequest = GCSQLiteUtils.sqliteRequestsFormat(String.format(Locale.US, requestFormat, getGoEventId()), formatter, null);
		final SQLiteDatabase database = GOSQLiteProvider.getInstance(getActivity()).getDatabase();
		// A null cursor yields no show items, so no title is added either.
		final Cursor cursor = GCSQLiteUtils.rawQuery(database, sqliteRequest);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				final int objectId = GCCursor.getInt(cursor, "ObjectId");
				final Date startDate = GCCursor.getDate(cursor, "ShowDateStart");
				// Rows with no start date or with ObjectId 0 produce no item.
				if (startDate == null || objectId == 0) {
					continue;
				}

				final Date startTime = GCCursor.getTime(cursor, "ShowTimeStart");
				// The end date is set to the start date, so each date line uses the show's start
				// day for both ends and only the end time differs.
				final Date endDate = startDate;
				final Date endTime = GCCursor.getTime(cursor, "ShowTimeEnd");
				final String dateDetail = GCDateUtils.formatWith(getContext(), startDate, startTime, endDate, endTime);
				final int objectType = GCCursor.getInt(cursor, "ObjectType");

				final GOItem item = new GOItem();
				// The tag carries a detail intent built from the row's object type and id.
				item.setTag(GODetailsIntent.createFragmentIntent(getContext(), objectType, objectId));
				item.title = GCCursor.getString(cursor, "Title");
				item.setSubtitle(dateDetail);
				item.setSubtitleIcon(1);
				item.objectId = objectId;
				item.objectType = objectType;
				item.photoSuffix = GCCursor.getString(cursor, "PhotoSuffix");
				// Reads the color for the row the cursor is on, so it has to run before the next
				// moveToNext.
				item.tagColor = formatter.getTagColorForCurrentItem(getActivity(), cursor);
				items.add(item);
			}

			// The cursor is closed only after every row has been read into items.
			cursor.close();
		}

		// Add title item
		if (items.size() > 0) {
			final GOTextManager textManager = GOTextManager.from(getActivity());
			// Index 0 puts the title above the shows; with three kept rows the list becomes the
			// title plus three items before separators and padding are added.
			items.add(0, new GOTitleItem(textManager.getString(51532)));
		}

		// Separators
		addSeparators(items, true);

		// Top padding
		addTopPadding(items);

		return items;
	}
}
