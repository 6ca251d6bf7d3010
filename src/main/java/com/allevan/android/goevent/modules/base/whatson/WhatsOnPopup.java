/*
 * Wraps a WhatsOnFragment in a popup. setFragment keeps the fragment and shows it, and every later
 * onShow refreshes the fragment's list so the times are current. Before setFragment is called,
 * onShow does nothing. The footer text comes from the text manager.
 */
package com.allevan.android.goevent.modules.base.whatson;

import android.app.Activity;

import com.allevan.android.goevent.gcframework.widget.GCPopup;
import com.allevan.android.goevent.goframework.manager.GOTextManager;

/**
 * The popup of the shows on now.
 */
public class WhatsOnPopup extends GCPopup {

	private WhatsOnFragment fragment;

	public WhatsOnPopup(Activity activity) {
		super(activity);
	}

	public void setFragment(WhatsOnFragment fragment, Activity activity) {
		this.fragment = fragment;
		showFragment(fragment, activity);
	}

	@Override
	public void refreshFooter() {
		footer.setText(GOTextManager.from(getContext()).getString(100102));
	}

	@Override
	protected void onShow() {
		if (fragment != null) {
			fragment.refreshWhatsOn();
		}
	}
}
