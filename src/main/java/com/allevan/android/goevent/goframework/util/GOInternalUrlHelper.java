/*
 * Checks internal links by building a view intent limited to this app's package and asking the
 * package manager whether any activity accepts it. isAvailable runs that same check.
 */
package com.allevan.android.goevent.goframework.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Links of the form internal://<feature> open a screen of this app: an activity of the app that
 * declares the scheme "internal" in its manifest intent filter.
 */
public class GOInternalUrlHelper {

	public static boolean isAvailable(Context context, String url) {
		return getIntent(context, url) != null;
	}

	/** The intent that opens the link in this app, or null when it is not an internal link the app handles. */
	public static Intent getIntent(Context context, String url) {
		if (url == null || !url.startsWith("internal://")) {
			return null;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		// Limiting the intent to this package keeps another app's handler for the scheme from
		// being picked.
		intent.setPackage(context.getPackageName());
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The result is null when no activity of this app resolves the intent.
		return intent.resolveActivity(context.getPackageManager()) != null ? intent : null;
	}
}
