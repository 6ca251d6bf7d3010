/*
 * Shows one line of text for the audio playing in the background. It redraws that line whenever
 * refreshOnAttach is called, which the popup does each time it is shown.
 */
package com.allevan.android.goevent.modules.base.audio.popup;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.allevan.android.goevent.goframework.GOFragment;
import com.allevan.android.goevent.goframework.audio.GOAudioTrackItem;
import com.allevan.android.goevent.goframework.manager.GOAudioManager;

/**
 * The audio player's content in its popup: what plays in the background.
 */
public class AudioPlayerPopUpFragment extends GOFragment {

	private TextView current;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		current = new TextView(getActivity());
		refreshOnAttach();
		return current;
	}

	/** Shows the current audio again: the track that plays, else the stream URL. */
	public void refreshOnAttach() {
		// current is null before onCreateView, so a call that comes before the view exists does
		// nothing.
		if (current != null) {
			Bundle args = GOAudioManager.getBackgroundArgs();
			GOAudioTrackItem track = GOAudioManager.from(current.getContext()).getCurrentTrack();
			// Prefers the current track's "title - artist", falls back to the background stream's
			// URL, and shows nothing when neither exists.
			current.setText(track != null ? track.getTitle() + " - " + track.getArtist()
					: args != null ? args.getString("com.allevan.android.goevent.args.AUDIO_URL") : null);
		}
	}
}
