/*
 * Checks the discover grid by writing rows straight into the app database, opening the screen from
 * the home screen's left drawer, and reading the adapter back as strings. Each row is bound into a
 * fresh holder and flattened by texts() into its visible texts, so a whole grid compares as one
 * list such as "[, Zeta|, Alpha|, [ad], Beta|, Delta|]". Dates are built from the current time, so
 * shows on day -1, 0 and 1 fall before, on and after today whatever day the test runs. Two tests
 * instead bind one holder to a second row, the way the grid recycles it.
 */
package com.allevan.android.goevent.modules.base.discover;

import static com.allevan.android.goevent.TestViews.find;
import static com.allevan.android.goevent.TestViews.startHome;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.derivation.Constants;
import com.allevan.android.goevent.gcframework.util.GCDateUtils;
import com.allevan.android.goevent.goframework.audio.GOAudioTrackItem;
import com.allevan.android.goevent.goframework.manager.GOAudioManager;
import com.allevan.android.goevent.goframework.sqlite.GOSQLiteProvider;
import com.allevan.android.goevent.goframework.util.GOFileUtils;
import com.allevan.android.goevent.modules.ads.Ad;
import com.allevan.android.goevent.modules.base.discover.models.AdModel;
import com.allevan.android.goevent.modules.base.discover.models.CellModel;
import com.allevan.android.goevent.modules.base.discover.models.FestivalHeaderModel;
import com.allevan.android.goevent.root.GoeventApplication;
import com.allevan.android.goevent.root.mobile.MainMobileActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

/**
 * The discover screen, opened from the left menu of the home screen: one test a job, then its rules.
 */
@RunWith(RobolectricTestRunner.class)
public class DiscoverFragmentTest {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Set by open(); the grid and adapter are looked up from it on every call.
	 */
	private MainMobileActivity home;
	private RecyclerView grid;

	private static Date day(int offset) {
		// One day is 86400000 ms; the long literal makes offset times it a long, so the product
		// cannot overflow int.
		return new Date(System.currentTimeMillis() + offset * 86400000L);
	}

	private static String sqlDay(int offset) {
		// Locale.US keeps the digits plain, giving "yyyy-MM-dd" dates as the SQL rows store them.
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(day(offset));
	}

	private void sql(String sql, Object... args) {
		GOSQLiteProvider.getInstance(app).getDatabase().execSQL(sql, args);
		((GoeventApplication) app).flushManagers();
	}

	private void config(String key, String value) {
		sql("INSERT INTO AppConfiguration (config_key, value) VALUES (?, ?)", key, value);
	}

	private void artist(int id, String title, Integer sortOrder, String link) {
		// discoverable is always 1 here; sortOrder and link may be null.
		sql("INSERT INTO Artists (_id, title, sort_order, link1, discoverable) VALUES (?, ?, ?, ?, 1)", id, title, sortOrder, link);
	}

	private void show(int id, int venue, int day, String start, String end) {
		// object_type 2 with object_id equal to the show id ties show n to artist n; ref_date,
		// start date and end date are all the same day.
		sql("INSERT INTO Shows (_id, object_type, object_id, venue_id, ref_date, date_start, time_start, date_end, time_end) VALUES (?, 2, ?, ?, ?, ?, ?, ?, ?)",
				id, id, venue, sqlDay(day), sqlDay(day), start, sqlDay(day), end);
	}

