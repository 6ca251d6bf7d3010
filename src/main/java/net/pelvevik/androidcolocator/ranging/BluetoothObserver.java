package net.pelvevik.androidcolocator.ranging;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.RequiresApi;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.pelvevik.androidcolocator.core.DebugLog;
import net.pelvevik.androidcolocator.core.LogLevel;
import net.pelvevik.androidcolocator.core.LogTag;
import net.pelvevik.androidcolocator.core.MessageCode;
import net.pelvevik.androidcolocator.core.SourceType;
import net.pelvevik.androidcolocator.core.TimeUtils;
import net.pelvevik.androidcolocator.scanner.HandlerOwner;
import net.pelvevik.androidcolocator.dispatch.ServerConnector;
import net.pelvevik.androidcolocator.messaging.AndroidBeaconSettings;
import net.pelvevik.androidcolocator.messaging.BeaconRegion;
import net.pelvevik.androidcolocator.messaging.Bluetooth;
import net.pelvevik.androidcolocator.messaging.IBeacon;

import okio.ByteString;

/**
 * This class is responsible for scheduling and running Bluetooth scans
 */
public final class BluetoothObserver implements Handler.Callback, HandlerOwner {
	/* The message handler that processes incoming messages */
	final Handler handler;

	/* The context provided on construction */
	final Context context;

	/* The server connector object which BluetoothObserver dispatches found beacons to */
	final ServerConnector connector;
	
	/* The settings that control the behaviour of the Bluetooth scan */
	AndroidBeaconSettings settings;

	/* A collection of iBeacons that can be managed */
	final Queue<IBeacon> beaconQueue = new ConcurrentLinkedQueue<>();

	/* A collection of Bluetooth signals that can be managed */
	final Queue<Bluetooth> bluetoothQueue = new ConcurrentLinkedQueue<>();

	/* The regions' UUIDs that the scan before Lollipop, unfiltered, keeps from the records */
	List<UUID> regionUuids;

	/* The underlying Bluetooth system adapter */
	private final BluetoothAdapter bluetoothAdapter;

	/* The callbacks of the beacon and non-beacon scans */
	private BluetoothAdapter.LeScanCallback beaconLeCallback;
	/**
	 * Each start replaces these, so the running scan must be stopped first, or its callback can no
	 * longer be passed to stop.
	 */
	private ScanCallback beaconScanCallback;
	private BluetoothAdapter.LeScanCallback nonBeaconLeCallback;
	private ScanCallback nonBeaconScanCallback;

