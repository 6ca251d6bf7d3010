/*
 * Looks up the platform's internal dimension resources by name at run time, as they are not in the
 * public android.R class.
 */
package com.allevan.android.goevent.gcframework.util;

import android.content.Context;
import android.content.res.Resources;

/**
 * Sizes of the system bars, read from the platform dimensions (0 when the platform has none).
 */
public class GCDecorViewHack {

	public static int getStatusBarHeight(Context context) {
		return getSystemDimension(context, "status_bar_height");
	}

	public static int getNavigationBarHeight(Context context) {
		return getSystemDimension(context, "navigation_bar_height");
	}

	private static int getSystemDimension(Context context, String name) {
		Resources resources = context.getResources();
		int id = resources.getIdentifier(name, "dimen", "android");
		// getIdentifier returns 0 for an unknown name, which becomes a height of 0 rather than an
		// exception.
		return id > 0 ? resources.getDimensionPixelSize(id) : 0;
	}
}
