/*
 * Builds the ordered list of display models for the discover screen from a SQLite query that
 * depends on the current schedule period. getState resolves that period once and caches it;
 * getRequest and getSortOrder use it to pick either the events-and-artists query or the shows
 * query. The loader runs that query, and onLoadFinished turns each row into a CellModel, adds a
 * festival header, day headers and an ad row, then passes the list to the listener. run() clears
 * the cached period and restarts loader 268, so the period, the query and the "now" inside it are
 * all worked out again.
 */
package com.allevan.android.goevent.modules.base.discover;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.Context;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.allevan.android.goevent.derivation.Constants;
import com.allevan.android.goevent.gcframework.sqlite.GCCursor;
import com.allevan.android.goevent.gcframework.sqlite.GCSQLiteUtils;
import com.allevan.android.goevent.gcframework.util.GCDateUtils;
import com.allevan.android.goevent.goframework.audio.GOAudioConstants;
import com.allevan.android.goevent.goframework.audio.spotify.GOSpotify;
import com.allevan.android.goevent.goframework.format.CursorCombinedFormatter;
import com.allevan.android.goevent.goframework.format.CursorFormatter;
import com.allevan.android.goevent.goframework.format.CursorSimpleDateFormatter;
import com.allevan.android.goevent.goframework.format.CursorSimpleStringFormatter;
import com.allevan.android.goevent.goframework.manager.GOAdManager;
import com.allevan.android.goevent.goframework.manager.GOConfigManager;
import com.allevan.android.goevent.goframework.manager.GOLocaleManager;
import com.allevan.android.goevent.goframework.sqlite.GOSQLiteCursorLoader;
import com.allevan.android.goevent.goframework.sqlite.GOSQLiteProvider;
import com.allevan.android.goevent.goframework.tag.basic.ListCellBasicTagFormatter;
import com.allevan.android.goevent.goframework.util.GOLinkRecognizer;
import com.allevan.android.goevent.modules.ads.Ad;
import com.allevan.android.goevent.modules.base.audio.streamingservice.deezer.DeezerUtils;
import com.allevan.android.goevent.modules.base.audio.streamingservice.qobuz.QobuzUtils;
import com.allevan.android.goevent.modules.base.discover.models.AdModel;
import com.allevan.android.goevent.modules.base.discover.models.CellModel;
import com.allevan.android.goevent.modules.base.discover.models.DailyHeaderModel;
import com.allevan.android.goevent.modules.base.discover.models.FestivalHeaderModel;
import com.allevan.android.goevent.modules.base.discover.models.Model;

import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import com.allevan.android.goevent.Requests;

/**
 * Acts as the loader callbacks for its own query and as a Runnable that triggers a reload; the
 * listener receives results only while it is set.
 */
public class DiscoverProvider implements LoaderManager.LoaderCallbacks<Cursor>, Runnable {

    /**
     * The six link columns, scanned in this order; the first one holding a recognized audio link
     * wins, so the order decides which link a cell plays.
     */
    private static String[] linkColumns = new String[]{"Link1", "Link2", "Link3", "Link4", "Link5", "Link6"};
    /**
     * One recognizer shared by every instance, used only for its fast link-type check.
     */
    private static GOLinkRecognizer linkRecognizer = new GOLinkRecognizer();

    private DiscoverProviderListener listener;
    private Ad adBanner;

    /**
     * Index of the festival header in the last built list, or null when there is none; being
     * non-null also blocks a second header during the same load.
     */
    private Integer specialHeaderPosition = null;

    protected Context context;
    protected Activity activity;

    /**
     * Cached period and ended-flag; null means "recompute on next getState", which is what run()
     * relies on.
     */
    private Constants.GOSchedulePeriod state;
    private Boolean showsEnded;

    public interface DiscoverProviderListener {
        void discoverCellsLoaded(ArrayList<Model> discoverModels, @Nullable Integer specialHeaderPosition);

        void discoverCellsLoadError();
    }

    public DiscoverProvider(Activity activity) {
        super();

        this.activity = activity;
        this.context = activity.getBaseContext();
        // Read once at construction; when it is null, no ad row is ever inserted.
        this.adBanner = GOAdManager.from(context).getAdBanner();
    }

