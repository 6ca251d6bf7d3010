/*
 * Reads the user's reminder settings from the notification preferences on each call, so a change
 * there is seen at once. Each call falls back to its default when the key has never been written.
 * The single instance is rebuilt whenever a context with another application context asks for it.
 */
package com.allevan.android.goevent.goframework.manager;

import android.content.Context;

import com.allevan.android.goevent.goframework.util.GOUtils;

/**
 * Reminder alerts for the favourites: on unless the user turned them off, 15 minutes before a show
 * unless the user chose another time.
 */
public class GOAlertManager {

	private static GOAlertManager instance;

	private final Context context;

	public static GOAlertManager from(Context context) {
		if (instance == null || instance.context != context.getApplicationContext()) {
			instance = new GOAlertManager(context.getApplicationContext());
		}
		return instance;
	}

	private GOAlertManager(Context context) {
		this.context = context;
	}

	public boolean areAlertsEnabled() {
		// With no stored value, alerts count as on.
		return context.getSharedPreferences(GOUtils.NOTIFICATION_PREFS, Context.MODE_PRIVATE).getBoolean(GOUtils.getNotification(), true);
	}

	/** Minutes before a show. */
	public int getAlertTimeBefore() {
		// A missing key gives 15, so an untouched setting means 15 minutes.
		return context.getSharedPreferences(GOUtils.NOTIFICATION_PREFS, Context.MODE_PRIVATE).getInt(GOUtils.getAlertTimeKey(), 15);
	}
}
