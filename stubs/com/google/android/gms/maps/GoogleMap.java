// Stand-in for Google Maps' map (a renderer in Google Play services, a program on the device that this
// host lacks): see README.md, "Stand-ins". Draws nothing: it keeps the markers that the code adds, with
// their options, so that a run can read them back, and hands a long press on the map to its listener.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

	public interface OnMapLongClickListener {
		void onMapLongClick(LatLng point);
	}

	private final List<Marker> markers = new ArrayList<>();
	private OnMapLongClickListener longClickListener;
	private int nextId;

	public Marker addMarker(MarkerOptions options) {
		// Only the position is read from the options, whereas Play services' map also applies
		// their title, icon, z-index and visibility.
		Marker marker = new Marker(this, "m" + nextId++, options.getPosition());
		markers.add(marker);
		return marker;
	}

	public void setOnMapLongClickListener(OnMapLongClickListener listener) {
		longClickListener = listener;
	}

	/** The markers on the map, in the order they were added: what a run reads back. */
	public List<Marker> getMarkers() {
		return markers;
	}

	/** The user's long press on the map at the point. */
	public void longClick(LatLng point) {
		if (longClickListener != null) {
			longClickListener.onMapLongClick(point);
		}
	}
}
