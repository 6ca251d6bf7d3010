/*
 * Tests the shows-list rules under Robolectric against the app's own SQLite database. setUp seeds
 * one venue and four tags, and the helpers insert shows with their tag links. Each test then runs
 * the shows-list query through GOSQLiteCursorLoader, with or without a tag formatter, and reads
 * back the show titles, the formatter's tag names or the days the date loader finds. The tests
 * cover which tags the filtered formatter offers and which shows it keeps, the days and shows a
 * restricted formatter allows, the by-hour smart index and the by-venue headers.
 */
package com.allevan.android.goevent.modules.base.schedule.show.daily;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Looper;

import com.allevan.android.goevent.Requests;
import com.allevan.android.goevent.gcframework.sqlite.GCSQLiteUtils;
import com.allevan.android.goevent.goframework.list.HeaderChecker;
import com.allevan.android.goevent.goframework.manager.GODateManager;
import com.allevan.android.goevent.goframework.manager.GOTagManager;
import com.allevan.android.goevent.goframework.manager.model.DateInfo;
import com.allevan.android.goevent.goframework.sqlite.GOSQLiteCursorLoader;
import com.allevan.android.goevent.goframework.sqlite.GOSQLiteProvider;
import com.allevan.android.goevent.goframework.tag.DateTagFormatter;
import com.allevan.android.goevent.goframework.tag.filtered.DateFilteredTagFormatter;
import com.allevan.android.goevent.goframework.tag.restricted.DateRestrictedTagFormatter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The rules of the shows lists: the tag filter's SQL, the restriction of the days to tags, the smart index.
 */
