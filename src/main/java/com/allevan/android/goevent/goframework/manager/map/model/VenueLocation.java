package com.allevan.android.goevent.goframework.manager.map.model;

/**
 * Where a venue stands on a map.
 */
public class VenueLocation {
}
