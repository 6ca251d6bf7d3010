/*
 * Starts AltBeacon monitoring for every beacon, but only once the device has Bluetooth, location
 * is granted and Bluetooth is on. When Bluetooth is off, it launches the feature's intent once,
 * for the activity's result. Code that handles that result may then call startMonitoring. A
 * monitor notifier logs each enter and exit of a region as a metrics event. The monitoring flag
 * keeps the registration from running twice.
 */
package com.allevan.android.goevent.goframework.manager;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.SharedPreferences;

import com.allevan.android.goevent.derivation.FeatureHelper;
import com.allevan.android.goevent.goframework.util.GOUtils;
import com.allevan.android.goevent.goframework.util.PermissionHelper;

import org.altbeacon.beacon.BeaconConsumer;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.MonitorNotifier;
import org.altbeacon.beacon.Region;

/**
 * Monitors the event's beacons (AltBeacon) once location is granted and Bluetooth is on; asks
 * once to turn Bluetooth on (request 8003). Entering and leaving are sent to the metrics.
 */
public class GOBeaconManager {

	private static GOBeaconManager instance;

	private final Context context;
	private boolean monitoring;

	public static GOBeaconManager from(Context context) {
		if (instance == null || instance.context != context.getApplicationContext()) {
			instance = new GOBeaconManager(context.getApplicationContext());
		}
		return instance;
	}

	private GOBeaconManager(Context context) {
		this.context = context;
	}

	public void checkPermissionToStartMonitoring(Activity activity) {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		// A device without Bluetooth has a null adapter. A location check that answers false or
		// null counts as not granted.
		if (adapter == null || !Boolean.TRUE.equals(PermissionHelper.with(activity).isPermissionGranted(Manifest.permission.ACCESS_FINE_LOCATION))) {
			return;
		}
		SharedPreferences preferences = context.getSharedPreferences(GOUtils.BEACON_PREFS, Context.MODE_PRIVATE);
		if (adapter.isEnabled()) {
			startMonitoring();
		} else if (!preferences.getBoolean("bluetooth_requested", false)) {
			preferences.edit().putBoolean("bluetooth_requested", true).apply();
			activity.startActivityForResult(FeatureHelper.getIntentForFeature(activity, "bluetooth"), 8003);
		}
	}

	public void startMonitoring() {
		// Without this guard, each call would add another notifier and bind again, so every region
		// event would be sent more than once.
		if (monitoring) {
			return;
		}
		// Set before binding, so a second call during binding also returns early.
		monitoring = true;
		final BeaconManager beaconManager = BeaconManager.getInstanceForApplication(context);
		beaconManager.addMonitorNotifier(new MonitorNotifier() {
			@Override
			public void didEnterRegion(Region region) {
				// Only the region's unique id is sent as the label, which with the region below is
				// "goevent".
				GOMetricsManager.from(context).sendEvent("beacons", "enter", region.getUniqueId(), null);
			}

			@Override
			public void didExitRegion(Region region) {
				GOMetricsManager.from(context).sendEvent("beacons", "exit", region.getUniqueId(), null);
			}

			@Override
			public void didDetermineStateForRegion(int state, Region region) {
			}
		});
		beaconManager.bind(new BeaconConsumer() {
			@Override
			public void onBeaconServiceConnect() {
				try {
					// Null identifiers match any beacon, so this one region covers every beacon
					// seen.
					beaconManager.startMonitoringBeaconsInRegion(new Region("goevent", null, null, null));
				} catch (Exception e) {
					// Cleared on failure, so a later startMonitoring call tries again.
					monitoring = false;
				}
			}

			@Override
			public Context getApplicationContext() {
				// The binding goes through the stored application context, not an activity.
				return context;
			}

			@Override
			public void unbindService(android.content.ServiceConnection connection) {
				context.unbindService(connection);
			}

			@Override
			public boolean bindService(android.content.Intent intent, android.content.ServiceConnection connection, int flags) {
				return context.bindService(intent, connection, flags);
			}
		});
	}
}
