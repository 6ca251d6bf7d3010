/*
 * Looks up the views of one discover grid cell once, when the holder is made, and hands them out
 * through getters. The adapter that binds a row then never searches the view tree again. Every
 * field is final and is set from the inflated view's ids. A missing id leaves its field null, and
 * a view of another class makes its cast in the constructor fail.
 */
package com.allevan.android.goevent.modules.base.discover.holders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.modules.base.discover.views.DiscoverPlayerButton;

/**
 * The views of a discover cell (layout discover_cell).
 */
public class DiscoverCellHolder extends RecyclerView.ViewHolder {

	private final FrameLayout foreground;
	private final ImageView image;
	private final ImageView overlay;
	private final ImageView onAirOverlay;
	private final TextView title;
	private final TextView subtitle;
	private final View tag;
	/**
	 * The preview button draws its own play, pause, stop or loading state; the holder only hands
	 * it out.
	 */
	private final DiscoverPlayerButton playerButton;

	/**
	 * Expects a view inflated from the discover cell layout; each cast ties an id to the widget
	 * class it must be.
	 */
	public DiscoverCellHolder(View view) {
		super(view);
		foreground = (FrameLayout) view.findViewById(R.id.foreground);
		image = (ImageView) view.findViewById(R.id.image);
		overlay = (ImageView) view.findViewById(R.id.overlay);
		onAirOverlay = (ImageView) view.findViewById(R.id.on_air_overlay);
		title = (TextView) view.findViewById(R.id.title);
		subtitle = (TextView) view.findViewById(R.id.subtitle);
		tag = view.findViewById(R.id.tag_bar);
		playerButton = (DiscoverPlayerButton) view.findViewById(R.id.player_button);
	}

	public FrameLayout getForeground() {
		return foreground;
	}

	public ImageView getImage() {
		return image;
	}

	public ImageView getOverlay() {
		return overlay;
	}

	public ImageView getOnAirOverlay() {
		return onAirOverlay;
	}

	public TextView getTitle() {
		return title;
	}

	public TextView getSubtitle() {
		return subtitle;
	}

	public View getTag() {
		return tag;
	}

	public DiscoverPlayerButton getPlayerButton() {
		return playerButton;
	}
}
