/*
 * Launches MainMobileActivity through Robolectric's activity controller and covers each job of the
 * home screen. These are: the order of splash, interstitial ad and onboarding at start; left-menu
 * routing; push, replace and back with the toolbar's left button; and the favourite star and right
 * drawer. They also include the whats-on, audio and streaming popups driven by broadcasts, the OTA
 * refresh, a language change, result and permission routing, GCOneFragmentActivity, and the
 * colocation service. Most tests go through home(), which idles past the splash, finishes
 * onboarding when it is asked and resumes. Rows go in through sql, which flushes the application's
 * managers, and one ColocationServer serves the whole class.
 */
package com.allevan.android.goevent.root.mobile;

import static com.allevan.android.goevent.TestViews.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.derivation.FeatureHelper;
import com.allevan.android.goevent.gcframework.GCOneFragmentActivity;
import com.allevan.android.goevent.goframework.GOFragment;
import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.allevan.android.goevent.goframework.sqlite.GOSQLiteProvider;
import com.allevan.android.goevent.goframework.util.GOFileUtils;
import com.allevan.android.goevent.goframework.util.GOUtils;
import com.allevan.android.goevent.goframework.util.PermissionHelper;
import com.allevan.android.goevent.modules.base.onboarding.OnboardingActivity;
import com.allevan.android.goevent.modules.base.whatson.WhatsOnFragment;
import com.allevan.android.goevent.root.GoeventApplication;

import net.pelvevik.androidcolocator.service.CoLocatorService;

import org.junit.BeforeClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Locale;

import standin.ColocationServer;
import standin.StandinTestRunner;

/**
 * The home screen, started as the launcher starts it: one test a job of the home screen.
 */
@RunWith(StandinTestRunner.class)
public class MainMobileActivityTest {

	/**
	 * Started once for the class and reset by the test that uses it.
	 */
	private static ColocationServer server;
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Kept so that tests can pause and resume, recreate, or send a new intent to the same
	 * activity.
	 */
	private ActivityController<MainMobileActivity> controller;

	@BeforeClass
	public static void startServer() throws Exception {
		server = ColocationServer.startOnce();
	}

	@Before
	public void setUp() {
		// A home-screen row in effect since 2000 naming whatson, so the start shows
		// WhatsOnFragment.
		sql("INSERT INTO MobileHomeScreen (date_start, feature_url) VALUES (?, ?)", "2000-01-01", "whatson");
	}

	private void sql(String sql, Object... args) {
		GOSQLiteProvider.getInstance(app).getDatabase().execSQL(sql, args);
		((GoeventApplication) app).flushManagers();
	}

