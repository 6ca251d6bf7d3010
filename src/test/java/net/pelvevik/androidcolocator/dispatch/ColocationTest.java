package net.pelvevik.androidcolocator.dispatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;

import com.squareup.wire.Wire;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.pelvevik.androidcolocator.CoLocator;
import net.pelvevik.androidcolocator.core.LogTag;
import net.pelvevik.androidcolocator.messaging.ClientMessage;
import net.pelvevik.androidcolocator.service.CoLocatorService;
import net.pelvevik.androidcolocator.service.ColocatorServiceHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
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
 * The colocation engine from CoLocator through CoLocatorService and ServerConnector to the stand-in
 * servers.
 */
@RunWith(StandinTestRunner.class)
public class ColocationTest {

	private static ColocationServer server;
	private static SntpServer sntp;
	private final Application app = RuntimeEnvironment.getApplication();
	private ServiceController<CoLocatorService> service;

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
		ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
	}

	@After
	public void tearDown() {
		stop();
	}

	/** Starts the engine as the app does, the service as Android does, and waits for the connection. */
	private ServerConnector start() {
		CoLocator.start(app, "wss://localhost:" + server.getPort() + "/colocation", "Colocating",
			android.R.drawable.ic_dialog_info, "colocation");
		service = Robolectric.buildService(CoLocatorService.class, shadowOf(app).getNextStartedService())
			.create().startCommand(0, 1);
		ServerConnector connector = CoLocatorService.connector;
		// Connected, with the flush timer set
		await(() -> connector.connected && !shadowOf(connector.getLooper()).getNextScheduledTaskTime().isZero());
		return connector;
	}

	private void stop() {
		if (service != null) {
			CoLocator.stop(app);
			service.destroy();
			service = null;
		}
	}

	private SharedPreferences prefs() {
		return app.getSharedPreferences(LogTag.PREFERENCE_FILE.toString(), Context.MODE_PRIVATE);
	}

	private static void await(BooleanSupplier condition) {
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

	private static void advance(long millis) {
		ShadowSystemClock.advanceBy(Duration.ofMillis(millis));
	}

	private static List<ClientMessage> received() throws Exception {
		List<ClientMessage> messages = new ArrayList<>();
		for (byte[] frame : server.received) {
			messages.add(new Wire().parseFrom(frame, ClientMessage.class));
		}
		return messages;
	}

	@Test
	public void startRunsTheServiceWithItsConnectorAndParts() {
		ServerConnector connector = start();
		assertTrue(connector.isAlive());
		// The three parts on the connector's thread and the Wi-Fi scanner on its own
		await(() -> connector.listeners.size() == 4);
		ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
		info.service = new ComponentName(app, CoLocatorService.class);
		info.foreground = true;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
			.setServices(Collections.singletonList(info));
		assertTrue(new ColocatorServiceHelper(service.get(), app, null, -1, null).isServiceRunning());
		stop();
		await(() -> !connector.isAlive());
	}

	@Test
	public void connectRegistersTheDeviceAndReconnectsWithItsId() {
		ServerConnector connector = start();
		String registration = server.handshakes.get(0);
		assertTrue(registration, registration.matches(
			"/colocation\\?model=.+&os=android&version=35&androidid=a1b2c3d4e5f60718&networkType=WIFI&libVersion=2.0.8"));
		await(() -> connector.deviceId != null);
		String id = connector.deviceId.toString();
		await(() -> id.equals(prefs().getString(LogTag.COLOCATOR_ID.toString(), null)));
		server.closeAll();
		await(() -> !connector.connected);
		advance(1000);
		await(() -> server.handshakes.size() == 2);
		assertTrue(server.handshakes.get(1).contains("&id=" + id + "&"));
	}
}
