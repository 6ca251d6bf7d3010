/*
 * Turns colour keys into colour values and drawables. getColor finds a colour resource by its name
 * in the app's package. The drawable builders combine these colours into StateListDrawables, in
 * which state order decides which state wins.
 */
package com.allevan.android.goevent.goframework.manager;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.StateSet;
import android.widget.ListView;

/**
 * The design colours of the app, by key: colour resources of that name. A missing key gives
 * transparent.
 */
public class GOColorManager {

	/**
	 * Single-state arrays used as keys when adding states to the state lists.
	 */
	private static final int[] PRESSED = { android.R.attr.state_pressed };
	private static final int[] SELECTED = { android.R.attr.state_selected };
	private static final int[] FOCUSED = { android.R.attr.state_focused };

	private static GOColorManager instance;

	private final Context context;

	public static GOColorManager from(Context context) {
		if (instance == null || instance.context != context.getApplicationContext()) {
			instance = new GOColorManager(context.getApplicationContext());
		}
		return instance;
	}

	private GOColorManager(Context context) {
		this.context = context;
	}

	/** The colour shown while a control of that colour is pressed: the colour darkened. */
	public static int getPressedColor(int color) {
		// Each channel is scaled by 7/10 with integer division, and alpha is kept. For example,
		// red 100, green 150, blue 200 become 70, 105, 140.
		return Color.argb(Color.alpha(color), Color.red(color) * 7 / 10, Color.green(color) * 7 / 10, Color.blue(color) * 7 / 10);
	}

	public int getColor(String key) {
		// getIdentifier returns 0 for an unknown name. A null key skips the lookup and also gives
		// 0, so both end as transparent.
		int id = key == null ? 0 : context.getResources().getIdentifier(key, "color", context.getPackageName());
		return id == 0 ? Color.TRANSPARENT : context.getResources().getColor(id);
	}

	public ColorStateList getColorStateListWithPressedColor(String key) {
		int color = getColor(key);
		// A state list picks the first matching entry, so PRESSED must come before the wildcard.
		return new ColorStateList(new int[][] { PRESSED, StateSet.WILD_CARD }, new int[] { getPressedColor(color), color });
	}

	public Drawable getStateListColorDrawable(String normalKey, String pressedKey) {
		return getStateListColorDrawable(normalKey, pressedKey, null);
	}

	public Drawable getStateListColorDrawable(String normalKey, String pressedKey, String selectedKey) {
		StateListDrawable drawable = new StateListDrawable();
		// Pressed is added before selected, so a view that is both pressed and selected shows the
		// pressed colour.
		if (pressedKey != null) {
			drawable.addState(PRESSED, new ColorDrawable(getColor(pressedKey)));
		}
		if (selectedKey != null) {
			drawable.addState(SELECTED, new ColorDrawable(getColor(selectedKey)));
		}
		// The wildcard matches every state, so it must come last; anything added after it would
		// never show.
		drawable.addState(StateSet.WILD_CARD, new ColorDrawable(getColor(normalKey)));
		return drawable;
	}

	/** A rounded button background; cornerRadiusResId is a dimension resource, or 0 for square corners. */
	public Drawable getButtonRoundedBackgroundDrawable(String normalKey, String pressedKey, String selectedKey,
			String focusedKey, int cornerRadiusResId) {
		StateListDrawable drawable = new StateListDrawable();
		// Every key is looked up, so a null or unknown key gives a transparent rounded layer for
		// that state.
		drawable.addState(PRESSED, rounded(getColor(pressedKey), cornerRadiusResId));
		drawable.addState(SELECTED, rounded(getColor(selectedKey), cornerRadiusResId));
		drawable.addState(FOCUSED, rounded(getColor(focusedKey), cornerRadiusResId));
		drawable.addState(StateSet.WILD_CARD, rounded(getColor(normalKey), cornerRadiusResId));
		return drawable;
	}

	public Drawable getButtonRoundedBackgroundDrawableAutoPressed(String colorKey, int cornerRadiusResId) {
		int color = getColor(colorKey);
		StateListDrawable drawable = new StateListDrawable();
		// The pressed colour is derived from the base colour, as getPressedColor shows.
		drawable.addState(PRESSED, rounded(getPressedColor(color), cornerRadiusResId));
		drawable.addState(StateSet.WILD_CARD, rounded(color, cornerRadiusResId));
		return drawable;
	}

	public void removeDefaultListSeparatorColor(ListView listView) {
		listView.setDivider(null);
		listView.setDividerHeight(0);
	}

	private GradientDrawable rounded(int color, int cornerRadiusResId) {
		GradientDrawable drawable = new GradientDrawable();
		drawable.setColor(color);
		// 0 means square corners with no resource lookup. Any other value must be a dimension
		// resource id, read in pixels.
		drawable.setCornerRadius(cornerRadiusResId == 0 ? 0 : context.getResources().getDimension(cornerRadiusResId));
		return drawable;
	}
}
