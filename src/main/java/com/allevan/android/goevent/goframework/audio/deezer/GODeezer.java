// Stand-in for the Deezer SDK's session (README, "Stand-ins"): sign-in to Deezer and its player are
// not rebuilt, so the session is never connected and Deezer links play nothing in the app.
package com.allevan.android.goevent.goframework.audio.deezer;

import android.content.Context;

public class GODeezer {

	private final Context context;

	/**
	 * Keeps the given context; the class has no other state.
	 */
	public GODeezer(Context context) {
		this.context = context;
	}
}
