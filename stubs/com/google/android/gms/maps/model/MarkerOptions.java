// Stand-in for Google Maps' marker options (Google Play services is a program on the device that this
// host lacks): see README.md, "Stand-ins".
package com.google.android.gms.maps.model;

public final class MarkerOptions {

	private LatLng position;

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public LatLng getPosition() {
		return position;
	}
}
