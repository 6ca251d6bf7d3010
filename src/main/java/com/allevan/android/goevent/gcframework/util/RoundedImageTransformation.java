/*
 * Crops images to a circle through Glide's TransformationUtils. It identifies itself to Glide's
 * caches by class name, so all instances count as the same transformation.
 */
package com.allevan.android.goevent.gcframework.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * Glide transformation that crops an image to a circle, e.g. for profile pictures.
 */
public class RoundedImageTransformation extends BitmapTransformation {

	private static final String ID = RoundedImageTransformation.class.getName();

	public RoundedImageTransformation(Context context) {
	}

	@Override
	protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
		return TransformationUtils.circleCrop(pool, toTransform, outWidth, outHeight);
	}

	@Override
	public boolean equals(Object other) {
		// No instance state exists, so any two instances are equal. equals and hashCode must
		// agree, because Glide uses them to key its memory cache.
		return other instanceof RoundedImageTransformation;
	}

	@Override
	public int hashCode() {
		return ID.hashCode();
	}

	@Override
	public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
		// Every instance writes the same bytes, so changing ID invalidates the transformed images
		// already in the disk cache.
		messageDigest.update(ID.getBytes(Charset.forName("UTF-8")));
	}
}
