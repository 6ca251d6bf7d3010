/*
 * Wraps a ProgressBar in a FrameLayout. setLoading shows the bar or makes it GONE, which frees its
 * space.
 */
package com.allevan.android.goevent.gcframework.widget;

import android.app.Activity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * An action bar item that turns while its screen loads.
 */
public class LoaderActionView extends FrameLayout {

	private final ProgressBar progress;

	public LoaderActionView(Activity activity, boolean loading) {
		super(activity);
		progress = new ProgressBar(activity);
		addView(progress);
		setLoading(loading);
	}

	public void setLoading(boolean loading) {
		progress.setVisibility(loading ? VISIBLE : GONE);
	}
}