    public void setDiscoverListener(DiscoverProviderListener listener) {
        this.listener = listener;
    }

    public void unsetDiscoverListener() {
        this.listener = null;
    }

    /**
     * True only when the query returns a row whose first column is a non-empty datetime earlier
     * than the current time; a null cursor, no row or an empty value all give false.
     */
    private boolean hasShowsEnded() {
        boolean ended = false;
        Cursor cursor = GCSQLiteUtils.rawQuery(GOSQLiteProvider.getInstance(this.context).getDatabase(), Requests.DISCOVER_LAST_SHOW_DATETIME);
        if (cursor != null) {
            if (cursor.moveToNext()) {
                String dateString = cursor.getString(0);
                ended = (!TextUtils.isEmpty(dateString) && (GCSQLiteUtils.datetimeFromSQLiteDate(dateString).getTime() < new Date().getTime()));
            }
            cursor.close();
        }
        return ended;
    }

    /**
     * Computed lazily and then reused, so getRequest, getSortOrder and cursorAsCellModel all see
     * the same period for a given load. Example: config says During and the last show's datetime
     * has passed, so the result is After; config says During, shows remain and
     * "discover_during_mode" is false, so the result is Before.
     */
    public Constants.GOSchedulePeriod getState() {
        if (this.state == null) {
            this.state = GOConfigManager.from(this.activity).getGoliveAwareCurrentPeriod();
            // Queried only on the first call after construction or run(), and it is queried
            // whatever the configured period is.
            if (this.showsEnded == null) {
                this.showsEnded = hasShowsEnded();
            }

            if (this.state == Constants.GOSchedulePeriod.During && this.showsEnded) {
                this.state = Constants.GOSchedulePeriod.After;
            } else if (this.state == Constants.GOSchedulePeriod.During && !GOConfigManager.from(this.context).getBoolean("discover_during_mode")) {
                this.state = Constants.GOSchedulePeriod.Before;
            }
        }
        return this.state;
    }

    // Loader

    private GOSQLiteCursorLoader createLoader(Context context) {
        // In During the sort order is null because the shows query already carries its own ORDER
        // BY.
        return new GOSQLiteCursorLoader(context, getRequest(), getSortOrder(), null);
    }

    private String getRequest() {
        String request = null;
        // Only the three listed periods produce a query; for any other value the request stays
        // null.
        switch (getState()) {
            case Before:
            case After:
                request = getOffRequest();
                break;
            case During:
                request = getOnRequest();
        }
        return request;
    }

    private String getSortOrder() {
        String sortOrder = null;
        // Only Before and After get a sort order; During falls through and leaves it null.
        switch (getState()) {
            case Before:
            case After:
                sortOrder = getOffSortOrder();
        }
        return sortOrder;
    }

    protected String getOffSortOrder() {
        String sortOrder = null;
        switch (getSortMode()) {
            case Alphabetical:
                sortOrder = Requests.DISCOVER_SORT_ORDER_ALPHABETICAL;
                break;
            case HeadlinersThenAlphabetical:
                sortOrder = Requests.DISCOVER_SORT_ORDER_HEADLINERS_THEN_ALPHABETICAL;
                break;
            case HeadlinersThenRandom:
                sortOrder = Requests.DISCOVER_SORT_ORDER_HEADLINERS_THEN_RANDOM;
                break;
            case Random:
                sortOrder = Requests.DISCOVER_SORT_ORDER_RANDOM;
                break;
        }
        return sortOrder;
    }

