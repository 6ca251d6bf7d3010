/*
 * Checks the detail screen's items and tags inside a MainMobileActivity built by Robolectric. Rows
 * go straight into the database through sql, which then flushes the application's managers so that
 * they read the data again. One test opens a venue's detail screen from the left menu and collects
 * the text of every row of its list. Others bind one item with show, which makes and binds it in
 * the home screen's content at a fixed 480 by 240 size. The last test reads tags through
 * DetailViewFilteredFormatter.
 */
package com.allevan.android.goevent.goframework.widget.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.goframework.manager.GOTagManager;
import com.allevan.android.goevent.goframework.model.Friend;
import com.allevan.android.goevent.goframework.sqlite.GOSQLiteProvider;
import com.allevan.android.goevent.goframework.tag.filtered.DetailViewFilteredFormatter;
import com.allevan.android.goevent.goframework.widget.detail.item.GODescriptionItem;
import com.allevan.android.goevent.goframework.widget.detail.item.GODetailHeaderItem;
import com.allevan.android.goevent.goframework.widget.detail.item.GOFavoritedByFriendsItem;
import com.allevan.android.goevent.goframework.widget.detail.item.GOItem;
import com.allevan.android.goevent.root.GoeventApplication;
import com.allevan.android.goevent.root.mobile.MainMobileActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import greendroid.widget.item.Item;
import greendroid.widget.itemview.ItemView;

