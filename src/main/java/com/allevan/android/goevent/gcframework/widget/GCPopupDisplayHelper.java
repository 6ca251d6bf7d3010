/*
 * Keeps popups as hidden children of one frame and finds them by view id. It keeps at most one
 * visible by hiding every child before it shows another.
 */
package com.allevan.android.goevent.gcframework.widget;

import android.view.View;
import android.view.ViewGroup;

/**
 * Shows one popup at a time in the popup frame, each under an id.
 */
public class GCPopupDisplayHelper {

	private final ViewGroup popupFrame;

	public GCPopupDisplayHelper(ViewGroup popupFrame) {
		this.popupFrame = popupFrame;
	}

	public void addPopup(GCPopup popup, int popupId) {
		popup.setId(popupId);
		// Each popup is added hidden; only togglePopup shows it.
		popup.setVisibility(View.GONE);
		popupFrame.addView(popup);
	}

	public GCPopup getPopup(int popupId) {
		// The id must belong to a GCPopup in the frame's subtree; another view with that id fails
		// the cast.
		return (GCPopup) popupFrame.findViewById(popupId);
	}

	public boolean isPopupVisible(int popupId) {
		GCPopup popup = getPopup(popupId);
		return popup != null && popup.getVisibility() == View.VISIBLE;
	}

	/** Hides the popup when it is shown; else shows it alone, its arrow at anchorX. */
	public void togglePopup(int popupId, int anchorX) {
		// Read before hiding, because hideVisiblePopup makes every child invisible.
		boolean visible = isPopupVisible(popupId);
		hideVisiblePopup();
		GCPopup popup = getPopup(popupId);
		if (!visible && popup != null) {
			popup.setAnchorX(anchorX);
			popup.setVisibility(View.VISIBLE);
			popup.onShow();
		}
	}

	public void hideVisiblePopup() {
		for (int i = 0; i < popupFrame.getChildCount(); i++) {
			// Hides every child of the frame, popup or not.
			popupFrame.getChildAt(i).setVisibility(View.GONE);
		}
	}
}
