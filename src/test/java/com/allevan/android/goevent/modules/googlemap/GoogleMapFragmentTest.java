/*
 * Tests GoogleMapFragment under Robolectric. setUp configures maps 1 and 2, one venue tag, and
 * four venues: one without coordinates and one without a sort order. It also copies a placeholder
 * PNG under the names of a tag image, a large tag image and a venue photo, then starts the home
 * activity. The helpers open the map three ways: from the left menu, as a modal activity with
 * arguments, or through a venue detail's locate-on-map button. Each route ends in ready, which
 * captures the fragment and its GoogleMap. The tests then look up markers by title, describe pin
 * bitmaps through their shadows, and read and tap the footer list.
 */
package com.allevan.android.goevent.modules.googlemap;

import static com.allevan.android.goevent.TestViews.await;
import static com.allevan.android.goevent.TestViews.startHome;
import static com.allevan.android.goevent.TestViews.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.derivation.DetailViewConfiguration;
import com.allevan.android.goevent.derivation.FeatureHelper;
import com.allevan.android.goevent.gcframework.GCOneFragmentActivity;
import com.allevan.android.goevent.goframework.GODetailsIntent;
import com.allevan.android.goevent.goframework.manager.map.GOMapManager;
import com.allevan.android.goevent.goframework.sqlite.GOSQLiteProvider;
import com.allevan.android.goevent.goframework.util.GOFileUtils;
import com.allevan.android.goevent.goframework.widget.detail.item.GOButtonItem;
import com.allevan.android.goevent.modules.base.schedule.show.full.ShowsFullListFragment;
import com.allevan.android.goevent.modules.base.schedule.venue.VenueDetailFragment;
import com.allevan.android.goevent.root.GoeventApplication;
import com.allevan.android.goevent.root.mobile.MainMobileActivity;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The map, opened from the home screen's left menu or as the venue detail's "locate on map" opens
 * it: one test a job (the footer's rows open their venues in the last three), then the rules of
 * the pins and of the footer's order.
 */
@RunWith(RobolectricTestRunner.class)
public class GoogleMapFragmentTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private MainMobileActivity home;
	/**
	 * The fragment most recently opened by one of the open helpers. footer reads its view.
	 */
	private GoogleMapFragment fragment;
	/**
	 * Set by the getMapAsync callback in ready, and replaced each time another map is opened.
	 */
	private GoogleMap map;

	@Before
	public void setUp() throws Exception {
		// Two map ids are configured, and the personal-marker test switches between them through
		// ARGS_MAP_ID.
		sql("INSERT INTO AppConfiguration (config_key, value) VALUES (?, ?)", "maps", "1,2");
		sql("INSERT INTO VenueTags (_id, title, color) VALUES (?, ?, ?)", 5, "Stages", "#00FF00");
		// Footer order follows sort_order, with a null sort order last: Tent (1), Main stage (2),
		// then Bar. Box office has no coordinates, so it gets no marker. Only Main stage has a
		// photo suffix, and only Tent has a tag and a pin image.
		venue(1, "Main stage", 48.0, 7.0, "#FF0000", 2, "", "p1", null);
		venue(2, "Tent", 47.99, 7.01, "#0000FF", 1, "5", null, "stage");
		venue(3, "Box office", null, null, "#0000FF", 3, "", null, null);
		venue(4, "Bar", 47.98, 7.02, "#0000FF", null, "", null, null);
		image("venuetag_stage.png");
		image("venuetag_large_stage.png");
		image("th_venue_1_p1.png");
		home = startHome();
	}

	private void sql(String sql, Object... args) {
		// flushManagers runs after every write so managers that cache database content reload it
		// on their next use.
		GOSQLiteProvider.getInstance(app).getDatabase().execSQL(sql, args);
		((GoeventApplication) app).flushManagers();
	}

	private void venue(int id, String title, Double latitude, Double longitude, String pinColor, Integer sortOrder, String tags, String photo, String pinImage) {
		sql("INSERT INTO Venues (_id, title, gps_latitude, gps_longitude, pin_color, sort_order, tags, photo_suffix, pin_image) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)",
				id, title, latitude, longitude, pinColor, sortOrder, tags, photo, pinImage);
	}

	/** An image of the updated resources, a placeholder's copy. */
	private void image(String name) throws Exception {
		File images = new File(GOFileUtils.getImagesPath(app));
		images.mkdirs();
		// The path is relative to the working directory, so the test expects to run from the
		// module root.
		Files.write(new File(images, name).toPath(), Files.readAllBytes(new File("src/main/res/drawable-nodpi/default_th.png").toPath()));
		((GoeventApplication) app).flushManagers();
	}

	private static void idle() {
		// Runs main-looper tasks, including ones delayed by up to two seconds, so transitions and
		// fragment commits finish before the assertions.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
	}

	/** The map of the left menu. */
	private void openFromMenu() {
		home.onLeftMenuFeatureSelected("map");
		idle();
		ready((GoogleMapFragment) home.getFragmentManager().findFragmentById(R.id.fragment));
	}

	/** The map as the venue detail's "locate on map" opens it. */
	private void openModal(Bundle args) {
		Activity activity = Robolectric.buildActivity(GCOneFragmentActivity.class,
				FeatureHelper.createModalFragmentActivity(home, GoogleMapFragment.class, args)).setup().get();
		idle();
		ready((GoogleMapFragment) activity.getFragmentManager().findFragmentById(R.id.fragment));
	}

	/** A venue's detail screen (as GODetailsIntent opens it), whose "locate on map" button opens the map. */
	private void locateOnMap(int venueId) {
		Activity detail = Robolectric.buildActivity(GCOneFragmentActivity.class, FeatureHelper.createModalFragmentActivity(home,
				VenueDetailFragment.class, GODetailsIntent.createArgs(4, venueId))).setup().get();
		ListView items = (ListView) detail.findViewById(R.id.detail_list);
		items.getAdapter().getView(locateButton(items), null, items).performClick();
		// The button's click only records an intent on the detail activity's shadow. Building an
		// activity from that intent is what actually opens the map.
		Activity activity = Robolectric.buildActivity(GCOneFragmentActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
		idle();
		ready((GoogleMapFragment) activity.getFragmentManager().findFragmentById(R.id.fragment));
	}

	/** The position of the detail list's "locate on map" button, or -1. */
	private static int locateButton(ListView items) {
		for (int i = 0; i < items.getCount(); i++) {
			// The button is identified by its image name, not by its position, because the detail
			// list's layout decides where it sits.
			if (items.getItemAtPosition(i) instanceof GOButtonItem && "detail_button_locate".equals(((GOButtonItem) items.getItemAtPosition(i)).imageName)) {
				return i;
			}
		}
		return -1;
	}

	private void ready(GoogleMapFragment fragment) {
		this.fragment = fragment;
		((MapFragment) fragment.getChildFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map = m);
	}

	private Marker marker(String title) {
		for (Marker marker : map.getMarkers()) {
			if (title.equals(marker.getTitle())) {
				return marker;
			}
		}
		return null;
	}

	private static String pin(Marker marker) {
		Bitmap icon = marker.getIcon().getBitmap();
		// The size and the shadow's description of how the bitmap was drawn, for example "40x55
		// ..." naming the drawables and filters used.
		return icon.getWidth() + "x" + icon.getHeight() + " " + shadowOf(icon).getDescription();
	}

	private ListView footer() {
		return (ListView) fragment.getView().findViewById(R.id.map_footer);
	}

	private String footerTitles() {
		StringBuilder titles = new StringBuilder();
		for (int i = 0; i < footer().getCount(); i++) {
			// A personal marker has an empty searchable title, which shows up as "||" at the end
			// of the string.
			titles.append(((GOMarker) footer().getItemAtPosition(i)).getSearchableTitle()).append('|');
		}
		return titles.toString();
	}

	private void tapFooter(int position) {
		// No view is passed, and the id equals the position, so only the list's click listener is
		// exercised.
		footer().performItemClick(null, position, position);
	}

	@Test
	public void eachVenueWithCoordinatesHasItsPinAndTheFocusedOneIsSelected() {
		locateOnMap(2);
		// Four venues but three markers: Box office has no coordinates.
		assertEquals(3, map.getMarkers().size());
		assertNull(marker("Box office"));
		assertEquals(48.0, marker("Main stage").getPosition().latitude, 0);
		assertEquals(7.0, marker("Main stage").getPosition().longitude, 0);
		// The focused venue, Tent, is selected. It sits at z-index 3 with the larger 40x55 pin,
		// drawn from its tag image and the selected shadow.
		assertEquals(3f, marker("Tent").getZIndex(), 0);
		assertTrue(pin(marker("Tent")), pin(marker("Tent")).matches("(?s)40x55 .*maps_default_pin_selected with PorterDuffColorFilter\\n.*venuetag_stage.png at .*maps_pin_shadow_selected"));
		assertEquals(1f, marker("Main stage").getZIndex(), 0);
		// An unselected pin is 32x44 at z-index 1. The 16 x 16 placeholder photo is scaled down to
		// 12 x 12 inside it.
		assertTrue(pin(marker("Main stage")), pin(marker("Main stage")).matches("(?s)32x44 .*maps_default_pin with PorterDuffColorFilter\\nBitmap \\(16 x 16\\) scaled to 12 x 12 .*maps_pin_shadow"));

		// A venue without a map: the coordinates of the venue detail
		Bundle args = new Bundle();
		// Venue 9 is on no map, so the fragment shows only the coordinates passed in, as a single
		// selected marker.
		args.putSerializable(GoogleMapFragment.ARGS_VENUE_INFOS, new GOMarker.VenueInfos(47.0, 6.0, 9, "Camping", null, null, null, null));
		openModal(args);
		assertEquals(1, map.getMarkers().size());
		assertEquals(3f, marker("Camping").getZIndex(), 0);
		assertEquals("Camping|", footerTitles());
	}

	@Test
	public void aVenueTappedInTheFooterIsSelectedOnTheMap() {
		openFromMenu();
		assertEquals("Tent|Main stage|Bar|", footerTitles());
		// Opening from the menu selects nothing, so even the first footer venue stays at z-index
		// 1.
		assertEquals(1f, marker("Tent").getZIndex(), 0);
		tapFooter(1);
		assertEquals(3f, marker("Main stage").getZIndex(), 0);
		// Selecting a venue swaps its pin for the 55-pixel-high selected one, and deselecting it
		// brings back the 44-pixel pin.
		assertEquals(55, marker("Main stage").getIcon().getBitmap().getHeight());
		tapFooter(0);
		assertEquals(3f, marker("Tent").getZIndex(), 0);
		assertEquals(1f, marker("Main stage").getZIndex(), 0);
		assertEquals(44, marker("Main stage").getIcon().getBitmap().getHeight());
	}

	@Test
	public void aPersonalMarkerStaysWithItsMap() {
		openFromMenu();
		// A long click adds a fourth marker, which becomes the selected one while Tent stays at
		// z-index 1.
		map.longClick(new LatLng(47.5, 7.5));
		assertEquals(4, map.getMarkers().size());
		Marker placed = map.getMarkers().get(3);
		assertEquals(3f, placed.getZIndex(), 0);
		assertTrue(pin(placed), pin(placed).contains("maps_personal_pin_center"));
		assertEquals(1f, marker("Tent").getZIndex(), 0);
		assertEquals("Tent|Main stage|Bar||", footerTitles());
		// The personal marker is stored with map 1 in GOMapManager, which is why map 2 below shows
		// only the three venues.
		assertEquals(1, GOMapManager.from(app).getMap(1).getPersonalMarkers().size());

		Bundle args = new Bundle();
		args.putInt(GoogleMapFragment.ARGS_MAP_ID, 2);
		openModal(args);
		assertEquals(3, map.getMarkers().size());
		args.putInt(GoogleMapFragment.ARGS_MAP_ID, 1);
		openModal(args);
		assertEquals(4, map.getMarkers().size());
		assertEquals(7.5, map.getMarkers().get(3).getPosition().longitude, 0);
		// Reopened, the personal marker comes back unselected, at z-index 1.
		assertEquals(1f, map.getMarkers().get(3).getZIndex(), 0);
		assertTrue(pin(map.getMarkers().get(3)).contains("maps_personal_pin_center"));
	}

	@Test
	public void eachPersonalMarkerKeepsItsOwnId() {
		openFromMenu();
		map.longClick(new LatLng(47.5, 7.5));
		map.longClick(new LatLng(47.6, 7.6));
		List<GOPersonalMarker> placed = GOMapManager.from(app).getMap(1).getPersonalMarkers();
		// Personal markers are stored in the order they were placed, each with the id of its map
		// marker.
		assertEquals(map.getMarkers().get(3).getId(), placed.get(0).getId());
		assertEquals(map.getMarkers().get(4).getId(), placed.get(1).getId());
	}

	/** The screen on top of the home screen. */
	private Fragment top() {
		return home.getFragmentManager().findFragmentById(R.id.fragment);
	}

	@Test
	public void aVenueWithDetailsOpensItsDetailWithoutLocateOnMapAndBackReturnsToTheMap() {
		openFromMenu();
		// Footer position 1 is Main stage. From the menu map its detail is pushed onto the home
		// screen instead of starting an activity.
		tapFooter(1);
		idle();
		assertEquals(3f, marker("Main stage").getZIndex(), 0);
		VenueDetailFragment detail = (VenueDetailFragment) top();
		assertEquals(1, detail.getArguments().getInt(GODetailsIntent.EXTRA_GOEVENT_ID));
		ListView items = (ListView) detail.getView().findViewById(R.id.detail_list);
		assertTrue(items.getCount() > 0);
		// Opened from the map, the detail list has no locate-on-map button: -1 means it was not
		// found.
		assertEquals(-1, locateButton(items));
		// The menu bar's left button, an arrow back while a screen is pushed
		((ViewGroup) home.findViewById(R.id.toolbar)).getChildAt(0).performClick();
		idle();
		assertSame(fragment, top());

		// From the map of a venue detail, the detail opens alone as well
		locateOnMap(2);
		tapFooter(1);
		Intent modal = shadowOf(fragment.getActivity()).getNextStartedActivity();
		assertEquals(VenueDetailFragment.class, modal.getSerializableExtra(GCOneFragmentActivity.EXTRA_CLASS));
		assertTrue(modal.getBundleExtra(GCOneFragmentActivity.EXTRA_ARGS).getBoolean("com.allevan.android.goevent.extra.HIDE_LOCATE_ON_MAP"));
	}

	/** A show of the artist of the same id and title, the given days from today. */
	private void show(int id, String title, int venue, String days, String start) {
		sql("INSERT INTO Artists (_id, title) VALUES (?, ?)", id, title);
		// SQLite's date('now', 'localtime', '+1 day') puts the show on a day counted from today in
		// local time. ref_date and date_start get the same day.
		sql("INSERT INTO Shows (_id, object_type, object_id, venue_id, ref_date, date_start, time_start) VALUES (?, 2, ?, ?, date('now', 'localtime', ?), date('now', 'localtime', ?), ?)",
				id, id, venue, days, days, start);
	}

	private static String day(int days) {
		// The same day label the shows list displays, for example "Mon 2 July", counted from now
		// in the default time zone.
		return new SimpleDateFormat("EEE d MMMM", Locale.ENGLISH).format(new Date(System.currentTimeMillis() + days * 86400000L));
	}

	@Test
	public void aVenueThatHoldsShowsOpensItsShowsOfEveryDayAndAShowOpensItsDetail() throws Exception {
		// Only Tent may hold shows. Gamma is at Main stage, so Tent's list holds Beta today and
		// Alpha tomorrow.
		sql("UPDATE Venues SET can_associate_shows = 1 WHERE _id = 2");
		show(1, "Alpha", 2, "+1 day", "18:00");
		show(2, "Beta", 2, "+0 day", "20:00");
		show(3, "Gamma", 1, "+0 day", "19:00");
		openFromMenu();
		tapFooter(0);
		assertEquals(3f, marker("Tent").getZIndex(), 0);
		// The list is loaded asynchronously, so the test waits until the pushed list fragment
		// shows it.
		await(() -> top() instanceof ShowsFullListFragment && top().getView().findViewById(android.R.id.list).getVisibility() == View.VISIBLE);
		ListView list = (ListView) top().getView().findViewById(android.R.id.list);
		List<String> rows = new ArrayList<>();
		// Rows are read from position 1 onward. Each row's texts joined by "|" start with its day.
		for (int i = 1; i < list.getCount(); i++) {
			rows.add(texts(list.getAdapter().getView(i, null, list)));
		}
		assertEquals("[" + day(0) + "|Beta|20:00|Tent|, " + day(1) + "|Alpha|18:00|Tent|]", rows.toString());

		// As in the shows list: the show's detail screen, pushed or alone
		shadowOf(home).clearNextStartedActivities();
		// List position 2 is Alpha's row, so the detail opened is for show id 1, of type 2.
		list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
		idle();
		Intent alone = shadowOf(home).getNextStartedActivity();
		// Either outcome is accepted: a started activity, or a fragment pushed onto the home
		// screen.
		assertEquals(DetailViewConfiguration.getDetailClassForType(2), alone != null ? alone.getSerializableExtra(GCOneFragmentActivity.EXTRA_CLASS) : top().getClass());
		Bundle args = alone != null ? alone.getBundleExtra(GCOneFragmentActivity.EXTRA_ARGS) : top().getArguments();
		assertEquals(1, args.getInt(GODetailsIntent.EXTRA_GOEVENT_ID));
		assertEquals(2, args.getInt(GODetailsIntent.EXTRA_GOEVENT_TYPE));
	}

	@Test
	public void aVenueWithNeitherAndAPersonalMarkerAreOnlySelected() {
		openFromMenu();
		map.longClick(new LatLng(47.5, 7.5));
		shadowOf(home).clearNextStartedActivities();
		// Bar has no photo, tag, shows or details, and footer position 3 is the personal marker.
		// Tapping either only selects its marker: no screen is pushed and no activity starts.
		tapFooter(2);
		idle();
		assertEquals(3f, marker("Bar").getZIndex(), 0);
		tapFooter(3);
		idle();
		assertEquals(3f, map.getMarkers().get(3).getZIndex(), 0);
		assertSame(fragment, top());
		assertNull(shadowOf(home).getNextStartedActivity());
	}

	/** The image view of the footer's cell at the position. */
	private ImageView image(int position) {
		// The cell's third child holds the image view as its second child. The layout of the
		// footer row decides these indexes.
		ViewGroup row = (ViewGroup) ((ViewGroup) footer().getAdapter().getView(position, null, footer())).getChildAt(2);
		return (ImageView) row.getChildAt(1);
	}

	@Test
	public void aFooterCellShowsThePhotoOrTheFramedTagImage() {
		openFromMenu();
		assertEquals("Tent|Main stage|Bar|", footerTitles());
		// Main stage has a photo, so its bitmap is shown without a background.
		assertEquals(View.VISIBLE, image(1).getVisibility());
		assertNotNull(((BitmapDrawable) image(1).getDrawable()).getBitmap());
		assertNull(image(1).getBackground());
		assertEquals(View.VISIBLE, image(0).getVisibility());
		// Tent has no photo, so its tag image is framed with the square border shape. Bar has
		// neither, so its image view is gone.
		assertEquals(R.drawable.square_border_shape, shadowOf(image(0).getBackground()).getCreatedFromResId());
		assertEquals(View.GONE, image(2).getVisibility());
	}

	@Test
	public void pinsAreSharedOnlyByVenuesOfTheSameColourAndTag() {
		openFromMenu();
		// Main stage (red) and Bar (blue) differ in colour. Tent and Bar are both blue, but only
		// Tent has a tag, so no bitmap is shared between them.
		assertNotSame(marker("Main stage").getIcon().getBitmap(), marker("Bar").getIcon().getBitmap());
		assertNotSame(marker("Tent").getIcon().getBitmap(), marker("Bar").getIcon().getBitmap());
		Bitmap pin = marker("Main stage").getIcon().getBitmap();
		tapFooter(1);
		tapFooter(0);
		// Selecting and then deselecting Main stage gives back the very same bitmap object, which
		// shows the unselected pin is reused.
		assertSame(pin, marker("Main stage").getIcon().getBitmap());
	}
}
