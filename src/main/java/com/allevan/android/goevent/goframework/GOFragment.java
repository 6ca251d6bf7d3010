package com.allevan.android.goevent.goframework;

import com.allevan.android.goevent.gcframework.GCFragment;
import com.allevan.android.goevent.root.mobile.menubar.MenuBar;
import com.allevan.android.goevent.root.mobile.menubar.MenuBarOwner;

/**
 * A screen of the app, shown in a GOBaseActivity or a GCOneFragmentActivity.
 */
public abstract class GOFragment extends GCFragment {

	/** Called after an over-the-air update changed the data or the design images. */
	public void refreshAtferOTA() {
	}

	/** The host's menu bar, or null. */
	public MenuBar getMenuBar() {
		return getActivity() instanceof MenuBarOwner ? ((MenuBarOwner) getActivity()).getMenuBar() : null;
	}

	/** The screen's name for the metrics, or null for none. */
	public String getMetricsViewName() {
		return null;
	}
}
