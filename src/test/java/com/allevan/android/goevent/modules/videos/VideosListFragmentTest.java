/*
 * Exercises the videos list end to end. Each test writes videos.tsv into a temporary folder that
 * ContentServer serves, opens the feature from the home screen's left menu, and runs the
 * VideosService sync by hand. It then checks the rows, the refresh, error and empty states, and
 * what a tap does. The sync never runs on its own: openVideos and pull each end in runSync, which
 * takes the started service intent, runs onHandleIntent on the test thread and idles the looper so
 * the list reloads. The AsyncTask executor override in setUp keeps that reload on the same thread.
 */
package com.allevan.android.goevent.modules.videos;

import static com.allevan.android.goevent.TestViews.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.gcframework.widget.StatefulView;
import com.allevan.android.goevent.goframework.audio.GOAudioConstants.AudioType;
import com.allevan.android.goevent.goframework.manager.GOAudioManager;
import com.allevan.android.goevent.goframework.util.GOUtils;
import com.allevan.android.goevent.root.mobile.MainMobileActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.ContentServer;
import standin.StandinTestRunner;

/**
 * The videos feature, opened from the home screen's left menu: one test a job.
 */
@RunWith(StandinTestRunner.class)
public class VideosListFragmentTest {

	/**
	 * A new folder for each test; setUp points the server at it.
	 */
	@Rule
	public TemporaryFolder data = new TemporaryFolder();
	private final Application app = RuntimeEnvironment.getApplication();
	private ContentServer server;

	@Before
	public void setUp() throws Exception {
		server = ContentServer.startOnce(data.getRoot());
		// The list's loader runs at once, not on a worker thread
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// Marks onboarding finished, so starting the home screen asks for no onboarding activity.
		app.getSharedPreferences(GOUtils.SHARED_PREFS, 0).edit().putBoolean(GOUtils.getOnBoardingIsFinishedKey(), true).commit();
	}

	/** The server's videos: lines of id, lang, datetime, title, video_url, hosted_by. */
	private void videos(String... lines) throws Exception {
		// A header row, then one tab-separated line per video. Each call overwrites the file, so a
		// later call replaces the whole set, which the pull test relies on.
		Files.write(new File(data.getRoot(), "videos.tsv").toPath(), ("id\tlang\tdatetime\ttitle\tvideo_url\thosted_by\n"
				+ String.join("\n", lines)).getBytes(StandardCharsets.UTF_8));
	}

	private static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Starts the app, taps the videos feature of the left menu and runs the sync that it starts. */
	private MainMobileActivity openVideos() throws Exception {
		MainMobileActivity home = Robolectric.buildActivity(MainMobileActivity.class).setup().get();
		// 2000 ms runs past the splash screen before the menu is tapped.
		idle(2000);
		find(home.findViewById(R.id.left_drawer), TextView.class, "Videos").performClick();
		// idle(0) runs only the tasks already due, such as the click's posted work.
		idle(0);
		runSync();
		return home;
	}

	/** Pulls the list down: the layout hands the end of the pull to its listener. Then runs the sync that it starts. */
	private void pull(MainMobileActivity home) throws Exception {
		SwipeRefreshLayout swipe = (SwipeRefreshLayout) home.findViewById(R.id.swipe_to_refresh);
		// The private listener is read and called directly, since no pull gesture is performed.
		// The indicator must be on before the sync and off after it.
		ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
		assertTrue(swipe.isRefreshing());
		runSync();
		assertFalse(swipe.isRefreshing());
	}

	/** Runs the sync that the screen started, then lets the list load. */
	private void runSync() throws Exception {
		// Other services, such as an update, may have been started first; intents are skipped
		// until one names VideosService.
		Intent intent = shadowOf(app).getNextStartedService();
		while (!VideosService.class.getName().equals(intent.getComponent().getClassName())) {
			intent = shadowOf(app).getNextStartedService();
		}
		// Created, handed the intent on this thread and destroyed, so the sync is over before the
		// next line.
		ServiceController<VideosService> service = Robolectric.buildService(VideosService.class, intent).create();
		service.get().onHandleIntent(intent);
		service.destroy();
		// Lets the list's loader deliver the synced rows.
		idle(0);
	}