    /**
     * Returns the data that are not show related: a union selecting all discoverable
     * events and artists. The ordering is left as the ##SORT_ORDER## placeholder.
     */
    protected String getOffRequest() {
        // Substituted into the %1$s slot right after the derived table; empty, it adds nothing to
        // the query.
        String subRequest = "";

        // Events are tagged 0 and artists 2 in both ObjectType and TagType. UNION ALL keeps every
        // discoverable row from both tables, and ##SORT_ORDER## is left in the text for the chosen
        // sort clause.
        String request = "SELECT ObjectType, ObjectId, Id, Title, Subtitle, PhotoSuffix, Link1, Link2, Link3, Link4, Link5, Link6, SortOrder, Tags, TagType FROM ( SELECT 0                   AS ObjectType, Events._id          AS ObjectId, Events._id          AS Id, Events.title        AS Title, Events.subtitle     AS Subtitle, Events.photo_suffix AS PhotoSuffix, Events.link1        AS Link1, Events.link2        AS Link2, Events.link3        AS Link3, Events.link4        AS Link4, Events.link5        AS Link5, Events.link6        AS Link6, Events.sort_order   AS SortOrder, Events.tags         AS Tags, 0                   AS TagType FROM Events WHERE Events.discoverable = 1 UNION ALL SELECT 2                    AS ObjectType, Artists._id          AS ObjectId, Artists._id          AS Id, Artists.title        AS Title, Artists.subtitle     AS Subtitle, Artists.photo_suffix AS PhotoSuffix, Artists.link1        AS Link1, Artists.link2        AS Link2, Artists.link3        AS Link3, Artists.link4        AS Link4, Artists.link5        AS Link5, Artists.link6        AS Link6, Artists.sort_order   AS SortOrder, Artists.tags         AS Tags, 2                    AS TagType FROM Artists WHERE Artists.discoverable = 1 ) %1$s ORDER BY ##SORT_ORDER##";

        return String.format(Locale.US, request, subRequest);
    }

    /**
     * Returns the discoverable shows with their on-air state, ordered by on-air state,
     * then by date, time and title.
     */
    protected String getOnRequest() {
        // OnAir uses the period values as labels: a show not started yet gets After's value, a
        // finished show gets Before's value, and anything else gets During's. A show with no end
        // time counts as finished 75 minutes after its start; for example, a 20:00 start checked
        // at 21:30 is past 21:15 and so is finished. The current time is a quoted literal compared
        // as text, so it must share DATETIME's layout.
        String request = "SELECT ShowsExtended._id           AS Id, ShowsExtended.object_type   AS ObjectType, ShowsExtended.object_id     AS ObjectId, ShowsExtended.object_title        AS Title, ShowsExtended.object_subtitle     AS Subtitle, ShowsExtended.object_photo_suffix AS PhotoSuffix, ShowsExtended.object_link1        AS Link1, ShowsExtended.object_link2        AS Link2, ShowsExtended.object_link3        AS Link3, ShowsExtended.object_link4        AS Link4, ShowsExtended.object_link5        AS Link5, ShowsExtended.object_link6        AS Link6, ShowsExtended.ref_date     AS DateStart, ShowsExtended.time_start   AS TimeStart, Venues.title        AS VenueTitle, ShowsExtended.tags         AS Tags, 1                          AS TagType, ( CASE WHEN '%4$s' < DATETIME(ShowsExtended.date_start, ShowsExtended.time_start) THEN %3$d WHEN ShowsExtended.date_end IS NOT NULL AND ShowsExtended.time_end IS NOT NULL AND '%4$s' > DATETIME(ShowsExtended.date_end, ShowsExtended.time_end) THEN %1$d WHEN ShowsExtended.time_end IS NULL AND '%4$s' > DATETIME(ShowsExtended.date_start, ShowsExtended.time_start, '+75 minutes') THEN %1$d ELSE %2$d END )                   AS OnAir FROM ShowsExtended, Venues WHERE ShowsExtended.date_start IS NOT NULL AND ShowsExtended.time_start IS NOT NULL AND Venues._id = ShowsExtended.venue_id AND ShowsExtended.object_discoverable = 1 ORDER BY OnAir, ShowsExtended.date_start, ShowsExtended.time_start, ShowsExtended.object_title COLLATE LOCALIZED ASC";

        // "Now" is fixed when the query text is built, so rows are classified against that moment
        // until the loader is restarted.
        return String.format(Locale.US, request, Constants.GOSchedulePeriod.Before.getValue(), Constants.GOSchedulePeriod.During.getValue(), Constants.GOSchedulePeriod.After.getValue(), GCSQLiteUtils.sqliteDatetimeString(new Date()));
    }

