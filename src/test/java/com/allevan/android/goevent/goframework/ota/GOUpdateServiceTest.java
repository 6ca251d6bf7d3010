/*
 * Drives GOUpdateService end to end against a ContentServer that serves the files of a temporary
 * folder. Each test writes a schedule SQL script and image or map files there, runs the service
 * that the app started, and then checks the recorded versions, the files on disk, the OTA
 * broadcasts and the GOUpdateManager log lines. The data shipped with the app is at version 120,
 * so files named v121 make a newer release. Robolectric never runs started services by itself, so
 * runNextStartedService takes the started intent, calls onHandleIntent directly and then idles the
 * main looper.
 */
package com.allevan.android.goevent.goframework.ota;

import static com.allevan.android.goevent.TestViews.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.allevan.android.goevent.R;

import com.allevan.android.goevent.goframework.manager.GOImageManager;
import com.allevan.android.goevent.goframework.manager.GOUpdateManager;
import com.allevan.android.goevent.goframework.manager.map.GOMapManager;
import com.allevan.android.goevent.goframework.map.MapSyncingService;
import com.allevan.android.goevent.goframework.sqlite.GOSQLiteProvider;
import com.allevan.android.goevent.goframework.util.GOFileUtils;
import com.allevan.android.goevent.modules.base.whatson.WhatsOnFragment;
import com.allevan.android.goevent.root.GoeventApplication;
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
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.ContentServer;
import standin.StandinTestRunner;

@RunWith(StandinTestRunner.class)
public class GOUpdateServiceTest {

	/**
	 * A fresh folder for each test, removed by the rule afterwards; it holds what the server
	 * serves.
	 */
	@Rule
	public TemporaryFolder data = new TemporaryFolder();
	private ContentServer server;
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * The OTA_TYPE extra of each OTA broadcast, in order of arrival; -1 would mark a broadcast
	 * without it.
	 */
	private final List<Integer> otaTypes = new ArrayList<>();

