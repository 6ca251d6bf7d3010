/*
 * Tests the daily shows list reached from the home screen's left menu: its rows for a day, the tag
 * filter picker, the sort bar, favourite stars, banner ads, empty and failed states, and opening a
 * show's detail. setUp() seeds the home screen, two venues and three tags; each test adds its
 * shows through show() and opens the list with open(), which sets the home and shows fields that
 * list(), state() and pick() read. rows() turns the list's adapter into texts, so a whole list is
 * compared with one string. Loading runs off the main thread, so tests wait with await() before
 * reading rows.
 */
package com.allevan.android.goevent.modules.base.schedule.show.daily;

import static com.allevan.android.goevent.TestViews.await;
import static com.allevan.android.goevent.TestViews.find;
import static com.allevan.android.goevent.TestViews.startHome;
import static com.allevan.android.goevent.TestViews.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.derivation.FeatureHelper;
import com.allevan.android.goevent.gcframework.GCOneFragmentActivity;
import com.allevan.android.goevent.goframework.GOScheduleListFragment;
import com.allevan.android.goevent.goframework.filter.GOFilterPickerButton;
import com.allevan.android.goevent.goframework.manager.GOFavoriteManager;
import com.allevan.android.goevent.goframework.sqlite.GOSQLiteProvider;
import com.allevan.android.goevent.goframework.tag.AbstractScheduleTagFormatter;
import com.allevan.android.goevent.goframework.util.GOFileUtils;
import com.allevan.android.goevent.goframework.util.GOUtils;
import com.allevan.android.goevent.goframework.widget.sort.GOSortOrderView;
import com.allevan.android.goevent.modules.ads.Ad;
import com.allevan.android.goevent.modules.base.schedule.artist.ArtistDetailFragment;
import com.allevan.android.goevent.root.GoeventApplication;
import com.allevan.android.goevent.root.mobile.MainMobileActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The shows list, opened from the left menu of the home screen: one test a job.
 */