@RunWith(RobolectricTestRunner.class)
public class ShowsListRulesTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private SQLiteDatabase db;

	@Before
	public void setUp() {
		// The provider's singleton database is the one the loaders read, so rows written here are
		// what the queries see.
		db = GOSQLiteProvider.getInstance(app).getDatabase();
		db.execSQL("INSERT INTO Venues (_id, title) VALUES (1, 'Main stage')");
		// Tag 10 has object_type 2, unlike the other three, and no show uses it.
		db.execSQL("INSERT INTO Tags (_id, object_type, title, color) VALUES (7, 1, 'Rock', '#FF0000'), (8, 1, 'Jazz', '#0000FF'), (9, 1, 'Pop', '#00FF00'), (10, 2, 'Talk', '#000000')");
	}

	/** A show of the artist of the same id and title, on day, with its tags. */
	private void show(int id, String title, String day, String start, String end, int... tags) {
		// The artist shares the show's id, so the show's object_id (with object_type 2) points at
		// it and its title becomes the listed title.
		db.execSQL("INSERT INTO Artists (_id, title) VALUES (?, ?)", new Object[] { id, title });
		StringBuilder list = new StringBuilder();
		for (int tag : tags) {
			// Each tag goes both into the ShowsTags link table and into a comma list stored on the
			// show: tags 7 and 9 give "7,9".
			db.execSQL("INSERT INTO ShowsTags (object_id, tag_id) VALUES (?, ?)", new Object[] { id, tag });
			list.append(list.length() > 0 ? "," : "").append(tag);
		}
		// When end is null, both date_end and time_end stay null, which is how a show without an
		// end is stored.
		db.execSQL("INSERT INTO Shows (_id, object_type, object_id, venue_id, ref_date, date_start, time_start, date_end, time_end, tags) VALUES (?, 2, ?, 1, ?, ?, ?, ?, ?, ?)",
				new Object[] { id, id, day, day, start, end == null ? null : day, end, list.toString() });
	}

	private Cursor shows(DateTagFormatter formatter) {
		// An empty string fills the query's format placeholder, so nothing is added to it.
		// loadInBackground runs the query on the calling test thread, sorted by start hour.
		return new GOSQLiteCursorLoader(app, String.format(Requests.SHOWS_LIST, ""), formatter, true, Requests.SHOWS_LIST_SORT_ORDER_BY_HOUR, null).loadInBackground();
	}

	private String titles(DateTagFormatter formatter) {
		StringBuilder titles = new StringBuilder();
		try (Cursor cursor = shows(formatter)) {
			while (cursor.moveToNext()) {
				// Titles are joined in cursor order, so each assertion checks the sort order as
				// well as which shows are present.
				titles.append(titles.length() > 0 ? " " : "").append(cursor.getString(cursor.getColumnIndex("Title")));
			}
		}
		return titles.toString();
	}

	private static String names(List tags) {
		StringBuilder names = new StringBuilder();
		for (Object tag : tags) {
			names.append(names.length() > 0 ? " " : "").append(((GOTagManager.Tag) tag).getText());
		}
		return names.toString();
	}

	private String days(DateTagFormatter formatter) throws InterruptedException {
		final List<String> days = new ArrayList<>();
		// The listener appends a "done" marker after the dates, so the polling loop below can tell
		// a finished load from an empty one.
		new GODateManager.BackgroundDatesLoader(app, formatter, new GODateManager.BackgroundDatesLoader.DateLoaderListener() {
			@Override
			public void onDatesLoaded(List<DateInfo> dates) {
				for (DateInfo date : dates) {
					days.add(GCSQLiteUtils.sqliteDateString(date.date));
				}
				days.add("done");
			}
		}).execute();
		// The loop polls for up to 500 × 10 ms, about five seconds, idling the main looper each
		// time so the task's result callback can run. On a timeout it returns whatever was
		// collected.
		for (int i = 0; i < 500 && !days.contains("done"); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Once the marker is removed, toString gives the form "[2018-07-05, 2018-07-07]" that the
		// tests compare against.
		days.remove("done");
		return days.toString();
	}

	@Test
	public void theTagFilterOffersItsTagsLeavesOutTheExcludedOnesAndKeepsTheChosenTagsShows() {
		show(1, "Alpha", "2018-07-05", "20:00", "21:00", 7);
		show(2, "Beta", "2018-07-05", "18:00", "19:00", 8);
		show(3, "Gamma", "2018-07-05", "22:00", null, 7, 9);

		DateFilteredTagFormatter formatter = new DateFilteredTagFormatter(app, null, null, new int[] { 9 }, 1, 51301);
		// Only tags carried by shows are offered. Pop (9) is excluded, and Talk (10) is on no
		// show.
		assertEquals("the show tags less the excluded one", "Rock Jazz", names(formatter.getTagList()));
		assertEquals("All shows", formatter.getMainSelectorText(app));
		// Beta sorts first because 18:00 comes before 20:00. Gamma is missing because it carries
		// the excluded tag 9, even though it is also Rock.
		assertEquals("Beta Alpha", titles(formatter));

		// Choosing Rock keeps only Alpha, since Gamma stays out because of its excluded tag.
		formatter.setCurrentTag((GOTagManager.Tag) formatter.getTagList().get(0));
		assertEquals("Alpha", titles(formatter));
		try (Cursor cursor = shows(formatter)) {
			cursor.moveToFirst();
			// The colour comes from the tag's color column: '#FF0000' is Color.RED.
			assertEquals(Color.RED, formatter.getTagColorForCurrentItem(app, cursor));
		}

		DateFilteredTagFormatter offered = new DateFilteredTagFormatter(app, null, new int[] { 8, 9 }, 1, 51301);
		assertEquals("Jazz Pop", names(offered.getTagList()));
		// With offered tags and no tag chosen, every show is listed by hour: Beta 18:00, Alpha
		// 20:00, Gamma 22:00. Alpha's Rock tag is not offered, yet Alpha is still listed.
		assertEquals("Beta Alpha Gamma", titles(offered));
	}

	@Test
	public void aRestrictionKeepsOnlyTheDaysAndShowsOfItsTags() throws InterruptedException {
		show(1, "Alpha", "2018-07-05", "20:00", "21:00", 7);
		show(2, "Beta", "2018-07-06", "18:00", "19:00", 8);
		show(3, "Gamma", "2018-07-07", "18:00", "19:00", 9, 7);

		DateRestrictedTagFormatter restricted = new DateRestrictedTagFormatter(app, null, new int[] { 7, 9 }, 1, 51301);
		assertEquals("Rock Pop", names(restricted.getTagList()));
		// Beta's day, 2018-07-06, drops out because its only tag, Jazz, is outside the
		// restriction.
		assertEquals("[2018-07-05, 2018-07-07]", days(restricted));
		assertEquals("Alpha Gamma", titles(restricted));

		// Position 1 of the tag list is Pop, so only Gamma's day and show remain.
		restricted.setCurrentTag((GOTagManager.Tag) restricted.getTagList().get(1));
		assertEquals("[2018-07-07]", days(restricted));
		assertEquals("Gamma", titles(restricted));
		assertEquals("[2018-07-05, 2018-07-06, 2018-07-07]", days(new DateFilteredTagFormatter(app, null, null, 1, 51301)));
	}

	/** A show of the artist id on Venue 1 from start to end minutes from now (no end: null). */
	private void showFromNow(int id, int start, Integer end) {
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.US), time = new SimpleDateFormat("HH:mm", Locale.US);
		// The minute offset is multiplied by a long, so large offsets cannot overflow int
		// arithmetic. Day and time follow the default time zone.
		Date from = new Date(System.currentTimeMillis() + start * 60000L);
		Date to = end == null ? null : new Date(System.currentTimeMillis() + end * 60000L);
		db.execSQL("INSERT INTO Artists (_id, title) VALUES (?, ?)", new Object[] { id, "Artist " + id });
		db.execSQL("INSERT INTO Shows (_id, object_type, object_id, venue_id, ref_date, date_start, time_start, date_end, time_end) VALUES (?, 2, ?, 1, ?, ?, ?, ?, ?)",
				new Object[] { id, id, day.format(from), day.format(from), time.format(from), to == null ? null : day.format(to), to == null ? null : time.format(to) });
	}

	@Test
	public void theSmartIndexIsTheFirstShowNotOverAndAHeaderStartsEachVenue() {
		// By start time the rows are shows 1 to 4. Show 1 ended 120 minutes ago. Show 2 started
		// 100 minutes ago with no end, so at 75 minutes it ended 25 minutes ago. Show 3 runs until
		// 60 minutes from now. That makes position 2 the first show not yet over.
		showFromNow(1, -180, -120);
		showFromNow(2, -100, null);
		showFromNow(3, -60, 60);
		showFromNow(4, -50, null);
		ShowsDailyListFragment.ByHour byHour = new ShowsDailyListFragment.ByHour("By hour");
		try (Cursor cursor = shows(null)) {
			// The cursor is left on a row other than the answer so the test can check that the
			// finder restores the cursor's position.
			cursor.moveToPosition(3);
			assertEquals("a show without an end lasts 75 minutes", 2, byHour.getSmartIndexFinder(cursor).getPreferredPosition());
			assertEquals("the cursor stays on its row", 3, cursor.getPosition());
		}

		db.execSQL("INSERT INTO Venues (_id, title) VALUES (2, 'Club tent')");
		// Moving show 4 to the new venue gives two venues. Club tent sorts first, so headers
		// appear at positions 0 and 1 and none at 2 or 3.
		db.execSQL("UPDATE Shows SET venue_id = 2 WHERE _id = 4");
		ShowsDailyListFragment.ByVenue byVenue = new ShowsDailyListFragment.ByVenue("By venue");
		StringBuilder headers = new StringBuilder();
		try (Cursor cursor = new GOSQLiteCursorLoader(app, String.format(Requests.SHOWS_LIST, ""), null, true, byVenue.mSqlSortExpression, null).loadInBackground()) {
			while (cursor.moveToNext()) {
				HeaderChecker checker = byVenue.getHeaderChecker(cursor);
				// Each row appends either its header text or "-", followed by its position.
				headers.append(checker.isHeaderNecessary() ? checker.computeHeader(app, cursor, new StringBuilder()) : "-").append(cursor.getPosition()).append(' ');
			}
		}
		assertEquals("Club tent0 Main stage1 -2 -3 ", headers.toString());

		// Only show 1 remains, and it ended two hours ago, so no row qualifies and the finder
		// answers -1.
		db.execSQL("DELETE FROM Shows WHERE _id > 1");
		try (Cursor cursor = shows(null)) {
			assertEquals("every show is over", -1, byHour.getSmartIndexFinder(cursor).getPreferredPosition());
		}
	}
}