	private static void idle() {
		// Each call moves the main looper 100 ms forward.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/** The home screen as the launcher starts it, then its left menu's discover, until the grid has rows. */
	private void open() throws Exception {
		// Venue 1 is what show() puts every show on, hence "Main stage" in the rows.
		sql("INSERT INTO Venues (_id, title) VALUES (1, 'Main stage')");
		home = startHome();
		find(home.findViewById(R.id.left_drawer), TextView.class, "Discover").performClick();
		// Waits up to 300 rounds of 10 ms real sleep and 100 ms of looper time for the grid and
		// its adapter.
		for (int i = 0; i < 300 && (grid() == null || grid().getAdapter() == null); i++) {
			Thread.sleep(10);
			idle();
		}
		assertNotNull(grid().getAdapter());
	}

	private RecyclerView grid() {
		return (RecyclerView) home.findViewById(R.id.discover_grid);
	}

	private DiscoverAdapter adapter() {
		return (DiscoverAdapter) grid().getAdapter();
	}

	/** The row bound as the grid binds it. */
	private View row(int position) {
		// A new holder for every call, so nothing carries over from a row bound before.
		RecyclerView.ViewHolder holder = adapter().createViewHolder(grid(), adapter().getItemViewType(position));
		adapter().bindViewHolder(holder, position);
		return holder.itemView;
	}

	private static String texts(View view) {
		// A hidden view and all its children add nothing.
		if (view.getVisibility() != View.VISIBLE) {
			return "";
		}
		if (view instanceof TextView) {
			// Each text ends with "|", so "Early|10:00 - Main stage|" is a title and a subtitle.
			return ((TextView) view).getText() + "|";
		}
		// The ad and on-air views show no text, so they add markers instead.
		StringBuilder texts = new StringBuilder(view.getId() == R.id.banner_ad ? "[ad]" : view.getId() == R.id.on_air_overlay ? "[on air]" : "");
		// The loop only runs for groups; a view that is neither text nor group adds just its
		// marker, if any.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			texts.append(texts(((ViewGroup) view).getChildAt(i)));
		}
		return texts.toString();
	}

