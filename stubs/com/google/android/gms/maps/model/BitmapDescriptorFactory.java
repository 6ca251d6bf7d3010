// Stand-in for Google Maps' marker image factory (Google Play services is a program on the device that
// this host lacks): see README.md, "Stand-ins".
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptorFactory {

	public static BitmapDescriptor fromBitmap(Bitmap bitmap) {
		// Needs no initialization here, whereas Play services throws until Maps is initialized.
		return new BitmapDescriptor(bitmap);
	}
}
