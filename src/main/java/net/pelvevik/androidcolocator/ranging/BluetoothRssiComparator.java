/*
 * Sorts Bluetooth signals by RSSI for the observer's filter window, which keeps the last signal
 * per MAC and dispatches up to maxObservations from the list's front, so -80 comes before -50.
 */
package net.pelvevik.androidcolocator.ranging;

import java.util.Comparator;

import net.pelvevik.androidcolocator.messaging.Bluetooth;

final class BluetoothRssiComparator implements Comparator<Bluetooth> {
	final BluetoothObserver observer;

	BluetoothRssiComparator(BluetoothObserver observer) {
		this.observer = observer;
	}

	@Override
	public int compare(Bluetooth leftBluetooth, Bluetooth rightBluetooth) {
		// Orders by ascending RSSI, lowest first.
		return leftBluetooth.rssi > rightBluetooth.rssi ? 1 : leftBluetooth.rssi < rightBluetooth.rssi ? -1 : 0;
	}
}
