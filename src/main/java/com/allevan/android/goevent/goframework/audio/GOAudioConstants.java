/*
 * Names each streaming source that the audio code can tell apart, with one constant per source.
 */
package com.allevan.android.goevent.goframework.audio;

/**
 * The audio and streaming services.
 */
public class GOAudioConstants {

	public enum AudioType {
		AudioTypeQobuz,
		AudioTypeSoundcloud,
		AudioTypeDeezerLive,
		AudioTypeDeezerPlaylist,
		AudioTypeDeezerArtistLive,
		AudioTypeSpotify
	}
}
