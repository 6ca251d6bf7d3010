/*
 * Drives the client's sensors end to end under Robolectric. Each test calls start() from
 * ColocationHarness to get the ServerConnector, then pushes a ServerMessage whose AndroidSettings
 * turn on one sensor. It then feeds readings into Robolectric's shadows of the location, Bluetooth
 * and Wi-Fi services and waits until the server has received matching ClientMessages. Timing tests
 * move the clock with advance and call sync on the connector between steps, so that a check after
 * advance(n - 1) sees the state just before a deadline. Readings go out at once because sensors()
 * sets no flush interval, except where a beacon window holds them back.
 */
package net.pelvevik.androidcolocator.dispatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Collections;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import net.pelvevik.androidcolocator.core.ColocatorAction;
import net.pelvevik.androidcolocator.core.NetworkTime;
import net.pelvevik.androidcolocator.messaging.AndroidBeaconSettings;
import net.pelvevik.androidcolocator.messaging.AndroidGeoSettings;
import net.pelvevik.androidcolocator.messaging.AndroidSettings;
import net.pelvevik.androidcolocator.messaging.AndroidWifiSettings;
import net.pelvevik.androidcolocator.messaging.BeaconAdvertisement;
import net.pelvevik.androidcolocator.messaging.BeaconFilter;
import net.pelvevik.androidcolocator.messaging.BeaconRanging;
import net.pelvevik.androidcolocator.messaging.BeaconRegion;
import net.pelvevik.androidcolocator.messaging.ClientMessage;
import net.pelvevik.androidcolocator.messaging.GlobalSettings;
import net.pelvevik.androidcolocator.messaging.IBeacon;
import net.pelvevik.androidcolocator.messaging.ServerMessage;

import org.junit.Test;
import org.robolectric.shadows.ShadowBluetoothLeAdvertiser;
import org.robolectric.shadows.ShadowBluetoothLeScanner;
import org.robolectric.util.ReflectionHelpers;

import okio.ByteString;

/**
 * The sensor parts, each started by the server's settings, with readings that reach the server.
 */
public class SensorsTest extends ColocationHarness {

	/**
	 * Two beacon UUIDs. The tests range for VENUE and advertise it, while STAGE is heard either
	 * outside every region or inside an excluded one.
	 */
	private static final String VENUE = "f7826da6-4fa2-4e98-8024-bc5b71e0893e";
	private static final String STAGE = "2f234454-cf6d-4a0f-adf2-f4911ba9ffa6";

	/**
	 * Robolectric's default adapter, whose shadow each Bluetooth test enables; hear() makes its
	 * devices from it and reads its scanner's active scans.
	 */
	private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

	/** Settings with no flush interval, so that each reading goes out at once. */
	private static ServerMessage sensors(AndroidSettings.Builder settings) {
		// A later push that lacks a sensor's section turns that sensor off, as
		// advertisingStartsAgainWhenTheSameSettingsFollowAStop relies on.
		return new ServerMessage.Builder().globalSettings(new GlobalSettings.Builder().radioSilence(0L).build())
			.androidSettings(settings.build()).build();
	}

	private static AndroidSettings.Builder ranging(BeaconFilter filter, Boolean allDevices, BeaconRegion... regions) {
		// Each scan runs for 10 s and then pauses for at least 5 s; the scan tests step through
		// these timings. Passing null for the filter or allDevices leaves that field unset.
		return new AndroidSettings.Builder().beaconSettings(new AndroidBeaconSettings.Builder()
			.ranging(new BeaconRanging.Builder().maxRunTime(10000L).minOffTime(5000L)
				.regions(Arrays.asList(regions)).filter(filter).nonBeaconScan(allDevices).build()).build());
	}

	private static BeaconRegion region(String uuid) {
		return new BeaconRegion.Builder().UUID(uuid).build();
	}

	private static byte[] uuidBytes(String uuid) {
		UUID value = UUID.fromString(uuid);
		// ByteBuffer is big-endian, so the most significant half comes first. The 16 bytes
		// therefore follow the UUID's written order, the form that IBeacon.uuid carries to the
		// server.
		return ByteBuffer.allocate(16).putLong(value.getMostSignificantBits())
			.putLong(value.getLeastSignificantBits()).array();
	}

	/** What an iBeacon advertises: flags, then Apple's manufacturer data. */
	private static byte[] iBeaconRecord(String uuid, int major, int minor) {
		// 9 header bytes + 16 UUID bytes + 2 for major + 2 for minor + 1 final byte = 30. The
		// shorts are big-endian, so major 258 is written as 0x01 0x02.
		return ByteBuffer.allocate(30).put(new byte[] {2, 1, 6, 26, -1, 0x4C, 0, 2, 21}).put(uuidBytes(uuid))
			.putShort((short) major).putShort((short) minor).put((byte) -59).array();
	}

