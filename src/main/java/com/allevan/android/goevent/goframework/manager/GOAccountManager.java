/*
 * Keeps the favourite-sharing switch in the app's private shared preferences, through one instance
 * per application context.
 */
package com.allevan.android.goevent.goframework.manager;

import android.content.Context;

import com.allevan.android.goevent.goframework.util.GOUtils;

/**
 * The user's account settings. Sign-in is not rebuilt, so the settings stay on the device.
 */
public class GOAccountManager {

	private static GOAccountManager instance;

	private final Context context;

	public static GOAccountManager from(Context context) {
		// A new instance is made when the application context changes. Holding the application
		// context avoids keeping an activity alive.
		if (instance == null || instance.context != context.getApplicationContext()) {
			instance = new GOAccountManager(context.getApplicationContext());
		}
		return instance;
	}

	private GOAccountManager(Context context) {
		this.context = context;
	}

	public boolean isFavoriteSharingActivated() {
		// Returns false when the switch has never been set.
		return context.getSharedPreferences(GOUtils.SHARED_PREFS, Context.MODE_PRIVATE).getBoolean(GOUtils.getShareFavoritesKey(), false);
	}

	/** synchronize asks to send the setting to the account server, which is not rebuilt. */
	public void enableFavoriteSharing(boolean enabled, boolean synchronize) {
		// apply writes to disk in the background, but the next read already sees the new value in
		// memory.
		context.getSharedPreferences(GOUtils.SHARED_PREFS, Context.MODE_PRIVATE).edit().putBoolean(GOUtils.getShareFavoritesKey(), enabled).apply();
	}
}
