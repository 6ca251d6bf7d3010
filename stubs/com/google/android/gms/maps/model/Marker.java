// Stand-in for Google Maps' marker (Google Play services is a program on the device that this host
// lacks): see README.md, "Stand-ins". Keeps what the code sets, so that a run can read it back; remove
// takes it off its map.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

public final class Marker {

	private final GoogleMap map;
	private final String id;
	private final LatLng position;
	private String title;
	private BitmapDescriptor icon;
	private float zIndex;
	private boolean visible = true;

	public Marker(GoogleMap map, String id, LatLng position) {
		this.map = map;
		this.id = id;
		this.position = position;
	}

	public String getId() {
		return id;
	}

	public LatLng getPosition() {
		return position;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	/** The snippet, flatness and anchor only change how the marker is drawn: nothing here draws. */
	public void setSnippet(String snippet) {
	}

	public void setIcon(BitmapDescriptor icon) {
		this.icon = icon;
	}

	public BitmapDescriptor getIcon() {
		return icon;
	}

	public void setZIndex(float zIndex) {
		this.zIndex = zIndex;
	}

	public float getZIndex() {
		return zIndex;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setFlat(boolean flat) {
	}

	public void setAnchor(float anchorU, float anchorV) {
	}

	public void remove() {
		map.getMarkers().remove(this);
	}
}
