// Stand-in for Google Play services' location request (Play services is a program on the device that
// this host lacks): see README.md, "Stand-ins". Holds what FusedLocationProviderClient hands on.
package com.google.android.gms.location;

public final class LocationRequest {

	public static final int PRIORITY_HIGH_ACCURACY = 100;
	public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;
	public static final int PRIORITY_LOW_POWER = 104;
	public static final int PRIORITY_NO_POWER = 105;

	int priority = PRIORITY_BALANCED_POWER_ACCURACY;
	long interval = 3600000L;
	float smallestDisplacement = 0;

	/**
	 * Any value is kept here, whereas Play services throws IllegalArgumentException for a priority
	 * other than the four constants.
	 */
	public LocationRequest setPriority(int priority) {
		this.priority = priority;
		return this;
	}

	public LocationRequest setInterval(long millis) {
		interval = millis;
		return this;
	}

	/** Batching is not handed on: each fix is delivered as it comes. */
	public LocationRequest setMaxWaitTime(long millis) {
		return this;
	}

	public LocationRequest setSmallestDisplacement(float meters) {
		smallestDisplacement = meters;
		return this;
	}
}