    private Constants.DiscoverSortMode getSortMode() {
        int sortModeInt = GOConfigManager.from(this.context).getInt("discover_sortorder");
        // Uses the configured integer as an index into the sort modes. A value equal to or greater
        // than the number of modes falls back to Random.
        return (Constants.DiscoverSortMode.values().length > sortModeInt) ? Constants.DiscoverSortMode.values()[sortModeInt] : Constants.DiscoverSortMode.Random;
    }

    // Util

    protected Date combineDates(Date original, Date time) {
        // Takes year, month and day from the first date and hour, minute and second from the
        // second, both read in the default time zone; the milliseconds come out as zero. Example:
        // a date at midnight plus a time of 21:30 gives that day at 21:30:00.
        GregorianCalendar date = new GregorianCalendar();
        GregorianCalendar timeOfDay = new GregorianCalendar();
        date.setTime(original);
        timeOfDay.setTime(time);

        return new GregorianCalendar(date.get(GregorianCalendar.YEAR), date.get(GregorianCalendar.MONTH), date.get(GregorianCalendar.DAY_OF_MONTH), timeOfDay.get(GregorianCalendar.HOUR_OF_DAY), timeOfDay.get(GregorianCalendar.MINUTE), timeOfDay.get(GregorianCalendar.SECOND)).getTime();
    }

    // Model

    @Nullable
    protected CellModel cursorAsCellModel(Cursor cursor) {
        // Which columns get read depends on getState(). The shows query alone has OnAir, DateStart
        // and TimeStart, so this branch must match the query built from the same cached period.
        CellModel model = new CellModel();

        CursorFormatter titleFormatter = new CursorSimpleStringFormatter("Title");
        // The subtitle joins the start time, formatted as hours and minutes, with the venue title;
        // it is used only for show rows.
        CursorFormatter subtitleFormatter = new CursorCombinedFormatter(new Object[]{new CursorSimpleDateFormatter("TimeStart", GCDateUtils.DateFormat.HHmm, 1), "VenueTitle"});

        model.id = GCCursor.getInt(cursor, "ObjectId");
        model.internalId = GCCursor.getInt(cursor, "Id");
        model.type = GCCursor.getInt(cursor, "ObjectType");
        model.photoSuffix = GCCursor.getString(cursor, "PhotoSuffix");

        model.title = titleFormatter.set(this.context, new StringBuilder(), cursor).toString();
        if (getState() == Constants.GOSchedulePeriod.During) {
            model.subtitle = subtitleFormatter.set(this.context, new StringBuilder(), cursor).toString();
            model.onAir = GCCursor.getInt(cursor, "OnAir");
            model.startDate = GCCursor.getDate(cursor, "DateStart");
            model.startDateTime = combineDates(model.startDate, GCCursor.getTime(cursor, "TimeStart"));
        } else {
            // Off-period rows all carry After's value, which shouldInsertSpecialHeader never
            // treats as on air.
            model.onAir = Constants.GOSchedulePeriod.After.getValue();

            ListCellBasicTagFormatter tagFormatter = new ListCellBasicTagFormatter();
            model.tagColor = tagFormatter.getTagColorForCurrentItem(this.context, cursor);
        }

        // Stops at the first link that typeForUrl maps to an audio type; if none does, the audio
        // fields keep their defaults.
        for (String url : validUrlFromCursor(cursor)) {
            GOAudioConstants.AudioType type;
            if ((type = typeForUrl(url)) != null) {
                model.audioUrl = url;
                model.audioType = type;
                break;
            }
        }
        // Every new cell starts with player button status 0.
        model.playerButtonStatus = 0;

        return model;
    }

    /**
     * Collects the non-empty link values in column order. A value containing '|' gives its second
     * piece, so "label|address" yields "address"; a value without '|' is kept whole.
     */
    protected ArrayList<String> validUrlFromCursor(Cursor cursor) {
        ArrayList<String> urls = new ArrayList<>(linkColumns.length);
        for (String linkColumn : linkColumns) {
            String url = cursor.getString(cursor.getColumnIndex(linkColumn));
            if (!TextUtils.isEmpty(url)) {
                String[] urlSplit = url.split("\\|");
                if (urlSplit.length > 1) {
                    urls.add(urlSplit[1]);
                } else {
                    urls.add(urlSplit[0]);
                }
            }
        }
        return urls;
    }

