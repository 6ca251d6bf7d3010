/*
 * Exercises the rules of several managers against the app's SQLite database from GOSQLiteProvider.
 * These are the schedule period derived from show dates, the home feature chosen by start time,
 * favourites and their listeners, how GOSQLiteCursorLoader folds a tag condition and a sort order
 * into a request, which maps GOMapManager downloads, and which banner GOAdManager picks. Each test
 * writes rows or files straight into the app's storage and then asks the manager. The expected
 * values follow only from those writes and from what the bundled schema already holds.
 */
package com.allevan.android.goevent.goframework.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.allevan.android.goevent.Requests;
import com.allevan.android.goevent.derivation.Constants.GOSchedulePeriod;
import com.allevan.android.goevent.goframework.manager.map.GOMapManager;
import com.allevan.android.goevent.goframework.map.MapSyncingService;
import com.allevan.android.goevent.goframework.sqlite.GOSQLiteCursorLoader;
import com.allevan.android.goevent.goframework.sqlite.GOSQLiteProvider;
import com.allevan.android.goevent.goframework.tag.ListTagFormatter;
import com.allevan.android.goevent.goframework.util.GOFileUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ManagerRulesTest {

	private Application app;
	private SQLiteDatabase db;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// Fetched in each setup, after Robolectric has made a fresh application for the test.
		db = GOSQLiteProvider.getInstance(app).getDatabase();
	}

	/**
	 * SQLite computes ref_date as today plus the offset; day carries its sign, so "+1" becomes the
	 * modifier "+1 days".
	 */
	private void addShow(int id, String day) {
		db.execSQL("INSERT INTO Shows (_id, object_type, object_id, venue_id, ref_date) VALUES (?, 2, 1, 1, DATE('now', 'localtime', ?))",
				new Object[] { id, day + " days" });
	}

	@Test
	public void theEventPeriodFollowsTheDaysOfTheShows() {
		GOConfigManager config = GOConfigManager.from(app);
		assertEquals(GOSchedulePeriod.Before, config.getCurrentPeriod(0, 0));
		addShow(1, "+1");
		addShow(2, "+3");
		// With shows at +1 and +3 days, today is before both, so (0, 0) still gives Before.
		assertEquals(GOSchedulePeriod.Before, config.getCurrentPeriod(0, 0));
		assertEquals("a day earlier", GOSchedulePeriod.During, config.getCurrentPeriod(-1, 0));
		// Both shows move back two days, to -1 and +1, so today falls inside their run.
		db.execSQL("UPDATE Shows SET ref_date = DATE(ref_date, '-2 days')");
		assertEquals(GOSchedulePeriod.During, config.getCurrentPeriod(0, 0));
		// For the same shows at -1 and +1, a second argument of -2 already gives After.
		assertEquals(GOSchedulePeriod.After, config.getCurrentPeriod(0, -2));
		// A second shift puts the shows at -3 and -1, both before today.
		db.execSQL("UPDATE Shows SET ref_date = DATE(ref_date, '-2 days')");
		assertEquals(GOSchedulePeriod.After, config.getGoliveAwareCurrentPeriod());
	}

	@Test
	public void theHomeFeatureIsTheLatestThatHasStarted() {
		// The first row gives only a date and the second a date with an hour; the feature is the
		// row with the latest start not after the given time.
		db.execSQL("INSERT INTO MobileHomeScreen VALUES ('2018-06-01', 'discover'), ('2018-07-05 18:00:00', 'shows/timeline')");
		GOMobileHomeScreenManager homes = GOMobileHomeScreenManager.from(app);
		assertEquals("the bundled schema's", "whatson", homes.getCurrentHomeFeature(new GregorianCalendar(2018, Calendar.MAY, 31).getTime()));
		// One minute before the second row's start the first row still applies; at 18:00 exactly
		// the second takes over, so a start equal to the given time counts.
		assertEquals("discover", homes.getCurrentHomeFeature(new GregorianCalendar(2018, Calendar.JULY, 5, 17, 59).getTime()));
		assertEquals("shows/timeline", homes.getCurrentHomeFeature(new GregorianCalendar(2018, Calendar.JULY, 5, 18, 0).getTime()));
	}

	@Test
	public void favouritesAreAddedAndRemovedAndTheListenersHearOfIt() {
		final List<Boolean> heard = new ArrayList<>();
		GOFavoriteManager.FavoriteListener listener = new GOFavoriteManager.FavoriteListener() {
			@Override
			public void onFavoriteChanged(boolean status) {
				heard.add(status);
			}
		};
		GOFavoriteManager favorites = GOFavoriteManager.from(app);
		favorites.addFavoriteListener(listener);
		// Each object that a commit actually changes fires one call; this commit adds two, giving
		// true and true.
		favorites.edit().addBaseObject("Show A", 1, 10).addBaseObject("Show B", 1, 11).commit();
		// A is already a favourite, so only B's removal is heard, as false.
		favorites.edit().addBaseObject("Show A", 1, 10).removeBaseObject("Show B", 1, 11).commit();
		assertTrue(favorites.isFavoriteBaseObject(1, 10));
		assertFalse(favorites.isFavoriteBaseObject(1, 11));
		// The check matches on both numbers, so the same second number with another first number
		// is not a favourite.
		assertFalse(favorites.isFavoriteBaseObject(2, 10));
		assertEquals("adding a favourite twice is no change", "[true, true, false]", heard.toString());

		favorites.removeFavoriteListener(listener);
		// The listener is gone, so it hears nothing, yet the commit still removes A.
		favorites.edit().removeBaseObject("Show A", 1, 10).commit();
		assertEquals(3, heard.size());
		assertFalse(favorites.isFavoriteBaseObject(1, 10));
	}

	/**
	 * Builds a formatter whose only meaningful answer is the given condition, so the loader
	 * applies just that filter; the other methods return null or 0.
	 */
	private static ListTagFormatter tagCondition(final String condition) {
		return new ListTagFormatter() {
			public List getTagList() { return null; }
			public String getMainSelectorText(android.content.Context context) { return null; }
			public int getTagColorForCurrentItem(android.content.Context context, Cursor cursor) { return 0; }
			public String getTagCondition() { return condition; }
		};
	}

	/**
	 * Runs the loader synchronously on the test thread and joins the Title column of its rows with
	 * spaces; the try block closes the cursor, and no rows give an empty string.
	 */
	private static String titles(GOSQLiteCursorLoader loader) {
		StringBuilder titles = new StringBuilder();
		try (Cursor cursor = loader.loadInBackground()) {
			while (cursor.moveToNext()) {
				titles.append(cursor.getString(cursor.getColumnIndex("Title"))).append(' ');
			}
		}
		return titles.toString().trim();
	}

	@Test
	public void theTagFilterAndSortOrderGoIntoTheRequest() {
		// sort_order 2, 1, 3 puts Beta first, then Alpha, then Gamma; artists 1 and 3 carry tag 7,
		// and artist 2 carries tag 8.
		db.execSQL("INSERT INTO Artists (_id, title, sort_order) VALUES (1, 'Alpha', 2), (2, 'Beta', 1), (3, 'Gamma', 3)");
		db.execSQL("INSERT INTO ArtistsTags VALUES (1, 7), (3, 7), (2, 8)");
		db.execSQL("INSERT INTO Venues (_id, title) VALUES (1, 'Main stage')");
		db.execSQL("INSERT INTO Shows (_id, object_type, object_id, venue_id, ref_date) VALUES (1, 2, 1, 1, '2018-07-05'), (2, 2, 2, 1, '2018-07-05')");
		db.execSQL("INSERT INTO ShowsTags VALUES (2, 7)");
		String tagged = "Artists._id IN (SELECT object_id FROM ArtistsTags WHERE tag_id = 7)";

		assertEquals("Beta Alpha Gamma", titles(new GOSQLiteCursorLoader(app, Requests.ARTISTS_LIST, tagCondition(null), false, "SortOrder", null)));
		// The condition keeps Alpha and Gamma, and Title DESC puts Gamma first.
		assertEquals("Gamma Alpha", titles(new GOSQLiteCursorLoader(app, Requests.ARTISTS_LIST, tagCondition(tagged), false, "Title DESC", null)));
		// Only show 2, whose artist is Beta, carries tag 7 in ShowsTags; the request's extra
		// clause is filled with nothing here.
		assertEquals("Beta", titles(new GOSQLiteCursorLoader(app, String.format(Requests.SHOWS_LIST, ""),
				tagCondition("ShowsExtended._id IN (SELECT object_id FROM ShowsTags WHERE tag_id = 7)"), true, null)));
		// The extra clause binds the date as an argument; both shows fall on it and, sorted by
		// hour, come out as Alpha then Beta.
		assertEquals("Alpha Beta", titles(new GOSQLiteCursorLoader(app, String.format(Requests.SHOWS_LIST, "AND ShowsExtended.ref_date = ?"),
				tagCondition(null), true, Requests.SHOWS_LIST_SORT_ORDER_BY_HOUR, new String[] { "2018-07-05" })));
	}

	@Test
	public void aMapUpdateDownloadsTheMissingMapsOnceAndAForcedOneAllOfThem() {
		// Maps 3 and 5 are named and map 3 already has its folder, so only 5 counts as missing.
		db.execSQL("INSERT INTO AppConfiguration (config_key, value) VALUES ('maps', '3,5')");
		new File(GOFileUtils.getMapPathToApply(app), "3").mkdirs();
		GOMapManager maps = GOMapManager.from(app);
		// the update that the app's start asked for
		shadowOf(app).clearStartedServices();
		// Starts MapSyncingService and lists only the maps that have no folder yet.
		maps.update();
		assertEquals(MapSyncingService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertEquals("[5]", maps.getMapsIdsToUpdate().toString());
		// The first sync still counts as running, so even a forced update starts no service.
		maps.update(true);
		assertNull("not while syncing", shadowOf(app).getNextStartedService());
		// After state 0, the forced update starts the service again and lists every named map,
		// folder or not.
		maps.setState(0);
		maps.update(true);
		assertEquals(MapSyncingService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertEquals("[3, 5]", maps.getMapsIdsToUpdate().toString());
	}

	@Test
	public void theBannerIsTheHeaviestOfTheRunningBanners() throws Exception {
		// The file goes into the resources folder, and flush below makes GOAdManager read it
		// again.
		File resources = new File(GOFileUtils.getResourcesPath(app));
		resources.mkdirs();
		try (FileWriter out = new FileWriter(new File(resources, "ads.json"))) {
			// Ad 1 is type 1 and running but weighs only 1; ad 2 weighs 9 but has state 0; ad 3
			// weighs 9 but is type 2; ad 4 has state 2 and a window already past. Ad 5 has state
			// 2, a window still open and weight 3, the heaviest left, so it is the banner.
			out.write("[{\"id\": 1, \"ad_type\": \"1\", \"state\": \"1\", \"weight\": 1},"
					+ " {\"id\": 2, \"ad_type\": \"1\", \"state\": \"0\", \"weight\": 9},"
					+ " {\"id\": 3, \"ad_type\": \"2\", \"state\": \"1\", \"weight\": 9},"
					+ " {\"id\": 4, \"ad_type\": \"1\", \"state\": \"2\", \"weight\": 5, \"start_datetime\": \"2000-01-01 00:00:00\", \"end_datetime\": \"2001-01-01 00:00:00\"},"
					+ " {\"id\": 5, \"ad_type\": \"1\", \"state\": \"2\", \"weight\": 3, \"start_datetime\": \"2000-01-01 00:00:00\", \"end_datetime\": \"2999-01-01 00:00:00\"}]");
		}
		GOAdManager ads = GOAdManager.from(app);
		ads.flush(app);
		assertEquals(5, ads.getAdBanner().getId());
	}
}
