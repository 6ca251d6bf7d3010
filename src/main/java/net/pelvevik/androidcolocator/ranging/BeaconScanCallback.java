package net.pelvevik.androidcolocator.ranging;

import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;

/**
 * Hands each iBeacon scan result to the observer.
 */
final class BeaconScanCallback extends ScanCallback {

	private final BluetoothObserver observer;

	BeaconScanCallback(BluetoothObserver observer) {
		this.observer = observer;
	}

	@Override
	public void onScanResult(int callbackType, ScanResult result) {
		if (result.getScanRecord() != null) {
			BluetoothObserver.processBeaconScanRecord(observer, result.getRssi(),
				result.getScanRecord().getBytes());
		}
	}
}
