package net.pelvevik.androidcolocator.ranging;

import java.util.Comparator;

import net.pelvevik.androidcolocator.messaging.Bluetooth;

final class BluetoothRssiComparator implements Comparator {
	final BluetoothObserver observer;

	BluetoothRssiComparator(BluetoothObserver observer) {
		this.observer = observer;
	}

	@Override
	public int compare(Object left, Object right) {
		Bluetooth leftBluetooth = (Bluetooth) left;
		Bluetooth rightBluetooth = (Bluetooth) right;
		// Orders by ascending RSSI, lowest first. Elements of another type throw
		// ClassCastException.
		return leftBluetooth.rssi > rightBluetooth.rssi ? 1 : leftBluetooth.rssi < rightBluetooth.rssi ? -1 : 0;
	}
}
