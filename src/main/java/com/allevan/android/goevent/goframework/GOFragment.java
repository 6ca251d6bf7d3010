package com.allevan.android.goevent.goframework;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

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

	/** The screen's view from its layout; subclasses hook into what it holds. */
	protected View inflate(LayoutInflater inflater, int resource, ViewGroup container) {
		return inflater.inflate(resource, container, false);
	}

	/** The screen's name for the metrics, or null for none. */
	public String getMetricsViewName() {
		return null;
	}
}