	@SuppressWarnings("deprecation")
	public BluetoothObserver(Context context, ServerConnector connector) {
		this.context = context;
		this.connector = connector;
		// Handler(this) binds to the calling thread's Looper, so the constructor must run on a
		// thread that has one.
		handler = new Handler(this);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			BluetoothManager bluetoothManager =
					(BluetoothManager) context.getApplicationContext().getSystemService(Context.BLUETOOTH_SERVICE);
			// getAdapter returns null on devices without Bluetooth; stopScanning checks for that,
			// and startScanning ends in its catch.
			bluetoothAdapter = bluetoothManager.getAdapter();
		} else {
			bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		}
		connector.addListener(this);
	}

	/**
	 * Parses an iBeacon out of a scan record and either queues it for the filter window or
	 * dispatches it, unless it belongs to an excluded region
	 */
	static void processBeaconScanRecord(BluetoothObserver observer, int rssi, byte[] scanRecord) {
		// With no connector handler the record is dropped, not queued.
		Handler connectorHandler = observer.connector.handler;
		try {
			if (connectorHandler != null) {
				boolean found = false;
				int index = 0;
				// Walk the advertisement structures until Apple's iBeacon prefix is found
				while (!found && index + 6 < scanRecord.length) {
					// Byte 1 is 0xFF (manufacturer data), bytes 2-3 are company id 0x004C
					// little-endian, and bytes 4-5 are iBeacon type 0x02 and length 0x15. The loop
					// guard keeps index + 5 in range.
					if (scanRecord[index + 1] == -1 && scanRecord[index + 2] == 76 && scanRecord[index + 3] == 0
							&& scanRecord[index + 4] == 2 && scanRecord[index + 5] == 21) {
						// index now points at the UUID: bytes index..index+15, major at +16..+17,
						// minor at +18..+19.
						index += 6;
						found = true;
						continue;
					}
					// The length byte excludes itself, hence the +1; a zero length still advances
					// by one, so the loop ends.
					index += (scanRecord[index] & 0xff) + 1;
				}
				if (found) {
					// Big-endian: bytes 0x01 0x02 give 258.
					int major = (scanRecord[index + 16] & 0xff) * 256 + (scanRecord[index + 17] & 0xff);
					int minor = (scanRecord[index + 18] & 0xff) * 256 + (scanRecord[index + 19] & 0xff);
					// A record shorter than index + 20 throws ArrayIndexOutOfBoundsException here;
					// the catch below drops the beacon.
					IBeacon beacon = new IBeacon.Builder().rssi(rssi)
							.uuid(ByteString.of(Arrays.copyOfRange(scanRecord, index, index + 16))).major(major).minor(minor)
							.timestamp(TimeUtils.getTimestamp(observer.context)).build();
					boolean included = true;
					if (observer.regionUuids != null && !observer.regionUuids.isEmpty()) {
						ByteBuffer id = ByteBuffer.wrap(beacon.uuid.toByteArray());
						included = observer.regionUuids.contains(new UUID(id.getLong(), id.getLong()));
					}
					// A null major or minor in an excluded region matches any value.
					if (observer.settings.ranging.filter != null && observer.settings.ranging.filter.excludeRegions != null) {
						ByteBuffer uuid = ByteBuffer.wrap(beacon.uuid.toByteArray());
						String uuidText = new UUID(uuid.getLong(), uuid.getLong()).toString();
						for (BeaconRegion region : observer.settings.ranging.filter.excludeRegions) {
							if (uuidText.equalsIgnoreCase(region.UUID)
									&& (region.major == null || beacon.major.equals(region.major))
									&& (region.minor == null || beacon.minor.equals(region.minor))) {
								included = false;
								break;
							}
						}
					}
					if (included) {
						// With windowing on, beacons are sent in batches by the window task.
						// Otherwise dispatchMessage runs the connector's handling synchronously on
						// this thread.
						if (observer.isFilterConfigured()) {
							observer.beaconQueue.offer(beacon);
						} else {
							observer.connector.handler.dispatchMessage(Message.obtain(
									observer.connector.handler, SourceType.IBEACON.value, beacon));
						}
					}
				}
			}
		} catch (ArrayIndexOutOfBoundsException e) {
			DebugLog.log(LogLevel.ERROR, LogTag.BT_OBSERVER_TAG);
		}
	}

	/**
	 * Builds a Bluetooth signal from a scan record and either queues it for the filter window
	 * or dispatches it
	 */
	static void processBluetoothScanRecord(BluetoothObserver observer, int rssi, byte[] scanRecord, String address) {
		if (observer.connector.handler != null) {
			// The address text is stored as UTF-8 bytes, and this value is the per-device key in
			// the filter window.
			Bluetooth bluetooth = new Bluetooth.Builder().mac(ByteString.encodeUtf8(address)).rssi(rssi)
					.timestamp(TimeUtils.getTimestamp(observer.context))
					.scanData(new ArrayList<>(Collections.singletonList(ByteString.of(scanRecord)))).build();
			if (observer.isFilterConfigured()) {
				observer.bluetoothQueue.offer(bluetooth);
			} else {
				observer.connector.handler.dispatchMessage(Message.obtain(
						observer.connector.handler, SourceType.BLUETOOTH.value, bluetooth));
			}
		}
	}

	/**
	 * Try to start a Bluetooth scan using the supplied settings
	 */
	final void startScanning() {
		try {
			// If settings are incomplete or Bluetooth is off, nothing is posted, so no rescan
			// happens until new settings arrive.
			if (validateSettings() && bluetoothAdapter.isEnabled()) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					beaconScanCallback = new BeaconScanCallback(this);
					BluetoothLeScanner scanner = bluetoothAdapter.getBluetoothLeScanner();
					List<ScanFilter> regions = new ArrayList<>();
					for (BeaconRegion region : settings.ranging.regions) {
						if (region.UUID == null) continue;
						ScanFilter.Builder builder = new ScanFilter.Builder();
						// 23 bytes = 2 prefix + 16 UUID + 2 major + 2 minor + 1 trailing. Mask
						// bytes left at zero match anything.
						ByteBuffer data = ByteBuffer.allocate(23);
						ByteBuffer mask = ByteBuffer.allocate(23);
						UUID uuid = UUID.fromString(region.UUID);
						ByteBuffer uuidBuffer = ByteBuffer.wrap(new byte[16]);
						uuidBuffer.putLong(uuid.getMostSignificantBits());
						uuidBuffer.putLong(uuid.getLeastSignificantBits());
						byte[] uuidBytes = uuidBuffer.array();

						// Prefix
						data.put(0, (byte) 0x02);
						data.put(1, (byte) 0x15);

						// UUID bits and their mask bits
						int startIndex = 2;
						int endIndex = 17;
						for (int i = startIndex; i <= endIndex; i++) {
							data.put(i, uuidBytes[i - 2]);
						}
						// Relative puts start at position 0, so mask bytes 0-17 are set and the
						// later puts continue at 18.
						for (int i = 0; i <= 17; i++) {
							mask.put((byte) 0xFF);
						}

						// Major bits and their mask bits
						if (region.major != null) {
							// High byte then low byte: major 258 gives 0x01, 0x02.
							data.put(18, (byte)(region.major >>> 8));
							data.put(19, (byte)(int)region.major);
							mask.put((byte) 0xFF);
							mask.put((byte) 0xFF);

							// Minor bits and their mask bits
							if (region.minor != null) {
								// Minor is filtered only when major is set; a region with minor
								// alone matches on UUID only.
								data.put(20, (byte)(region.minor >>> 8));
								data.put(21, (byte)(int)region.minor);
								mask.put((byte) 0xFF);
								mask.put((byte) 0xFF);
							}
						}
						// 0x004C is Apple's company id. Android matches the data after the id, so
						// the data starts at 0x02 0x15.
						builder.setManufacturerData(0x004C, data.array(), mask.array());
						regions.add(builder.build());
					}
					scanner.startScan(regions, createScanSettings(), beaconScanCallback);
				} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
					beaconLeCallback = new BeaconLeCallback(this);
					// iBeacons carry their UUID in manufacturer data, not as a service UUID, so this
					// scan is not filtered and processBeaconScanRecord keeps the regions' UUIDs.
					// getRegionUuids needs every region to carry a UUID.
					regionUuids = Arrays.asList(getRegionUuids());
					bluetoothAdapter.startLeScan(beaconLeCallback);
				}

				// A null nonBeaconScan counts as off.
				if (settings.ranging.nonBeaconScan != null && settings.ranging.nonBeaconScan) {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
						nonBeaconScanCallback = new NonBeaconScanCallback(this);
						// A null filter list reports every advertisement, beacons included.
						bluetoothAdapter.getBluetoothLeScanner().startScan(
								null,
								createScanSettings(),
								nonBeaconScanCallback);
					} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
						nonBeaconLeCallback = new NonBeaconLeCallback(this);
						bluetoothAdapter.startLeScan(null, nonBeaconLeCallback);
					}
				}
				// Delays are in ms. With maxRunTime 10000 and minOffTime 5000, each cycle scans 10
				// s, pauses 5 s, then RescanTask runs.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						stopScanning();
						if (validateSettings()) handler.postDelayed(
								new RescanTask(BluetoothObserver.this),
								settings.ranging.minOffTime);
					}
				}, settings.ranging.maxRunTime);
			}
		} catch (Exception e) {
			DebugLog.log(LogLevel.ERROR, LogTag.BT_OBSERVER_TAG);
		}
	}
	private UUID[] getRegionUuids() {
		UUID[] uuids = new UUID[settings.ranging.regions.size()];
		int i = 0;
		for (BeaconRegion region : settings.ranging.regions) {
			// A null UUID makes UUID.fromString throw, and startScanning's catch ends the start.
			uuids[i++] = UUID.fromString(region.UUID);
		}
		return uuids;
	}

	@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
	private static ScanSettings createScanSettings() {
		ScanSettings.Builder settingsBuilder = new ScanSettings.Builder();
		settingsBuilder
				.setScanMode(ScanSettings.SCAN_MODE_BALANCED)
				.setReportDelay(0);
		// These setters exist only from API 23.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			settingsBuilder
					.setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES)
					.setMatchMode(ScanSettings.MATCH_MODE_AGGRESSIVE)
					.setNumOfMatches(ScanSettings.MATCH_NUM_MAX_ADVERTISEMENT);
		}
		return settingsBuilder.build();
	}

	/**
	 * Determines whether the filter functionality has been configured
	 *
	 * @return true if the filter has been configured sufficiently to enable it.
	 */
	final boolean isFilterConfigured() {
		// A zero in either field disables windowing, and records are dispatched as they arrive.
		return settings != null
				&& settings.ranging != null
				&& settings.ranging.filter != null
				&& settings.ranging.filter.maxObservations != null
				&& settings.ranging.filter.maxObservations != 0
				&& settings.ranging.filter.windowSize != null
				&& settings.ranging.filter.windowSize != 0;
	}

	/**
	 * Schedules the next filter window
	 */
	private void scheduleFilterWindow() {
		if (handler != null) {
			// This clears only an earlier window, posted with this observer as its token, so only one
			// window is pending and the scan's stop stays.
			handler.removeCallbacksAndMessages(this);
			handler.postAtTime(new Runnable() {
				@Override
				public void run() {
					if (isFilterConfigured()) {
						// Keyed by uuid:major:minor. Later polls overwrite earlier ones, so the
						// latest reading per beacon is kept.
						Map<String, IBeacon> sortedBeaconMap = new HashMap<>();
						IBeacon beacon;
						while ((beacon = beaconQueue.poll()) != null) {
							sortedBeaconMap.put(
									beacon.uuid + ":" + beacon.major + ":" + beacon.minor, beacon);
						}
						List<IBeacon> sortedBeacons = new ArrayList<>();
						sortedBeacons.addAll(sortedBeaconMap.values());
						// The sort puts the lowest RSSI first, so the cut below keeps the
						// lowest-RSSI entries.
						Collections.sort(sortedBeacons, new BeaconRssiComparator(BluetoothObserver.this));
						// Smaller of size and maxObservations: 7 unique beacons with a max of 5
						// send 5. The rest are gone, since the queue is drained.
						int maxBeacons = sortedBeacons.size() > settings.ranging.filter.maxObservations ?
								settings.ranging.filter.maxObservations : sortedBeacons.size();
						for (int i = 0; i < maxBeacons; i++) {
							connector.handler.dispatchMessage(Message.obtain(
									connector.handler, SourceType.IBEACON.value,
									sortedBeacons.get(i)));
						}

						Map<String, Bluetooth> sortedBluetoothMap = new HashMap<>();
						Bluetooth signal;
						while ((signal = bluetoothQueue.poll()) != null) {
							// One entry per mac; the latest reading wins.
							sortedBluetoothMap.put(signal.mac.toString(), signal);
						}
						List<Bluetooth> sortedSignals = new ArrayList<>();
						sortedSignals.addAll(sortedBluetoothMap.values());
						Collections.sort(sortedSignals, new BluetoothRssiComparator(BluetoothObserver.this));
						int maxSignals = sortedSignals.size() > settings.ranging.filter.maxObservations ?
								settings.ranging.filter.maxObservations : sortedSignals.size();
						for (int i = 0; i < maxSignals; i++) {
							connector.handler.dispatchMessage(Message.obtain(
									connector.handler, SourceType.BLUETOOTH.value,
									sortedSignals.get(i)));
						}
					}

					// The next window is posted only while still configured, and windowSize is
					// re-read each time.
					if (isFilterConfigured()) scheduleFilterWindow();
				}
			}, this, SystemClock.uptimeMillis() + settings.ranging.filter.windowSize);
		}
	}

	/**
	 * Determines if the current settings are sufficient to proceed with scanning.
	 *
	 * @return true if the configuration is complete.
	 */
	private boolean validateSettings() {
		boolean valid = true;
		// maxRunTime and minOffTime are required because they are the scan and pause delays.
		if (settings == null) {
			DebugLog.log(LogLevel.WARN, LogTag.BT_OBSERVER_TAG);
			valid = false;
		} else if (settings.ranging == null) {
			DebugLog.log(LogLevel.WARN, LogTag.BT_OBSERVER_TAG);
			valid = false;
		} else if (settings.ranging.maxRunTime == null) {
			DebugLog.log(LogLevel.WARN, LogTag.BT_OBSERVER_TAG);
			valid = false;
		} else if (settings.ranging.minOffTime == null) {
			DebugLog.log(LogLevel.WARN, LogTag.BT_OBSERVER_TAG);
			valid = false;
		}
		return valid;
	}

	@Override
	public Handler getHandler() {
		return handler;
	}

	/**
	 * Stops the current Bluetooth scan if it is running, and clears any scheduled tasks from
	 * the handler
	 */
	public final void stopScanning() {
		try {
			// This also drops any pending stop, rescan or filter-window task.
			handler.removeCallbacksAndMessages(null);
			if (bluetoothAdapter != null) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					// Any exception, such as a null scanner when Bluetooth is off, is caught, and
					// the remaining stop call is skipped.
					bluetoothAdapter.getBluetoothLeScanner().stopScan(beaconScanCallback);
					bluetoothAdapter.getBluetoothLeScanner().stopScan(nonBeaconScanCallback);
				} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
					bluetoothAdapter.stopLeScan(beaconLeCallback);
					bluetoothAdapter.stopLeScan(nonBeaconLeCallback);
				}
			}
		} catch (Exception e) {
			DebugLog.log(LogLevel.FATAL, LogTag.BT_OBSERVER_TAG);
		}
	}

	@Override
	public boolean handleMessage(Message message) {
		if (message.what == MessageCode.BT_SETTINGS_MESSAGE.value) {
			DebugLog.log(LogLevel.WARN, LogTag.BT_OBSERVER_TAG);
			// obj must be an AndroidBeaconSettings, or the cast throws.
			settings = (AndroidBeaconSettings) message.obj;
			// Stop before start, so the old callbacks are stopped before startScanning replaces
			// them.
			stopScanning();
			startScanning();
			if (isFilterConfigured()) {
				scheduleFilterWindow();
			}
		} else if (message.what == MessageCode.STOP_BT.value ||
				message.what == MessageCode.STOP_ALL.value) {
			stopScanning();
		}
		// Every message is reported as handled, including unknown codes.
		return true;
	}
}
