package net.pelvevik.androidcolocator.ranging;

import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;

/**
 * Hands each scan result of any BLE device to the observer.
 */
final class NonBeaconScanCallback extends ScanCallback {

	private final BluetoothObserver observer;

	NonBeaconScanCallback(BluetoothObserver observer) {
		this.observer = observer;
	}

	@Override
	public void onScanResult(int callbackType, ScanResult result) {
		if (result.getScanRecord() != null) {
			BluetoothObserver.processBluetoothScanRecord(observer, result.getRssi(),
				result.getScanRecord().getBytes(), result.getDevice().getAddress());
		}
	}
}
