/*
 * Reads a playlist answer: the entries under tracks.items each wrap their track in a "track"
 * field, so both lookups are overridden.
 */
package com.allevan.android.goevent.modules.base.audio.streamingservice.spotify;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A playlist: its entries, each holding a track.
 */
public class SpotifyPlaylistHandler extends AbstractSpotifyHandler {

	public SpotifyPlaylistHandler(boolean userIsPremium) {
		super(userIsPremium);
	}

	@Override
	protected JSONArray getTracks(JSONObject answer) throws Exception {
		return answer.getJSONObject("tracks").getJSONArray("items");
	}

	@Override
	protected JSONObject getTrack(JSONArray tracks, int index) throws Exception {
		// An entry whose track is null or absent throws, which fails the whole playlist.
		return tracks.getJSONObject(index).getJSONObject("track");
	}
}
