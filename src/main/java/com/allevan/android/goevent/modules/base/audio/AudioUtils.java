/*
 * Static helpers that map an audio type to its logo drawable and to the intent that starts its
 * track-loading service.
 */
package com.allevan.android.goevent.modules.base.audio;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;

import com.allevan.android.goevent.goframework.audio.GOAudioConstants;
import com.allevan.android.goevent.goframework.manager.GOImageManager;
import com.allevan.android.goevent.modules.base.audio.streamingservice.spotify.SpotifyService;

/**
 * Audio helpers of the modules.
 */
public class AudioUtils {

	/** The logo of a streaming service: the design image streaming_logo_<service>, or null. */
	public static Drawable getStreamingServiceImage(Context context, GOAudioConstants.AudioType type) {
		// Strips the "AudioType" prefix from the enum name and lowercases the rest, so
		// AudioTypeSpotify asks for streaming_logo_spotify.
		return GOImageManager.from(context).getDesignDrawable("streaming_logo_" + type.name().substring("AudioType".length()).toLowerCase());
	}

	/**
	 * The intent of the service that fetches the tracks of a stream URL, or null when the app
	 * has no player for that service (only Spotify's is in the app).
	 */
	public static Intent getSyncingIntent(Context context, GOAudioConstants.AudioType type, String url) {
		// Every other type gives null, so callers must check before starting a service, as
		// DiscoverFragment does.
		if (type != GOAudioConstants.AudioType.AudioTypeSpotify) {
			return null;
		}
		// The URL goes under the same key that AbstractAudioPlaylistService reads back in
		// onHandleIntent.
		return new Intent(context, SpotifyService.class)
				.putExtra("com.allevan.android.goevent.args.AUDIO_TYPE", type)
				.putExtra("com.allevan.android.goevent.args.AUDIO_URL", url);
	}
}
