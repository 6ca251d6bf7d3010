/*
 * Holds the image and foreground of the event's header, reusing the shared header layout with its
 * text hidden so only the picture shows.
 */
package com.allevan.android.goevent.modules.base.discover.holders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.allevan.android.goevent.R;

/**
 * The event's header (layout discover_header): its image alone.
 */
public class DiscoverFestivalHeaderHolder extends RecyclerView.ViewHolder {

	private final FrameLayout foreground;
	private final ImageView image;

	public DiscoverFestivalHeaderHolder(View view) {
		super(view);
		foreground = (FrameLayout) view.findViewById(R.id.foreground);
		image = (ImageView) view.findViewById(R.id.image);
		// The shared header layout also carries a text view; GONE removes it from layout so it
		// takes no room above or below the image.
		view.findViewById(R.id.text).setVisibility(View.GONE);
	}

	public FrameLayout getForeground() {
		return foreground;
	}

	public ImageView getImage() {
		return image;
	}
}
