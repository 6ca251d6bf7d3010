/*
 * Seeds the database with a venue, a tag, an artist, an event, two shows of today and a
 * performance that links the artist to the event's show, then opens the artist and event detail
 * screens the ways the app does. open() must run first, since content(), back() and the taps read
 * the home field it sets. detail() joins the texts of every detail row, so each test compares a
 * whole screen with one string in which every text ends in "|". Taps from a detail screen start a
 * separate activity, which started() builds on its own so that its rows can be read too.
 */
package com.allevan.android.goevent.modules.base.schedule;

import static com.allevan.android.goevent.TestViews.startHome;
import static com.allevan.android.goevent.TestViews.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.derivation.DetailViewConfiguration;
import com.allevan.android.goevent.gcframework.GCOneFragmentActivity;
import com.allevan.android.goevent.gcframework.util.GCDateUtils;
import com.allevan.android.goevent.goframework.GODetailsIntent;
import com.allevan.android.goevent.goframework.sqlite.GOSQLiteProvider;
import com.allevan.android.goevent.modules.base.schedule.artist.ArtistDetailFragment;
import com.allevan.android.goevent.modules.base.schedule.event.EventDetailFragment;
import com.allevan.android.goevent.root.GoeventApplication;
import com.allevan.android.goevent.root.mobile.MainMobileActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Locale;

/**
 * The artist and event detail screens, opened from the shows list, discover and a venue's detail as
 * the program starts them: one test a job, then their rules.
 */
@RunWith(RobolectricTestRunner.class)
public class DetailScreensTest {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Same yyyy-MM-dd form as the date columns of Shows, so the seeded shows fall on the day the
	 * test runs.
	 */
	private final String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
	/**
	 * The day as the app formats it for display, used to build the expected rows.
	 */
	private final String day = GCDateUtils.formatDate(app, GCDateUtils.DateFormat.EEEdMMMM, new Date());
	private MainMobileActivity home;

	@Before
	public void setUp() {
		sql("INSERT INTO Venues (_id, title) VALUES (1, 'Main stage')");
		sql("INSERT INTO Tags (_id, object_type, title, color) VALUES (5, 2, 'Guitar', '#FF0000')");
		// The tags column '5' links the artist to the Guitar tag, and the encoded '&amp;' is
		// expected back as a plain '&' on screen.
		sql("INSERT INTO Artists (_id, title, subtitle, photo_credit, country, style, description, link1, tags, discoverable) VALUES (3, 'Alpha', 'Band', 'Photo: Ann', 'FR', 'Rock', 'Loud &amp; proud', 'alpha.example', '5', 1)");
		sql("INSERT INTO Events (_id, title, subtitle, description, discoverable) VALUES (6, 'Parade', 'Through the park', 'A walk', 1)");
		// Show 1 points at artist 3 and show 2 at event 6; each runs from just after midnight to
		// just before its end, so it is still on whenever the test runs, and the six placeholders
		// all take today.
		sql("INSERT INTO Shows (_id, object_type, object_id, venue_id, ref_date, date_start, time_start, date_end, time_end) VALUES (1, 2, 3, 1, ?, ?, '00:10', ?, '23:59'), (2, 0, 6, 1, ?, ?, '00:20', ?, '23:58')",
				today, today, today, today, today, today);
		// Links artist 3 to the event's show 2, so the artist's detail lists Parade under Events
		// and the event's detail lists Alpha under Performers.
		sql("INSERT INTO Performances (artist_id, show_id) VALUES (3, 2)");
	}

