// Stand-in for Google Play services' location result (Play services is a program on the device that
// this host lacks): see README.md, "Stand-ins". Reads the fix that Android's LocationManager puts in
// the intent of a PendingIntent request.
package com.google.android.gms.location;

import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import java.util.Collections;
import java.util.List;

public final class LocationResult {

	private final List<Location> locations;

	private LocationResult(List<Location> locations) {
		this.locations = locations;
	}

	public static boolean hasResult(Intent intent) {
		return intent != null && intent.hasExtra(LocationManager.KEY_LOCATION_CHANGED);
	}

	public static LocationResult extractResult(Intent intent) {
		if (!hasResult(intent)) {
			return null;
		}
		Location location = intent.getParcelableExtra(LocationManager.KEY_LOCATION_CHANGED);
		// Always one fix per result here, whereas Play services may batch several locations into
		// one.
		return new LocationResult(Collections.singletonList(location));
	}

	public List<Location> getLocations() {
		return locations;
	}
}
