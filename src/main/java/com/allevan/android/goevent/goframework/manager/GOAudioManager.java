package com.allevan.android.goevent.goframework.manager;

import android.content.Context;
import android.os.Bundle;

/**
 * The app's audio player, as far as the home screen asks it: what plays in the background and
 * the player's status (0 none, 1 playing, 2 preparing, 3 stopped).
 */
public class GOAudioManager {

	private static GOAudioManager instance;
	private static Bundle backgroundArgs;

	private final Context context;
	private int playerStatus;

	public static GOAudioManager from(Context context) {
		if (instance == null || instance.context != context.getApplicationContext()) {
			instance = new GOAudioManager(context.getApplicationContext());
		}
		return instance;
	}

	private GOAudioManager(Context context) {
		this.context = context;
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

	/** Stops what the player plays, if anything: its status turns to stopped. */
	public void stop() {
		if (playerStatus != 0) {
			playerStatus = 3;
		}
	}
}
