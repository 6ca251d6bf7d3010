/*
 * Holds the text view of a day's header, reusing the shared header layout with its image hidden so
 * the row shows only the day's text.
 */
package com.allevan.android.goevent.modules.base.discover.holders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.allevan.android.goevent.R;

/**
 * A day's header (layout discover_header): its text alone.
 */
public class DiscoverDailyHeaderHolder extends RecyclerView.ViewHolder {

	private final TextView text;

	public DiscoverDailyHeaderHolder(View view) {
		super(view);
		text = (TextView) view.findViewById(R.id.text);
		// GONE takes the image out of layout, so it leaves no empty space.
		view.findViewById(R.id.image).setVisibility(View.GONE);
	}

	public TextView getText() {
		return text;
	}
}
