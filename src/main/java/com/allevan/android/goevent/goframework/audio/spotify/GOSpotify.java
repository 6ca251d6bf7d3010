/*
 * Chooses which Spotify token to send, builds the client-credentials token request and maps a
 * Spotify link to the matching web API URL. Token values and expiry times are read from shared
 * preferences under keys that GOUtils supplies; this class never writes them. computeUrl tries the
 * kinds of link in order and extracts the id with the same pattern that recognised the link.
 */
package com.allevan.android.goevent.goframework.audio.spotify;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.allevan.android.goevent.goframework.util.GOUtils;
import com.squareup.okhttp.Credentials;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Spotify's web API: its tokens, kept in the "goevent" preferences (the user's from the sign-in,
 * the app's own client token from SpotifyService), its requests and the kinds of Spotify links,
 * as URIs (spotify:album:<id>) or web links (open.spotify.com/album/<id>).
 */
public class GOSpotify {

	private static final String CLIENT_ID = "YOUR_SPOTIFY_CLIENT_ID";
	private static final String CLIENT_SECRET = "YOUR_SPOTIFY_CLIENT_SECRET";
	private static final String TOKEN_URL = "https://accounts.spotify.com/api/token";
	private static final String API_URL = "https://api.spotify.com/v1/";

	/**
	 * Each pattern must match the whole link, because matches is used, and the id is group 1. For
	 * spotify:album:4aZ9?x the id is 4aZ9, since the id ends at the first character that is not a
	 * letter or a digit.
	 */
	private static final Pattern albumPattern = kind("album");
	private static final Pattern trackPattern = kind("track");
	private static final Pattern artistPattern = kind("artist");
	// playlists may be under their owner: spotify:user:<name>:playlist:<id>, /user/<name>/playlist/<id>
	private static final Pattern playlistPattern = kind("(?:user[:/][^:/]+[:/])?playlist");

	private static Pattern kind(String kind) {
		// kind is inserted as regular-expression text, which is how the playlist pattern adds its
		// optional owner part. The web form accepts anything before spotify.com, and the trailing
		// .* takes up query strings and any further path.
		return Pattern.compile("(?:spotify:" + kind + ":|.*spotify\\.com/" + kind + "/)([A-Za-z0-9]+).*");
	}

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(GOUtils.SHARED_PREFS, Context.MODE_PRIVATE);
	}

	private static boolean isValid(Context context, String tokenKey, String expirationKey) {
		SharedPreferences preferences = getPreferences(context);
		// A missing token and a missing expiry, which reads as 0, both count as invalid. The
		// expiry is compared as epoch milliseconds.
		return !TextUtils.isEmpty(preferences.getString(tokenKey, null))
				&& preferences.getLong(expirationKey, 0) > System.currentTimeMillis();
	}

	/** Whether the signed-in user's token is there and not expired. */
	public static boolean isTokenValid(Context context) {
		return isValid(context, GOUtils.getSpotifyAccessToken(), GOUtils.getSpotifyTokenExpiration());
	}

	/** Whether the app's client token is there and not expired. */
	public static boolean isClientTokenValid(Context context) {
		return isValid(context, GOUtils.getSpotifyClientAccessToken(), GOUtils.getSpotifyClientTokenExpiration());
	}

	public static boolean isUserPremium(Context context) {
		return getPreferences(context).getBoolean(GOUtils.getSpotifyIsPremium(), false);
	}

	/** The request of a client token with the app's credentials (client credentials grant). */
	public static Request getRequestClientToken() {
		// Credentials.basic builds the Basic header from the app's client id and secret, and the
		// body is a form holding grant_type=client_credentials.
		return new Request.Builder()
				.url(TOKEN_URL)
				.header("Authorization", Credentials.basic(CLIENT_ID, CLIENT_SECRET))
				.post(new FormEncodingBuilder().add("grant_type", "client_credentials").build())
				.build();
	}

	/** A request with the user's token while it is valid, else with the client token. */
	public static Request.Builder getAuthenticatedRequest(String url, Context context) {
		// The user token wins whenever it is valid. Otherwise the stored client token is sent as
		// it is, and its expiry is not checked here.
		String token = isTokenValid(context)
				? getPreferences(context).getString(GOUtils.getSpotifyAccessToken(), null)
				: getPreferences(context).getString(GOUtils.getSpotifyClientAccessToken(), null);
		// Returns the builder rather than a request, so callers can still add a method, a body or
		// headers before calling build.
		return new Request.Builder().url(url).header("Authorization", "Bearer " + token);
	}

	/**
	 * The web API's URL of a stream URL's tracks: the album, the track, the artist's top tracks in
	 * the user's country, or the playlist; null for any other link.
	 */
	public static String computeUrl(String streamUrl, Context context) {
		if (isAlbumUrl(streamUrl)) {
			// Example: spotify:album:4aZ9 gives albums/4aZ9 appended to API_URL.
			return API_URL + "albums/" + id(albumPattern, streamUrl);
		} else if (isTrackUrl(streamUrl)) {
			return API_URL + "tracks/" + id(trackPattern, streamUrl);
		} else if (isArtistUrl(streamUrl)) {
			// The country is the two-letter code of the device locale, so a French locale gives
			// country=FR.
			return API_URL + "artists/" + id(artistPattern, streamUrl) + "/top-tracks?country="
					+ context.getResources().getConfiguration().locale.getCountry();
		} else if (isPlaylistUrl(streamUrl)) {
			// spotify:user:<name>:playlist:7Kx gives playlists/7Kx, because the owner part sits in
			// a non-capturing group.
			return API_URL + "playlists/" + id(playlistPattern, streamUrl);
		}
		return null;
	}

	private static String id(Pattern pattern, String url) {
		Matcher matcher = pattern.matcher(url);
		// Returns null when the link does not match. computeUrl only calls this after the same
		// pattern has matched, so it never gets null there.
		return matcher.matches() ? matcher.group(1) : null;
	}

	public static boolean isAlbumUrl(String url) {
		// url must not be null, because Pattern.matcher throws on null.
		return albumPattern.matcher(url).matches();
	}

	public static boolean isTrackUrl(String url) {
		return trackPattern.matcher(url).matches();
	}

	public static boolean isArtistUrl(String url) {
		return artistPattern.matcher(url).matches();
	}

	public static boolean isPlaylistUrl(String url) {
		return playlistPattern.matcher(url).matches();
	}
}
