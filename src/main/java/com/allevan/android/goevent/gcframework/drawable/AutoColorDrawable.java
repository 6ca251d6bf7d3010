/*
 * Tints a bitmap with one of three colours chosen from the drawable state. The constructors
 * resolve the colour keys once through GOColorManager. applyColor then picks a colour and sets a
 * PorterDuff filter, and onStateChange repeats that on every state change, which isStateful
 * enables.
 */
package com.allevan.android.goevent.gcframework.drawable;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;

import com.allevan.android.goevent.goframework.manager.GOColorManager;
import com.allevan.android.goevent.goframework.manager.GOImageManager;

/**
 * A design image tinted with a design colour for its state: pressed, disabled, or else normal. A
 * state without a colour key shows the image as it is; a missing image draws nothing.
 */
public class AutoColorDrawable extends BitmapDrawable {

	/**
	 * These hold resolved colours, and null means no tint for that state. They are protected so a
	 * subclass can set one and call applyColor again.
	 */
	protected Integer pressedColor;
	protected Integer normalColor;
	protected Integer disabledColor;
	private final PorterDuff.Mode mode;

	public AutoColorDrawable(Context context, Bitmap bitmap, String pressedColorKey, String normalColorKey,
			String disabledColorKey, PorterDuff.Mode mode) {
		super(context.getResources(), bitmap);
		GOColorManager colorManager = GOColorManager.from(context);
		this.pressedColor = pressedColorKey == null ? null : colorManager.getColor(pressedColorKey);
		this.normalColor = normalColorKey == null ? null : colorManager.getColor(normalColorKey);
		this.disabledColor = disabledColorKey == null ? null : colorManager.getColor(disabledColorKey);
		this.mode = mode;
		// Applies the filter for the initial state, since onStateChange runs only on a later
		// change.
		applyColor(getState());
	}

	public AutoColorDrawable(Context context, String drawableName, String pressedColorKey, String normalColorKey,
			String disabledColorKey, PorterDuff.Mode mode) {
		this(context, GOImageManager.from(context).getDesignBitmap(drawableName), pressedColorKey, normalColorKey,
				disabledColorKey, mode);
	}

	public AutoColorDrawable(Context context, String drawableName, String pressedColorKey, String normalColorKey) {
		// Without a disabled key, a disabled image keeps the normal colour. SRC_ATOP tints only
		// where the image is opaque.
		this(context, drawableName, pressedColorKey, normalColorKey, null, PorterDuff.Mode.SRC_ATOP);
	}

	@Override
	public boolean isStateful() {
		return true;
	}

	@Override
	protected boolean onStateChange(int[] state) {
		applyColor(state);
		// Returning true tells the framework that the look changed, so the drawable is redrawn
		// with the new filter.
		return true;
	}

	protected void applyColor(int[] state) {
		boolean pressed = false;
		// An empty state array counts as enabled, so a drawable that has no state yet is not shown
		// as disabled.
		boolean enabled = state.length == 0;
		for (int s : state) {
			pressed |= s == android.R.attr.state_pressed;
			enabled |= s == android.R.attr.state_enabled;
		}
		Integer color = normalColor;
		// Disabled wins over pressed: a pressed, disabled view takes disabledColor when it is set.
		if (!enabled && disabledColor != null) {
			color = disabledColor;
		} else if (pressed && pressedColor != null) {
			color = pressedColor;
		}
		// A null colour clears the filter. For example, a pressed state with no pressed key falls
		// back to normalColor, and with no normal key either, the image shows untinted.
		setColorFilter(color == null ? null : new PorterDuffColorFilter(color, mode));
	}
}
