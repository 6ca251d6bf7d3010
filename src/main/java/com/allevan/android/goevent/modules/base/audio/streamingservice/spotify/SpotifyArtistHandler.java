/*
 * Reads an artist's top-tracks answer, whose tracks array sits at the top level.
 */
package com.allevan.android.goevent.modules.base.audio.streamingservice.spotify;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * An artist's top tracks.
 */
public class SpotifyArtistHandler extends AbstractSpotifyHandler {

	public SpotifyArtistHandler(boolean userIsPremium) {
		super(userIsPremium);
	}

	@Override
	protected JSONArray getTracks(JSONObject answer) throws Exception {
		// Its entries are track objects, so the base getTrack applies.
		return answer.getJSONArray("tracks");
	}
}
