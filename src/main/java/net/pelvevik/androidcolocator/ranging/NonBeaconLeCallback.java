package net.pelvevik.androidcolocator.ranging;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

/**
 * Hands each scan record of any BLE device to the observer (API 18 to 20).
 */
final class NonBeaconLeCallback implements BluetoothAdapter.LeScanCallback {

	private final BluetoothObserver observer;

	NonBeaconLeCallback(BluetoothObserver observer) {
		this.observer = observer;
	}

	@Override
	public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
		BluetoothObserver.processBluetoothScanRecord(observer, rssi, scanRecord, device.getAddress());
	}
}
