/*
 * Stores the installed versions of the schedule database and of the images as ints in the app's
 * shared preferences. It sets them to the bundled version on first start, starts GOUpdateService
 * for an update, and logs how the update ended.
 */
package com.allevan.android.goevent.goframework.manager;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.allevan.android.goevent.goframework.ota.GOUpdateService;
import com.allevan.android.goevent.goframework.util.GOUtils;

/**
 * The versions of the schedule database and the images, and the end of an update.
 */
public class GOUpdateManager {

	/** The version of the data that the app ships with; the keys are those of GOUpdateService. */
	public static final int BUNDLE_VERSION = 120;
	/**
	 * Renaming a key makes its stored version read as -1, so GOSQLiteProvider falls back to the
	 * bundled database.
	 */
	private static final String DATABASE_VERSION_KEY = "current_database_version_kandotrip20-2018";
	private static final String IMAGES_VERSION_KEY = "current_image_version_kandotrip20-2018";
	private static final String TAG = GOUpdateManager.class.getSimpleName();

	private static GOUpdateManager instance;

	private final Context context;

	public static GOUpdateManager from(Context context) {
		if (instance == null || instance.context != context.getApplicationContext()) {
			instance = new GOUpdateManager(context.getApplicationContext());
		}
		return instance;
	}

	private GOUpdateManager(Context context) {
		this.context = context;
	}

	/** -1 until a version is set. */
	public int getCurrentDatabaseVersion() {
		return getPreferences().getInt(DATABASE_VERSION_KEY, -1);
	}

	public int getCurrentImagesVersion() {
		return getPreferences().getInt(IMAGES_VERSION_KEY, -1);
	}

	public void initialiseDatabaseVersionToBundleVersion() {
		// commit() writes before it returns, so a read right after it, as in
		// GOSQLiteProvider.open(), already sees the bundled version.
		getPreferences().edit().putInt(DATABASE_VERSION_KEY, BUNDLE_VERSION).commit();
	}

	public void initialiseImagesVersionToBundleVersion() {
		getPreferences().edit().putInt(IMAGES_VERSION_KEY, BUNDLE_VERSION).commit();
	}

	/** Starts the update of the schedule database and the images (GOUpdateService). */
	public void update() {
		// Returns at once; the stored versions change only when an update task writes them under
		// these keys.
		context.startService(new Intent(context, GOUpdateService.class));
	}

	public void error() {
		Log.w(TAG, "Update failed");
	}

	public void finish() {
		// Logs the versions read back from preferences, with -1 for any version never set.
		Log.i(TAG, "Update finished: schedule " + getCurrentDatabaseVersion() + ", images " + getCurrentImagesVersion());
	}

	private SharedPreferences getPreferences() {
		return context.getSharedPreferences(GOUtils.SHARED_PREFS, Context.MODE_PRIVATE);
	}
}
