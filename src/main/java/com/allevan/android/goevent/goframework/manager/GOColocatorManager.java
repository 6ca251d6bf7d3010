/*
 * Starts the CoLocator library with the configured server URL when three conditions hold: the URL
 * is non-empty, the user has not disabled it, and fine location is granted. It stops the library
 * when any of these fails. runningUri records what was last started, so calls that change nothing
 * do nothing.
 */
package com.allevan.android.goevent.goframework.manager;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.allevan.android.goevent.goframework.util.GOUtils;
import com.allevan.android.goevent.goframework.util.PermissionHelper;

import net.pelvevik.androidcolocator.CoLocator;

/**
 * Runs the colocation engine while the app's configuration names its server (config key
 * colocator_url), the user has not turned it off and the location permission is granted.
 */
public class GOColocatorManager {

	private static GOColocatorManager instance;

	private final Application application;
	private String runningUri;

	public static GOColocatorManager from(Application application) {
		if (instance == null || instance.application != application) {
			instance = new GOColocatorManager(application);
		}
		return instance;
	}

	private GOColocatorManager(Application application) {
		this.application = application;
	}

	/**
	 * Safe to call repeatedly, for example on each activity. The three conditions are read fresh
	 * each time.
	 */
	public void startStopIfNeeded(Activity activity) {
		String uri = GOConfigManager.from(application).getString("colocator_url");
		boolean disabled = application.getSharedPreferences(GOUtils.SHARED_PREFS, Context.MODE_PRIVATE).getBoolean(GOUtils.getColocatorDisable(), false);
		boolean permitted = Boolean.TRUE.equals(PermissionHelper.with(activity).isPermissionGranted(Manifest.permission.ACCESS_FINE_LOCATION));
		if (!TextUtils.isEmpty(uri) && !disabled && permitted) {
			// A changed URL calls start again without a stop. For example, going from URL a to URL
			// b starts with b and records b.
			if (!uri.equals(runningUri)) {
				CoLocator.start(application, uri, null, -1, null);
				runningUri = uri;
			}
		} else if (runningUri != null) {
			CoLocator.stop(application);
			runningUri = null;
		}
	}
}
