package net.pelvevik.androidcolocator.ranging;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

/**
 * Hands each iBeacon scan record to the observer (API 18 to 20).
 */
final class BeaconLeCallback implements BluetoothAdapter.LeScanCallback {

	private final BluetoothObserver observer;

	BeaconLeCallback(BluetoothObserver observer) {
		this.observer = observer;
	}

	@Override
	public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
		BluetoothObserver.processBeaconScanRecord(observer, rssi, scanRecord);
	}
}
