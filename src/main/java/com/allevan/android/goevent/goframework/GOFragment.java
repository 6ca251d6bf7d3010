/*
 * Base class for app screens. It reports a view metric through its MetricsComponent and opens
 * other screens either in the home activity's stack or in a new modal activity. It also reaches
 * the host's menu bar when the host owns one, and offers hooks for inflating a layout and for
 * refreshing after an over-the-air update. A subclass is reported only if it overrides
 * getMetricsViewName.
 */
package com.allevan.android.goevent.goframework;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.allevan.android.goevent.derivation.FeatureHelper;
import com.allevan.android.goevent.gcframework.GCFragment;
import com.allevan.android.goevent.goframework.manager.GOMetricsManager;
import com.allevan.android.goevent.root.mobile.MainMobileActivity;
import com.allevan.android.goevent.root.mobile.menubar.MenuBar;
import com.allevan.android.goevent.root.mobile.menubar.MenuBarOwner;

/**
 * A screen of the app, shown in a GOBaseActivity or a GCOneFragmentActivity.
 */
public abstract class GOFragment extends GCFragment {

	/** Whether the menu bar keeps its default centre; a screen that puts its own view there says no. */
	protected boolean displayDefaultLogoInMenubar = true;

	/**
	 * There is one component per fragment. It reads getMetricsViewName from this fragment, so
	 * overriding that method is enough to be reported.
	 */
	protected final MetricsComponent metricsComponent = new MetricsComponent();

	/** Sends the screen's view metric, under getMetricsViewName, unless it has none. */
	public class MetricsComponent {
		public void sendViewMetric() {
			String name = getMetricsViewName();
			// getActivity is null while the fragment is detached, so a call at that time sends
			// nothing instead of failing.
			if (name != null && !"NO_ANALYTICS".equals(name) && getActivity() != null) {
				GOMetricsManager.from(getActivity()).sendView(name);
			}
		}
	}

	/** Opens the screen clazz: pushed on the home screen, else alone in a modal activity. */
	protected void startFragment(Fragment from, Class<? extends GOFragment> clazz, Bundle args) {
		// A null class always takes the modal path, even inside MainMobileActivity.
		if (getActivity() instanceof MainMobileActivity && clazz != null) {
			((MainMobileActivity) getActivity()).pushFragment((GOFragment) from, clazz, args);
		} else {
			startActivity(FeatureHelper.createModalFragmentActivity(getActivity(), clazz, args));
		}
	}

	/** Called after an over-the-air update changed the data or the design images. */
	public void refreshAtferOTA() {
	}

	/** The host's menu bar, or null. */
	public MenuBar getMenuBar() {
		return getActivity() instanceof MenuBarOwner ? ((MenuBarOwner) getActivity()).getMenuBar() : null;
	}

	/** The screen's view from its layout; subclasses hook into what it holds. */
	protected View inflate(LayoutInflater inflater, int resource, ViewGroup container) {
		// Passing false keeps the view out of the container so the fragment manager can attach it
		// later. The container still supplies the layout parameters.
		return inflater.inflate(resource, container, false);
	}

	/** The screen's name for the metrics, or null for none. */
	public String getMetricsViewName() {
		return null;
	}
}
