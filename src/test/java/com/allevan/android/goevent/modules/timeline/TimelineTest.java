/*
 * Drives the shows screen through the home activity under Robolectric, after seeding the schedule
 * database with two venues, three tags and five shows: one running now, three on the day after
 * tomorrow's eve (two days ahead) and one three days ahead. The tests then check the timeline's
 * item layout, how its scrolling and the date picker follow each other, what a tap on a show
 * opens, and switching between list and timeline. Every test calls open first, which sets home and
 * shows. The helpers timeline, adapter, layout, days, day, toggle and shown all read from the
 * shows fragment's view, so they only work after open. Rows go in through sql, which has the
 * application flush its managers after each write.
 */
package com.allevan.android.goevent.modules.timeline;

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
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.gcframework.GCOneFragmentActivity;
import com.allevan.android.goevent.goframework.filter.GOFilterPickerButton;
import com.allevan.android.goevent.goframework.sqlite.GOSQLiteProvider;
import com.allevan.android.goevent.modules.base.schedule.artist.ArtistDetailFragment;
import com.allevan.android.goevent.modules.base.schedule.show.daily.ShowsDailyListFragment;
import com.allevan.android.goevent.root.GoeventApplication;
import com.allevan.android.goevent.root.mobile.MainMobileActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * The shows timeline, opened from the shows feature of the home screen: one test a job.
 */
@RunWith(RobolectricTestRunner.class)
public class TimelineTest {

	private final Application app = RuntimeEnvironment.getApplication();
	/** The start of the current hour: the show "Now" lasts from it to 1:59 later. */
	private final Date hour = at(0, Calendar.getInstance().get(Calendar.HOUR_OF_DAY), 0);
	/**
	 * Set by open; null until a test calls it.
	 */
	private MainMobileActivity home;
	/**
	 * The fragment in R.id.fragment once open's first wait passes; every view helper reads its
	 * view.
	 */
	private ShowsDailyListFragment shows;

	@Before
	public void setUp() {
		// A home-screen row starting in 2000, so it is already in effect on any run date; it names
		// the whatson feature.
		sql("INSERT INTO MobileHomeScreen (date_start, feature_url) VALUES (?, ?)", "2000-01-01", "whatson");
		sql("INSERT INTO Venues (_id, title, sort_order) VALUES (?, ?, ?), (?, ?, ?)", 1, "Main stage", 1, 2, "Club tent", 2);
		// Three tags of object_type 1; ids 7, 8 and 9 are the tag argument that show takes.
		sql("INSERT INTO Tags (_id, object_type, title, color) VALUES (?, 1, ?, ?), (?, 1, ?, ?), (?, 1, ?, ?)", 7, "Rock", "#FF0000", 8, "Jazz", "#0000FF", 9, "Pop", "#00FF00");
		// Now runs on venue 2 (Club tent) for 119 minutes from the start of the hour. At 14:00,
		// for example, it ends at 15:59, which is the subtitle the first test expects.
		show(1, "Now", 2, hour, new Date(hour.getTime() + 119 * 60000), 8);
		// Alpha and Gamma share Main stage two days ahead and overlap from 11:00 to 12:00, so the
		// layout gives them different tops (56 and 120).
		show(2, "Alpha", 1, at(2, 10, 0), at(2, 12, 0), 7);
		show(3, "Gamma", 1, at(2, 11, 0), at(2, 12, 30), 8);
		// Beta is on Club tent, the venue of Now and Delta, so all three share the top 208.
		show(4, "Beta", 2, at(2, 10, 30), at(2, 11, 30), 7);
		// Delta is three days ahead at 19:00, so the timeline shows it after a second break.
		show(5, "Delta", 2, at(3, 19, 0), at(3, 20, 0), 9);
	}

	/**
	 * The write uses the provider's own database; the flush that follows runs before the next
	 * read.
	 */
	private void sql(String sql, Object... args) {
		GOSQLiteProvider.getInstance(app).getDatabase().execSQL(sql, args);
		((GoeventApplication) app).flushManagers();
	}

