/*
 * The worker side of loading a playlist. onHandleIntent reads the stream URL from the intent
 * extras and asks the subclass's getGCAudioTrackItems for the tracks. It then posts the outcome,
 * with the original extras, to GOAudioManager.onPlaylistLoaded on the main thread. If the subclass
 * returns null without throwing, both the list and the error arrive as null.
 */
package com.allevan.android.goevent.modules.base.audio;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.allevan.android.goevent.gcframework.util.GCSyncService;
import com.allevan.android.goevent.goframework.audio.GOAudioTrackItem;
import com.allevan.android.goevent.goframework.manager.GOAudioManager;

import java.util.ArrayList;

/**
 * Fetches the tracks of a stream URL (extra args.AUDIO_URL of the intent from
 * AudioUtils.getSyncingIntent) on its worker, and hands them, or what went wrong, to the player
 * on the main thread.
 */
public abstract class AbstractAudioPlaylistService extends GCSyncService {

	public AbstractAudioPlaylistService(String name) {
		super(name);
	}

	public abstract ArrayList<GOAudioTrackItem> getGCAudioTrackItems(String streamUrl) throws Exception;

	@Override
	protected void onHandleIntent(Intent intent) {
		final Bundle args = intent.getExtras();
		ArrayList<GOAudioTrackItem> items = null;
		Exception error = null;
		try {
			// A missing URL extra reaches the subclass as null. Any exception is caught, so the
			// manager is told in every case, with items left null.
			items = getGCAudioTrackItems(args.getString("com.allevan.android.goevent.args.AUDIO_URL"));
		} catch (Exception e) {
			Log.e(getClass().getSimpleName(), "No tracks", e);
			error = e;
		}
		final Context context = getApplicationContext();
		// Final copies let the anonymous Runnable capture the outcome.
		final ArrayList<GOAudioTrackItem> loaded = items;
		final Exception failure = error;
		// Posting to the main looper makes onPlaylistLoaded run on the main thread, which also
		// runs the fragments that read the same manager.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				GOAudioManager.from(context).onPlaylistLoaded(args, loaded, failure);
			}
		});
	}
}