@RunWith(RobolectricTestRunner.class)
public class ShowsDailyListFragmentTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final String today = day(0);
	private final String tomorrow = day(1);
	private MainMobileActivity home;
	private ShowsDailyListFragment shows;

	private static String day(int offset) {
		// The offset is multiplied as a long, so a day count times 86,400,000 ms cannot overflow
		// int; offset 1 gives the date one day on, in yyyy-MM-dd as the Shows columns use.
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(System.currentTimeMillis() + offset * 86400000L));
	}

	@Before
	public void setUp() {
		// The home screen entry is dated in the past so that it is already in force when the home
		// screen starts.
		sql("INSERT INTO MobileHomeScreen (date_start, feature_url) VALUES (?, ?)", "2000-01-01", "whatson");
		// sort_order puts Main stage before Club tent when the list is sorted by venue.
		sql("INSERT INTO Venues (_id, title, sort_order) VALUES (1, 'Main stage', 1), (2, 'Club tent', 2)");
		sql("INSERT INTO Tags (_id, object_type, title, color) VALUES (7, 1, 'Rock', '#FF0000'), (8, 1, 'Jazz', '#0000FF'), (9, 1, 'Pop', '#00FF00')");
	}

	private void sql(String sql, Object... args) {
		GOSQLiteProvider.getInstance(app).getDatabase().execSQL(sql, args);
		((GoeventApplication) app).flushManagers();
	}

	/** A show of the artist of the same id and title; the shows of today last all day, so that none is over. */
	private void show(int id, String title, int venue, String day, String start, String end, int tag) {
		sql("INSERT INTO Artists (_id, title) VALUES (?, ?)", id, title);
		sql("INSERT INTO ShowsTags (object_id, tag_id) VALUES (?, ?)", id, tag);
		// The artist, its show and its ShowsTags row share one id, and the tag id is also stored
		// as text in the show's tags column.
		sql("INSERT INTO Shows (_id, object_type, object_id, venue_id, ref_date, date_start, time_start, date_end, time_end, tags) VALUES (?, 2, ?, ?, ?, ?, ?, ?, ?, ?)",
				id, id, venue, day, day, start, day, end, String.valueOf(tag));
	}

	private void someShows() {
		// Beta starts earliest, so it comes first by hour; Delta is tomorrow, which gives the date
		// picker a second day.
		show(1, "Alpha", 1, today, "00:10", "23:59", 7);
		show(2, "Beta", 2, today, "00:05", "23:58", 8);
		show(3, "Gamma", 1, today, "00:20", "23:59", 7);
		show(4, "Delta", 2, tomorrow, "19:00", "20:00", 9);
	}

	/** The home screen as the launcher starts it, then its left menu's shows. */
	private void open() throws Exception {
		home = startHome();
		find(home.findViewById(R.id.left_drawer), TextView.class, "Shows").performClick();
		await(() -> home.getFragmentManager().findFragmentById(R.id.fragment) instanceof ShowsDailyListFragment);
		shows = (ShowsDailyListFragment) home.getFragmentManager().findFragmentById(R.id.fragment);
		// Waits until the adapter has rows beyond its header, or until the state view shows an
		// empty list.
		await(() -> list().getAdapter() != null && list().getCount() > 1 || state().getVisibility() == View.VISIBLE);
	}

	private ListView list() {
		return (ListView) shows.getView().findViewById(android.R.id.list);
	}

	private View state() {
		return shows.getView().findViewById(R.id.stateful_view);
	}

	/** The rows of the list after its search header, as their texts. */
	private List<String> rows() {
		List<String> rows = new ArrayList<>();
		ListAdapter adapter = list().getAdapter();
		// Starts at 1 to skip the search header at position 0; a row holding banner_ad is written
		// as "[ad]".
		for (int i = 1; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, list());
			rows.add(row.findViewById(R.id.banner_ad) != null ? "[ad]" : texts(row));
		}
		return rows;
	}

	/** Opens the filter picker from the menu bar and picks its choice at position (0: no tag); gives the picker. */
	private ListView pick(int position) throws Exception {
		find(home.findViewById(R.id.toolbar), GOFilterPickerButton.class, null).performClick();
		// The picker is started for a result, so it is built from the recorded intent and its
		// result is handed back to the home screen by hand.
		ShadowActivity.IntentForResult picking = shadowOf(home).getNextStartedActivityForResult();
		Activity picker = Robolectric.buildActivity(GCOneFragmentActivity.class, picking.intent).setup().get();
		ListView choices = (ListView) picker.findViewById(android.R.id.list);
		int current = choices.getCheckedItemPosition();
		choices.performItemClick(null, position, position);
		assertTrue(picker.isFinishing());
		shadowOf(home).receiveResult(picking.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		// Puts the choice that was checked when the picker opened back in place, so the returned
		// list tells which choice was current.
		choices.setItemChecked(current, true);
		return choices;
	}

	@Test
	public void theListShowsTheShowsOfTheChosenDay() throws Exception {
		someShows();
		open();
		// Only today's shows appear, ordered by start time; the first row also carries a heading
		// text.
		assertEquals("[00:00|Beta|00:05 - 23:58|Club tent|, Alpha|00:10 - 23:59|Main stage|, Gamma|00:20 - 23:59|Main stage|]", rows().toString());

		// The date picker's second child holds, in its first child, one view per day that has
		// shows: today and tomorrow.
		ViewGroup days = (ViewGroup) ((ViewGroup) ((ViewGroup) shows.getView().findViewById(R.id.date_picker)).getChildAt(1)).getChildAt(0);
		assertEquals(2, days.getChildCount());
		assertTrue(days.getChildAt(0).isSelected());
		days.getChildAt(1).performClick();
		await(() -> rows().toString().contains("Delta"));
		assertEquals("[19:00|Delta|19:00 - 20:00|Club tent|]", rows().toString());
	}

	@Test
	public void theFilterPickerInTheMenuBarNarrowsTheListToATag() throws Exception {
		someShows();
		open();
		GOFilterPickerButton button = find(home.findViewById(R.id.toolbar), GOFilterPickerButton.class, null);
		assertEquals("All shows", button.getText().toString());
		// Position 1 is the first tag, Rock, so only the shows tagged 7 remain.
		assertEquals("no tag chosen", 0, pick(1).getCheckedItemPosition());
		await(() -> !rows().toString().contains("Beta"));
		assertEquals("[00:00|Alpha|00:10 - 23:59|Main stage|, Gamma|00:20 - 23:59|Main stage|]", rows().toString());
		assertEquals("Rock", button.getText().toString());
		assertEquals("the picker shows the current choice", 1, pick(0).getCheckedItemPosition());
		await(() -> rows().toString().contains("Beta"));

		// shows/<filter>: the shows of the listed tags only
		home.onLeftMenuFeatureSelected("shows/8");
		// The feature replaces the fragment, so the test waits for a new one and reads from it
		// afterwards.
		await(() -> home.getFragmentManager().findFragmentById(R.id.fragment) != shows);
		shows = (ShowsDailyListFragment) home.getFragmentManager().findFragmentById(R.id.fragment);
		await(() -> list().getAdapter() != null && list().getCount() > 1);
		assertEquals("[00:00|Beta|00:05 - 23:58|Club tent|]", rows().toString());
	}

	@Test
	public void theSortBarSortsByHourOrByVenue() throws Exception {
		someShows();
		open();
		find(shows.getView().findViewById(R.id.sort_view), TextView.class, "By venue").performClick();
		// By venue, each venue's name heads its shows, in the venues' sort_order.
		await(() -> rows().get(0).startsWith("Main stage"));
		assertEquals("[Main stage|Alpha|00:10 - 23:59|Main stage|, Gamma|00:20 - 23:59|Main stage|, Club tent|Beta|00:05 - 23:58|Club tent|]", rows().toString());
		find(shows.getView().findViewById(R.id.sort_view), TextView.class, "By hour").performClick();
		await(() -> rows().get(0).contains("Beta"));
	}

	@Test
	public void theStarOfARowAddsOrRemovesTheShowFromTheFavourites() throws Exception {
		someShows();
		open();
		// Position 1 is the first show row after the search header.
		View row = list().getAdapter().getView(1, null, list());
		row.findViewById(R.id.favorite_star).performClick();
		assertTrue(GOFavoriteManager.from(app).isFavoriteBaseObject(1, 2));
		// The first favourite also marks the home screen's star animation as done in the
		// preferences.
		assertTrue("the home screen's star", app.getSharedPreferences("goevent", 0).getBoolean(GOUtils.getFirstFavoriteAnimationPerformed(), false));
		row.findViewById(R.id.favorite_star).performClick();
		assertFalse(GOFavoriteManager.from(app).isFavoriteBaseObject(1, 2));
	}

	/** The banner ad of the updated resources, with its link or none. */
	private void banner(int id, String link) throws Exception {
		// Writes an ads.json with one banner into the app's resources folder; its link key is left
		// out when link is null.
		File ads = new File(GOFileUtils.getResourcesPath(app), "ads.json");
		ads.getParentFile().mkdirs();
		try (FileWriter writer = new FileWriter(ads)) {
			writer.write("[{\"id\": " + id + ", \"ad_type\": \"1\", \"state\": \"1\", \"weight\": 1" + (link == null ? "" : ", \"link\": \"" + link + "\"") + "}]");
		}
		((GoeventApplication) app).flushManagers();
	}

	@Test
	public void theBannerAdStandsTwoRowsAfterTheSmartIndexAndOpensItsLink() throws Exception {
		someShows();
		banner(12, "https://ads.example/offer");
		open();
		// rows() skips the header, so index 2 is adapter position 3: two show rows come before the
		// banner.
		assertEquals("[ad]", rows().get(2));
		list().getAdapter().getView(3, null, list()).performClick();
		Intent link = shadowOf(home).getNextStartedActivity();
		assertEquals("https://ads.example/offer", link.getDataString());
	}

	@Test
	public void aBannerRowWithoutALinkShownAgainForABannerWithALinkOpensIt() throws Exception {
		someShows();
		banner(11, null);
		open();
		View row = list().getAdapter().getView(3, null, list());
		// A banner without a link gives a row that cannot be tapped.
		assertFalse(row.isEnabled());
		banner(12, "https://ads.example/offer");
		// The day chosen again refills the list, which shows the new banner in the same row
		ViewGroup days = (ViewGroup) ((ViewGroup) ((ViewGroup) shows.getView().findViewById(R.id.date_picker)).getChildAt(1)).getChildAt(0);
		// Choosing the same day again reloads the list, which now holds banner 12 at the same
		// position.
		days.getChildAt(0).performClick();
		await(() -> ((Ad) list().getAdapter().getItem(3)).getId() == 12);
		// Rebinding the old row view to the new banner enables it and gives it the new link, which
		// the click then opens.
		assertTrue(list().getAdapter().getView(3, row, list()).isEnabled());
		row.performClick();
		assertEquals("https://ads.example/offer", shadowOf(home).getNextStartedActivity().getDataString());
	}

	/** A list screen whose tag formatter is not made. */
	public static class ListWithoutFormatter extends GOScheduleListFragment {
		@Override
		protected AbstractScheduleTagFormatter createListTagFormatterInstance(Context context, AbstractScheduleTagFormatter.OnTagFormatterListener listener) {
			return null;
		}

		@Override
		protected GOSortOrderView.GOSortOrderItem[] getSortOrders(Context context) {
			return null;
		}

		@Override
		protected void onSelectTagFilter() {
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		}
	}

	@Test
	public void aListScreenWithoutATagFormatterStarts() {
		Activity activity = Robolectric.buildActivity(GCOneFragmentActivity.class,
				FeatureHelper.createModalFragmentActivity(app, ListWithoutFormatter.class, new Bundle())).setup().get();
		assertFalse(activity.isFinishing());
		assertTrue(activity.getFragmentManager().findFragmentById(R.id.fragment).getView().findViewById(android.R.id.list) != null);
	}

	@Test
	public void emptyAndFailedListsShowTheirTexts() throws Exception {
		open();
		// With no shows at all, the state view fills the screen and the top bar is hidden.
		assertEquals("no shows at all: the whole screen", "Nothing to show|", texts(state()));
		assertEquals(View.GONE, shows.getView().findViewById(R.id.top_bar_view).getVisibility());

		// Delta is today's only show and is tagged 9, so picking Rock leaves the day empty for
		// that filter while the top bar stays.
		show(4, "Delta", 2, today, "19:00", "20:00", 9);
		open();
		pick(1);
		await(() -> state().getVisibility() == View.VISIBLE);
		assertEquals("Nothing for this filter on this day|", texts(state()));
		assertEquals(View.VISIBLE, shows.getView().findViewById(R.id.top_bar_view).getVisibility());
		// Called directly to show the failure text in place of the list.
		shows.onDataLoadedWithError();
		assertEquals("The list could not be loaded|", texts(state()));
	}

	@Test
	public void tappingAShowOpensItsDetail() throws Exception {
		someShows();
		open();
		// Taps position 1, Beta, whose artist id 2 must reach the detail's arguments.
		list().performItemClick(list().getAdapter().getView(1, null, list()), 1, 1);
		await(() -> home.getFragmentManager().findFragmentById(R.id.fragment) instanceof ArtistDetailFragment);
		assertEquals(2, home.getFragmentManager().findFragmentById(R.id.fragment).getArguments().getInt("com.allevan.android.goevent.extra.GOEVENT_ID"));
	}
}
