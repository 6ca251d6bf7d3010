package net.pelvevik.androidcolocator.beacon;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconTransmitter;

/**
 * One advertised beacon, its transmitter and its on / off schedule. The periods and the start time
 * are null where the server set none.
 */
final class BeaconSchedule {

	final BeaconTransmitter transmitter;
	final Beacon beacon;
	final Long onPeriod;
	final Long offPeriod;
	final Long startTime;
	boolean advertising = false;

	BeaconSchedule(BeaconTransmitter transmitter, Beacon beacon, Long onPeriod, Long offPeriod,
		Long startTime) {
		this.transmitter = transmitter;
		this.beacon = beacon;
		this.onPeriod = onPeriod;
		this.offPeriod = offPeriod;
		this.startTime = startTime;
	}
}
