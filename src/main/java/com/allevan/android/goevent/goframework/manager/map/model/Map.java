package com.allevan.android.goevent.goframework.manager.map.model;

import android.util.SparseArray;

import com.allevan.android.goevent.modules.googlemap.GOPersonalMarker;

import java.util.ArrayList;

/**
 *
 * Model representing a map
 *
 */
public class Map {

	/**
	 * Nothing in this class changes the map ID after construction.
	 */
	private int mapId;
	private String mapName;
	private Boolean geolocatedBackground;

	private double centerLatitude;
	private double centerLongitude;
	private int centerRadius;
	private Boolean friendFinderActivated;
	private int sortOrder;

	private Boolean overlay;
	private float overlayMinZoomLevel;
	private float overlayMaxZoomLevel;
	private String overlaySuffix;

	private SparseArray<VenueLocation> venueLocations;
	private ArrayList<GOPersonalMarker> personalMarkers;

	/**
	 * Constructor
	 *
	 * @param id
	 * @param name
	 * @param hasGeolocatedBackground
	 * @param centerLatitude
	 * @param centerLongitude
	 * @param centerRadius
	 * @param isFriendFinderActivated
	 * @param sortOrder
	 * @param hasOvelray
	 * @param overlayMinZoomLevel
	 * @param overlayMaxZoomLevel
	 * @param overlaySuffix
	 */
	public Map (int id, String name,
				Boolean hasGeolocatedBackground,
				double centerLatitude, double centerLongitude, int centerRadius,
				Boolean isFriendFinderActivated, int sortOrder,
				Boolean hasOvelray, float overlayMinZoomLevel, float overlayMaxZoomLevel,
				String overlaySuffix) {
		this.mapId = id;
		this.mapName = name;
		// The Boolean flags are stored as given, including null. Unboxing
		// hasGeolocatedBackground(), isFriendFinderActivated() or hasOverlay() into a boolean then
		// throws NullPointerException.
		this.geolocatedBackground = hasGeolocatedBackground;
		this.centerLatitude = centerLatitude;
		this.centerLongitude = centerLongitude;
		this.centerRadius = centerRadius;
		this.friendFinderActivated = isFriendFinderActivated;
		this.sortOrder = sortOrder;

		// Both collections start empty and are never replaced. The getters return these same
		// instances, so callers fill and change them in place.
		this.venueLocations  = new SparseArray<VenueLocation>();
		this.personalMarkers  = new ArrayList<GOPersonalMarker>();

		this.overlay = hasOvelray;
		this.overlayMinZoomLevel = overlayMinZoomLevel;
		this.overlayMaxZoomLevel = overlayMaxZoomLevel;
		this.overlaySuffix = overlaySuffix;
	}

	/**
	 * Return the ID of the map
	 * @return int
	 */
	public int getId() {
		return mapId;
	}

	/**
	 * Return the name of the map
	 * @return String
	 */
	public String getName() {
		return mapName;
	}

	/**
	 * Return if the background is geolocated
	 * @return Boolean
	 */
	public Boolean hasGeolocatedBackground() {
		return geolocatedBackground;
	}

	/**
	 * Return the center latitude of the map
	 * @return double
	 */
	public double getCenterLatitude() {
		return centerLatitude;
	}

	/**
	 * Return the center longitude of the map
	 * @return double
	 */
	public double getCenterLongitude() {
		return centerLongitude;
	}

	/**
	 * Return the center radius of the map
	 * @return float
	 */
	public float getCenterRadius() {
		// The int radius is widened to float, so a radius of 500 comes back as 500.0f.
		return centerRadius;
	}

	/**
	 * Return if the map is friend finder activated
	 * @return Boolean
	 */
	public Boolean isFriendFinderActivated() {
		return friendFinderActivated;
	}

	/**
	 * Return the sort order of the map
	 * @return int
	 */
	public int getSortOrder() {
		return sortOrder;
	}

	/**
	 * Return the venues locations of the map
	 * @return SparseArray<VenueLocation>
	 */
	public SparseArray<VenueLocation> getVenueLocations() {
		return venueLocations;
	}

	/**
	 * Return the personnal markers of the map
	 * @return ArrayList<GOPersonalMarker>
	 */
	public ArrayList<GOPersonalMarker> getPersonalMarkers() {
		return personalMarkers;
	}

	/**
	 * Return if the map has an overlay
	 * @return Boolean
	 */
	public Boolean hasOverlay() {
		return overlay;
	}

	/**
	 * Return the min zoom level fo the overlay
	 * @return float
	 */
	public float getOverlayMinZoomLevel() {
		return overlayMinZoomLevel;
	}

	/**
	 * Return the max zoom level of the overlay
	 * @return float
	 */
	public float getOverlayMaxZoomLevel() {
		return overlayMaxZoomLevel;
	}

	/**
	 * Return the overlay suffix
	 * @return String
	 */
	public String getOverlaySuffix() {
		return overlaySuffix;
	}

	/**
	 * Return true if there is an overlay suffix
	 * @return Boolean
	 */
	public Boolean isWithOverlay() {
		// This checks only the suffix, not the overlay flag. Null and "" both give false, and
		// "_hd" gives true.
		return overlaySuffix != null && overlaySuffix.length() > 0;
	}
}