	@Before
	public void setUp() throws Exception {
		// Serves this test's folder; the paths requested from it are read later from
		// server.requests.
		server = ContentServer.startOnce(data.getRoot());
		// Registered before anything else runs, so broadcasts from the app's own start are caught
		// too.
		LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				otaTypes.add(intent.getIntExtra("com.allevan.android.goevent.gcframework.extra.OTA_TYPE", -1));
			}
		}, new IntentFilter("com.allevan.android.goevent.gcframework.action.OTA"));
	}

	@Test
	public void aFirstStartShowsWhatsOnAtOnceAndANewerScheduleWithoutImagesFillsItAndTheSameVersionDownloadsNothing() throws Exception {
		// The show runs all of today, from 00:00 to 23:59, so the home screen can list it once the
		// new schedule is in.
		write("schedule-v121.sql", "INSERT INTO Venues (_id, title) VALUES (1, 'Main stage');\nINSERT INTO Events (_id, title) VALUES (1, 'Band');\n"
				+ "INSERT INTO Shows (_id, object_type, object_id, venue_id, ref_date, date_start, time_start, date_end, time_end) "
				+ "VALUES (1, 0, 1, 1, date('now', 'localtime'), date('now', 'localtime'), '00:00:00', date('now', 'localtime'), '23:59:00');\n");
		// An existing image file, which an update that brings no images archive must leave in
		// place.
		File image = new File(GOFileUtils.getResourcesPath(app), "Images/th_artist_1_a1.png");
		image.getParentFile().mkdirs();
		assertTrue(image.createNewFile());
		MainMobileActivity home = Robolectric.buildActivity(MainMobileActivity.class).setup().get();
		// Two seconds of main-looper time let the start screen settle; the row must still be
		// absent while the shipped schedule is in use.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(home.getFragmentManager().findFragmentById(R.id.fragment) instanceof WhatsOnFragment);
		View content = home.findViewById(R.id.fragment);
		assertNull(find(content, TextView.class, "00:00 - 23:59 Band, Main stage"));
		ShadowLog.clear();

		// The app's start queued the update; running it puts in schedule 121, removes the file of
		// 120, and the open screen refreshes to show the new row.
		runNextStartedService(GOUpdateService.class);
		assertEquals(121, GOUpdateManager.from(app).getCurrentDatabaseVersion());
		assertFalse(app.getDatabasePath("schedule_120.sqlite").exists());
		assertNotNull(find(content, TextView.class, "00:00 - 23:59 Band, Main stage"));
		// No images archive: the images stay, the version is recorded, and the update goes on to its end
		assertTrue(image.exists());
		// The update sends two OTA broadcasts, of type 0 and then of type 1.
		assertEquals(Arrays.asList(0, 1), otaTypes);
		assertEquals(Arrays.asList("Update finished: schedule 121, images 121"), logsOf("GOUpdateManager"));

		// The version is already 121, so a second update fetches neither the schedule archive nor
		// any images data, and sends no further broadcast.
		server.requests.clear();
		GOUpdateManager.from(app).update();
		runNextStartedService(GOUpdateService.class);
		assertFalse(server.requests.contains("/event20/2018/latest/schedule.zip"));
		assertFalse(server.requests.toString().contains("data"));
		assertEquals(Arrays.asList(0, 1), otaTypes);
	}

	@Test
	public void newerImagesLandInTheDesignAndImagesFoldersAndTheImageManagerGivesThem() throws Exception {
		// An empty script still raises the schedule; the data-v121 folder brings two design
		// images, a text file and one image.
		write("schedule-v121.sql", "");
		copyPng("data-v121/Design/leftmenu_background.png");
		copyPng("data-v121/Design/leftmenu_background@2x.png");
		write("data-v121/Design/notes.txt", "");
		copyPng("data-v121/Images/th_artist_1_a1.png");
		// Before the update this image is nowhere on the device.
		assertNull(GOImageManager.from(app).getImageDrawable("th_artist_1_a1"));

		runNextStartedService(GOUpdateService.class);
		assertEquals(121, GOUpdateManager.from(app).getCurrentImagesVersion());
		assertEquals(Arrays.asList(0, 1), otaTypes);
		// The @2x design image is kept under the plain name; what is not an image goes
		assertEquals(Arrays.asList("leftmenu_background.png"), Arrays.asList(new File(GOFileUtils.getDesignPath(app)).list()));
		assertNotNull(GOImageManager.from(app).getImageDrawable("th_artist_1_a1"));
	}

	@Test
	public void aFailedDownloadReportsTheErrorAndKeepsTheOldData() throws Exception {
		// The script inserts into a table that does not exist, so applying it fails after the
		// archive has been fetched.
		write("schedule-v121.sql", "INSERT INTO NoSuchTable VALUES (1);\n");
		copyPng("data-v121/Images/th_artist_1_a1.png");
		ShadowLog.clear();

		runNextStartedService(GOUpdateService.class);
		assertTrue(server.requests.contains("/event20/2018/latest/schedule.zip"));
		// Neither version moves, the old database file stays, and no OTA broadcast is sent.
		assertEquals(120, GOUpdateManager.from(app).getCurrentDatabaseVersion());
		assertEquals(120, GOUpdateManager.from(app).getCurrentImagesVersion());
		assertTrue(app.getDatabasePath("schedule_120.sqlite").exists());
		assertTrue(otaTypes.isEmpty());
		assertEquals(Arrays.asList("Update failed"), logsOf("GOUpdateManager"));
	}

	@Test
	public void theMapsToUpdateAreDownloadedIntoTheMapFolderAndAFailedOneSetsTheError() throws Exception {
		// The new schedule names maps 1 and 2, but for now the folder holds files only for map 1.
		write("schedule-v121.sql", "INSERT INTO AppConfiguration (config_key, value) VALUES ('maps', '1,2');\n");
		copyPng("maps/1/thumbnail.png");
		copyPng("maps/1/tiles/0/0/0.png");

		// The schedule update names the maps and starts their download
		runNextStartedService(GOUpdateService.class);
		// The schedule update started MapSyncingService, which asks for one archive per named map.
		runNextStartedService(MapSyncingService.class);
		assertTrue(server.requests.containsAll(Arrays.asList("/event20/2018/maps/map-1.zip", "/event20/2018/maps/map-2.zip")));
		File map = new File(GOFileUtils.getMapPathToApply(app), "1");
		assertTrue(new File(map, "thumbnail.png").isFile());
		assertTrue(new File(map, "tiles/0/0/0.png").isFile());
		// Only map 1 was applied; state 2 and the remaining id 2 record the failed one.
		assertEquals("1", GOMapManager.from(app).getMapInfoString());
		assertEquals(2, (int) ReflectionHelpers.getField(GOMapManager.from(app), "state"));
		assertEquals(Arrays.asList(2), GOMapManager.from(app).getMapsIdsToUpdate());

		// Once map 2's file exists, a plain update fetches the missing map and the state goes back
		// to 0.
		copyPng("maps/2/thumbnail.png");
		GOMapManager.from(app).update();
		runNextStartedService(MapSyncingService.class);
		assertEquals("1,2", GOMapManager.from(app).getMapInfoString());
		assertEquals(0, (int) ReflectionHelpers.getField(GOMapManager.from(app), "state"));
	}

	/** Runs the service that the app started first, as the service's worker thread does. */
	private void runNextStartedService(Class<? extends IntentService> type) throws Exception {
		// Taking the next intent also removes it from the shadow's queue, so each call consumes
		// one started service, in order.
		Intent intent = shadowOf(app).getNextStartedService();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		ServiceController<? extends IntentService> service = Robolectric.buildService(type, intent).create();
		// onHandleIntent is protected, so it is reached by reflection; calling it on the test
		// thread makes the run synchronous.
		Method handle = type.getDeclaredMethod("onHandleIntent", Intent.class);
		handle.setAccessible(true);
		handle.invoke(service.get(), intent);
		// Destroying the service and then idling the main looper runs the teardown and anything
		// posted to the main thread before the asserts.
		service.destroy();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Collects the messages logged under the tag, in order; a ShadowLog.clear earlier in a test
	 * limits this to what came after it.
	 */
	private List<String> logsOf(String tag) {
		List<String> messages = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			messages.add(item.msg);
		}
		return messages;
	}

	/**
	 * Writes the text as UTF-8 under the served folder, making the parent folders first.
	 */
	private void write(String name, String text) throws IOException {
		File file = new File(data.getRoot(), name);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	/** A small image of the sample data. */
	private void copyPng(String name) throws IOException {
		File file = new File(data.getRoot(), name);
		file.getParentFile().mkdirs();
		// Files.copy without a replace option fails when the target exists, so each name can be
		// copied only once per test.
		Files.copy(new File("stubs/servers/content/data-v121/Images/th_artist_1_a1.png").toPath(), file.toPath());
	}
}
