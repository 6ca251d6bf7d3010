package net.pelvevik.androidcolocator.beacon;

import android.bluetooth.le.AdvertiseSettings;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.pelvevik.androidcolocator.scanner.HandlerOwner;
import net.pelvevik.androidcolocator.core.DebugLog;
import net.pelvevik.androidcolocator.core.LogLevel;
import net.pelvevik.androidcolocator.core.LogTag;
import net.pelvevik.androidcolocator.core.MessageCode;
import net.pelvevik.androidcolocator.core.NetworkTime;
import net.pelvevik.androidcolocator.dispatch.ServerConnector;
import net.pelvevik.androidcolocator.messaging.AndroidBeaconSettings;
import net.pelvevik.androidcolocator.messaging.BeaconAdvertisement;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconParser;
import org.altbeacon.beacon.BeaconTransmitter;

/**
 * Class to advertise beacons based on the settings provided by the server connector
 */
public final class BeaconAdvertiser implements Handler.Callback, HandlerOwner {

	private final Context context;
	private final Map<String, BeaconSchedule> schedules = new HashMap<>();
	private final Handler handler = new Handler(this);

	private AndroidBeaconSettings beaconSettings;


	/**
	 * Create a beacon advertiser with a server connector to manage its state
	 *
	 * @param context         - the application context
	 * @param dispatchService - the server connector
	 */
	public BeaconAdvertiser(final Context context, ServerConnector dispatchService) {
		this.context = context;

		// Attach to the server connector for comms
		dispatchService.addListener(this);
	}


	/**
	 * Compute the delay in ms to the next transition of a scheduled beacon start or stop
	 *
	 * @param startTime - when the schedule started
	 * @param duration  - the time between transitions in ms
	 * @return - the time in ms until the next transition
	 */
	private long computeDelay(long startTime, long duration) {
		// Returns a value in (0, duration], so a trigger never fires with zero delay. duration
		// must be non-zero, or the remainder throws ArithmeticException. Example: with start
		// 10,000, duration 5,000 and now 22,000, elapsed is 12,000, the remainder is 2,000 and the
		// delay is 3,000. The transition lands on 25,000, a whole number of durations after the
		// start.
		return duration - (NetworkTime.now(context) - startTime) % duration;
	}


