/*
 * Plays a list of tracks in order with one MediaPlayer at a time. play starts a syncing service
 * and sets the status to preparing. The service returns the tracks through onPlaylistLoaded, which
 * starts the first one. onPrepared, onCompletion and onError then move from track to track or
 * stop. The static backgroundArgs marks the stream that is current. Every status change goes
 * through setPlayerStatus, so each change also sends a broadcast whose ID is derived from that
 * stream's URL.
 */
package com.allevan.android.goevent.goframework.manager;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.allevan.android.goevent.goframework.audio.GOAudioConstants;
import com.allevan.android.goevent.goframework.audio.GOAudioTrackItem;
import com.allevan.android.goevent.goframework.audio.GOAudioUtils;
import com.allevan.android.goevent.modules.base.audio.AudioUtils;

import java.io.IOException;
import java.util.ArrayList;

/**
 * The app's audio player: plays the tracks of a stream URL (the background args AUDIO_TYPE and
 * AUDIO_URL) one after the other with Android's MediaPlayer, and tells the app its status (0 none,
 * 1 playing, 2 preparing, 3 stopped or paused) with the PLAYBACK_STATE_CHANGED broadcast.
 */
public class GOAudioManager implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

	private static final String ARGS_AUDIO_TYPE = "com.allevan.android.goevent.args.AUDIO_TYPE";
	private static final String ARGS_AUDIO_URL = "com.allevan.android.goevent.args.AUDIO_URL";

	private static GOAudioManager instance;
	/**
	 * Static, so hasItems and getBackgroundArgs answer without an instance; it stays set after
	 * stop, and only play replaces it.
	 */
	private static Bundle backgroundArgs;

	private final Context context;
	/**
	 * Starts at 0 and is only ever changed by setPlayerStatus.
	 */
	private int playerStatus;
	private ArrayList<GOAudioTrackItem> items;
	private Exception error;
	/**
	 * -1 while no track has been picked; getCurrentTrack then gives null.
	 */
	private int currentIndex = -1;
	/**
	 * Non-null only between playTrack and release, so it is also the test in isHandlingPause.
	 */
	private MediaPlayer mediaPlayer;
	/**
	 * Set only by pause, and cleared by resume and release, so resume works only on a player
	 * paused since its last release.
	 */
	private boolean paused;

	public static GOAudioManager from(Context context) {
		// A context from another application gets a fresh instance, which also clears
		// backgroundArgs.
		if (instance == null || instance.context != context.getApplicationContext()) {
			instance = new GOAudioManager(context.getApplicationContext());
		}
		return instance;
	}

	private GOAudioManager(Context context) {
		this.context = context;
		// another application is another process: nothing plays in it yet
		backgroundArgs = null;
	}

	/** The arguments of what the player plays in the background (its AUDIO_URL), or null. */
	public static Bundle getBackgroundArgs() {
		return backgroundArgs;
	}

	/** Whether the player has something to play. */
	public static boolean hasItems() {
		return backgroundArgs != null;
	}

	public int getPlayerStatus() {
		return playerStatus;
	}

	/** The tracks of what plays, null while they are fetched or when they could not be. */
	public ArrayList<GOAudioTrackItem> getItems() {
		return items;
	}

	/** Why the tracks of what plays could not be fetched, or null. */
	public Exception getError() {
		return error;
	}

	public GOAudioTrackItem getCurrentTrack() {
		return currentIndex >= 0 && items != null ? items.get(currentIndex) : null;
	}

	/** Whether what plays can be paused: a track of the player. */
	public boolean isHandlingPause() {
		return mediaPlayer != null;
	}

	/**
	 * Plays the stream of the args (AUDIO_TYPE, AUDIO_URL): fetches its tracks, then plays them.
	 * A service that the app has no player for plays nothing; for Qobuz the streaming popup then
	 * offers its own app.
	 */
	public void play(Bundle args) {
		GOAudioConstants.AudioType type = (GOAudioConstants.AudioType) args.getSerializable(ARGS_AUDIO_TYPE);
		Intent intent = AudioUtils.getSyncingIntent(context, type, args.getString(ARGS_AUDIO_URL));
		// A null intent means no player exists for this type; the current playback and state are
		// then left as they are.
		if (intent == null) {
			// This one audio type still gets a local broadcast, so an in-app receiver can offer
			// its own app instead.
			if (type == GOAudioConstants.AudioType.AudioTypeQobuz) {
				LocalBroadcastManager.getInstance(context).sendBroadcast(
						withCategories(new Intent("com.allevan.android.goevent.gcframework.audio.action.STREAMING_QOBUZ_POPUP")));
			}
			return;
		}
		// The old track is released first, so two streams never sound together.
		release();
		backgroundArgs = args;
		// The old tracks and error are dropped before the new fetch, so getItems reads null until
		// onPlaylistLoaded runs.
		items = null;
		error = null;
		currentIndex = -1;
		// Status 2 is what onPlaylistLoaded later checks to decide whether to start playing.
		setPlayerStatus(2);
		context.startService(intent);
	}

	/** The tracks of a stream, or why there are none, from its AbstractAudioPlaylistService. */
	public void onPlaylistLoaded(Bundle args, ArrayList<GOAudioTrackItem> items, Exception error) {
		// another stream was asked for meanwhile
		if (backgroundArgs == null || !TextUtils.equals(args.getString(ARGS_AUDIO_URL), backgroundArgs.getString(ARGS_AUDIO_URL))) {
			return;
		}
		// stopped while the tracks were fetched: they stay, and nothing plays
		boolean waiting = playerStatus == 2;
		this.items = items;
		this.error = error;
		if (items != null && !items.isEmpty() && waiting) {
			playTrack(0);
		} else {
			// Null or empty tracks also end here, so listeners get status 3 with getError telling
			// why.
			setPlayerStatus(3);
		}
	}

	/** Plays the track at index of the stream's tracks. */
	public void playTrack(int index) {
		release();
		currentIndex = index;
		mediaPlayer = new MediaPlayer();
		// The listeners are set before prepareAsync, so onPrepared cannot be missed.
		mediaPlayer.setOnPreparedListener(this);
		mediaPlayer.setOnCompletionListener(this);
		mediaPlayer.setOnErrorListener(this);
		try {
			mediaPlayer.setDataSource(items.get(index).getTrackUrl());
			mediaPlayer.prepareAsync();
			setPlayerStatus(2);
		} catch (IOException e) {
			// If the data source fails, the player is released, so isHandlingPause turns false and
			// the status becomes 3.
			Log.e(GOAudioManager.class.getSimpleName(), "Cannot play " + items.get(index).getTrackUrl(), e);
			release();
			setPlayerStatus(3);
		}
	}

	public void pause() {
		// Only a playing track can be paused. While preparing (status 2), this does nothing.
		if (playerStatus == 1) {
			mediaPlayer.pause();
			paused = true;
			setPlayerStatus(3);
		}
	}

	/** Plays the paused track on. */
	public void resume() {
		// A stop releases the player and clears paused, so resume after stop does nothing.
		if (paused) {
			mediaPlayer.start();
			paused = false;
			setPlayerStatus(1);
		}
	}

	/** Stops what plays; with nothing to play, nothing changes. */
	public void stop() {
		// backgroundArgs is kept, so the stream can still be seen through getBackgroundArgs and
		// hasItems.
		if (backgroundArgs != null) {
			release();
			setPlayerStatus(3);
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		// Called by MediaPlayer once prepareAsync finishes. Playback starts at once, with no
		// further check.
		mp.start();
		setPlayerStatus(1);
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// Tracks advance one by one. After the last track, for example index 2 of 3, stop is
		// called.
		if (currentIndex + 1 < items.size()) {
			playTrack(currentIndex + 1);
		} else {
			stop();
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		// Returning true tells MediaPlayer the error is handled, so onCompletion is not called
		// after it.
		Log.e(GOAudioManager.class.getSimpleName(), "Player error " + what + " " + extra);
		stop();
		return true;
	}

	private void release() {
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		// Reset even when there was no player, so a release always ends a pause.
		paused = false;
	}

	private Intent withCategories(Intent intent) {
		// Adds the package name as a category, so receivers can filter to this app's broadcasts.
		return intent.addCategory(context.getPackageName()).addCategory("com.allevan.android.goevent.gcframework.audio.category.AUDIO_SERVICE");
	}

	private void setPlayerStatus(int status) {
		playerStatus = status;
		// A global broadcast, unlike the local one for the popup. The ID is computed from a null
		// URL when nothing has been played.
		context.sendBroadcast(withCategories(new Intent("com.allevan.android.goevent.gcframework.audio.action.PLAYBACK_STATE_CHANGED"))
				.putExtra("com.allevan.android.goevent.gcframework.audio.STATUS", status)
				.putExtra("com.allevan.android.goevent.gcframework.audio.ID", GOAudioUtils.getSessionID(backgroundArgs != null ? backgroundArgs.getString(ARGS_AUDIO_URL) : null)));
	}
}
