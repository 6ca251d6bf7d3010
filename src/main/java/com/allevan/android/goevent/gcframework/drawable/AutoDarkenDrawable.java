/*
 * Overlays a translucent black on the bitmap while it is pressed and removes it otherwise. No
 * filter is set at construction, so the image starts undarkened until the first state change.
 */
package com.allevan.android.goevent.gcframework.drawable;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;

/**
 * An image that darkens while it is pressed.
 */
public class AutoDarkenDrawable extends BitmapDrawable {

	public AutoDarkenDrawable(Resources resources, Bitmap bitmap) {
		super(resources, bitmap);
	}

	public AutoDarkenDrawable(Resources resources, int resourceId) {
		this(resources, BitmapFactory.decodeResource(resources, resourceId));
	}

	@Override
	public boolean isStateful() {
		return true;
	}

	@Override
	protected boolean onStateChange(int[] state) {
		boolean pressed = false;
		for (int s : state) {
			pressed |= s == android.R.attr.state_pressed;
		}
		// Alpha 90 of 255 darkens by about a third. SRC_ATOP darkens only the opaque pixels, so
		// transparent areas stay clear.
		setColorFilter(pressed ? new PorterDuffColorFilter(Color.argb(90, 0, 0, 0), PorterDuff.Mode.SRC_ATOP) : null);
		return true;
	}
}