	/** The phone advertising the venue's beacon, on and off from a start time where they are given */
	private static ServerMessage advertising(Long on, Long off, Long startTime) {
		// Nulls leave the on period, off period and start time unset; with all three null, the
		// advertisement starts as soon as the settings arrive.
		return sensors(new AndroidSettings.Builder().beaconSettings(new AndroidBeaconSettings.Builder()
			.advertisements(Collections.singletonList(new BeaconAdvertisement.Builder()
				.identifier(new BeaconRegion.Builder().UUID(VENUE).build()).onPeriod(on).offPeriod(off).startTime(startTime)
				.frequency(BeaconAdvertisement.Frequency.BALANCED_FREQUENCY).power(BeaconAdvertisement.Power.HIGH_POWER)
				.build())).build()));
	}

	/** Waits until the Wi-Fi thread has run what is due, then counts the scans that it asked for. */
	private int scans(ServerConnector connector) {
		CountDownLatch done = new CountDownLatch(1);
		// When the outer task runs, the inner post goes to the back of the queue. The latch
		// therefore opens only after the tasks queued ahead of it, and any tasks they queued in
		// turn.
		connector.wifiScanner.handler.post(() -> connector.wifiScanner.handler.post(done::countDown));
		try {
			assertTrue(done.await(10, TimeUnit.SECONDS));
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
		// Also runs the main looper's pending work before the broadcast record is read.
		shadowOf(Looper.getMainLooper()).idle();
		// Counts every scan-results broadcast since the test began, not since the last call.
		return (int) shadowOf(app).getBroadcastIntents().stream()
			.filter(intent -> WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(intent.getAction())).count();
	}

	/** The radio hears an iBeacon, and reports it to each scan whose filters let it through. */
	private void hear(String uuid, int major, int minor, int rssi) {
		// Every sighting comes from the same device address, the one the all-devices test expects
		// back as mac.
		ScanResult result = new ScanResult(adapter.getRemoteDevice("00:11:22:33:44:55"),
			ScanRecord.parseFromBytes(iBeaconRecord(uuid, major, minor)), rssi, SystemClock.elapsedRealtimeNanos());
		for (ShadowBluetoothLeScanner.ScanParams scan : shadowOf(adapter.getBluetoothLeScanner()).getActiveScans()) {
			// A scan with no filters takes everything. Otherwise the app's own ScanFilters decide,
			// as the radio would, so filtering by region is part of what is tested.
			if (scan.scanFilters().isEmpty() || scan.scanFilters().stream().anyMatch(filter -> filter.matches(result))) {
				scan.scanCallback().onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
			}
		}
	}

	/** The first sighting of an iBeacon that the server received, or null */
	private static IBeacon received(String uuid, int major) {
		// Messages are searched in the order the harness received them, and the first beacon with
		// that UUID and major wins; minor is not compared.
		for (ClientMessage message : received(message -> true)) {
			for (IBeacon beacon : message.ibeaconMessage) {
				if (beacon.uuid.equals(ByteString.of(uuidBytes(uuid))) && beacon.major == major) {
					return beacon;
				}
			}
		}
		return null;
	}

	@Test
	public void locationFixesAreUploaded() {
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
			Manifest.permission.ACCESS_COARSE_LOCATION);
		LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		start();
		push(sensors(new AndroidSettings.Builder().geoSettings(new AndroidGeoSettings.Builder()
			.minTime(1000L).priority(AndroidGeoSettings.Priority.HIGH_ACCURACY).build())));
		// HIGH_ACCURACY reaches LocationManager as a GPS request through
		// FusedLocationProviderClient, so the simulated fix must wait until that request exists.
		await(() -> !shadowOf(locations).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(59.9139);
		location.setLongitude(10.7522);
		location.setAccuracy(8);
		location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf(locations).simulateLocation(location);
		// The values are compared exactly, so any rounding on the way to the server would fail
		// this.
		await(() -> !received(message -> !message.locationMessage.isEmpty()
			&& message.locationMessage.get(0).latitude == 59.9139
			&& message.locationMessage.get(0).horizontalAccuracy == 8).isEmpty());
	}

	@Test
	public void iBeaconsOfTheRegionsAndOtherDevicesAreUploaded() {
		shadowOf(adapter).setEnabled(true);
		start();
		push(sensors(ranging(null, true, region(VENUE))));
		await(() -> !shadowOf(adapter.getBluetoothLeScanner()).getActiveScans().isEmpty());
		hear(STAGE, 1, 1, -60);
		hear(VENUE, 258, 7, -70);
		// Only the VENUE beacon is inside a region. STAGE must still come through below as a raw
		// Bluetooth sighting from the scan of all devices.
		await(() -> received(VENUE, 258) != null);
		assertEquals(7, (int) received(VENUE, 258).minor);
		assertEquals(-70, (int) received(VENUE, 258).rssi);
		assertNull(received(STAGE, 1));
		// The scan of all devices reports each advertisement, by the device's address
		await(() -> !received(message -> !message.bluetoothMessage.isEmpty()
			&& message.bluetoothMessage.get(0).mac.utf8().equals("00:11:22:33:44:55")
			&& message.bluetoothMessage.get(0).scanData.get(0).equals(ByteString.of(iBeaconRecord(STAGE, 1, 1)))).isEmpty());
	}

	@Test
	public void thePhoneAdvertisesAsAnIBeacon() {
		shadowOf(adapter).setEnabled(true);
		// Without multiple-advertisement support the adapter gives no LE advertiser, so no
		// advertisement could start.
		shadowOf(adapter).setIsMultipleAdvertisementSupported(true);
		start();
		BeaconAdvertisement advertisement = new BeaconAdvertisement.Builder()
			.identifier(new BeaconRegion.Builder().UUID(VENUE).major(258).minor(7).build())
			.frequency(BeaconAdvertisement.Frequency.BALANCED_FREQUENCY).power(BeaconAdvertisement.Power.HIGH_POWER).build();
		push(sensors(new AndroidSettings.Builder().beaconSettings(new AndroidBeaconSettings.Builder()
			.advertisements(Collections.singletonList(advertisement)).build())));
		BluetoothLeAdvertiser advertiser = adapter.getBluetoothLeAdvertiser();
		// The shadow's request count is the number of advertisements running: 1 while on, and back
		// to 0 once stopped, as the later tests use it.
		await(() -> shadowOf(advertiser).getAdvertisementRequestCount() == 1);
	}

	@Test
	public void wifiScanResultsAreUploaded() {
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		wifi.setWifiEnabled(true);
		android.net.wifi.ScanResult result = new android.net.wifi.ScanResult();
		result.BSSID = "00:11:22:33:44:55";
		result.SSID = "venue";
		result.level = -55;
		result.frequency = 2412;
		// ScanResult.timestamp is in microseconds since boot, so milliseconds × 1000 makes the
		// sighting current.
		result.timestamp = SystemClock.elapsedRealtime() * 1000;
		shadowOf(wifi).setScanResults(Collections.singletonList(result));
		start();
		push(sensors(new AndroidSettings.Builder().wifiSettings(new AndroidWifiSettings.Builder()
			.enabled(true).interval(60000L).build())));
		// The server must see the access point, with its level of -55 as the rssi.
		await(() -> !received(message -> !message.wifiMessage.isEmpty()
			&& "00:11:22:33:44:55".equals(message.wifiMessage.get(0).bssid)
			&& message.wifiMessage.get(0).rssi == -55).isEmpty());
	}

	@Test
	public void excludedRegionsAreLeftOut() {
		shadowOf(adapter).setEnabled(true);
		start();
		// The exclusion names STAGE in upper case with major 1. Matching therefore ignores the
		// UUID's case and also checks the major, so STAGE with major 2 still gets through.
		push(sensors(ranging(new BeaconFilter.Builder().excludeRegions(Collections.singletonList(
			new BeaconRegion.Builder().UUID(STAGE.toUpperCase()).major(1).build())).build(), null, region(VENUE), region(STAGE))));
		await(() -> !shadowOf(adapter.getBluetoothLeScanner()).getActiveScans().isEmpty());
		hear(STAGE, 1, 1, -60);
		hear(STAGE, 2, 1, -60);
		await(() -> received(STAGE, 2) != null);
		assertNull(received(STAGE, 1));
	}

	@Test
	public void aWindowSendsTheLatestOfEachBeaconWeakestFirstUpToItsMaximum() {
		shadowOf(adapter).setEnabled(true);
		ServerConnector connector = start();
		// A 5 s window that keeps at most 2 beacons.
		push(sensors(ranging(new BeaconFilter.Builder().windowSize(5000L).maxObservations(2).build(), null, region(VENUE))));
		await(() -> !shadowOf(adapter.getBluetoothLeScanner()).getActiveScans().isEmpty());
		sync(connector);
		// Worked case: beacon 1 is heard at -90 and then -50, so its latest reading is -50.
		// Ordered weakest first, the window holds 2 (-60), 1 (-50), 3 (-40), and the cap of 2
		// drops beacon 3.
		hear(VENUE, 1, 0, -90);
		hear(VENUE, 1, 0, -50);
		hear(VENUE, 2, 0, -60);
		hear(VENUE, 3, 0, -40);
		sync(connector);
		// Nothing is sent while the window is still open.
		assertTrue(received(message -> !message.ibeaconMessage.isEmpty()).isEmpty());
		// At 5 s the window closes and its beacons go out.
		advance(5000);
		await(() -> received(VENUE, 1) != null && received(VENUE, 2) != null);
		assertEquals(-50, (int) received(VENUE, 1).rssi);
		assertEquals(-60, (int) received(VENUE, 2).rssi);
		assertNull(received(VENUE, 3));
	}

	@Test
	public void scansRunForTheirRunTimeAndRestartAfterTheOffTime() {
		shadowOf(adapter).setEnabled(true);
		ServerConnector connector = start();
		push(sensors(ranging(null, null, region(VENUE))));
		ShadowBluetoothLeScanner scanner = shadowOf(adapter.getBluetoothLeScanner());
		await(() -> scanner.getActiveScans().size() == 1);
		sync(connector);
		// One millisecond before the 10 s run time the scan is still on, and at 10 s it stops. It
		// then stays off until the whole 5 s off time has passed.
		advance(9999);
		sync(connector);
		assertEquals(1, scanner.getActiveScans().size());
		advance(1);
		await(() -> scanner.getActiveScans().isEmpty());
		sync(connector);
		advance(4999);
		sync(connector);
		assertTrue(scanner.getActiveScans().isEmpty());
		advance(1);
		await(() -> scanner.getActiveScans().size() == 1);
	}

	@Test
	public void advertisingAlternatesBetweenItsOffAndOnPeriods() {
		shadowOf(adapter).setEnabled(true);
		shadowOf(adapter).setIsMultipleAdvertisementSupported(true);
		ServerConnector connector = start();
		BeaconAdvertisement advertisement = new BeaconAdvertisement.Builder()
			.identifier(new BeaconRegion.Builder().UUID(VENUE).build()).onPeriod(2000L).offPeriod(3000L)
			.frequency(BeaconAdvertisement.Frequency.BALANCED_FREQUENCY).power(BeaconAdvertisement.Power.HIGH_POWER).build();
		push(sensors(new AndroidSettings.Builder().beaconSettings(new AndroidBeaconSettings.Builder()
			.advertisements(Collections.singletonList(advertisement)).build())));
		ShadowBluetoothLeAdvertiser advertiser = shadowOf(adapter.getBluetoothLeAdvertiser());
		// The advertiser has taken the settings
		await(() -> ReflectionHelpers.getField(connector.beaconAdvertiser, "beaconSettings") != null);
		sync(connector);
		// Off for 3 s, on for 2 s, off for 3 s, on again
		for (long period : new long[] {3000, 2000, 3000}) {
			// With advertising at 0 or 1, 1 - advertising is the other state. Each period
			// therefore ends with exactly one switch, and none a millisecond earlier.
			int advertising = advertiser.getAdvertisementRequestCount();
			advance(period - 1);
			sync(connector);
			assertEquals(advertising, advertiser.getAdvertisementRequestCount());
			advance(1);
			await(() -> advertiser.getAdvertisementRequestCount() == 1 - advertising);
			sync(connector);
		}
	}

	@Test
	public void locationBroadcastsOfOtherAppsAreNotTaken() throws Exception {
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
			Manifest.permission.ACCESS_COARSE_LOCATION);
		LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		start();
		push(sensors(new AndroidSettings.Builder().geoSettings(new AndroidGeoSettings.Builder()
			.priority(AndroidGeoSettings.Priority.HIGH_ACCURACY).build())));
		await(() -> !shadowOf(locations).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
		// A second installed package, so the broadcast below comes from another app's context.
		PackageInfo other = new PackageInfo();
		other.packageName = "com.example.other";
		shadowOf(app.getPackageManager()).installPackage(other);
		Location elsewhere = new Location(LocationManager.GPS_PROVIDER);
		elsewhere.setLatitude(48.85);
		// The extra is the one LocationResult reads, so this intent would parse as a fix if the
		// receiver took it.
		app.createPackageContext(other.packageName, 0).sendBroadcast(new Intent(ColocatorAction.GEO.toString())
			.putExtra(LocationManager.KEY_LOCATION_CHANGED, elsewhere));
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(59.9139);
		shadowOf(locations).simulateLocation(here);
		// Waiting for the genuine fix first gives the earlier foreign broadcast its chance to be
		// taken.
		await(() -> !received(message -> !message.locationMessage.isEmpty()).isEmpty());
		assertTrue(received(message -> !message.locationMessage.isEmpty()
			&& message.locationMessage.get(0).latitude == 48.85).isEmpty());
	}

	@Test
	public void scansWithAWindowStillStopAfterTheirRunTime() {
		shadowOf(adapter).setEnabled(true);
		ServerConnector connector = start();
		// The same window as the windowed test; the 10 s run time must still end the scan.
		push(sensors(ranging(new BeaconFilter.Builder().windowSize(5000L).maxObservations(2).build(), null, region(VENUE))));
		ShadowBluetoothLeScanner scanner = shadowOf(adapter.getBluetoothLeScanner());
		await(() -> scanner.getActiveScans().size() == 1);
		sync(connector);
		advance(10000);
		await(() -> scanner.getActiveScans().isEmpty());
	}

	@Test
	public void advertisingFromAStartTimeIsOnForItsOnPeriod() {
		shadowOf(adapter).setEnabled(true);
		shadowOf(adapter).setIsMultipleAdvertisementSupported(true);
		ServerConnector connector = start();
		// Network time is the wall clock, which hardly moves during the test: the start was a period ago
		push(advertising(20000L, 30000L, NetworkTime.now(app) - 50000));
		ShadowBluetoothLeAdvertiser advertiser = shadowOf(adapter.getBluetoothLeAdvertiser());
		await(() -> ReflectionHelpers.getField(connector.beaconAdvertiser, "beaconSettings") != null);
		sync(connector);
		// Stepping a whole period lands on the next period boundary, where the advertisement is
		// on.
		advance(50000);
		await(() -> advertiser.getAdvertisementRequestCount() == 1);
		sync(connector);
		// On for 20 s
		advance(15000);
		sync(connector);
		// Still on 15 s in; at 20 s, the end of the on period, it stops.
		assertEquals(1, advertiser.getAdvertisementRequestCount());
		advance(5000);
		await(() -> advertiser.getAdvertisementRequestCount() == 0);
	}

	@Test
	public void advertisingStartsAgainWhenTheSameSettingsFollowAStop() {
		shadowOf(adapter).setEnabled(true);
		shadowOf(adapter).setIsMultipleAdvertisementSupported(true);
		start();
		ShadowBluetoothLeAdvertiser advertiser = shadowOf(adapter.getBluetoothLeAdvertiser());
		push(advertising(null, null, null));
		await(() -> advertiser.getAdvertisementRequestCount() == 1);
		// Settings without beacon settings stop the advertisement.
		push(sensors(new AndroidSettings.Builder()));
		await(() -> advertiser.getAdvertisementRequestCount() == 0);
		// The same advertisement as before must start again, not be skipped as unchanged.
		push(advertising(null, null, null));
		await(() -> advertiser.getAdvertisementRequestCount() == 1);
	}

	@Test
	public void newWifiSettingsReplaceTheScanLoop() {
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		wifi.setWifiEnabled(true);
		// One empty result, so that each scan has something to report.
		shadowOf(wifi).setScanResults(Collections.singletonList(new android.net.wifi.ScanResult()));
		ServerConnector connector = start();
		push(sensors(new AndroidSettings.Builder().wifiSettings(new AndroidWifiSettings.Builder()
			.enabled(true).interval(60000L).build())));
		// scans() posts to this handler, so the handler must exist first.
		await(() -> connector.wifiScanner.handler != null);
		// The first scan runs as soon as the settings arrive.
		await(() -> scans(connector) == 1);
		advance(30000);
		push(sensors(new AndroidSettings.Builder().wifiSettings(new AndroidWifiSettings.Builder()
			.enabled(true).interval(100000L).build())));
		// Reads the private interval field to know that the new settings have been taken.
		await(() -> ReflectionHelpers.<Long>getField(connector.wifiScanner, "scanIntervalMillis") == 100000L);
		// Lets the Wi-Fi thread run what is due; the count it returns is not needed.
		scans(connector);
		// The next scan comes 100 s after the new settings, not 60 s after the last scan
		advance(30000);
		// Trace: the last scan was at 0 and the new settings came at 30 s. Here, at 60 s, the old
		// loop would have fired, yet the count is still 1.
		assertEquals(1, scans(connector));
		advance(70000);
		// At 130 s, 100 s after the new settings, the second scan comes.
		await(() -> scans(connector) == 2);
	}
}
