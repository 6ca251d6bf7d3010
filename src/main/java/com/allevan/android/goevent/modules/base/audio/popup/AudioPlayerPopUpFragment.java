package com.allevan.android.goevent.modules.base.audio.popup;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.allevan.android.goevent.goframework.GOFragment;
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

	/** Shows the current audio again. */
	public void refreshOnAttach() {
		if (current != null) {
			Bundle args = GOAudioManager.getBackgroundArgs();
			current.setText(args != null ? args.getString("com.allevan.android.goevent.args.AUDIO_URL") : null);
		}
	}
}
