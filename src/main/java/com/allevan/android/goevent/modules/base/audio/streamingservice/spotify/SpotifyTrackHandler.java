/*
 * Treats a single-track answer as a one-element array, so the base loop parses it like the other
 * answers.
 */
package com.allevan.android.goevent.modules.base.audio.streamingservice.spotify;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A track alone.
 */
public class SpotifyTrackHandler extends AbstractSpotifyHandler {

	public SpotifyTrackHandler(boolean userIsPremium) {
		super(userIsPremium);
	}

	@Override
	protected JSONArray getTracks(JSONObject answer) throws Exception {
		// The answer object itself is the one track.
		return new JSONArray().put(answer);
	}
}