	/** A show of today, on from 00:00 to 23:59 tomorrow, so that the event is on. */
	private void addShowOfToday(int id, String title) {
		// Local dates in Locale.US. The show runs from 00:00:00 today to 23:59:00 tomorrow, so it
		// is on whatever time the test runs.
		String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
		String tomorrow = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(System.currentTimeMillis() + 86400000L));
		// OR IGNORE lets a second call leave venue 1 as it is.
		sql("INSERT OR IGNORE INTO Venues (_id, title) VALUES (1, 'Main stage')");
		sql("INSERT INTO Events (_id, title) VALUES (?, ?)", id, title);
		// object_type 0 points the show at the Events row of the same id.
		sql("INSERT INTO Shows (_id, object_type, object_id, venue_id, ref_date, date_start, time_start, date_end, time_end) VALUES (?, 0, ?, 1, ?, ?, '00:00:00', ?, '23:59:00')",
				id, id, today, today, tomorrow);
	}

	private static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Launches the home screen; runs the splash screen and, when it is asked, the onboarding. */
	private MainMobileActivity home() {
		controller = Robolectric.buildActivity(MainMobileActivity.class).setup();
		MainMobileActivity home = controller.get();
		// 2000 ms runs past the splash; the first test shows onboarding is asked for only by then.
		idle(2000);
		// Null when no onboarding was started for a result.
		ShadowActivity.IntentForResult onboarding = shadowOf(home).getNextStartedActivityForResult();
		if (onboarding != null) {
			OnboardingActivity started = Robolectric.buildActivity(OnboardingActivity.class, onboarding.intent).setup().get();
			// The onboarding activity's own result code and intent go back to home, and the pause
			// and resume let home carry on as after returning from another activity.
			started.onBoardingIsFinished();
			shadowOf(home).receiveResult(onboarding.intent, shadowOf(started).getResultCode(), shadowOf(started).getResultIntent());
			controller.pause().resume();
		}
		idle(0);
		return home;
	}

	/** Runs the drawers' slide: the host draws no frames here. */
	private static void settle(Activity activity) {
		// 40 steps of 16 ms, 640 ms in all. Each step is followed by computeScroll, which moves
		// the drawer's scroller on since no frames drive it.
		for (int i = 0; i < 40; i++) {
			idle(16);
			drawers(activity).computeScroll();
		}
	}

	private static GOFragment content(Activity activity) {
		// Reads the platform fragment manager; RightMenuFragment sits in the support manager, so
		// this gives null while favourites are shown.
		return (GOFragment) activity.getFragmentManager().findFragmentById(R.id.fragment);
	}

	private static DrawerLayout drawers(Activity activity) {
		return (DrawerLayout) activity.findViewById(R.id.drawer_layout);
	}

	private static boolean hasLog(String message) {
		// Every log that ShadowLog has kept during the test.
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			if (message.equals(item.msg)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void startShowsTheHomeFeatureAndMenusAfterSplashAndOnboarding() {
		controller = Robolectric.buildActivity(MainMobileActivity.class).setup();
		MainMobileActivity home = controller.get();
		// The splash is attached right after setup, and nothing is started yet.
		assertNotNull(home.getSplashscreenView().getParent());
		assertNull(shadowOf(home).getNextStartedActivityForResult());
		idle(1000);
		// A pause and resume at 1000 ms doesn't bring onboarding forward.
		controller.pause().resume();
		assertNull(shadowOf(home).getNextStartedActivityForResult());
		idle(1000);
		// By 2000 ms the splash is detached and onboarding has been started for a result.
		assertNull(home.getSplashscreenView().getParent());
		ShadowActivity.IntentForResult onboarding = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(8002, onboarding.requestCode);
		assertEquals(OnboardingActivity.class.getName(), onboarding.intent.getComponent().getClassName());
		Robolectric.buildActivity(OnboardingActivity.class, onboarding.intent).setup();
		// RESULT_OK with no data is enough for home to go on to the home feature.
		shadowOf(home).receiveResult(onboarding.intent, Activity.RESULT_OK, null);
		controller.pause().resume();

		assertTrue(content(home) instanceof WhatsOnFragment);
		// The home feature's arguments mark it as opened from the left menu.
		assertTrue(content(home).getArguments().getBoolean(MainMobileActivity.EXTRA_OPEN_FROM_LEFTMENU));
		assertTrue(home.getFragmentManager().findFragmentById(R.id.left_drawer) instanceof LeftMenuFragment);
		assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.right_drawer) instanceof RightMenuFragment);
		assertNotNull(home.getMenuBar());
		assertNotNull(find(home.findViewById(R.id.left_drawer), TextView.class, "Favourites"));

		// A configuration change keeps the startup steps done: no second splash screen
		controller.recreate();
		MainMobileActivity again = controller.get();
		assertNotSame(home, again);
		// The recreated activity has no splash view at all.
		assertNull(again.getSplashscreenView());
		assertTrue(content(again) instanceof WhatsOnFragment);
	}

	@Test
	public void anInterstitialAdFollowsTheSplashScreenForItsDuration() throws Exception {
		File resources = new File(GOFileUtils.getResourcesPath(app));
		resources.mkdirs();
		// One ad of ad_type "2" and state "1"; the flush that follows makes the managers read it.
		Files.write(new File(resources, "ads.json").toPath(), "[{\"id\": 1, \"ad_type\": \"2\", \"state\": \"1\"}]".getBytes("UTF-8"));
		((GoeventApplication) app).flushManagers();
		controller = Robolectric.buildActivity(MainMobileActivity.class).setup();
		MainMobileActivity home = controller.get();
		idle(2000);
		// After the splash the ad is attached, and onboarding still waits.
		assertNotNull(home.getInterstitialAdView().getParent());
		assertNull(shadowOf(home).getNextStartedActivityForResult());
		// 3000 ms later the ad is gone and onboarding starts.
		idle(3000);
		assertNull(home.getInterstitialAdView().getParent());
		assertEquals(8002, shadowOf(home).getNextStartedActivityForResult().requestCode);
	}

	@Test
	public void leftMenuShowsFragmentsAndStartsActivities() {
		MainMobileActivity home = home();
		GOFragment first = content(home);
		// Tapping the feature already shown keeps the same fragment instance.
		find(home.findViewById(R.id.left_drawer), TextView.class, "What's on").performClick();
		idle(0);
		assertSame(first, content(home));

		// Favourites shows RightMenuFragment in the support manager and clears the platform one.
		find(home.findViewById(R.id.left_drawer), TextView.class, "Favourites").performClick();
		idle(0);
		assertNull(content(home));
		assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.fragment) instanceof RightMenuFragment);

		// Choosing whatson again removes the support fragment.
		home.onLeftMenuFeatureSelected("whatson");
		idle(0);
		assertTrue(content(home) instanceof WhatsOnFragment);
		assertNull(home.getSupportFragmentManager().findFragmentById(R.id.fragment));

		// Bluetooth starts an activity for a result instead of showing a fragment.
		find(home.findViewById(R.id.left_drawer), TextView.class, "Bluetooth").performClick();
		assertEquals(8003, shadowOf(home).getNextStartedActivityForResult().requestCode);

		shadowOf(home).clearNextStartedActivities();
		// An unknown slug starts nothing and only logs.
		home.onLeftMenuFeatureSelected("unknown/feature");
		assertNull(shadowOf(home).getNextStartedActivity());
		assertTrue(hasLog("Unknown feature: unknown/feature"));
	}

	@Test
	public void pushReplaceAndBackSwitchTheLeftButton() {
		MainMobileActivity home = home();
		View leftButton = ((ViewGroup) home.findViewById(R.id.toolbar)).getChildAt(0);
		GOTextManager texts = GOTextManager.from(home);
		// While at the root, the left button's description is string 100100; after a push it is
		// 100101.
		assertEquals(texts.getString(100100), leftButton.getContentDescription());

		GOFragment first = content(home);
		// The push adds one back-stack entry and covers the first fragment.
		home.pushFragment(first, WhatsOnFragment.class, null);
		idle(0);
		assertEquals(1, home.getFragmentManager().getBackStackEntryCount());
		assertNotSame(first, content(home));
		assertEquals(texts.getString(100101), leftButton.getContentDescription());

		// With a back entry, the left button pops it; 1000 ms lets the pop run.
		leftButton.performClick();
		idle(1000);
		assertEquals(0, home.getFragmentManager().getBackStackEntryCount());
		assertSame(first, content(home));
		assertEquals(texts.getString(100100), leftButton.getContentDescription());

		Bundle args = new Bundle();
		args.putString("id", "1");
		// replaceFragment returns the fragment now shown, passes the arguments and adds no back
		// entry.
		android.app.Fragment replaced = home.replaceFragment(WhatsOnFragment.class, args);
		idle(0);
		assertSame(replaced, content(home));
		assertEquals("1", content(home).getArguments().getString("id"));
		assertEquals(0, home.getFragmentManager().getBackStackEntryCount());

		// At the root the same button opens the start drawer.
		leftButton.performClick();
		settle(home);
		assertTrue(drawers(home).isDrawerOpen(Gravity.START));
	}

	/** Android's own back, which pops the back stack: Robolectric's stand-in for it only finishes the activity. */
	@ForType(Activity.class)
	interface RealBack {
		@Direct
		void onBackPressed();
	}

	@Test
	public void theBackKeyReactivatesTheFragmentThatAPushCovered() {
		MainMobileActivity home = home();
		GOFragment first = content(home);
		home.pushFragment(first, WhatsOnFragment.class, null);
		idle(0);
		// The push leaves the covered fragment's private fragmentActive false.
		assertFalse(ReflectionHelpers.<Boolean>getField(first, "fragmentActive"));
		// The real back pops the push and sets fragmentActive true again.
		reflector(RealBack.class, home).onBackPressed();
		idle(1000);
		assertSame(first, content(home));
		assertTrue(ReflectionHelpers.<Boolean>getField(first, "fragmentActive"));
	}

	@Test
	public void favouriteStarAnimatesAndTheFirstFavouriteOpensTheRightMenu() {
		addShowOfToday(1, "Band");
		MainMobileActivity home = home();
		ViewGroup decor = (ViewGroup) home.getWindow().getDecorView();
		// The star is added as the decor view's last child, with an animation running.
		home.onFavoriteToggledOn();
		View star = decor.getChildAt(decor.getChildCount() - 1);
		assertTrue(star instanceof ImageView);
		assertEquals(View.VISIBLE, star.getVisibility());
		assertNotNull(star.getAnimation());
		idle(2000);
		settle(home);
		// After 2000 ms and the slide, the end drawer is open and the star is gone.
		assertTrue(drawers(home).isDrawerOpen(Gravity.END));
		assertEquals(View.GONE, star.getVisibility());

		drawers(home).closeDrawer(Gravity.END);
		settle(home);
		// A second favourite doesn't reopen the drawer: only the first one does.
		home.onFavoriteToggledOn();
		idle(2000);
		settle(home);
		assertFalse(drawers(home).isDrawerOpen(Gravity.END));

		// The right menu lists the favourite shows
		app.getSharedPreferences(GOUtils.SHARED_PREFS, 0).edit().putStringSet(GOUtils.getFavoriteKey(), java.util.Collections.singleton(GOUtils.BaseType.SHOW + ":1")).commit();
		View toolbar = home.findViewById(R.id.toolbar);
		((ViewGroup) toolbar).getChildAt(((ViewGroup) toolbar).getChildCount() - 1).performClick();
		settle(home);
		assertTrue(drawers(home).isDrawerOpen(Gravity.END));
		// The row reads title, date and start time.
		assertNotNull(find(home.findViewById(R.id.right_drawer), TextView.class, "Band " + new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()) + " 00:00:00"));
	}

	@Test
	public void whatsOnButtonShowsOnlyDuringTheEventAndOpensItsPopup() {
		MainMobileActivity home = home();
		View button = home.getMenuBar().getCustomLeftButton();
		// The button stays invisible while no show is on.
		assertEquals(View.INVISIBLE, button.getVisibility());

		addShowOfToday(1, "Band");
		// Resuming checks again and finds today's show.
		controller.pause().resume();
		assertEquals(View.VISIBLE, button.getVisibility());
		button.performClick();
		idle(0);
		View popup = home.findViewById(R.id.popup_whatson);
		assertEquals(View.VISIBLE, popup.getVisibility());
		// The popup lists the show as start - end, title, venue.
		assertNotNull(find(popup, TextView.class, "00:00 - 23:59 Band, Main stage"));
		// A second tap hides the popup (GONE).
		button.performClick();
		assertEquals(View.GONE, popup.getVisibility());
	}

	@Test
	public void playbackBroadcastSwitchesTheAudioButton() {
		MainMobileActivity home = home();
		ImageView button = (ImageView) home.getMenuBar().getCustomRightButton();
		// No audio items: hidden
		assertEquals(View.INVISIBLE, button.getVisibility());

		// The receiver needs the action plus the package and audio categories; status 2 makes the
		// button visible.
		Intent playing = new Intent("com.allevan.android.goevent.gcframework.audio.action.PLAYBACK_STATE_CHANGED")
				.addCategory(home.getPackageName()).addCategory("com.allevan.android.goevent.gcframework.audio.category.AUDIO_SERVICE")
				.putExtra("com.allevan.android.goevent.gcframework.audio.STATUS", 2);
		// A global broadcast, run by the idle that follows.
		home.sendBroadcast(playing);
		idle(0);
		assertEquals(View.VISIBLE, button.getVisibility());
		android.graphics.drawable.Drawable playingIcon = button.getDrawable();

		// The same intent, with status 3, swaps the drawable; the old one is compared by identity.
		home.sendBroadcast(playing.putExtra("com.allevan.android.goevent.gcframework.audio.STATUS", 3));
		idle(0);
		assertNotSame(playingIcon, button.getDrawable());
		button.performClick();
		assertEquals(View.VISIBLE, home.findViewById(R.id.popup_audio_player).getVisibility());
	}

	@Test
	public void streamingBroadcastShowsThePopupWhoseButtonOpensTheLink() {
		MainMobileActivity home = home();
		// The text view is reached through the button's root view; its parent is the zone that
		// appears and hides.
		View popup = home.findViewById(R.id.streaming_popup_button).getRootView().findViewById(R.id.streaming_popup_text);
		View zone = (View) popup.getParent();
		assertEquals(View.INVISIBLE, zone.getVisibility());
		// This popup is driven by a local broadcast, not a global one, with the same two
		// categories.
		LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("com.allevan.android.goevent.gcframework.audio.action.STREAMING_QOBUZ_POPUP")
				.addCategory(home.getPackageName()).addCategory("com.allevan.android.goevent.gcframework.audio.category.AUDIO_SERVICE"));
		idle(0);
		assertEquals(View.VISIBLE, zone.getVisibility());
		assertEquals(GOTextManager.from(app).getString(503001), ((TextView) popup).getText().toString());

		// The tap hides the zone and opens string 503003 as the intent's data.
		home.findViewById(R.id.streaming_popup_button).performClick();
		assertEquals(View.INVISIBLE, zone.getVisibility());
		assertEquals(GOTextManager.from(app).getString(503003), shadowOf(home).getNextStartedActivity().getDataString());
	}

	@Test
	public void otaBroadcastRebuildsTheMenusAndRefreshesTheShownFragments() {
		MainMobileActivity home = home();
		LeftMenuFragment leftMenu = (LeftMenuFragment) home.getFragmentManager().findFragmentById(R.id.left_drawer);
		GOFragment first = content(home);
		home.pushFragment(first, WhatsOnFragment.class, null);
		idle(0);
		addShowOfToday(1, "Band");

		// An OTA_TYPE 1 update rebuilds the left menu as a new instance, refreshes the pushed
		// fragment with the show added since, and rechecks the whats-on button.
		LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("com.allevan.android.goevent.gcframework.action.OTA")
				.putExtra("com.allevan.android.goevent.gcframework.extra.OTA_TYPE", 1));
		idle(0);
		assertNotSame(leftMenu, home.getFragmentManager().findFragmentById(R.id.left_drawer));
		assertNotNull(find(content(home).getView(), TextView.class, "00:00 - 23:59 Band, Main stage"));
		assertEquals(View.VISIBLE, home.getMenuBar().getCustomLeftButton().getVisibility());
	}

	@Test
	public void languageChangeShowsTodaysHomeFeatureAgain() {
		MainMobileActivity home = home();
		// Today's home row now names favorites.
		sql("UPDATE MobileHomeScreen SET feature_url = 'favorites'");
		// The language flag makes home read today's home feature again, so favourites replaces
		// whatson.
		controller.newIntent(new Intent(home, MainMobileActivity.class).putExtra(MainMobileActivity.EXTRA_LANGUAGE_CHANGED, true));
		idle(0);
		assertNull(content(home));
		assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.fragment) instanceof RightMenuFragment);
	}

	@Test
	public void resultsAreRoutedAndPermissionMetricsSent() {
		controller = Robolectric.buildActivity(MainMobileActivity.class).setup();
		MainMobileActivity home = controller.get();
		idle(2000);
		ShadowActivity.IntentForResult onboarding = shadowOf(home).getNextStartedActivityForResult();
		assertFalse(hasLog("event permissions/set_location/denied"));
		// Onboarding left without finishing counts as finished, and the startup steps end
		shadowOf(home).receiveResult(onboarding.intent, Activity.RESULT_CANCELED, null);
		assertTrue(app.getSharedPreferences(GOUtils.SHARED_PREFS, 0).getBoolean(GOUtils.getOnBoardingIsFinishedKey(), false));
		assertTrue(hasLog("event permissions/set_location/denied"));
		assertTrue(hasLog("event permissions/set_notification/off"));

		// Once fine location is granted, resuming sends the "always" metric.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		controller.pause().resume();
		assertTrue(hasLog("event permissions/set_location/always"));

		final int[] refused = { 0 };
		// The listener is registered for the camera request that the helper makes.
		PermissionHelper.with(home).checkPermission(Manifest.permission.CAMERA, new PermissionHelper.SimpleRequestPermissionListener() {
			@Override
			public void onRequestPermissions() {
			}

			@Override
			public void onRequestPermissionsRefused(int requestCode, String[] permissions, int[] refusedResults) {
				refused[0]++;
			}
		});
		// The denial reaches the listener's refused callback exactly once, through the activity's
		// onRequestPermissionsResult.
		home.onRequestPermissionsResult(0, new String[] { Manifest.permission.CAMERA }, new int[] { PackageManager.PERMISSION_DENIED });
		assertEquals(1, refused[0]);
	}

	@Test
	public void oneFragmentActivityShowsTheFragmentWithItsArgumentsAndTitle() {
		Bundle args = new Bundle();
		args.putString("id", "7");
		// The intent carries the fragment class and its arguments; EXTRA_TITLE shows in the menu
		// bar's centre.
		Intent intent = FeatureHelper.createModalFragmentActivity(app, WhatsOnFragment.class, args)
				.putExtra(GCOneFragmentActivity.EXTRA_TITLE, "Now");
		GCOneFragmentActivity activity = Robolectric.buildActivity(GCOneFragmentActivity.class, intent).setup().get();
		assertTrue(content(activity) instanceof WhatsOnFragment);
		assertEquals("7", content(activity).getArguments().getString("id"));
		assertEquals("Now", ((TextView) activity.getMenuBar().getCenterView()).getText().toString());
		((ViewGroup) activity.findViewById(R.id.toolbar)).getChildAt(0).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void theSearchAndBackKeysOfAOneFragmentActivityOfAPlainFragment() {
		GCOneFragmentActivity activity = Robolectric.buildActivity(GCOneFragmentActivity.class,
				FeatureHelper.createModalFragmentActivity(app, WhatsOnFragment.class, new Bundle())).setup().get();
		// A plain fragment handles no search, and back finishes the activity.
		assertFalse(activity.onSearchRequested());
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void colocationEngineStartsFromTheHomeScreenAndReachesTheServer() {
		server.reset();
		// Points the colocator at the local server's port and /colocation path.
		sql("INSERT INTO AppConfiguration (config_key, value) VALUES ('colocator_url', ?)", "wss://localhost:" + server.getPort() + "/colocation");
		// What a device has: an id and a network
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
		// An active, connected WIFI network; the type name is set by reflection.
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true);
		ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		// the update that the app's start asked for
		shadowOf(app).clearStartedServices();
		// The start launches services through home(); the loop below skips to the colocator's.
		home();
		Intent started = shadowOf(app).getNextStartedService();
		// the start also runs the update service
		while (started != null && !CoLocatorService.class.getName().equals(started.getComponent().getClassName()))
			started = shadowOf(app).getNextStartedService();
		assertNotNull(started);
		// Start flags 0 and start id 1.
		ServiceController<CoLocatorService> service = Robolectric.buildService(CoLocatorService.class, started).create().startCommand(0, 1);
		// Polls up to 500 times, 10 ms of looper and 20 ms of real sleep each, since the handshake
		// arrives on another thread.
		for (int i = 0; i < 500 && server.handshakes.isEmpty(); i++) {
			idle(10);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
		// The handshake path starts with the configured /colocation and carries a query.
		assertTrue(server.handshakes.get(0).startsWith("/colocation?"));

		// Disabling through preferences and then resuming stops the service.
		app.getSharedPreferences(GOUtils.SHARED_PREFS, 0).edit().putBoolean(GOUtils.getColocatorDisable(), true).commit();
		controller.pause().resume();
		// The stop goes through the application, so it is read from its stopped services.
		assertEquals(CoLocatorService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		service.destroy();
	}
}
