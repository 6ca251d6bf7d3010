/*
 * Supplies timeline show rows from the local SQLite database through DataProvider. getRequest
 * builds the SQL, and createCursor wraps it with the tag formatter in a GOSQLiteCursorLoader.
 * Results are passed on through onDataReady. The query joins shows to venues, fills in a missing
 * end time and flags whether one existed.
 */
package com.allevan.android.goevent.modules.timeline;

import android.app.Activity;

import com.allevan.android.goevent.goframework.provider.DataProvider;
import com.allevan.android.goevent.goframework.sqlite.GOSQLiteCursorLoader;
import com.allevan.android.goevent.goframework.util.GOUtils;

import java.util.ArrayList;

public class TimelineProvider extends DataProvider {

    public TimelineProvider(Activity activity, final DataProviderListener listener) {
        super(activity, listener);
    }

    /**
     * The query's ##TAG_FILTER## placeholder follows existing WHERE conditions; createCursor
     * passes this value to the loader with the tag formatter.
     */
    @Override
    protected boolean getTagFormatterInWhereCondition() {
        return true;
    }

    // SQL query listing the shows with their venue, sorted by venue then start time.
    @Override
    public String getRequest() {
        // When time_end is null, the end is start plus 75 minutes, and DATE(DATETIME(...)) lets
        // the end date roll over. Example: a 23:30 start ends at 00:45 on the next day.
        // ShowHasTimeEnd is 0 for these computed ends. The comma join with the venue condition
        // drops shows whose venue row is missing. "sort_order IS NULL ASC" puts venues that have a
        // sort order first, because false sorts as 0.
        return "SELECT "
            + "ShowsExtended._id           AS Id, "
            + "ShowsExtended.object_id     AS ObjectId, "
            + "ShowsExtended.object_type   AS ObjectType, "
            + "ShowsExtended.object_title         AS Title, "
            + "ShowsExtended.ref_date      AS RefDate, "

            + "Venues._id                  AS VenueId, "
            + "Venues.title                AS VenueTitle, "

            + "ShowsExtended.date_start    AS ShowDateStart, "
            + "ShowsExtended.time_start    AS ShowTimeStart, "
            + "CASE WHEN ShowsExtended.time_end IS NULL THEN DATE(DATETIME(ShowsExtended.date_start, ShowsExtended.time_start, '+75 minutes')) ELSE ShowsExtended.date_end END AS ShowDateEnd, "
            + "CASE WHEN ShowsExtended.time_end IS NULL THEN time(ShowsExtended.time_start, '+75 minutes') ELSE ShowsExtended.time_end END AS ShowTimeEnd, "
            + "DATETIME(ShowsExtended.date_start, ShowsExtended.time_start) AS ShowDateTimeStart, "
            + "CASE WHEN ShowsExtended.time_end IS NULL THEN DATETIME(ShowsExtended.date_start, ShowsExtended.time_start, '+75 minutes') ELSE DATETIME(ShowsExtended.date_end, ShowsExtended.time_end) END AS ShowDateTimeEnd, "
            + "CASE WHEN ShowsExtended.time_end IS NULL THEN 0 ELSE 1 END AS ShowHasTimeEnd, "

            + "ShowsExtended.tags          AS Tags, "
            + "1                           AS TagType, "
            + "ShowsExtended.object_photo_suffix AS PhotoSuffix "

            + "FROM ShowsExtended, Venues "
            + "WHERE ShowsExtended.venue_id = Venues._id "
            + "AND ShowsExtended.date_start IS NOT NULL "
            + "AND ShowsExtended.time_start IS NOT NULL "
            + "##TAG_FILTER## "

            + "ORDER BY Venues.sort_order IS NULL ASC, "
            + "Venues.sort_order ASC, "
            + "Venues.title COLLATE LOCALIZED ASC, "
            + "ShowsExtended.date_start, "
            + "ShowsExtended.time_start, "
            + "Title COLLATE LOCALIZED ASC";
    }

    @Override
    public int getLoaderId() {
        return 1024;
    }

    @Override
    public int getDefaultObjectType() {
        return -1;
    }

    @Override
    protected GOSQLiteCursorLoader createCursor() {

        // The query text is passed still holding ##TAG_FILTER##, together with the tag formatter
        // and the where-condition flag.
        return new GOSQLiteCursorLoader(
                this.context,
                this.getRequest(),
                this.tagFormatter,
                getTagFormatterInWhereCondition(),
                null);
    }

    @Override
    protected boolean loaderInfoIsValid() {

        // Loader info counts as valid only while the activity reference is set.
        return this.activity != null;
    }

    @Override
    public void onDataReady(final ArrayList<GOUtils.BaseType> data) {

        super.onDataReady(data);
    }

}