	private List<String> rows() {
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < adapter().getItemCount(); i++) {
			rows.add(texts(row(i)));
		}
		return rows;
	}

	private void banner() throws Exception {
		// One ad with id 12, weight 1 and the link that the click test expects to be opened.
		File ads = new File(GOFileUtils.getResourcesPath(app), "ads.json");
		ads.getParentFile().mkdirs();
		try (FileWriter writer = new FileWriter(ads)) {
			writer.write("[{\"id\": 12, \"ad_type\": \"1\", \"state\": \"1\", \"weight\": 1, \"link\": \"https://ads.example/offer\"}]");
		}
	}

	@Test
	public void beforeTheEventTheGridShowsTheDiscoverablesInTheirSortOrderWithTheHeaderAndAnAd() throws Exception {
		// Sort mode 1 and a visible header.
		config("discover_sortorder", "1");
		config("discover_header_visible", "1");
		artist(1, "Delta", null, null);
		artist(2, "Beta", null, null);
		artist(3, "Zeta", 1, null);
		// Without the discoverable column set, artist 4 never shows.
		sql("INSERT INTO Artists (_id, title) VALUES (4, 'Hidden')");
		// An event marked discoverable is listed among the artists.
		sql("INSERT INTO Events (_id, title, discoverable) VALUES (1, 'Alpha', 1)");
		banner();
		open();
		// Header first, Zeta first as the only one with a sort order, then Alpha, Beta and Delta
		// by title, with the ad after the first two cells.
		assertEquals("[, Zeta|, Alpha|, [ad], Beta|, Delta|]", rows().toString());
		// The header image for the before and during periods.
		assertEquals("discover_header_beforeduring_eng", ((FestivalHeaderModel) adapter().models.get(0)).imageName);
		GridLayoutManager.SpanSizeLookup spans = ((GridLayoutManager) grid().getLayoutManager()).getSpanSizeLookup();
		// Header and ad take both spans; cells take one.
		assertEquals("[2, 1, 1, 2, 1, 1]", "[" + spans.getSpanSize(0) + ", " + spans.getSpanSize(1) + ", " + spans.getSpanSize(2) + ", "
				+ spans.getSpanSize(3) + ", " + spans.getSpanSize(4) + ", " + spans.getSpanSize(5) + "]");
	}

	@Test
	public void duringTheEventTheGridShowsEachDaysShowsWithTheOnAirOnesMarked() throws Exception {
		config("discover_during_mode", "1");
		artist(1, "Early", null, null);
		artist(2, "Now", null, null);
		artist(3, "Later", null, null);
		// Shows yesterday, all of today, and tomorrow.
		show(1, 1, -1, "10:00:00", "11:00:00");
		show(2, 1, 0, "00:00:00", "23:59:59");
		show(3, 1, 1, "20:00:00", "21:00:00");
		open();
		// Each day gets a date row before its shows; only today's show carries the on-air marker.
		assertEquals("[" + GCDateUtils.formatDate(app, GCDateUtils.DateFormat.EEEdMMMM, day(-1)) + "|, Early|10:00 - Main stage|, , "
				+ GCDateUtils.formatDate(app, GCDateUtils.DateFormat.EEEdMMMM, day(0)) + "|, Now|00:00 - Main stage|[on air], "
				+ GCDateUtils.formatDate(app, GCDateUtils.DateFormat.EEEdMMMM, day(1)) + "|, Later|20:00 - Main stage|]", rows().toString());
		// Row 1 is yesterday's finished show; row 4 is today's, shown without a filter.
		assertNotNull("a finished show is darkened", ((ImageView) row(1).findViewById(R.id.image)).getColorFilter());
		assertNull(((ImageView) row(4).findViewById(R.id.image)).getColorFilter());
		HashSet<Long> ids = new HashSet<>();
		for (int i = 0; i < adapter().getItemCount(); i++) {
			ids.add(adapter().getItemId(i));
		}
		// Every position has its own id: the set keeps as many ids as there are rows.
		assertEquals("stable ids", adapter().getItemCount(), ids.size());
	}

	@Test
	public void aCellOpensItsDetailAndTheHeaderAndTheAdOpenTheirLinks() throws Exception {
		config("discover_header_visible", "1");
		config("discover_header_link", "https://header.example/news");
		artist(7, "Beta", null, null);
		banner();
		open();
		// Row 0 is the header, row 1 artist 7's cell, row 2 the ad.
		row(1).performClick();
		idle();
		Bundle detail = home.getFragmentManager().findFragmentById(R.id.fragment).getArguments();
		// The detail opened for artist 7, with type 2 as the show rows use.
		assertEquals(7, detail.getInt("com.allevan.android.goevent.extra.GOEVENT_ID"));
		assertEquals(2, detail.getInt("com.allevan.android.goevent.extra.GOEVENT_TYPE"));
		row(0).performClick();
		assertEquals("https://header.example/news", shadowOf(home).getNextStartedActivity().getDataString());
		row(2).performClick();
		assertEquals("https://ads.example/offer", shadowOf(home).getNextStartedActivity().getDataString());
	}

	/** The holder of the row, bound again to the row: the grid reuses a holder for the next rows of its type. */
	private View rebind(RecyclerView.ViewHolder holder, int position) {
		// The same holder bound again, as the grid reuses one for later rows of its type.
		adapter().bindViewHolder(holder, position);
		return holder.itemView;
	}

	@Test
	public void duringTheEventAReusedCellHidesTheSubtitleThatItsNewRowLacks() throws Exception {
		config("discover_during_mode", "1");
		artist(1, "Early", null, null);
		artist(2, "Now", null, null);
		show(1, 1, -1, "10:00:00", "11:00:00");
		show(2, 1, 0, "00:00:00", "23:59:59");
		open();
		// A cell holder first bound to row 1, yesterday's show with a subtitle.
		RecyclerView.ViewHolder cell = adapter().createViewHolder(grid(), adapter().getItemViewType(1));
		rebind(cell, 1);
		((CellModel) adapter().models.get(4)).subtitle = "";
		// Row 4's model has its subtitle emptied; bound to it, the reused holder shows the title
		// and on-air marker but not row 1's subtitle.
		assertEquals("Now|[on air]", texts(rebind(cell, 4)));
	}

	@Test
	public void aReusedAdHolderDropsTheLinkThatItsNewAdLacks() throws Exception {
		artist(7, "Beta", null, null);
		banner();
		open();
		RecyclerView.ViewHolder ad = adapter().createViewHolder(grid(), adapter().getItemViewType(2));
		rebind(ad, 2);
		((AdModel) adapter().models.get(2)).ad = new Ad(13, Ad.AdType.Banner, Ad.AdState.Active, null, null, 1, null, null);
		// Earlier starts are cleared, so the null below comes only from this click.
		shadowOf(home).clearNextStartedActivities();
		rebind(ad, 2).performClick();
		assertNull(shadowOf(home).getNextStartedActivity());
	}

	@Test
	public void thePreviewButtonPlaysTheCellsAudioLinkInStepWithThePlayer() throws Exception {
		String url = "https://open.spotify.com/track/4tLanterns";
		// link1 holds a label and a URL split by "|"; Beta has none, so only Alpha's cell shows
		// the play button.
		artist(1, "Alpha", null, "Listen|" + url);
		artist(2, "Beta", null, null);
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(30000, 0));
		open();
		assertEquals("[, Alpha|Play|, Beta|]", rows().toString());
		row(1).findViewById(R.id.player_button).performClick();
		// While the track loads, the button is hidden.
		assertEquals("loading", "[, Alpha|, Beta|]", rows().toString());
		Intent syncing;
		do {
			syncing = shadowOf(app).getNextStartedService();
		} while (!syncing.getComponent().getClassName().endsWith("SpotifyService"));
		assertEquals(url, syncing.getStringExtra("com.allevan.android.goevent.args.AUDIO_URL"));

		GOAudioManager audio = GOAudioManager.from(app);
		// Instead of running the service, the playlist is handed over directly with one track and
		// the extras the service was started with.
		audio.onPlaylistLoaded(syncing.getExtras(), new ArrayList<>(Collections.singletonList(new GOAudioTrackItem("Lanterns", "The Night Owls", "https://p.example/lanterns", url))), null);
		idle();
		// Status 1 and a Pause button while playing; after the next click, status 3 and Play
		// again.
		assertEquals(1, audio.getPlayerStatus());
		assertEquals("[, Alpha|Pause|, Beta|]", rows().toString());
		row(1).findViewById(R.id.player_button).performClick();
		idle();
		assertEquals(3, audio.getPlayerStatus());
		assertEquals("[, Alpha|Play|, Beta|]", rows().toString());
		row(1).findViewById(R.id.player_button).performClick();
		idle();
		assertEquals("[, Alpha|Pause|, Beta|]", rows().toString());
	}

	@Test
	public void thePeriodFollowsTheShowsAndTheConfigurationAndTheSortModeTheConfiguration() throws Exception {
		// a show of today that is over: During turns After
		config("discover_during_mode", "1");
		// Sort mode 0 and a show of today that ends at 00:00:01, already over.
		config("discover_header_visible", "1");
		config("discover_sortorder", "0");
		artist(1, "Zeta", 1, null);
		artist(2, "Beta", null, null);
		show(1, 1, 0, "00:00:00", "00:00:01");
		open();
		// Mode 0 orders by title, ignoring Zeta's sort order.
		assertEquals("[, Beta|, Zeta|]", rows().toString());
		// The header image for the after period.
		assertEquals("discover_header_after_eng", ((FestivalHeaderModel) adapter().models.get(0)).imageName);
		// a show to come: During, unless the configuration turns the during mode off
		show(2, 1, 1, "20:00:00", "21:00:00");
		// A new provider reads the database again, without reopening the screen.
		assertEquals(Constants.GOSchedulePeriod.During, new DiscoverProvider(home).getState());
		sql("UPDATE AppConfiguration SET value = ? WHERE config_key = ?", "0", "discover_during_mode");
		// With the during mode turned off, a show to come gives Before.
		assertEquals(Constants.GOSchedulePeriod.Before, new DiscoverProvider(home).getState());
	}
}
