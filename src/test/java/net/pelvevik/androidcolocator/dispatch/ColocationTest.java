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
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Base64;

import com.squareup.wire.Wire;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import net.pelvevik.androidcolocator.CoLocator;
import net.pelvevik.androidcolocator.core.LogTag;
import net.pelvevik.androidcolocator.core.MessageCode;
import net.pelvevik.androidcolocator.core.NetworkTime;
import net.pelvevik.androidcolocator.core.SourceType;
import net.pelvevik.androidcolocator.messaging.AliasMessage;
import net.pelvevik.androidcolocator.messaging.AndroidGeoSettings;
import net.pelvevik.androidcolocator.messaging.AndroidSettings;
import net.pelvevik.androidcolocator.messaging.AndroidWifiSettings;
import net.pelvevik.androidcolocator.messaging.ClientMessage;
import net.pelvevik.androidcolocator.messaging.GlobalSettings;
import net.pelvevik.androidcolocator.messaging.LocationMessage;
import net.pelvevik.androidcolocator.messaging.ServerMessage;
import net.pelvevik.androidcolocator.messaging.WifiMessage;
import net.pelvevik.androidcolocator.scanner.HandlerOwner;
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
		ReflectionHelpers.<Map<?, ?>>getStaticField(CoLocator.class, "aliases").clear();
	}

	/** Starts the engine as the app does and the service as Android does, and waits for the connection. */
	private ServerConnector start() {
		CoLocator.start(app, "wss://localhost:" + server.getPort() + "/colocation", "Colocating",
			android.R.drawable.ic_dialog_info, "colocation");
		service = Robolectric.buildService(CoLocatorService.class, shadowOf(app).getNextStartedService())
			.create().startCommand(0, 1);
		ServerConnector connector = CoLocatorService.connector;
		await(() -> connector.connected);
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

	/** Lets the flush timer run once it is set, and waits until it has run. */
	private static void flush(ServerConnector connector) {
		await(() -> !shadowOf(connector.getLooper()).getNextScheduledTaskTime().isZero());
		advance(120000);
		sync(connector);
	}

	/** Waits until the connector's thread has run what is due. */
	private static void sync(ServerConnector connector) {
		CountDownLatch done = new CountDownLatch(1);
		new Handler(connector.getLooper()).post(done::countDown);
		try {
			assertTrue(done.await(10, TimeUnit.SECONDS));
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Hands a reading to the connector, as the sensor parts do. */
	private static void give(ServerConnector connector, SourceType type, Object reading) {
		connector.handler.dispatchMessage(Message.obtain(connector.handler, type.value, reading));
	}

	/** The frames that the server received and that hold what is looked for */
	private static List<ClientMessage> received(Predicate<ClientMessage> holding) {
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

	private boolean holdsFix(ClientMessage message) {
		return message.locationMessage.contains(fix);
	}

	private static ServerMessage settings(long radioSilence, boolean foreground) {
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
	private void push(ServerMessage settings) {
		String stored = Base64.encodeToString(settings.toByteArray(), 0);
		server.send(settings.toByteArray());
		await(() -> stored.equals(prefs().getString(LogTag.STORED_SETTINGS.toString(), null)));
	}

	private final LocationMessage fix = new LocationMessage.Builder().latitude(59.91).longitude(10.75)
		.horizontalAccuracy(5.0).timestamp(1700000000000L).build();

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
		// A retry is set for 1 s later
		await(() -> connector.reconnector.retryDelay == 2000);
		advance(1000);
		await(() -> connector.connected);
		assertTrue(server.handshakes.get(1).contains("&id=" + id + "&"));
	}

	@Test
	public void serverSettingsAreStoredAndApplied() {
		ServerConnector connector = start();
		await(() -> connector.deviceId != null);
		push(settings(120000, true));
		await(() -> shadowOf(service.get()).getLastForegroundNotification() != null);
	}

	@Test
	public void readingsAreBatchedAndUploadedWithBatteryAndCapability() {
		ServerConnector connector = start();
		// The id frame has come and has been answered
		await(() -> connector.deviceId != null);
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 80));
		WifiMessage wifi = new WifiMessage.Builder().bssid("00:11:22:33:44:55").ssid("venue").rssi(-60).build();
		give(connector, SourceType.LOCATION, fix);
		give(connector, SourceType.WIFI, wifi);
		assertTrue(received(this::holdsFix).isEmpty());
		flush(connector);
		await(() -> received(this::holdsFix).size() == 1);
		ClientMessage sent = received(this::holdsFix).get(0);
		assertEquals(Collections.singletonList(wifi), sent.wifiMessage);
		assertEquals(80, (int) sent.battery.battery);
		assertNotNull(sent.capability);
		assertTrue(Math.abs(sent.sentTime - System.currentTimeMillis()) < 5000);
	}

	@Test
	public void aliasesAreSentAndSentAgainOnEachConnect() {
		ServerConnector connector = start();
		push(settings(0, false));
		await(() -> ReflectionHelpers.<Long>getField(connector, "radioSilence") == 0);
		CoLocator.setAlias("seat", "B12");
		AliasMessage alias = new AliasMessage.Builder().key("seat").value("B12").build();
		await(() -> received(message -> message.alias.contains(alias)).size() == 1);
		server.closeAll();
		await(() -> connector.reconnector.retryDelay == 2000);
		advance(1000);
		await(() -> received(message -> message.alias.contains(alias)).size() == 2);
	}

	@Test
	public void networkTimeComesFromTheNtpHost() {
		assertTrue(Math.abs(NetworkTime.now(app) - System.currentTimeMillis()) < 1000);
		assertTrue(sntp.answered.get() > 0);
	}

	@Test
	public void reconnectsBackOffAndLeavingDozeRetriesAtOnce() {
		ServerConnector connector = start();
		server.refuse = true;
		server.closeAll();
		await(() -> connector.reconnector.retryDelay == 2000);
		// Refused after 1 s, then after 2 s more, then after 4 s more
		for (int attempt = 2, delay = 1000; attempt <= 4; attempt++, delay *= 2) {
			advance(delay - 1);
			assertEquals(attempt - 1, server.handshakes.size());
			advance(1);
			int next = delay * 4;
			await(() -> connector.reconnector.retryDelay == next);
			assertEquals(attempt, server.handshakes.size());
		}
		server.refuse = false;
		PowerManager power = (PowerManager) app.getSystemService(Context.POWER_SERVICE);
		shadowOf(power).setIsDeviceIdleMode(true);
		app.sendBroadcast(new Intent(PowerManager.ACTION_DEVICE_IDLE_MODE_CHANGED));
		shadowOf(power).setIsDeviceIdleMode(false);
		app.sendBroadcast(new Intent(PowerManager.ACTION_DEVICE_IDLE_MODE_CHANGED));
		// The retry due in 8 s is now due in 1 s
		await(() -> connector.reconnector.retryDelay == 2000);
		advance(1000);
		await(() -> connector.connected);
		assertEquals(1000, connector.reconnector.retryDelay);
	}

	@Test
	public void unacknowledgedReadingsAreSentAgainUntilAnswered() {
		ServerConnector connector = start();
		await(() -> connector.deviceId != null);
		server.acknowledge = false;
		give(connector, SourceType.LOCATION, fix);
		flush(connector);
		flush(connector);
		await(() -> received(this::holdsFix).size() == 2);
		server.acknowledge = true;
		flush(connector);
		MessageQueue queue = ReflectionHelpers.getField(connector, "messageQueue");
		await(() -> queue.getAll().isEmpty());
		flush(connector);
		assertEquals(3, received(this::holdsFix).size());
	}

	@Test
	public void settingsGoToThePartsTheyAddressAndAbsentOnesStopThem() {
		ServerConnector connector = start();
		await(() -> connector.listeners.size() == 4);
		List<Message> routed = new CopyOnWriteArrayList<>();
		connector.addListener(new HandlerOwner() {
			private final Handler handler = new Handler(Looper.getMainLooper(), this);

			@Override
			public Handler getHandler() {
				return handler;
			}

			@Override
			public boolean handleMessage(Message message) {
				routed.add(Message.obtain(message));
				return true;
			}
		});
		ServerMessage settings = settings(120000, false);
		server.send(settings.toByteArray());
		await(() -> routed.size() == 3);
		assertEquals(MessageCode.GEO_SETTINGS_MESSAGE.value, routed.get(0).what);
		assertEquals(settings.androidSettings.geoSettings, routed.get(0).obj);
		assertEquals(MessageCode.STOP_BT.value, routed.get(1).what);
		assertEquals(MessageCode.WIFI_SETTINGS_MESSAGE.value, routed.get(2).what);
		assertEquals(settings.androidSettings.wifiSettings, routed.get(2).obj);
	}

	@Test
	public void storedSettingsAreRestoredOnTheNextStart() {
		ServerConnector first = start();
		await(() -> first.deviceId != null);
		push(settings(0, true));
		stop();
		start();
		// In the foreground again, and with no flush interval a reading goes out at once
		await(() -> shadowOf(service.get()).getLastForegroundNotification() != null);
		give(CoLocatorService.connector, SourceType.LOCATION, fix);
		await(() -> received(this::holdsFix).size() == 1);
	}
}
