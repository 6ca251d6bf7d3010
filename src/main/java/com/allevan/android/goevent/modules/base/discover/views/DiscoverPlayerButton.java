/*
 * Stacks a centred label and a progress bar in one frame and keeps exactly one of them visible.
 * The public setters each pick a string id and pass it to show, which treats id 0 as the loading
 * state: progress visible, label hidden. Any other id hides the progress and puts that text on the
 * label. A new button starts in the stopped state with the play text.
 */
package com.allevan.android.goevent.modules.base.discover.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.goframework.manager.GOColorManager;

/**
 * The audio preview button of a discover cell: a word for play, pause or stop, or a turning
 * progress while the preview loads.
 */
public class DiscoverPlayerButton extends FrameLayout {

	private final TextView label;
	private final ProgressBar progress;

	public DiscoverPlayerButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		label = new TextView(context);
		label.setGravity(Gravity.CENTER);
		label.setTextColor(GOColorManager.from(context).getColor("button_text"));
		addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		progress = new ProgressBar(context);
		addView(progress, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// The background is a state list built from the two named colours of the colour manager.
		setBackground(GOColorManager.from(context).getStateListColorDrawable("button_background", "button_background_selected"));
		setStopped();
	}

	/** Playing: pause when the player can pause, else stop. */
	public void setPlaying(boolean canPause) {
		show(canPause ? R.string.audio_player_pause : R.string.audio_player_stop);
	}

	public void setLoading() {
		// Android resource ids are never 0, so show can read 0 as the loading state.
		show(0);
	}

	public void setStopped() {
		show(R.string.audio_player_play);
	}

	private void show(int textId) {
		// Both visibilities are set on every call, so no part of the previous state lingers. The
		// label text is only replaced when there is text to show.
		progress.setVisibility(textId == 0 ? VISIBLE : GONE);
		label.setVisibility(textId == 0 ? GONE : VISIBLE);
		if (textId != 0) {
			label.setText(textId);
		}
	}
}
