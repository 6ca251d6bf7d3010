/*
 * A popup that hosts an AudioPlayerPopUpFragment and refreshes its text each time it is shown,
 * with its footer text taken from GOTextManager.
 */
package com.allevan.android.goevent.modules.base.audio.popup;

import android.app.Activity;

import com.allevan.android.goevent.gcframework.widget.GCPopup;
import com.allevan.android.goevent.goframework.manager.GOTextManager;

/**
 * The popup of the audio player.
 */
public class AudioPlayerPopup extends GCPopup {

	private AudioPlayerPopUpFragment fragment;

	public AudioPlayerPopup(Activity activity) {
		super(activity);
	}

	public void setFragment(AudioPlayerPopUpFragment fragment, Activity activity) {
		// The fragment is kept so onShow can refresh it; if setFragment has not been called,
		// showing the popup refreshes nothing.
		this.fragment = fragment;
		showFragment(fragment, activity);
	}

	@Override
	public void refreshFooter() {
		footer.setText(GOTextManager.from(getContext()).getString(100104));
	}

	@Override
	protected void onShow() {
		// Null until setFragment runs.
		if (fragment != null) {
			fragment.refreshOnAttach();
		}
	}
}
