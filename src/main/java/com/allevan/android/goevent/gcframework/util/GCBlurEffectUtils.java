/*
 * One static bitmap is shared between the two calls. copyCurrentScreen must run first, and each
 * later read blurs that same copy until the next copy replaces it.
 */
package com.allevan.android.goevent.gcframework.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

/**
 * Keeps a copy of the current screen, for a modal activity to show behind itself.
 */
public class GCBlurEffectUtils {

	private static Bitmap currentScreen;

	public static void copyCurrentScreen(Activity activity) {
		View view = activity.getWindow().getDecorView();
		// A window not yet laid out has zero size; in that case the previous copy stays.
		if (view.getWidth() > 0 && view.getHeight() > 0) {
			currentScreen = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
			view.draw(new Canvas(currentScreen));
		}
	}

	/** The copied screen, blurred by scaling it down and up again; null when none was copied. */
	public static Bitmap getBlurredCurrentScreen() {
		if (currentScreen == null) {
			return null;
		}
		// For example, 1080x1920 shrinks to 135x240. Filtered scaling back up smears the detail
		// into a blur. Math.max keeps tiny screens at least one pixel wide.
		Bitmap small = Bitmap.createScaledBitmap(currentScreen, Math.max(1, currentScreen.getWidth() / 8), Math.max(1, currentScreen.getHeight() / 8), true);
		return Bitmap.createScaledBitmap(small, currentScreen.getWidth(), currentScreen.getHeight(), true);
	}
}