    @Nullable
    protected GOAudioConstants.AudioType typeForUrl(String url) {
        GOAudioConstants.AudioType type = null;
        // Link types other than the four handled here give null, meaning the link is not playable.
        switch (linkRecognizer.getFastAudioLinkType(url)) {
            case SPOTIFY:
                if (GOSpotify.isArtistUrl(url) || GOSpotify.isAlbumUrl(url) || GOSpotify.isTrackUrl(url) || GOSpotify.isPlaylistUrl(url)) {
                    type = GOAudioConstants.AudioType.AudioTypeSpotify;
                } else if (QobuzUtils.isTrackUrl(url) || QobuzUtils.isAlbumUrl(url) || QobuzUtils.isPlaylistUrl(url)) {
                    // unrecognized Spotify links are still checked against the Qobuz formats
                    type = GOAudioConstants.AudioType.AudioTypeQobuz;
                }
                break;
            case DEEZER:
                // Every Deezer link that is neither a radio nor an artist radio link is treated as
                // a playlist.
                if (DeezerUtils.isRadioUrl(url)) {
                    type = GOAudioConstants.AudioType.AudioTypeDeezerLive;
                } else if (DeezerUtils.isRadioArtistUrl(url)) {
                    type = GOAudioConstants.AudioType.AudioTypeDeezerArtistLive;
                } else {
                    type = GOAudioConstants.AudioType.AudioTypeDeezerPlaylist;
                }
                break;
            case SOUNDCLOUD:
                type = GOAudioConstants.AudioType.AudioTypeSoundcloud;
                break;
            case QOBUZ:
                if (QobuzUtils.isTrackUrl(url) || QobuzUtils.isAlbumUrl(url) || QobuzUtils.isPlaylistUrl(url)) {
                    type = GOAudioConstants.AudioType.AudioTypeQobuz;
                }
        }
        return type;
    }


    // Insertion

    protected boolean shouldInsertDuringHeader(CellModel current, @Nullable CellModel previous) {
        // Only in During: the first row, and every row whose start date differs from the previous
        // row's, gets a day header. Rows are ordered by OnAir before date, so the same day can get
        // a header again in a later OnAir group.
        return getState() == Constants.GOSchedulePeriod.During && ((previous != null && !previous.startDate.equals(current.startDate)) || previous == null);
    }

    protected boolean shouldInsertSpecialHeader(CellModel current, @Nullable CellModel previous) {
        Constants.GOSchedulePeriod state = getState();
        Date now = new Date();

        // At most one per load. Outside During it goes before the first row. In During it goes
        // before the first row that is on air, starts after now, or starts exactly now.
        return specialHeaderPosition == null && (current.onAir == Constants.GOSchedulePeriod.During.getValue() || (((state != Constants.GOSchedulePeriod.During && previous == null) || (current.startDateTime != null && ((state == Constants.GOSchedulePeriod.During && current.startDateTime.after(now)) || current.startDateTime.equals(now))))));
    }

    protected FestivalHeaderModel generateSpecialHeader(int id) {
        FestivalHeaderModel headerModel = new FestivalHeaderModel();
        // Before and During share one image name pattern and After has its own; the language code
        // fills the %s.
        headerModel.imageName = getLocalizedImageName((getState() ==  Constants.GOSchedulePeriod.During || getState() ==  Constants.GOSchedulePeriod.Before) ? "discover_header_beforeduring_%s" : "discover_header_after_%s");
        headerModel.internalId = id;
        return headerModel;
    }

    protected DailyHeaderModel generateDuringHeader(int id, Date date) {
        DailyHeaderModel headerModel = new DailyHeaderModel();
        headerModel.internalId = id;
        // The header text is the row's start date formatted as weekday, day and month.
        headerModel.text = GCDateUtils.formatDate(this.context, GCDateUtils.DateFormat.EEEdMMMM, date);
        return headerModel;
    }

    protected AdModel generateAdBanner(Ad adBanner) {
        AdModel adModel = new AdModel();
        adModel.ad = adBanner;
        return adModel;
    }

