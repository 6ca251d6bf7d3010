/*
 * A RecyclerView holder that wraps its item view in an AdHolder, built once in the constructor. It
 * gives whatever binds the ad that holder's foreground and banner space views.
 */
package com.allevan.android.goevent.modules.base.discover.holders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.allevan.android.goevent.modules.ads.AdHolder;

/**
 * The banner ad row (layout banner_ad), through the lists' AdHolder.
 */
public class DiscoverAdHolder extends RecyclerView.ViewHolder {

	private final AdHolder adHolder;

	public DiscoverAdHolder(View view) {
		super(view);
		// Built once per holder, so recycled rows reuse the same AdHolder.
		adHolder = new AdHolder(view);
	}

	public FrameLayout getForeground() {
		return adHolder.getForeground();
	}

	public ImageView getBannerSpace() {
		return adHolder.getBannerSpace();
	}
}
