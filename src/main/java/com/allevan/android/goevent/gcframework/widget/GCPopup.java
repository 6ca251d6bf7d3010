/*
 * Builds a vertical stack in code: arrow, then content frame, then footer. Subclasses put a
 * fragment in the frame through showFragment and write the footer in refreshFooter. The
 * constructor already calls refreshFooter, before subclass fields are set, so it must not rely on
 * them.
 */
package com.allevan.android.goevent.gcframework.widget;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.allevan.android.goevent.R;

/**
 * A popup under the menu bar: an arrow that points at its button, a fragment as its content and a
 * footer.
 */
public abstract class GCPopup extends LinearLayout {

	private final View arrow;
	private final FrameLayout content;
	protected final TextView footer;

	public GCPopup(Context context) {
		super(context);
		setOrientation(VERTICAL);
		int arrowSize = getResources().getDimensionPixelSize(R.dimen.popup_arrow_size);
		arrow = new View(context);
		arrow.setBackgroundColor(Color.DKGRAY);
		// The arrow is half as tall as it is wide.
		addView(arrow, new LayoutParams(arrowSize, arrowSize / 2));
		content = new FrameLayout(context);
		// A generated id gives each popup its own container id, so the fragment transactions of
		// several popups do not collide.
		content.setId(View.generateViewId());
		content.setBackgroundColor(Color.WHITE);
		addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		footer = new TextView(context);
		footer.setBackgroundColor(Color.DKGRAY);
		footer.setTextColor(Color.WHITE);
		addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		refreshFooter();
	}

	/** Points the arrow at x, in the popup frame's coordinates. */
	public void setAnchorX(int x) {
		// Shifts by half the arrow's width so its centre, not its left edge, lands on x. For
		// example, x 300 with a 40-pixel arrow gives a translation of 280.
		arrow.setTranslationX(x - arrow.getLayoutParams().width / 2);
	}

	protected void showFragment(Fragment fragment, Activity activity) {
		// Allowing state loss keeps this from throwing after the activity has saved its state, but
		// the fragment may then be lost when the activity is recreated.
		activity.getFragmentManager().beginTransaction().replace(content.getId(), fragment).commitAllowingStateLoss();
	}

	/** Sets the footer's text in the current language. */
	public abstract void refreshFooter();

	/** Called each time the popup is shown. */
	protected void onShow() {
	}
}
