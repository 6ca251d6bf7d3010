// Stand-in for Google Maps' marker image (Google Play services is a program on the device that this
// host lacks): see README.md, "Stand-ins". Keeps the bitmap, so that a run can read it back.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {

	private final Bitmap bitmap;

	BitmapDescriptor(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}
}
