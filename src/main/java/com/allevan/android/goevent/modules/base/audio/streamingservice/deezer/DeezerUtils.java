/*
 * Two regex checks over the whole URL, one for radios and one for artist radios.
 */
package com.allevan.android.goevent.modules.base.audio.streamingservice.deezer;

import java.util.regex.Pattern;

/**
 * The kinds of Deezer links: a radio (deezer.com/radio-<id> or /radio/<id>), an artist's radio
 * (deezer.com/artist/<id>/radio); any other Deezer link is a playlist. A language segment such as
 * /fr/ may come first.
 */
public class DeezerUtils {

	private static final Pattern radioPattern = Pattern.compile(".*deezer\\.com/([a-z]{2}/)?radio[-/]\\d+.*");
	/**
	 * For example, deezer.com/fr/artist/27/radio matches, while an artist page without /radio does
	 * not.
	 */
	private static final Pattern radioArtistPattern = Pattern.compile(".*deezer\\.com/([a-z]{2}/)?artist/\\d+/radio.*");

	public static boolean isRadioUrl(String url) {
		return radioPattern.matcher(url).matches();
	}

	public static boolean isRadioArtistUrl(String url) {
		return radioArtistPattern.matcher(url).matches();
	}
}
