/*
 * Runs the app's start-up in a fixed order. The locale manager is created first and the database
 * is opened. An unset images version is then set to the shipped one, every manager reloads its
 * data, and the update starts. flushManagers is public so that the same reload can be run again
 * later.
 */
package com.allevan.android.goevent.root;

import android.app.Application;
import android.util.Log;

import com.allevan.android.goevent.goframework.manager.GOAdManager;
import com.allevan.android.goevent.goframework.manager.GOConfigManager;
import com.allevan.android.goevent.goframework.manager.GOImageManager;
import com.allevan.android.goevent.goframework.manager.GOLocaleManager;
import com.allevan.android.goevent.goframework.manager.GOManager;
import com.allevan.android.goevent.goframework.manager.GOMobileHomeScreenManager;
import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.allevan.android.goevent.goframework.manager.GOUpdateManager;
import com.allevan.android.goevent.goframework.sqlite.GOSQLiteProvider;

/**
 * The app: on start it sets the language, opens the schedule database (created as the bundled
 * version on the first start), creates the managers of the data and starts its update.
 */
public class GoeventApplication extends Application {

	private static final String TAG = GoeventApplication.class.getSimpleName();

	@Override
	public void onCreate() {
		super.onCreate();
		GOLocaleManager.from(this);
		// The returned database is not kept; the call is made so that the database is opened
		// before anything below reads it.
		GOSQLiteProvider.getInstance(this).getDatabase();
		GOUpdateManager updateManager = GOUpdateManager.from(this);
		// A negative version means none has been recorded yet.
		if (updateManager.getCurrentImagesVersion() < 0) {
			// The images of the first start are those the app ships with.
			updateManager.initialiseImagesVersionToBundleVersion();
		}
		flushManagers();
		updateManager.update();
		initGCM();
	}

	/** The managers that keep data: they read it again, e.g. after an update or a language change. */
	public void flushManagers() {
		// Each manager is flushed with the application as its context, in the order getManagers
		// gives, with the locale manager first.
		for (GOManager manager : getManagers()) {
			manager.flush(this);
		}
	}

	/** Push registration is not rebuilt. */
	public void initGCM() {
		Log.i(TAG, "push registration: not rebuilt");
	}

	/** Crash reporting is not rebuilt: crashes stay in the log. */
	public void setupCrashlytics() {
		Log.i(TAG, "crash reporting: not rebuilt");
	}

	private GOManager[] getManagers() {
		return new GOManager[] {
				GOLocaleManager.from(this), GOImageManager.from(this), GOConfigManager.from(this),
				GOTextManager.from(this), GOMobileHomeScreenManager.from(this), GOAdManager.from(this)
		};
	}
}
