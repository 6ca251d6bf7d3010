/*
 * Gives the colocation tests a shared setup: servers started once per class, and for each test a
 * device with an id and a connected Wi-Fi network, plus helpers to start and stop the engine and
 * its service. start() must run before the connector helpers; it returns the connector that the
 * service publishes, and tearDown() stops it and clears the static alias map so no test sees
 * another's state. Timing rests on Robolectric: await() polls while idling the main looper,
 * advance() moves the shadow clock, and sync() drains the connector's own looper before idling the
 * main one. received() decodes what the server got, so tests can pick frames by content.
 */
package net.pelvevik.androidcolocator.dispatch;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.util.Base64;

import com.squareup.wire.Wire;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import net.pelvevik.androidcolocator.CoLocator;
import net.pelvevik.androidcolocator.core.LogTag;
import net.pelvevik.androidcolocator.core.SourceType;
import net.pelvevik.androidcolocator.messaging.AndroidGeoSettings;
import net.pelvevik.androidcolocator.messaging.AndroidSettings;
import net.pelvevik.androidcolocator.messaging.AndroidWifiSettings;
import net.pelvevik.androidcolocator.messaging.ClientMessage;
import net.pelvevik.androidcolocator.messaging.GlobalSettings;
import net.pelvevik.androidcolocator.messaging.LocationMessage;
import net.pelvevik.androidcolocator.messaging.ServerMessage;
import net.pelvevik.androidcolocator.service.CoLocatorService;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import standin.ColocationServer;
import standin.SntpServer;
import standin.StandinTestRunner;

/**
 * Runs the colocation engine from CoLocator through CoLocatorService and ServerConnector against the
 * stand-in servers.
 */
@RunWith(StandinTestRunner.class)
public abstract class ColocationHarness {

	/**
	 * Shared by every test in the class, so setUp() resets the server instead of starting a new
	 * one.
	 */
	static ColocationServer server;
	static SntpServer sntp;
	final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Null when no service runs; stop() checks this, so tearDown() may follow a test that already
	 * stopped.
	 */
	ServiceController<CoLocatorService> service;

	@BeforeClass
	public static void startServers() throws Exception {
		server = ColocationServer.startOnce();
		sntp = SntpServer.startOnce();
	}

