/*
 * Drives the engine end to end through the harness: each test starts the service, feeds it
 * readings, settings or power and network events, and checks what reaches the server or the
 * connector's fields. Readings go in through give() and normally leave only after flush() runs the
 * connector's timer. Reconnects are checked by closing the server's sockets and stepping the
 * clock, with retryDelay as the sign that an attempt has been scheduled. Several checks read
 * private connector fields by reflection, so they depend on those field names.
 */
package net.pelvevik.androidcolocator.dispatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;

import com.neovisionaries.ws.client.WebSocket;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.pelvevik.androidcolocator.CoLocator;
import net.pelvevik.androidcolocator.core.LogTag;
import net.pelvevik.androidcolocator.core.MessageCode;
import net.pelvevik.androidcolocator.core.NetworkTime;
import net.pelvevik.androidcolocator.core.SourceType;
import net.pelvevik.androidcolocator.messaging.AliasMessage;
import net.pelvevik.androidcolocator.messaging.ClientMessage;
import net.pelvevik.androidcolocator.messaging.ServerMessage;
import net.pelvevik.androidcolocator.messaging.WifiMessage;
import net.pelvevik.androidcolocator.scanner.HandlerOwner;
import net.pelvevik.androidcolocator.service.CoLocatorService;
import net.pelvevik.androidcolocator.service.ColocatorServiceHelper;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

/**
 * The colocation engine's jobs and rules, against the stand-in servers.
 */
public class ColocationTest extends ColocationHarness {

	@Test
	public void startRunsTheServiceWithItsConnectorAndParts() {
		ServerConnector connector = start();
		// The connector runs as a thread of its own; the test ends by waiting for that thread to
		// end after stop().
		assertTrue(connector.isAlive());
		// The three parts on the connector's thread and the Wi-Fi scanner on its own
		await(() -> connector.listeners.size() == 4);
		// The running-service list is filled by hand with this service, marked foreground, before
		// isServiceRunning() is asked.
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
		// matches() covers the whole string, so the first handshake carries no id parameter; the
		// id only shows up on the reconnect.
		assertTrue(registration, registration.matches(
			"/colocation\\?model=.+&os=android&version=35&androidid=a1b2c3d4e5f60718&networkType=WIFI&libVersion=2.0.8"));
		await(() -> connector.deviceId != null);
		String id = connector.deviceId.toString();
		// Waiting here makes sure the id is stored before the socket is closed.
		await(() -> id.equals(prefs().getString(LogTag.COLOCATOR_ID.toString(), null)));
		server.closeAll();
		// A retry is set for 1 s later
		await(() -> connector.reconnector.retryDelay == 2000);
		// retryDelay already holds the next delay, 2000, so the pending retry is the 1000 ms one,
		// and advance(1000) makes it due.
		advance(1000);
		await(() -> connector.connected);
		// The id sits between other parameters, hence the & on both sides.
		assertTrue(server.handshakes.get(1).contains("&id=" + id + "&"));
	}

	@Test
	public void serverSettingsAreStoredAndApplied() {
		ServerConnector connector = start();
		await(() -> connector.deviceId != null);
		// A foreground notification appearing shows that the foreground flag reached the service.
		push(settings(120000, true));
		await(() -> shadowOf(service.get()).getLastForegroundNotification() != null);
	}

