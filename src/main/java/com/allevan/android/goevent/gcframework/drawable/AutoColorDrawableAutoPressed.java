/*
 * Derives the pressed colour from the normal one through GOColorManager, then reapplies the
 * filter, because the parent constructor already applied one without it.
 */
package com.allevan.android.goevent.gcframework.drawable;

import android.content.Context;

import com.allevan.android.goevent.goframework.manager.GOColorManager;

/**
 * An AutoColorDrawable of one colour, darkened while pressed.
 */
public class AutoColorDrawableAutoPressed extends AutoColorDrawable {

	public AutoColorDrawableAutoPressed(Context context, String imageName, String colorKey) {
		super(context, imageName, null, colorKey);
		pressedColor = GOColorManager.getPressedColor(normalColor);
		applyColor(getState());
	}
}
