/*
 * Three whole-URL regex checks on Qobuz links, built from one template that differs only in the
 * path keyword.
 */
package com.allevan.android.goevent.modules.base.audio.streamingservice.qobuz;

import java.util.regex.Pattern;

/**
 * The kinds of Qobuz links: qobuz.com/track/<id>, /album/<...>, /playlist/<id>, on any Qobuz host
 * (open., play., www.), with a store segment such as /fr-fr/ in front.
 */
public class QobuzUtils {

	private static final Pattern trackPattern = kind("track");
	private static final Pattern albumPattern = kind("album");
	private static final Pattern playlistPattern = kind("playlist");

	private static Pattern kind(String kind) {
		return Pattern.compile(".*qobuz\\.com/([a-z]{2}-[a-z]{2}/)?" + kind + "/.+");
	}

	public static boolean isTrackUrl(String url) {
		return trackPattern.matcher(url).matches();
	}

	public static boolean isAlbumUrl(String url) {
		return albumPattern.matcher(url).matches();
	}

	public static boolean isPlaylistUrl(String url) {
		return playlistPattern.matcher(url).matches();
	}
}