	@Test
	public void readingsAreBatchedAndUploadedWithBatteryAndCapability() {
		ServerConnector connector = start();
		// The id frame has come and has been answered
		await(() -> connector.deviceId != null);
		// The level 80 is sent as a sticky broadcast before the flush, and the upload must report
		// that same level.
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 80));
		WifiMessage wifi = new WifiMessage.Builder().bssid("00:11:22:33:44:55").ssid("venue").rssi(-60).build();
		give(connector, SourceType.LOCATION, fix);
		give(connector, SourceType.WIFI, wifi);
		// Nothing has gone out before the flush timer runs, so the readings are held in a batch.
		assertTrue(received(this::holdsFix).isEmpty());
		flush(connector);
		// Both readings leave in one frame: the frame holding the fix also holds the Wi-Fi
		// reading.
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
		// The alias is set only after the connector holds radioSilence 0, read from its private
		// field by reflection.
		await(() -> ReflectionHelpers.<Long>getField(connector, "radioSilence") == 0);
		CoLocator.setAlias("seat", "B12");
		AliasMessage alias = new AliasMessage.Builder().key("seat").value("B12").build();
		// One frame with the alias after setAlias, and a second only after the reconnect, so every
		// connect sends it again.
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
		// With refuse set, handshakes are still recorded, so their count tells how many attempts
		// were made.
		server.refuse = true;
		server.closeAll();
		await(() -> connector.reconnector.retryDelay == 2000);
		// Refused after 1 s, then after 2 s more, then after 4 s more
		for (int attempt = 2, delay = 1000; attempt <= 4; attempt++, delay *= 2) {
			// One ms short of the delay no new handshake has come, and the last ms brings it.
			// retryDelay is always twice the wait of the retry just set: with delay 1000 the
			// refused attempt sets a 2000 ms retry and retryDelay becomes 4000, so after the loop
			// 8000 ms is pending.
			advance(delay - 1);
			assertEquals(attempt - 1, server.handshakes.size());
			advance(1);
			int next = delay * 4;
			await(() -> connector.reconnector.retryDelay == next);
			assertEquals(attempt, server.handshakes.size());
		}
		// Refusal is turned off first, so the retry brought forward by leaving doze succeeds.
		server.refuse = false;
		PowerManager power = (PowerManager) app.getSystemService(Context.POWER_SERVICE);
		// Entering and then leaving doze, each announced by a broadcast, is what pulls the pending
		// retry in.
		shadowOf(power).setIsDeviceIdleMode(true);
		app.sendBroadcast(new Intent(PowerManager.ACTION_DEVICE_IDLE_MODE_CHANGED));
		shadowOf(power).setIsDeviceIdleMode(false);
		app.sendBroadcast(new Intent(PowerManager.ACTION_DEVICE_IDLE_MODE_CHANGED));
		// The retry due in 8 s is now due in 1 s
		await(() -> connector.reconnector.retryDelay == 2000);
		advance(1000);
		await(() -> connector.connected);
		// the delay is reset once connect() returns, just after the socket reports the connection
		await(() -> connector.reconnector.retryDelay == 1000);
	}

	@Test
	public void unacknowledgedReadingsAreSentAgainUntilAnswered() {
		// Before the start, so that no answer to the first upload comes after the fix is sent
		server.acknowledge = false;
		ServerConnector connector = start();
		await(() -> connector.deviceId != null);
		give(connector, SourceType.LOCATION, fix);
		// Without acknowledgments both flushes send the fix again, so it stays queued until
		// answered.
		flush(connector);
		flush(connector);
		await(() -> received(this::holdsFix).size() == 2);
		server.acknowledge = true;
		// With acknowledgments on, this third send is answered and the queue empties; the last
		// flush then sends nothing, so the count stays at 3.
		flush(connector);
		MessageQueue queue = ReflectionHelpers.getField(connector, "messageQueue");
		await(() -> queue.getAll().isEmpty());
		flush(connector);
		assertEquals(3, received(this::holdsFix).size());
	}

	@Test
	public void settingsGoToThePartsTheyAddressAndAbsentOnesStopThem() {
		ServerConnector connector = start();
		// The extra listener records each message the connector routes to listeners; its Handler
		// is on the main looper, so messages reach it when await() idles that looper.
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
				// A copy is kept because Android recycles a message once its handler returns.
				routed.add(Message.obtain(message));
				return true;
			}
		});
		ServerMessage settings = settings(120000, false);
		server.send(settings.toByteArray());
		// Three messages in order: geo settings, STOP_BT because these settings carry no Bluetooth
		// part, then Wi-Fi settings.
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
		// No settings are pushed after the restart, so the foreground notification and the
		// immediate upload come from what was stored here.
		push(settings(0, true));
		stop();
		start();
		// In the foreground again, and with no flush interval a reading goes out at once
		await(() -> shadowOf(service.get()).getLastForegroundNotification() != null);
		// The connector of the restarted service, read from CoLocatorService because start()'s
		// return value was not kept.
		give(CoLocatorService.connector, SourceType.LOCATION, fix);
		await(() -> received(this::holdsFix).size() == 1);
	}

	@Test
	public void readingsWaitingOnTheHandlerOutliveTheFlush() {
		ServerConnector connector = start();
		await(() -> connector.deviceId != null);
		// A reading that reaches the connector just after the flush
		connector.handler.sendMessageDelayed(Message.obtain(connector.handler, SourceType.LOCATION.value, fix), 120001);
		flush(connector);
		flush(connector);
		await(() -> received(this::holdsFix).size() == 1);
	}

	@Test
	public void theSocketReplacedAfterDozeIsClosed() {
		ServerConnector connector = start();
		// Kept so the test can check that this very socket is closed once it is replaced.
		WebSocket first = connector.socket;
		PowerManager power = (PowerManager) app.getSystemService(Context.POWER_SERVICE);
		// Once the flush timer is set, the device dozes until the flush
		await(() -> !shadowOf(connector.getLooper()).getNextScheduledTaskTime().isZero());
		// Doze is on while the flush runs and off again before the 1 s advance, after which the
		// connector must be connected on a new socket.
		shadowOf(power).setIsDeviceIdleMode(true);
		flush(connector);
		shadowOf(power).setIsDeviceIdleMode(false);
		advance(1000);
		await(() -> connector.socket != first && connector.connected);
		// Being replaced is not enough; the old socket must also be closed rather than left open
		// beside the new one.
		await(() -> !first.isOpen());
	}
}
