/*
 * Sends analytics events, views, errors and user data to Logcat under one tag. Other managers use
 * sendEvent, for example for favourites and beacons.
 */
package com.allevan.android.goevent.goframework.manager;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

/**
 * Analytics of the app. The analytics service is not rebuilt: events, views and errors go to the log.
 */
public class GOMetricsManager {

	private static final String TAG = "GOMetrics";

	private static GOMetricsManager instance;

	private final Context context;

	public static GOMetricsManager from(Context context) {
		if (instance == null || instance.context != context.getApplicationContext()) {
			instance = new GOMetricsManager(context.getApplicationContext());
		}
		return instance;
	}

	private GOMetricsManager(Context context) {
		this.context = context;
	}

	/**
	 * A static shortcut for callers without an instance. It logs a "url" / "clic" event labelled
	 * with the URL.
	 */
	public static void sendMetricsForUrlClicked(Context context, String url) {
		from(context).sendEvent("url", "clic", url, null);
	}

	public void setupSegmentIO() {
		Log.i(TAG, "analytics: not rebuilt, events are logged");
	}

	/** Uncaught exceptions of the current thread are logged, then handled as before. */
	public void setDefaultUncaughtExceptionHandlerToCurrentThread() {
		// The previous handler is captured first, so the new handler can pass the exception on to
		// it. Calling this twice wraps twice, so each exception is logged twice.
		final Thread.UncaughtExceptionHandler previous = Thread.currentThread().getUncaughtExceptionHandler();
		Thread.currentThread().setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread thread, Throwable throwable) {
				Log.e(TAG, "uncaught exception in " + thread.getName(), throwable);
				// After logging, the previous handler still runs, so the thread's usual handling
				// still happens.
				if (previous != null) {
					previous.uncaughtException(thread, throwable);
				}
			}
		});
	}

	public void sendEvent(String category, String action, String label, Bundle properties) {
		// A null properties bundle adds nothing to the log line. A null label is printed as
		// "null".
		Log.i(TAG, "event " + category + "/" + action + "/" + label + (properties != null ? " " + properties : ""));
	}

	public void sendUserEvent(String name, Bundle properties) {
		Log.i(TAG, "user event " + name + " " + properties);
	}

	public void sendView(String path) {
		Log.i(TAG, "view " + path);
	}

	public void sendException(String description, boolean fatal) {
		Log.i(TAG, (fatal ? "fatal " : "") + "exception " + description);
	}

	public void setUserProperties(Bundle properties) {
		Log.i(TAG, "user properties " + properties);
	}

	public void restartSession() {
		Log.i(TAG, "session restarted");
	}
}
