package net.pelvevik.androidcolocator.ranging;

import java.util.Comparator;

import net.pelvevik.androidcolocator.messaging.IBeacon;

final class BeaconRssiComparator implements Comparator {
	final BluetoothObserver observer;

	BeaconRssiComparator(BluetoothObserver observer) {
		this.observer = observer;
	}

	@Override
	public int compare(Object left, Object right) {
		IBeacon leftBeacon = (IBeacon) left;
		IBeacon rightBeacon = (IBeacon) right;
		// Orders by ascending RSSI: with RSSI in negative dBm, -80 sorts before -50.
		return leftBeacon.rssi > rightBeacon.rssi ? 1 : leftBeacon.rssi < rightBeacon.rssi ? -1 : 0;
	}
}