	/**
	 * Local time, days from today at hour:minute with seconds and milliseconds cleared. Adding to
	 * DAY_OF_MONTH rolls into the next month, so days 2 on the 30th of a 31-day month gives the
	 * 1st.
	 */
	private static Date at(int days, int hour, int minute) {
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_MONTH, days);
		day.set(Calendar.HOUR_OF_DAY, hour);
		day.set(Calendar.MINUTE, minute);
		day.set(Calendar.SECOND, 0);
		day.set(Calendar.MILLISECOND, 0);
		return day.getTime();
	}

	/**
	 * Locale.US keeps digits and pattern output the same whatever the default locale. The default
	 * time zone is used, as in at, so a Date prints back as the wall-clock time it was built from.
	 */
	private static String format(String pattern, Date date) {
		return new SimpleDateFormat(pattern, Locale.US).format(date);
	}

	/** A show of the artist of the same id and title, on the day it starts. */
	private void show(int id, String title, int venue, Date start, Date end, int tag) {
		// The artist takes the show's id, and the show below points at it through object_type 2
		// and object_id. Tapping show 1 (Now) therefore opens artist 1.
		sql("INSERT INTO Artists (_id, title) VALUES (?, ?)", id, title);
		// The tag is linked in ShowsTags by show id and is also stored as text in the show's tags
		// column.
		sql("INSERT INTO ShowsTags (object_id, tag_id) VALUES (?, ?)", id, tag);
		// ref_date and date_start both take the start's day, so a show that ran past midnight
		// would still belong to the day it starts.
		sql("INSERT INTO Shows (_id, object_type, object_id, venue_id, ref_date, date_start, time_start, date_end, time_end, tags) VALUES (?, 2, ?, ?, ?, ?, ?, ?, ?, ?)",
				id, id, venue, format("yyyy-MM-dd", start), format("yyyy-MM-dd", start), format("HH:mm", start),
				format("yyyy-MM-dd", end), format("HH:mm", end), String.valueOf(tag));
	}

	private static void idle() {
		// Advances the main looper's clock by 100 ms and runs whatever was posted to run by then.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/** The home screen as the launcher starts it, then the feature of the slug. */
	private void open(String slug) throws Exception {
		home = startHome();
		// The feature is chosen by slug through the same entry that the left menu uses; both
		// "timeline" and "shows" land on ShowsDailyListFragment.
		home.onLeftMenuFeatureSelected(slug);
		await(() -> home.getFragmentManager().findFragmentById(R.id.fragment) instanceof ShowsDailyListFragment);
		shows = (ShowsDailyListFragment) home.getFragmentManager().findFragmentById(R.id.fragment);
		// The adapter must have items, and either the timeline is hidden ("shows" opens the list)
		// or it has laid out children ("timeline"). This one wait therefore serves both slugs.
		await(() -> adapter().getItemCount() > 0 && (timeline().getVisibility() != View.VISIBLE || timeline().getChildCount() > 0));
	}

	private RecyclerView timeline() {
		return find(shows.getView(), RecyclerView.class, null);
	}

	private TimelineAdapter<?> adapter() {
		return (TimelineAdapter<?>) timeline().getAdapter();
	}

	/** Each position of the timeline: its type, its texts as bound, its left and width in five-minute chunks, its top. */
	private String layout() {
		// The pixel width of five minutes. Dividing rectangle coordinates by it gives sizes in
		// five-minute chunks: Alpha's 10:00 to 12:00 is 120 minutes, so 24.0 chunks wide.
		float chunk = app.getResources().getDimensionPixelSize(R.dimen.timeline_dp_for_5_min_ratio);
		StringBuilder layout = new StringBuilder();
		for (int i = 0; i < adapter().getItemCount(); i++) {
			// A fresh holder is created and bound for each position rather than read from the
			// screen, so positions scrolled out of view are listed too.
			RecyclerView.ViewHolder holder = adapter().createViewHolder(timeline(), adapter().getItemViewType(i));
			adapter().bindViewHolder(holder, i);
			// The adapter's own rectangle for the position, in timeline coordinates whatever the
			// scroll.
			android.graphics.Rect rect = adapter().getRect(i);
			layout.append(adapter().getItemViewType(i)).append(' ').append(texts(holder.itemView)).append(rect.left / chunk).append('+')
					.append(rect.width() / chunk).append(',').append(rect.top).append('\n');
		}
		return layout.toString();
	}

	/** The days of the date picker, the selected one in brackets. */
	private String days() {
		// The date picker's child 0 is the list/timeline button that toggle clicks; child 1 wraps
		// the group that holds one view per day.
		ViewGroup days = (ViewGroup) ((ViewGroup) ((ViewGroup) shows.getView().findViewById(R.id.date_picker)).getChildAt(1)).getChildAt(0);
		StringBuilder texts = new StringBuilder();
		for (int i = 0; i < days.getChildCount(); i++) {
			// With three days and the second selected, this gives "0[1]2".
			texts.append(days.getChildAt(i).isSelected() ? "[" + i + "]" : i);
		}
		return texts.toString();
	}

	private View day(int position) {
		return ((ViewGroup) ((ViewGroup) ((ViewGroup) shows.getView().findViewById(R.id.date_picker)).getChildAt(1)).getChildAt(0)).getChildAt(position);
	}

	/** The date picker's left button: from the list to the timeline and back. */
	private void toggle() {
		((ViewGroup) shows.getView().findViewById(R.id.date_picker)).getChildAt(0).performClick();
		// Lets the work posted by the switch run before the test reads the screen.
		idle();
	}

	/** The texts of the views that the timeline shows now, left to right by their position. */
	private String shown() {
		StringBuilder texts = new StringBuilder();
		for (int i = 0; i < adapter().getItemCount(); i++) {
			// findViewByPosition returns null for positions not laid out now, so only items on
			// screen count. Type 2 is the type that carries show titles in layout's output, and
			// positions come in adapter order.
			View view = timeline().getLayoutManager().findViewByPosition(i);
			if (view != null && adapter().getItemViewType(i) == 2) {
				texts.append(texts(view));
			}
		}
		return texts.toString();
	}

	@Test
	public void theTimelineShowsTheVenuesShowsAndHours() throws Exception {
		open("timeline");
		// next labels the second hour of now's interval, 12 chunks after the first.
		String now = format("HH:mm", hour), next = format("HH:mm", new Date(hour.getTime() + 3600000));
		// For an hour start of 14:00 this is "14:00 - 15:59", the text bound under Now.
		String subtitle = now + " - " + format("HH:mm", new Date(hour.getTime() + 119 * 60000));
		// now's interval, a break, the next day's from 10:00 to 13:00, a break, the day after's 19:00
		assertEquals("1 Main stage|0.0+32.0,32\n"
				+ "2 Alpha|10:00 - 12:00|26.4+24.0,56\n"
				+ "2 Gamma|11:00 - 12:30|38.4+18.0,120\n"
				+ "1 Club tent|0.0+32.0,184\n"
				+ "2 Now|" + subtitle + "|0.0+23.8,208\n"
				+ "2 Beta|10:30 - 11:30|32.4+12.0,208\n"
				+ "2 Delta|19:00 - 20:00|64.8+12.0,208\n"
				+ "0 " + now + "|0.0+12.0,0\n3 12.0+0.1,0\n0 " + next + "|12.0+12.0,0\n0 |24.0+2.4,0\n4 25.0+0.4,0\n"
				+ "0 10:00|26.4+12.0,0\n3 38.4+0.1,0\n0 11:00|38.4+12.0,0\n3 50.4+0.1,0\n0 12:00|50.4+12.0,0\n0 |62.4+2.4,0\n4 63.4+0.4,0\n"
				+ "0 19:00|64.8+12.0,0\n", layout().substring(0, layout().lastIndexOf("5 ")));

		// the what's-on marker stands at now, and is shown
		int marker = adapter().getItemCount() - 1;
		// The last position is the type 5 item that the substring above cuts off layout's output.
		android.graphics.Rect rect = adapter().getRect(marker);
		float minutes = (System.currentTimeMillis() - hour.getTime()) / 60000f;
		float chunk = app.getResources().getDimensionPixelSize(R.dimen.timeline_dp_for_5_min_ratio);
		// The marker's centre, in chunks, matches the minutes since the start of the hour over
		// five. For example, 23 minutes past gives 4.6 chunks; the tolerance of 0.5 chunk allows
		// 2.5 minutes.
		assertEquals(minutes / 5, (rect.left + rect.right) / 2f / chunk, 0.5);
		assertTrue(timeline().getLayoutManager().findViewByPosition(marker).getVisibility() == View.VISIBLE);
		// At start only Alpha (position 1) and Now (position 4) are on screen.
		assertEquals("Alpha|10:00 - 12:00|Now|" + subtitle + "|", shown());
	}

	@Test
	public void theTimelineAndTheDatePickerFollowEachOther() throws Exception {
		// Opened as "shows", the list shows first; toggle switches to the timeline with day 0
		// selected among three days.
		open("shows");
		toggle();
		assertEquals("[0]12", days());
		// Picking day 1 scrolls so that position 1, Alpha, the first show that day, has its left
		// edge at the timeline's middle.
		day(1).performClick();
		idle();
		// the day's first show, at the middle of the timeline
		assertEquals(timeline().getWidth() / 2, timeline().getLayoutManager().findViewByPosition(1).getLeft());

		// A large left scroll stops at the start: Now, at position 4, sits at left 0 and day 0 is
		// selected again.
		timeline().scrollBy(-10000, 0);
		assertEquals("[0]12", days());
		assertEquals(0, timeline().getLayoutManager().findViewByPosition(4).getLeft());
		// From the start, 120 pixels to the right is enough for the picker to select day 1.
		timeline().scrollBy(120, 0);
		assertEquals("0[1]2", days());
	}

	@Test
	public void tappingAShowOpensItsDetail() throws Exception {
		open("timeline");
		// Position 4 is Now, whose show and artist id is 1, hence the id 1 checked below.
		timeline().getLayoutManager().findViewByPosition(4).performClick();
		idle();
		assertTrue(home.getFragmentManager().findFragmentById(R.id.fragment) instanceof ArtistDetailFragment);
		assertEquals(1, home.getFragmentManager().findFragmentById(R.id.fragment).getArguments().getInt("com.allevan.android.goevent.extra.GOEVENT_ID"));
	}

	@Test
	public void switchingBetweenListAndTimelineKeepsTheDateAndTheFilter() throws Exception {
		open("shows");
		ListView list = (ListView) shows.getView().findViewById(android.R.id.list);
		// The day is picked in list mode, before filtering, so both survive the switches below.
		day(1).performClick();
		// The toolbar's filter button starts the picker for a result. The test builds that
		// activity from the captured intent, taps its row 2 and hands the picker's result back to
		// home.
		find(home.findViewById(R.id.toolbar), GOFilterPickerButton.class, null).performClick();
		ShadowActivity.IntentForResult picking = shadowOf(home).getNextStartedActivityForResult();
		Activity picker = Robolectric.buildActivity(GCOneFragmentActivity.class, picking.intent).setup().get();
		((ListView) picker.findViewById(android.R.id.list)).performItemClick(null, 2, 2);
		shadowOf(home).receiveResult(picking.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		// The filter leaves two rows of the selected day.
		await(() -> list.getCount() == 2);
		// Past its first six characters, row 1's text begins with Gamma.
		assertEquals("Gamma|", texts(list.getAdapter().getView(1, null, list)).substring(6, 12));

		// In the timeline the day and the filter hold: Alpha is gone, and Gamma now takes position
		// 1 at the middle.
		toggle();
		assertEquals(View.GONE, list.getVisibility());
		assertEquals("0[1]2", days());
		assertFalse(layout().contains("Alpha"));
		assertEquals(timeline().getWidth() / 2, timeline().getLayoutManager().findViewByPosition(1).getLeft());
		assertEquals("Gamma|11:00 - 12:30|", texts(timeline().getLayoutManager().findViewByPosition(1)));

		// Back in list mode, the same day and the same two rows remain.
		toggle();
		assertEquals(View.GONE, timeline().getVisibility());
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals("0[1]2", days());
		assertEquals(2, list.getCount());
	}
}
