/*
 * Holds the per-activity behaviour that a GCFragmentActivity hands over through matching lifecycle
 * and event methods. These cover finishing on the home button, dropping the window background,
 * sending a view metric on each resume, a slide-up transition for modal intents and a lookup of
 * the audio service. The activity is only used inside these calls, never in the constructor.
 */
package com.allevan.android.goevent.goframework;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.gcframework.GCFragmentActivity;
import com.allevan.android.goevent.goframework.manager.GOAudioManager;
import com.allevan.android.goevent.goframework.manager.GOMetricsManager;

/**
 * The services that every activity shares: home button, screen metrics, window background and
 * modal transitions. Made with the activity, before it has a context, so it uses it only later.
 */
public class GOActivityHandler {

	private final GCFragmentActivity activity;

	public GOActivityHandler(GCFragmentActivity activity) {
		this.activity = activity;
	}

	public void onCreate(Bundle savedInstanceState) {
	}

	public boolean onOptionsItemSelected(MenuItem menuItem) {
		if (menuItem.getItemId() == android.R.id.home) {
			activity.finish();
			return true;
		}
		return false;
	}

	public void onContentChanged() {
		// The content covers the whole window, so the window background need not be drawn.
		if (activity.onFastBackgroundDrawingRequested()) {
			activity.getWindow().setBackgroundDrawable(null);
		}
	}

	public void onStart() {
	}

	public void onResume() {
		// Only an activity that also implements GOBaseActivity has a metrics name; any other
		// activity sends nothing. The metric is sent on every resume, so coming back to the screen
		// counts again.
		if (activity instanceof GOBaseActivity) {
			String name = ((GOBaseActivity) activity).getMetricsViewName();
			// Both null and the NO_ANALYTICS marker mean the screen is not reported.
			if (name != null && !"NO_ANALYTICS".equals(name)) {
				GOMetricsManager.from(activity).sendView(name);
			}
		}
	}

	public void onPause() {
	}

	public void onStop() {
	}

	public void onDestroy() {
	}

	public boolean onSearchRequested() {
		return false;
	}

	public void startActivity(Intent intent) {
		if (intent.getBooleanExtra("com.allevan.android.goevent.gcframework.extra.PRESENT_AS_MODAL", false)) {
			// overridePendingTransition only takes effect when it is called just after an activity
			// is started. Without the extra, the default transition stays.
			activity.overridePendingTransition(R.anim.push_in_from_bottom, R.anim.stay_fixed);
		}
	}

	public void startActivityForResult(Intent intent, int requestCode) {
		// Uses the same transition rule as startActivity; the request code plays no part.
		startActivity(intent);
	}

	public Object getGoeventService(String name) {
		// Only the name audio is known; any other name gives null.
		return "audio".equals(name) ? GOAudioManager.from(activity) : null;
	}
}