	/** The texts that the view shows, in order. */
	private static List<String> texts(View view) {
		List<String> texts = new ArrayList<>();
		// Only visible TextViews with some text count, in depth-first order.
		if (view.getVisibility() == View.VISIBLE && view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		// The loop stops at a view that is not visible, so a hidden state view or row adds
		// nothing.
		for (int i = 0; view.getVisibility() == View.VISIBLE && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
		}
		return texts;
	}

	@Test
	public void openingTheVideosSyncsThemAndListsTheirTitles() throws Exception {
		videos("1\t0\t2018-06-28\tOpening night\thttps://video.example/1\t1", "2\t0\t2018-06-30\tBackstage\thttps://video.example/2\t0",
				"3\t1\t2018-06-30\tCoulisses\thttps://video.example/3\t1");
		MainMobileActivity home = openVideos();
		// The request path asks for lang-0. The list then holds only the two lang 0 videos, newest
		// first: 30 June before 28 June.
		assertTrue(server.requests.contains("/videos/event20-2018/list/lang-0/YOUR_API_KEY/"));
		assertEquals(Arrays.asList("Backstage", "30 June 2018", "Opening night", "28 June 2018"), texts(home.findViewById(android.R.id.list)));
	}

	@Test
	public void pullingSyncsAgainAndShowsTheErrorAndEmptyStates() throws Exception {
		videos("1\t0\t2018-06-28\tOpening night\thttps://video.example/1\t1");
		MainMobileActivity home = openVideos();
		StatefulView state = (StatefulView) home.findViewById(R.id.stateful_view);
		// The new file drops Opening night, so after the pull only Backstage is listed.
		videos("2\t0\t2018-06-30\tBackstage\thttps://video.example/2\t0");
		pull(home);
		assertEquals(Arrays.asList("Backstage", "30 June 2018"), texts(home.findViewById(R.id.swipe_to_refresh)));

		// With no file the sync fails: the state view switches to error and shows its two texts.
		new File(data.getRoot(), "videos.tsv").delete();
		pull(home);
		assertEquals(StatefulView.STATE_ERROR, state.getState());
		assertEquals(Arrays.asList("Error", "Pull down to try again"), texts(home.findViewById(R.id.swipe_to_refresh)));

		// The only video is lang 1, so the sync succeeds but lists nothing: the empty state.
		videos("3\t1\t2018-06-30\tCoulisses\thttps://video.example/3\t1");
		pull(home);
		assertEquals(StatefulView.STATE_EMPTY, state.getState());
		assertEquals(Arrays.asList("No videos for now"), texts(home.findViewById(R.id.swipe_to_refresh)));
	}

	@Test
	public void tappingAVideoStopsTheAudioSendsItsMetricAndOpensItsUrl() throws Exception {
		videos("1\t0\t2018-06-28\tOpening night\thttps://video.example/1\t1", "2\t0\t2018-06-30\tBackstage\thttps://video.example/2\t0",
				"3\t0\t2018-05-15\tLine-up\thttps://video.example/3\t0");
		MainMobileActivity home = openVideos();
		Bundle playing = new Bundle();
		playing.putSerializable("com.allevan.android.goevent.args.AUDIO_TYPE", AudioType.AudioTypeSpotify);
		playing.putString("com.allevan.android.goevent.args.AUDIO_URL", "spotify:track:4tHush");
		// A player is set playing before the tap so the test can see the tap's effect on it.
		GOAudioManager.from(app).play(playing);
		try {
			ListView list = (ListView) home.findViewById(android.R.id.list);
			// Rows in order: video 2, 1, 3. A tap as the list hands it on: the row's id, then the click
			list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
			// After the tap the player status reads 3.
			assertEquals(3, GOAudioManager.from(app).getPlayerStatus());
			// The metric is logged under GOMetrics with the tapped video's id: row 1 is video 1.
			assertTrue(ShadowLog.getLogsForTag("GOMetrics").stream().anyMatch(log -> log.msg.equals("view /media/video/1")));
			Intent opened = shadowOf(home).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, opened.getAction());
			assertEquals("https://video.example/1", opened.getDataString());
		} finally {
			// What plays is kept for the app's life: not for the next test's
			ReflectionHelpers.setStaticField(GOAudioManager.class, "backgroundArgs", null);
		}
	}

	@Test
	public void aTappedRowOpensItsOwnVideoWhateverRowWasBoundLast() throws Exception {
		videos("1\t0\t2018-06-28\tOpening night\thttps://video.example/1\t1", "2\t0\t2018-06-30\tBackstage\thttps://video.example/2\t0");
		MainMobileActivity home = openVideos();
		ListView list = (ListView) home.findViewById(android.R.id.list);
		// Row 0 holds the newest video, 2, and this is its id.
		long id = list.getItemIdAtPosition(0);
		// The list binds the next row, as a scroll does, before the tap reaches it
		list.getAdapter().getView(1, null, list);
		// The tap carries row 0's id after row 1 (video 1) was bound last, and must still open
		// video 2.
		list.performItemClick(list.getChildAt(0), 0, id);
		assertTrue(ShadowLog.getLogsForTag("GOMetrics").stream().anyMatch(log -> log.msg.equals("view /media/video/2")));
		assertEquals("https://video.example/2", shadowOf(home).getNextStartedActivity().getDataString());
	}
}