    protected String getLocalizedImageName(String format) {
        // Locale.US keeps the formatting of the pattern itself independent of the device locale.
        return String.format(Locale.US, format, GOLocaleManager.from(this.context).getLanguageStringCode());
    }

    // LoaderCallbacks

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        GOSQLiteCursorLoader loader = null;
        if (this.activity != null) {
            // Autoclose is turned off because onLoadFinished closes the cursor itself in its
            // finally block.
            loader = createLoader(this.activity.getBaseContext());
            loader.setAutocloseOnReset(false);
        }

        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            ArrayList<Model> models = new ArrayList<>();
            // Cleared for each load so that shouldInsertSpecialHeader can fire again.
            specialHeaderPosition = null;

            CellModel previousModel = null;
            Integer adIndex = null;
            try {
                // Header ids count down from Integer.MAX_VALUE - 1 and step after each header, so
                // headers in one load never share an id.
                int specialHeaderId = 1;
                while (cursor.moveToNext()) {
                    CellModel currentModel = cursorAsCellModel(cursor);
                    if (currentModel != null) {

                        // Special header.
                        if (shouldInsertSpecialHeader(currentModel, previousModel)) {
                            models.add(generateSpecialHeader(Integer.MAX_VALUE - specialHeaderId));
                            specialHeaderPosition = models.size() - 1;
                            // The ad sits a fixed number of rows after the festival header, that
                            // number being Ad.AD_DISCOVER_ROW_INDEX when images are wide and twice
                            // that when they are not. Example: a header at index 0 with narrow
                            // images gives adIndex = 2 × AD_DISCOVER_ROW_INDEX + 1.
                            adIndex = Ad.AD_DISCOVER_ROW_INDEX * (GOConfigManager.from(this.context).getBoolean("discover_use_wide_images") ? 1 : 2) + specialHeaderPosition + 1;
                            ++specialHeaderId;
                        }

                        // Header.
                        if (shouldInsertDuringHeader(currentModel, previousModel)) {
                            models.add(generateDuringHeader(Integer.MAX_VALUE - specialHeaderId, currentModel.startDate));
                            ++specialHeaderId;
                        }

                        models.add(currentModel);
                        previousModel = currentModel;
                    }
                }
            } finally {
                // Ad banner.
                if (adIndex != null && adBanner != null) {
                    // Runs even if building the rows throws. An index at or past the last element
                    // appends the ad at the end. Otherwise, if the element just before the index
                    // is a header, the ad goes one slot earlier so it does not follow a header
                    // directly; for example, a day header at 6 with adIndex 7 puts the ad at 6,
                    // ahead of that header.
                    if (adIndex >= models.size() - 1) {
                        // if the AD row should not be in the list, insert it last anyway
                        models.add(generateAdBanner(adBanner));
                    } else {
                        // if it should be there, insert it
                        int indexBeforeAd = adIndex - 1;
                        if (indexBeforeAd < models.size() && models.get(indexBeforeAd) instanceof CellModel) {
                            models.add(adIndex, generateAdBanner(adBanner));
                        } else {
                            models.add(indexBeforeAd, generateAdBanner(adBanner));
                        }
                    }
                }
                // Closed here because the loader was told not to close it on reset.
                cursor.close();
            }

            // An empty result with "discover_header_visible" set still shows a lone festival
            // header at index 0.
            if (models.size() == 0 && GOConfigManager.from(this.context).getBoolean("discover_header_visible")) {
                specialHeaderPosition = 0;
                models.add(generateSpecialHeader(Integer.MAX_VALUE - 1));
            }

            // With no listener set, the built list is dropped.
            if (listener != null) {
                listener.discoverCellsLoaded(models, specialHeaderPosition);
            }
        } else if (listener != null) {
            // A null or already-closed cursor is reported as a load error rather than as an empty
            // list.
            listener.discoverCellsLoadError();
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    @Override
    public void run() {
        // Clearing both caches makes the next getState query the config and the last show time
        // again.
        this.state = null;
        this.showsEnded = null;
        // Restarting loader 268 calls onCreateLoader again, which builds a fresh query with the
        // new period and current time.
        this.activity.getLoaderManager().restartLoader(268, null, this);
    }
}