	/**
	 * Sets a timed trigger to start / stop a beacon advertisement requiring it to change state
	 *
	 * @param delay - how long to wait in ms before starting / stopping the advertisement
	 * @param id    - the schedule identifier sent with the trigger message
	 * @param on    - if true the intent is to start advertising, otherwise stop advertising
	 */
	private void scheduleTrigger(long delay, final String id, final boolean on) {
		DebugLog.debug(LogLevel.ERROR, LogTag.BT_ADVERTISER_TAG, "Bluetooth Advertiser Settings handler for: " + delay + " ms");
		// The delayed runnable turns into a what-coded message, so the transition is handled by
		// handleMessage on this handler's thread.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (handler != null) {
					handler.sendMessage(Message.obtain(handler,
						on ? MessageCode.BT_TRIGGER_ON.value : MessageCode.BT_TRIGGER_OFF.value,
						id));
				}
			}
		}, delay);
	}


	@Override
	public Handler getHandler() {
		return handler;
	}


	public void onStop() {
		DebugLog.debug(LogLevel.ERROR, LogTag.BT_ADVERTISER_TAG);
		stopAdvertising();
	}


	/**
	 * Internal call to stops any pending advertisement cycles and stop any ongoing advertisements
	 */
	public void stopAdvertising() {
		try {
			DebugLog.debug(LogLevel.ERROR, LogTag.BT_ADVERTISER_TAG);

			// Remove any pending schedule triggers
			if (handler != null) {
				try {
					// This clears only queued trigger messages. A delayed runnable that is still
					// waiting will later send its id, which matches no schedule after the clear
					// below and is ignored.
					handler.removeMessages(MessageCode.BT_TRIGGER_ON.value);
					handler.removeMessages(MessageCode.BT_TRIGGER_OFF.value);
				} catch (Exception ignored) {}
			}

			// Turn off all advertisements
			for (BeaconSchedule schedule : schedules.values()) {
				schedule.transmitter.stopAdvertising();
			}
			schedules.clear();
		} catch (Exception ignored) {
			DebugLog.debug(LogLevel.ERROR, LogTag.BT_ADVERTISER_TAG);
		}
	}


	@Override
	public boolean handleMessage(Message msg) {
		if (msg.what == MessageCode.BT_SETTINGS_MESSAGE.value) {
			AndroidBeaconSettings newSettings = (AndroidBeaconSettings) msg.obj;
			// Settings equal to the current ones are ignored so that running cycles are not
			// restarted.
			if (newSettings.equals(beaconSettings)) {
				DebugLog.debug(LogLevel.ERROR, LogTag.BT_ADVERTISER_TAG);
				return true;
			}
			DebugLog.debug(LogLevel.ERROR, LogTag.BT_ADVERTISER_TAG);
			beaconSettings = newSettings;
			// All advertising stops before the new settings are validated, so invalid settings
			// leave nothing advertising.
			stopAdvertising();

			try {
				DebugLog.debug(LogLevel.ERROR, LogTag.BT_ADVERTISER_TAG);
				// Every advertisement needs an identifier, frequency and power, and any start
				// time must already have passed
				boolean isValid = true;
				if (beaconSettings == null || beaconSettings.advertisements == null ||
					beaconSettings.advertisements.isEmpty()) {
					isValid = false;
				}
				// One failing advertisement rejects the whole list.
				if (isValid) {
					for (BeaconAdvertisement advertisement : beaconSettings.advertisements) {
						if (advertisement.identifier == null ||
							advertisement.identifier.UUID == null ||
							advertisement.frequency == null ||
							advertisement.power == null ||
							(advertisement.startTime != null &&
								!(advertisement.startTime > 0 && advertisement.startTime <= NetworkTime.now(context)))) {
							isValid = false;
							break;
						}
					}
				}

				// The advertising APIs used here need API 21. On older releases nothing is
				// advertised.
				if (isValid && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					schedules.clear();
					for (BeaconAdvertisement advertisement : beaconSettings.advertisements) {
						// Measured power in dBm for the advertised power level
						int txPower;
						// Any power outside the four cases gets a measured power of 0, and no
						// transmitter power level is set below.
						switch (advertisement.power) {
							case ULTRALOW_POWER:
								txPower = -100;
								break;
							case LOW_POWER:
								txPower = -75;
								break;
							case MEDIUM_POWER:
								txPower = -66;
								break;
							case HIGH_POWER:
								txPower = -56;
								break;
							default:
								txPower = 0;
								break;
						}

						// Build a beacon
						Beacon beacon = new Beacon.Builder()
							.setId1(advertisement.identifier.UUID)
							.setId2(advertisement.identifier.major == null ? "0" :
								advertisement.identifier.major.toString())
							.setId3(advertisement.identifier.minor == null ? "0" :
								advertisement.identifier.minor.toString())
							.setManufacturer(0x004c)  // Use Apple's compatible manufacturer code by default
							.setTxPower(txPower)
							.setDataFields(Collections.singletonList(0L))
							.build();

						// And a transmitter capable of broadcasting via bluetooth
						BeaconParser parser = new BeaconParser().setBeaconLayout("m:2-3=4c000215,i:4-19,i:20-21,i:22-23,p:24-24");
						BeaconTransmitter transmitter = new BeaconTransmitter(context, parser);

						// Set advertisement frequency
						switch (advertisement.frequency) {
							case LOW_FREQUENCY:
								transmitter.setAdvertiseMode(AdvertiseSettings.ADVERTISE_MODE_LOW_POWER);
								break;
							case BALANCED_FREQUENCY:
								transmitter.setAdvertiseMode(AdvertiseSettings.ADVERTISE_MODE_BALANCED);
								break;
							case HIGH_FREQUENCY:
								transmitter.setAdvertiseMode(AdvertiseSettings.ADVERTISE_MODE_LOW_LATENCY);
								break;
						}

						// And transmission power
						switch (advertisement.power) {
							case ULTRALOW_POWER:
								transmitter.setAdvertiseTxPowerLevel(AdvertiseSettings.ADVERTISE_TX_POWER_ULTRA_LOW);
								break;
							case LOW_POWER:
								transmitter.setAdvertiseTxPowerLevel(AdvertiseSettings.ADVERTISE_TX_POWER_LOW);
								break;
							case MEDIUM_POWER:
								transmitter.setAdvertiseTxPowerLevel(AdvertiseSettings.ADVERTISE_TX_POWER_MEDIUM);
								break;
							case HIGH_POWER:
								transmitter.setAdvertiseTxPowerLevel(AdvertiseSettings.ADVERTISE_TX_POWER_HIGH);
								break;
						}

						// Create an identifier for this beacon in the schedules map
						String scheduleIdentifier = UUID.randomUUID().toString();
						schedules.put(scheduleIdentifier, new BeaconSchedule(transmitter, beacon,
							advertisement.onPeriod, advertisement.offPeriod,
							advertisement.startTime));

						// And start the scheduling if needed
						if (advertisement.startTime == null) {
							// Without a start time or a full on / off cycle, the beacon advertises
							// continuously until stopped.
							if (advertisement.onPeriod == null || advertisement.onPeriod == 0 ||
								advertisement.offPeriod == null || advertisement.offPeriod == 0) {

								// No on / off cycle, so start advertising straight away
								BeaconSchedule schedule = schedules.get(scheduleIdentifier);
								schedule.transmitter.startAdvertising(schedule.beacon);
								schedule.advertising = true;
								schedules.put(scheduleIdentifier, schedule);
							} else {

								// On / off cycle set, so start advertising after the off period
								scheduleTrigger(advertisement.offPeriod, scheduleIdentifier, true);
							}
						} else {
							if (advertisement.onPeriod == null || advertisement.onPeriod == 0 ||
								advertisement.offPeriod == null || advertisement.offPeriod == 0) {

								// A start time needs an on / off cycle, ignore the advertisement
								DebugLog.debug(LogLevel.ERROR, LogTag.BT_ADVERTISER_TAG);
							} else {

								// With a start time, starts are aligned to the start time plus
								// whole periods. An on period of 2,000 plus an off period of 3,000
								// gives starts every 5,000 ms from it.
								long period = advertisement.onPeriod + advertisement.offPeriod;
								long delay = computeDelay(advertisement.startTime, period);
								scheduleTrigger(delay, scheduleIdentifier, true);
							}
						}
					}
				}
			} catch (Exception ignored) {
				DebugLog.debug(LogLevel.ERROR, LogTag.BT_ADVERTISER_TAG);
				// Settings that failed to apply are not kept, so the same settings sent again are
				// applied again.
				beaconSettings = null;
			}
		} else if (msg.what == MessageCode.BT_TRIGGER_ON.value) {
			BeaconSchedule schedule = schedules.get(msg.obj);
			// A trigger that finds its schedule gone or already advertising does nothing, so
			// duplicate or stale triggers cannot start a second cycle.
			if (schedule != null && !schedule.advertising) {
				DebugLog.debug(LogLevel.ERROR, LogTag.BT_ADVERTISER_TAG, "Bluetooth Advertiser Starting Advertisement for: " + schedule.beacon + " at: " + NetworkTime.now(context));

				// Start the advertiser for this message
				schedule.transmitter.startAdvertising(schedule.beacon);
				schedule.advertising = true;
				schedules.put((String) msg.obj, schedule);

				if (schedule.startTime != null) {
					// The stop lands an on period after the aligned start: at the start time plus
					// whole periods plus the on period.
					long delay = computeDelay(schedule.startTime + schedule.onPeriod,
						schedule.onPeriod + schedule.offPeriod);
					scheduleTrigger(delay, msg.obj.toString(), false);
				} else {
					scheduleTrigger(schedule.onPeriod, msg.obj.toString(), false);
				}
			}
		} else if (msg.what == MessageCode.BT_TRIGGER_OFF.value) {
			BeaconSchedule schedule = schedules.get(msg.obj);
			if (schedule != null && schedule.advertising) {
				DebugLog.debug(LogLevel.ERROR, LogTag.BT_ADVERTISER_TAG);

				// Stop the advertiser
				schedule.transmitter.stopAdvertising();
				schedule.advertising = false;
				schedules.put((String) msg.obj, schedule);

				if (schedule.startTime != null) {
					// The next start is aligned to the full period from the start time, matching
					// how the first start was placed.
					long period = schedule.offPeriod + schedule.onPeriod;
					long delay = computeDelay(schedule.startTime, period);
					scheduleTrigger(delay, msg.obj.toString(), true);
				} else {
					scheduleTrigger(schedule.offPeriod, msg.obj.toString(), true);
				}
			}
		} else if (msg.what == MessageCode.STOP_BT.value || msg.what == MessageCode.STOP_ALL.value) {
			// beaconSettings is cleared, so a later settings message equal to it restarts
			// advertising.
			beaconSettings = null;
			onStop();
		}

		return true;
	}

}