	private void sql(String sql, Object... args) {
		GOSQLiteProvider.getInstance(app).getDatabase().execSQL(sql, args);
		((GoeventApplication) app).flushManagers();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	/** The home screen as the launcher starts it, then the feature of the slug, until it shows the event. */
	private void open(String slug) throws Exception {
		home = startHome();
		home.onLeftMenuFeatureSelected(slug);
		// Loading happens off the main thread, so this polls up to 100 times, sleeping 10 ms and
		// idling the looper, until a text "Parade" appears; it gives up quietly, leaving the later
		// assertions to fail.
		for (int i = 0; i < 100 && !texts(home.findViewById(R.id.fragment)).contains("Parade|"); i++) {
			Thread.sleep(10);
			idle();
		}
	}

	private Fragment content() {
		return home.getFragmentManager().findFragmentById(R.id.fragment);
	}

	/** Android's own back: Robolectric's stand-in for Activity.onBackPressed finishes the activity whatever its back stack holds. */
	@ForType(Activity.class)
	interface RealBack {
		@Direct
		void onBackPressed();
	}

	private void back() {
		reflector(RealBack.class, home).onBackPressed();
		idle();
	}

	/** Taps the row of the list that shows the text. */
	private static void tap(ListView list, String text) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Builds a fresh row for each position instead of reading attached children, so rows
			// outside the screen are found too.
			View row = list.getAdapter().getView(i, null, list);
			if (texts(row).contains(text + "|")) {
				// Fails the test when the matching row exists but cannot be tapped.
				assertTrue(list.getAdapter().isEnabled(i));
				list.performItemClick(row, i, i);
				idle();
				return;
			}
		}
		// No row held the text; the text becomes the failure's message.
		throw new AssertionError(text);
	}

	/** The texts of the rows of the detail screen in the view. */
	private static String detail(View screen) {
		ListView list = (ListView) screen.findViewById(R.id.detail_list);
		StringBuilder texts = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			texts.append(texts(list.getAdapter().getView(i, null, list)));
		}
		return texts.toString();
	}

	/** The detail screen that the intent opens on its own. */
	private static View started(Intent intent) {
		// setup() takes the activity through create, start and resume, so the detail fragment's
		// rows are ready to read.
		return Robolectric.buildActivity(GCOneFragmentActivity.class, intent).setup().get().findViewById(R.id.fragment);
	}

	@Test
	public void anArtistsShowOpensTheArtistsDetailAndBackReturnsToTheList() throws Exception {
		open("shows");
		Fragment shows = content();
		ListView list = (ListView) shows.getView().findViewById(android.R.id.list);
		// Snapshot of the list's texts, compared after going back to prove the list comes back as
		// it was.
		String rows = texts(list);
		tap(list, "Alpha");
		assertTrue(content() instanceof ArtistDetailFragment);
		assertEquals("Alpha|Photo: Ann|Guitar|FR - Rock|Loud & proud|Shows|Main stage|" + day + ", 00:10 - 23:59|Events|Parade|" + day + ", 00:20 - 23:58|alpha.example|Share|",
				detail(home.findViewById(R.id.fragment)));
		// The toolbar's first child is the navigation button, whose description says "Back" while
		// a detail is shown and "Menu" on the list.
		View leftButton = ((ViewGroup) home.findViewById(R.id.toolbar)).getChildAt(0);
		assertEquals("Back", leftButton.getContentDescription());

		tap((ListView) home.findViewById(R.id.detail_list), "Parade");
		// A tap inside a detail starts a new activity instead of replacing the fragment in the
		// home screen.
		assertTrue(detail(started(shadowOf(home).getNextStartedActivity())).startsWith("Parade|"));

		// The toolbar's back button and Android's back both return to the very same list fragment.
		leftButton.performClick();
		idle();
		assertSame(shows, content());
		assertEquals(rows, texts(list));
		assertEquals("Menu", leftButton.getContentDescription());
		tap(list, "Alpha");
		back();
		assertSame(shows, content());
		assertEquals("Menu", leftButton.getContentDescription());
	}

	@Test
	public void anEventsShowOpensTheEventsDetailWithItsPerformers() throws Exception {
		open("shows");
		tap((ListView) content().getView().findViewById(android.R.id.list), "Parade");
		assertTrue(content() instanceof EventDetailFragment);
		assertEquals("Parade|Through the park|A walk|Shows|Main stage|" + day + ", 00:20 - 23:58|Performers|Alpha|Band|Share|",
				detail(home.findViewById(R.id.fragment)));
		tap((ListView) home.findViewById(R.id.detail_list), "Alpha");
		assertTrue(detail(started(shadowOf(home).getNextStartedActivity())).startsWith("Alpha|"));
	}

	@Test
	public void discoversArtistAndEventCellsOpenTheirDetails() throws Exception {
		open("discover");
		RecyclerView grid = (RecyclerView) home.findViewById(R.id.discover_grid);
		for (String title : new String[] { "Alpha", "Parade" }) {
			// Clicks every attached cell whose texts include the title; after the idle, the detail
			// shown must start with that title.
			for (int i = 0; i < grid.getChildCount(); i++) {
				if (texts(grid.getChildAt(i)).contains(title + "|")) {
					grid.getChildAt(i).performClick();
				}
			}
			idle();
			assertTrue(detail(home.findViewById(R.id.fragment)).startsWith(title + "|"));
			// Going back returns to discover, so the next title is looked for in the grid again.
			back();
		}
	}

	@Test
	public void aVenuesShowsAreEnabledAndOpenTheirDetails() throws Exception {
		// The slug opens the detail of venue 1, whose show rows must be enabled and open the
		// artist's or event's detail.
		open("venue/1");
		tap((ListView) home.findViewById(R.id.detail_list), "Alpha");
		assertTrue(detail(started(shadowOf(home).getNextStartedActivity())).startsWith("Alpha|"));
		tap((ListView) home.findViewById(R.id.detail_list), "Parade");
		assertTrue(detail(started(shadowOf(home).getNextStartedActivity())).startsWith("Parade|"));
	}

	@Test
	public void aSectionIsLeftOutWhenItsQueryGivesNoRowOrItsColumnIsEmpty() {
		sql("INSERT INTO Artists (_id, title, country) VALUES (8, 'Bare', 'UK')");
		sql("INSERT INTO Events (_id, title) VALUES (9, 'Quiet')");
		// An artist with only a title and a country, and an event with only a title, keep just
		// those texts and Share: sections with no rows or empty columns are left out.
		assertEquals("Bare|UK|Share|", detail(started(GODetailsIntent.createFragmentIntent(app, 2, 8))));
		assertEquals("Quiet|Share|", detail(started(GODetailsIntent.createFragmentIntent(app, 0, 9))));
	}

	@Test
	public void anUnknownObjectTypeOpensNothing() {
		// Type 1 has no detail class, so no intent is made for it.
		assertNull(DetailViewConfiguration.getDetailClassForType(1));
		assertNull(GODetailsIntent.createFragmentIntent(app, 1, 3));
	}
}