/**
 * The detail screens' items, shown in the home screen as the program starts it, and the tags that a
 * detail screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class DetailItemsTest {

	private final Application app = RuntimeEnvironment.getApplication();

	private void sql(String sql, Object... args) {
		// Runs the statement with bound arguments; the flush that follows lets the next read
		// through the managers see the new rows.
		GOSQLiteProvider.getInstance(app).getDatabase().execSQL(sql, args);
		((GoeventApplication) app).flushManagers();
	}

	/** The item's view, made and bound in the home screen's content and laid out. */
	private View show(Item item) {
		MainMobileActivity home = Robolectric.buildActivity(MainMobileActivity.class).setup().get();
		ViewGroup content = (ViewGroup) home.findViewById(R.id.fragment);
		View view = (View) item.newView(home, content);
		((ItemView) view).setObject(item);
		content.addView(view, new FrameLayout.LayoutParams(480, 240));
		// Exact 480 by 240 specs give the view a known size; idling after layout lets posted work
		// finish before the view is returned.
		view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(240, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 480, 240);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		return view;
	}

	@Test
	public void venueDetailFromTheStart() {
		// The description holds an escaped ampersand and bold markup, which the screen shows as
		// plain "Big & loud"; tags "5" points to the VenueTags row made next.
		sql("INSERT INTO Venues (_id, title, subtitle, description, gps_latitude, gps_longitude, link1, link2, tags) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)",
				1, "Main stage", "In the park", "Big &amp; <b>loud</b>", 48.1, 2.3, "venue.org", "facebook.com/stage", "5");
		sql("INSERT INTO VenueTags (_id, title, color) VALUES (?, ?, ?)", 5, "Covered", "#00FF00");
		sql("INSERT INTO Artists (_id, title) VALUES (?, ?)", 3, "Alpha");
		// Show 9 puts artist 3 on venue 1, which gives the Shows section its Alpha row.
		sql("INSERT INTO Shows (_id, object_type, object_id, venue_id, ref_date, date_start, time_start, date_end, time_end) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)",
				9, 2, 3, 1, "2026-07-01", "2026-07-01", "20:00", "2026-07-01", "21:00");
		MainMobileActivity home = Robolectric.buildActivity(MainMobileActivity.class).setup().get();
		// Two seconds let the home screen finish its start before the left menu opens venue 1.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		home.onLeftMenuFeatureSelected("venue/1");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		ListView list = (ListView) home.findViewById(R.id.detail_list);
		StringBuilder texts = new StringBuilder();
		// Each row's view is built from the adapter and its visible text collected: a TextView's
		// text, a GOItem's title and a header's title, each followed by '|'; tapping Share starts
		// the chooser checked below.
		for (int i = 0; i < list.getCount(); i++) {
			View view = list.getAdapter().getView(i, null, list);
			texts.append(view instanceof TextView ? ((TextView) view).getText() + "|" : "");
			if (list.getItemAtPosition(i) instanceof GOItem) {
				texts.append(((GOItem) list.getItemAtPosition(i)).title).append('|');
			}
			if (view.findViewById(R.id.detail_header_title) != null) {
				texts.append(((TextView) view.findViewById(R.id.detail_header_title)).getText()).append('|');
			}
			if (view instanceof Button && "Share".equals(((Button) view).getText().toString())) {
				view.performClick();
			}
		}
		// Rows without text leave runs of '|', which fold into one, so the string lists the shown
		// texts in list order.
		assertEquals("Main stage|Covered|In the park|Big & loud|Shows|Alpha|Locate on map|venue.org|facebook.com/stage|Share|", texts.toString().replaceAll("\\|\\|+", "|"));
		Intent share = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		// The chooser wraps the share intent, whose text is the title and the subtitle on two
		// lines.
		assertEquals("Main stage\nIn the park", share.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void descriptionShowsHtmlWithLinks() {
		// The bold markup leaves only its text and the anchor becomes a URLSpan; a movement method
		// must be set for the link to react to taps.
		TextView view = (TextView) show(new GODescriptionItem("Open <b>air</b> & <a href=\"http://venue.example/\">site</a>"));
		assertEquals("Open air & site", view.getText().toString());
		URLSpan[] links = ((Spanned) view.getText()).getSpans(0, view.length(), URLSpan.class);
		assertEquals("http://venue.example/", links[0].getURL());
		assertTrue(view.getMovementMethod() != null);
	}

	@Test
	public void venueHeaderShowsTitleWithoutFavouriteStar() {
		// Built with type 4, the venue type that the tag test also uses, the header hides the
		// favourite star.
		View view = show(new GODetailHeaderItem("Main stage", 4, 1, null));
		assertEquals("Main stage", ((TextView) view.findViewById(R.id.detail_header_title)).getText().toString());
		assertEquals(View.GONE, view.findViewById(R.id.detail_header_favorite_star).getVisibility());
	}

	@Test
	public void friendsWhoFavouritedShowNamesAndTapSendsMetric() {
		List<Friend> friends = Arrays.asList(new Friend("1", "Ann", null), new Friend("2", "Bob", null));
		ViewGroup view = (ViewGroup) show(new GOFavoritedByFriendsItem(friends));
		// Measured and laid out again after show; there is one child per friend, in list order.
		view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(240, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 480, 240);
		assertEquals(2, view.getChildCount());
		assertEquals("Bob", ((TextView) view.getChildAt(1).findViewById(R.id.detail_friend_view_name)).getText().toString());
		view.getChildAt(0).performClick();
		assertTrue(ShadowLog.getLogs().stream().anyMatch(log -> log.msg.equals("event favorites/tap_friend_badge/null")));
	}

	@Test
	public void aFriendsRowBoundToAnotherItemShowsItsFriends() {
		ViewGroup view = (ViewGroup) show(new GOFavoritedByFriendsItem(Arrays.asList(new Friend("1", "Ann", null))));
		((ItemView) view).setObject(new GOFavoritedByFriendsItem(Arrays.asList(new Friend("2", "Bob", null), new Friend("3", "Cid", null))));
		// Two rounds of measure, layout and idle give the posted changes time to reach the
		// children.
		for (int i = 0; i < 2; i++) {
			view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(240, View.MeasureSpec.EXACTLY));
			view.layout(0, 0, 480, 240);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(2, view.getChildCount());
		assertEquals("Cid", ((TextView) view.getChildAt(1).findViewById(R.id.detail_friend_view_name)).getText().toString());
	}

	@Test
	public void detailTagsAreThoseOfTheObjectAndItsType() {
		// Tag 5's color has no '#', yet it is still read as opaque red, 0xFFFF0000.
		sql("INSERT INTO VenueTags (_id, title, color) VALUES (?, ?, ?), (?, ?, ?), (?, ?, ?)", 3, "Covered", "#00FF00", 5, "Bar", "FF0000", 6, "Food", "#0000FF");
		sql("INSERT INTO Tags (_id, object_type, title, color) VALUES (?, ?, ?, ?), (?, ?, ?, ?)", 5, 2, "Rock", "#FFFFFF", 7, 4, "Other", "#000000");
		// For type 4 the ids "6, 5,7" are looked up among the venue tags: 6 and 5 exist and 7 does
		// not, so two tags come back, Bar before Food, despite the space after a comma.
		List<GOTagManager.Tag> tags = new DetailViewFilteredFormatter(4, null).getTags(app, "6, 5,7");
		assertEquals(2, tags.size());
		assertEquals("Bar", tags.get(0).name);
		assertEquals(0xFFFF0000, tags.get(0).color);
		assertEquals("Food", tags.get(1).name);
		// Type 2 reads the Tags rows of object type 2, so id 5 gives Rock.
		assertEquals("Rock", new DetailViewFilteredFormatter(2, null).getTags(app, "5,6").get(0).name);
		// An int array holding 6 narrows the ids 5 and 6 down to a single tag.
		assertEquals(1, new DetailViewFilteredFormatter(4, new int[] { 6 }).getTags(app, "5,6").size());
		// A null id list gives an empty list rather than an error.
		assertTrue(new DetailViewFilteredFormatter(4, null).getTags(app, null).isEmpty());
	}
}
