/*
 * Base for IntentServices that sync over HTTP. Every subclass gets the same statically held
 * OkHttpClient, so all sync services share one client and its connection pool.
 */
package com.allevan.android.goevent.gcframework.util;

import android.app.IntentService;

import com.squareup.okhttp.OkHttpClient;

/**
 * A service that syncs a screen's data from a server on its worker thread. It reports to the
 * ResultReceiver of its intent's extra "com.allevan.android.goevent.util.GCSyncService.STATUS_RECEIVER":
 * 48879 loading, 51966 done, 57005 error with the extra
 * "com.allevan.android.goevent.util.GCSyncService.ERROR_DESCRIPTION".
 */
public abstract class GCSyncService extends IntentService {

	/**
	 * Created once when the class loads and never replaced.
	 */
	private static final OkHttpClient HTTP_CLIENT = new OkHttpClient();

	public GCSyncService(String name) {
		super(name);
	}

	/** The HTTP client that the sync services share. */
	protected OkHttpClient getHttpClient() {
		return HTTP_CLIENT;
	}
}
