/*
 * Turns a Spotify stream URL into a list of playable track items for the playlist service.
 * getGCAudioTrackItems first makes sure a client token is stored, fetching one and saving it to
 * shared preferences when neither token check passes. It then sends an authenticated request for
 * the URL and passes the body to the handler that matches the URL kind. filterPlayableTracks trims
 * the result, and clearClientToken blanks the stored token when fetching it fails.
 */
package com.allevan.android.goevent.modules.base.audio.streamingservice.spotify;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.allevan.android.goevent.goframework.audio.GOAudioTrackItem;
import com.allevan.android.goevent.goframework.audio.spotify.GOSpotify;
import com.allevan.android.goevent.goframework.util.GOUtils;
import com.allevan.android.goevent.modules.base.audio.AbstractAudioPlaylistService;
import com.allevan.android.goevent.modules.base.audio.AudioPlayerException;
import com.squareup.okhttp.Response;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;

public class SpotifyService extends AbstractAudioPlaylistService {

	private static final String tag = SpotifyService.class.getSimpleName();
	
	public SpotifyService() {
		super(tag);
	}

	@Override
	public ArrayList<GOAudioTrackItem> getGCAudioTrackItems(String streamUrl) throws Exception {

		Context context = getApplicationContext();
		
		// Invalid token, get a new one
		if (!GOSpotify.isTokenValid(context) && !GOSpotify.isClientTokenValid(context)) {
		
			// execute() is synchronous, so the token request blocks the calling thread.
			Response response = getHttpClient().newCall(GOSpotify.getRequestClientToken()).execute();
			if (response.isSuccessful()) {
				JSONObject json = new JSONObject(response.body().string());
				try {
					String accessToken = json.getString("access_token");
					// The stored expiry is set five minutes early so the token is renewed before
					// it lapses; for expires_in 3600 it is now plus 3,600,000 minus 300,000 ms,
					// which is 55 minutes ahead.
					long expiration = System.currentTimeMillis()+(json.getLong("expires_in")*1000) - 5*60*1000; // last 5 min
					
					SharedPreferences.Editor editor = context.getSharedPreferences(GOUtils.SHARED_PREFS, Context.MODE_PRIVATE).edit();
					editor.putString(GOUtils.getSpotifyClientAccessToken(), accessToken);
					editor.putLong(GOUtils.getSpotifyClientTokenExpiration(), expiration);
					
					editor.commit();
				} catch (Exception e) {
					clearClientToken(context);
					Log.e("Token app", "Exception", e);
				}
			} else {
				clearClientToken(context);
				response.body().close();
				throw new RuntimeException("Http error " + response.code() + " " + response.message());
			} 
		}
		
		String requestURL = GOSpotify.computeUrl(streamUrl, context);
		Response response = getHttpClient().newCall(GOSpotify.getAuthenticatedRequest(requestURL, context).build()).execute();
		if (response.isSuccessful()) {
			final String resp = response.body().string();
			
			ArrayList<GOAudioTrackItem> items;
			
			// Each handler gets the premium flag and the same body; a URL that matches none of the
			// four kinds gives an empty list, which the check below turns into an exception.
			if (GOSpotify.isAlbumUrl(streamUrl)) {
				items = new SpotifyAlbumHandler(GOSpotify.isUserPremium(this)).parseAndGet(streamUrl, resp);
			} else if (GOSpotify.isTrackUrl(streamUrl)) {
				items = new SpotifyTrackHandler(GOSpotify.isUserPremium(this)).parseAndGet(streamUrl, resp);
			} else if (GOSpotify.isArtistUrl(streamUrl)) {
				items = new SpotifyArtistHandler(GOSpotify.isUserPremium(this)).parseAndGet(streamUrl, resp);
			} else if (GOSpotify.isPlaylistUrl(streamUrl)) {
				items = new SpotifyPlaylistHandler(GOSpotify.isUserPremium(this)).parseAndGet(streamUrl, resp);

			} else {
				items = new ArrayList<>();
			}
			if (items == null || items.size() == 0) {
				throw new AudioPlayerException("No tracks available", 0, 112, 101108);
			}
			ArrayList<GOAudioTrackItem> tracksToPlay = filterPlayableTracks(items);
			// Only non-premium users get an error when every track lacks a URL; for premium users
			// an empty list is returned as is.
			if (!GOSpotify.isUserPremium(this) && tracksToPlay.size() == 0) {
				throw new AudioPlayerException("No previews available", 0, 101116, 106316);
			}

			return tracksToPlay;
			
		} else {
			response.body().close();
			throw new RuntimeException("Http error " + response.code()+" "+response.message());
		} 
	}

	/**
	 * Removes in place every track whose URL is null or empty and returns the same list object, so
	 * the caller's list changes.
	 */
	private ArrayList<GOAudioTrackItem> filterPlayableTracks(ArrayList<GOAudioTrackItem> tracks) {
		Iterator<GOAudioTrackItem> iterator = tracks.iterator();
		while (iterator.hasNext()) {
			String audioURL = iterator.next().getTrackUrl();
			if (TextUtils.isEmpty(audioURL)) {
				iterator.remove();
			}
		}
		return tracks;
	}

	/**
	 * Writes an empty token and expiry 0 with a synchronous commit, so the stored expiry lies in
	 * the past.
	 */
	private void clearClientToken(Context context) {
		SharedPreferences.Editor editor = context.getSharedPreferences(GOUtils.SHARED_PREFS, Context.MODE_PRIVATE).edit();
		editor.putString(GOUtils.getSpotifyClientAccessToken(), "");
		editor.putLong(GOUtils.getSpotifyClientTokenExpiration(), 0);
		editor.commit();
	}
}
