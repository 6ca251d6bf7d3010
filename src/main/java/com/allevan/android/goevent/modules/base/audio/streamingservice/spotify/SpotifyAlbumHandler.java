/*
 * Reads an album answer, where the track objects sit under tracks.items.
 */
package com.allevan.android.goevent.modules.base.audio.streamingservice.spotify;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * An album: its tracks.
 */
public class SpotifyAlbumHandler extends AbstractSpotifyHandler {

	public SpotifyAlbumHandler(boolean userIsPremium) {
		super(userIsPremium);
	}

	@Override
	protected JSONArray getTracks(JSONObject answer) throws Exception {
		// The entries are the track objects themselves, so the base getTrack is kept.
		return answer.getJSONObject("tracks").getJSONArray("items");
	}
}
