// Stand-in for Google Play services' fused location client (Play services is a program on the device
// that this host lacks): see README.md, "Stand-ins". Hands requests on to Android's LocationManager,
// with the provider that fits the priority.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.location.LocationManager;

import com.google.android.gms.tasks.Task;

public class FusedLocationProviderClient {

	private final LocationManager locationManager;

	public FusedLocationProviderClient(Context context) {
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public Task<Void> requestLocationUpdates(LocationRequest request, PendingIntent callbackIntent) {
		String provider;
		// Low-power and balanced priorities both map to the network provider here, whereas the
		// real client fuses sources rather than choosing one.
		switch (request.priority) {
			case LocationRequest.PRIORITY_HIGH_ACCURACY:
				provider = LocationManager.GPS_PROVIDER;
				break;
			case LocationRequest.PRIORITY_NO_POWER:
				provider = LocationManager.PASSIVE_PROVIDER;
				break;
			default:
				provider = LocationManager.NETWORK_PROVIDER;
				break;
		}
		locationManager.requestLocationUpdates(provider, request.interval,
			request.smallestDisplacement, callbackIntent);
		return new Task<>(null, null);
	}

	public Task<Void> removeLocationUpdates(PendingIntent callbackIntent) {
		locationManager.removeUpdates(callbackIntent);
		return new Task<>(null, null);
	}
}