	@Before
	public void setUp() {
		server.reset();
		// What a device has: an id and a named network
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
			ConnectivityManager.TYPE_WIFI, 0, true, true);
		// getTypeName() returns this field, and the registration handshake reports it as
		// networkType=WIFI.
		ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
	}

	@After
	public void tearDown() {
		stop();
		// aliases is static in CoLocator, so without this an alias set in one test would still be
		// there in the next.
		ReflectionHelpers.<Map<?, ?>>getStaticField(CoLocator.class, "aliases").clear();
	}

	/** Starts the engine as the app does and the service as Android does, and waits for the connection. */
	ServerConnector start() {
		// The URL points at the port of the server started in startServers().
		CoLocator.start(app, "wss://localhost:" + server.getPort() + "/colocation", "Colocating",
			android.R.drawable.ic_dialog_info, "colocation");
		// CoLocator.start only asks for the service; getNextStartedService() takes that intent so
		// Robolectric can create the service and run its start command with it.
		service = Robolectric.buildService(CoLocatorService.class, shadowOf(app).getNextStartedService())
			.create().startCommand(0, 1);
		// The service publishes its connector in a static field, read right after startCommand so
		// await() polls the object that is actually running.
		ServerConnector connector = CoLocatorService.connector;
		await(() -> connector.connected);
		return connector;
	}

	void stop() {
		if (service != null) {
			// CoLocator.stop runs before the service is destroyed, and service is cleared so a
			// second call does nothing.
			CoLocator.stop(app);
			service.destroy();
			service = null;
		}
	}

	SharedPreferences prefs() {
		return app.getSharedPreferences(LogTag.PREFERENCE_FILE.toString(), Context.MODE_PRIVATE);
	}

	/**
	 * Polls up to 500 times with 20 ms sleeps, about 10 s plus looper work, before failing. Each
	 * round idles the main looper first, so broadcasts and callbacks posted there have run before
	 * the condition is read.
	 */
	static void await(BooleanSupplier condition) {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
		fail("Timed out");
	}

	static void advance(long millis) {
		// Moves Robolectric's clock, not real time; delayed tasks become due by it, so
		// advance(1000) makes a retry set 1 s ahead due.
		ShadowSystemClock.advanceBy(Duration.ofMillis(millis));
	}

	/** Lets the flush timer run once it is set, and waits until it has run. */
	static void flush(ServerConnector connector) {
		// A zero next task time means nothing is scheduled on the connector's looper yet; once
		// something is, the 120000 ms step is taken to reach the flush.
		await(() -> !shadowOf(connector.getLooper()).getNextScheduledTaskTime().isZero());
		advance(120000);
		sync(connector);
	}

	/** Waits until the connector's thread has run what is due, then runs what it left to the main thread. */
	static void sync(ServerConnector connector) {
		// A task posted to the back of the connector's queue runs only after all work due before
		// it, so once the latch opens that work is done; idling the main looper then runs what it
		// posted there. Fails if the connector's thread has not reached the latch within 10 s.
		CountDownLatch done = new CountDownLatch(1);
		new Handler(connector.getLooper()).post(done::countDown);
		try {
			assertTrue(done.await(10, TimeUnit.SECONDS));
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Hands a reading to the connector, as the sensor parts do. */
	static void give(ServerConnector connector, SourceType type, Object reading) {
		// dispatchMessage runs the handler on the calling thread at once, not through the
		// connector's queue, so the reading is in place when give returns.
		connector.handler.dispatchMessage(Message.obtain(connector.handler, type.value, reading));
	}

	/** The frames that the server received and that hold what is looked for */
	static List<ClientMessage> received(Predicate<ClientMessage> holding) {
		// Reads every frame the server has got so far on each call; tests call it inside await()
		// to poll for a count. A frame that does not parse fails the test.
		List<ClientMessage> messages = new ArrayList<>();
		for (byte[] frame : server.received) {
			try {
				ClientMessage message = new Wire().parseFrom(frame, ClientMessage.class);
				if (holding.test(message)) {
					messages.add(message);
				}
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
		return messages;
	}

	boolean holdsFix(ClientMessage message) {
		// Matches by equals on the whole LocationMessage, so the fix must arrive with all its
		// fields unchanged.
		return message.locationMessage.contains(fix);
	}

	/**
	 * Geo and Wi-Fi parts are fixed; only radioSilence and foreground vary. No Bluetooth settings
	 * are set, which is why ColocationTest sees STOP_BT routed.
	 */
	static ServerMessage settings(long radioSilence, boolean foreground) {
		return new ServerMessage.Builder()
			.globalSettings(new GlobalSettings.Builder().radioSilence(radioSilence).build())
			.androidSettings(new AndroidSettings.Builder()
				.geoSettings(new AndroidGeoSettings.Builder().minTime(10000L)
					.priority(AndroidGeoSettings.Priority.HIGH_ACCURACY).build())
				.wifiSettings(new AndroidWifiSettings.Builder().enabled(true).interval(60000L).build())
				.foregroundService(foreground).build())
			.build();
	}

	/** Sends settings and waits until they are stored. */
	void push(ServerMessage settings) {
		// The stored form is the Base64 of the same bytes with flags 0; waiting for that exact
		// string is how push knows the connector has handled the settings.
		String stored = Base64.encodeToString(settings.toByteArray(), 0);
		server.send(settings.toByteArray());
		await(() -> stored.equals(prefs().getString(LogTag.STORED_SETTINGS.toString(), null)));
	}

	/**
	 * One fixed fix shared by the tests, found in frames by holdsFix.
	 */
	final LocationMessage fix = new LocationMessage.Builder().latitude(59.91).longitude(10.75)
		.horizontalAccuracy(5.0).timestamp(1700000000000L).build();

}
