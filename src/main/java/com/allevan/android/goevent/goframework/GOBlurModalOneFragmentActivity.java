/*
 * Gives a modal single-fragment activity a blurred snapshot of the screen it came from as its
 * window background. The background is set only after the superclass has built the window.
 */
package com.allevan.android.goevent.goframework;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;

import com.allevan.android.goevent.gcframework.GCOneFragmentActivity;
import com.allevan.android.goevent.gcframework.util.GCBlurEffectUtils;

/**
 * A modal one-fragment activity that shows the screen it was opened from, blurred, behind its fragment.
 */
public class GOBlurModalOneFragmentActivity extends GCOneFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bitmap background = GCBlurEffectUtils.getBlurredCurrentScreen();
		// When there is no snapshot, the theme's window background stays as it is.
		if (background != null) {
			getWindow().setBackgroundDrawable(new BitmapDrawable(getResources(), background));
		}
	}
}
