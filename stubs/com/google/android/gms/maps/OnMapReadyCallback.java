// Stand-in for Google Maps' map callback (Google Play services is a program on the device that this
// host lacks): see README.md, "Stand-ins".
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
	void onMapReady(GoogleMap map);
}
