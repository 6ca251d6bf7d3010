/*
 * Reads a version number over HTTP once and compares it with the one stored in shared preferences.
 * Only when the server's number is greater does it run the subclass's fetch() and then apply().
 * The outcome is turned into the return codes of GOAbstractUpdaterTask.
 */
package com.allevan.android.goevent.goframework.ota;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
import com.allevan.android.goevent.goframework.util.GOUtils;

/**
 * A task that updates when the server's version (the content of the version file) is newer than the
 * local one (the int stored under the key in the "goevent" preferences): fetch() downloads, then
 * apply() installs the new data and stores the version.
 */
public abstract class GOVersionUpdaterChecker extends GOAbstractUpdaterTask {

	protected Context mContext;

	private final String urlLatestVersion;
	private final String urlArchive;
	private final String keyVersion;
	/** Read once, so that fetch() and apply() agree on the version. */
	private int serverVersion = -1;

	public GOVersionUpdaterChecker(Context context, String urlLatestVersion, String urlArchive, String keyVersion) {
		mContext = context;
		this.urlLatestVersion = urlLatestVersion;
		this.urlArchive = urlArchive;
		this.keyVersion = keyVersion;
	}

	@Override
	public int run() {
		try {
			// Stored 120 and server 120 give 0 with no download; with nothing stored (-1), any
			// server version of 0 or more is fetched.
			if (getServerVersion() <= getLocalVersion()) {
				return 0;
			}
			// apply() runs only when fetch() returned 1.
			if (fetch() == 1 && apply() == 1) {
				return 1;
			}
		} catch (Exception e) {
			Log.e(getLogTag(), "Update failed", e);
		}
		// Any exception, or a fetch() or apply() result other than 1, gives -2.
		return -2;
	}

	/** -1 when no version is stored. */
	protected int getLocalVersion() {
		return mContext.getSharedPreferences(GOUtils.SHARED_PREFS, Context.MODE_PRIVATE).getInt(keyVersion, -1);
	}

	protected int getServerVersion() throws IOException {
		// A negative value means not read yet, so a negative number from the server is read again
		// on each call.
		if (serverVersion < 0) {
			HttpURLConnection connection = (HttpURLConnection) new URL(urlLatestVersion).openConnection();
			connection.setUseCaches(false);
			try (InputStream in = connection.getInputStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
				// Takes the first whitespace-separated token, so 121 followed by a newline gives
				// 121; a token that is not a number throws, and run() reports that as -2.
				serverVersion = Integer.parseInt(scanner.next().trim());
			} finally {
				connection.disconnect();
			}
		}
		return serverVersion;
	}

	protected String getFetchUrl() {
		return urlArchive;
	}

	protected String getKey() {
		return keyVersion;
	}

	/** Downloads the new data: 1 on success. */
	protected abstract int fetch() throws Exception;

	/** Installs what fetch() downloaded and stores the server version: 1 on success. */
	protected abstract int apply() throws Exception;

	protected abstract String getLogTag();
}
