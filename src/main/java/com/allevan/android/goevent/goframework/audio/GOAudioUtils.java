/*
 * Derives an integer playback session id from an audio URL.
 */
package com.allevan.android.goevent.goframework.audio;

/**
 * Audio helpers.
 */
public class GOAudioUtils {

	/** The id of the playback session of an audio URL, the same for the same URL. */
	public static int getSessionID(String url) {
		// A null URL maps to 0, and equal strings always share a hash.
		return url == null ? 0 : url.hashCode();
	}
}
