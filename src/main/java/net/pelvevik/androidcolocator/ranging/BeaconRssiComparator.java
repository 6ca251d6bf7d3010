/*
 * Sorts iBeacons by ascending RSSI for the filter window, which then dispatches the first
 * maxObservations entries of the sorted list.
 */
package net.pelvevik.androidcolocator.ranging;

import java.util.Comparator;

import net.pelvevik.androidcolocator.messaging.IBeacon;

final class BeaconRssiComparator implements Comparator<IBeacon> {
	final BluetoothObserver observer;

	BeaconRssiComparator(BluetoothObserver observer) {
		this.observer = observer;
	}

	@Override
	public int compare(IBeacon leftBeacon, IBeacon rightBeacon) {
		// For example, -60 against -70 gives 1, so -70 sorts first.
		return leftBeacon.rssi > rightBeacon.rssi ? 1 : leftBeacon.rssi < rightBeacon.rssi ? -1 : 0;
	}
}
