/*
 * Turns a Spotify JSON answer into GOAudioTrackItems. Subclasses say where the track array lies
 * and how to get a track from one of its entries. parseAndGet then builds one item per track with
 * its name, its joined artists and a playable URL. The premium flag, fixed at construction,
 * decides whether that URL is the track's uri or its preview_url.
 */
package com.allevan.android.goevent.modules.base.audio.streamingservice.spotify;

import com.allevan.android.goevent.goframework.audio.GOAudioTrackItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads the tracks of a Spotify web API answer. A premium user plays the whole track (its Spotify
 * URI); any other user plays its 30-second preview, and a track without one gets no URL.
 */
public abstract class AbstractSpotifyHandler {

	private final boolean userIsPremium;

	public AbstractSpotifyHandler(boolean userIsPremium) {
		this.userIsPremium = userIsPremium;
	}

	/** The answer's track objects. */
	protected abstract JSONArray getTracks(JSONObject answer) throws Exception;

	/** The track object of an entry of getTracks. */
	protected JSONObject getTrack(JSONArray tracks, int index) throws Exception {
		return tracks.getJSONObject(index);
	}

	public ArrayList<GOAudioTrackItem> parseAndGet(String streamUrl, String json) throws Exception {
		// Malformed JSON or a missing required key throws, which fails the whole list instead of
		// skipping the track.
		JSONArray tracks = getTracks(new JSONObject(json));
		ArrayList<GOAudioTrackItem> items = new ArrayList<>();
		for (int i = 0; i < tracks.length(); i++) {
			JSONObject track = getTrack(tracks, i);
			JSONArray artists = track.getJSONArray("artists");
			StringBuilder artist = new StringBuilder();
			for (int j = 0; j < artists.length(); j++) {
				// Names are joined with a comma and a space: artists A and B give "A, B", and an
				// empty array gives an empty string.
				artist.append(j > 0 ? ", " : "").append(artists.getJSONObject(j).getString("name"));
			}
			// isNull is also true for an absent key, so a non-premium track with no preview gets a
			// null URL, while a premium track with no uri throws.
			String trackUrl = userIsPremium ? track.getString("uri")
					: (track.isNull("preview_url") ? null : track.getString("preview_url"));
			// Each item also keeps the stream URL it was loaded from.
			items.add(new GOAudioTrackItem(track.getString("name"), artist.toString(), trackUrl, streamUrl));
		}
		return items;
	}
}
