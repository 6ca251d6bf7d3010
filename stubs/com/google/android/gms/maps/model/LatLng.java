/*
 * Stand-in for Google Play services' LatLng (Play services is a program on the device that this host
 * lacks): a latitude and longitude in degrees. Only the members the code uses.
 */
package com.google.android.gms.maps.model;

public final class LatLng {

    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
