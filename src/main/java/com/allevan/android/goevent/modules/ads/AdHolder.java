/*
 * Looks up the views of an ad row once by id from its root view. Binding code can then reach the
 * banner image and its foreground frame, and show or hide the top separator.
 */
package com.allevan.android.goevent.modules.ads;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.allevan.android.goevent.R;

public class AdHolder {
	private View adView;
	private ImageView bannerSpace;
    private FrameLayout foreground;
    private View cellSeparator;
	
	public AdHolder(View view) {
		this.adView = view;
		this.bannerSpace = (ImageView)view.findViewById(R.id.banner_ad);
		this.foreground = (FrameLayout)view.findViewById(R.id.banner_ad_foreground);
        this.cellSeparator = view.findViewById(R.id.cell_top_separator);
	}
	
	public ImageView getBannerSpace() {
		return this.bannerSpace;
	}
	
	public FrameLayout getForeground() {
		return this.foreground;
	}

    public void setCellSeparatorVisible(boolean visible) {
        // GONE rather than INVISIBLE, so a hidden separator also gives up its space.
        this.cellSeparator.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
