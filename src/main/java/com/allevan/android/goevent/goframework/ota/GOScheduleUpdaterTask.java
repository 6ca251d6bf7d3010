/*
 * Runs after the version check of GOVersionUpdaterChecker. fetch() streams the archive over HTTP
 * and copies the first entry named like a schedule database into a temporary file. apply() then
 * renames that file to the versioned name and stores the server version. It also makes
 * GOSQLiteProvider reopen and deletes the other schedule files.
 */
package com.allevan.android.goevent.goframework.ota;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.allevan.android.goevent.goframework.sqlite.GOSQLiteProvider;
import com.allevan.android.goevent.goframework.util.GOFileUtils;
import com.allevan.android.goevent.goframework.util.GOWebServiceUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import com.allevan.android.goevent.goframework.util.GOUtils;

/**
 * Schedule OTA task: fetch() downloads the schedule archive and unzips its schedule_<n>.sqlite into
 * a temporary file. apply() installs it as the database of the server version, stores that version,
 * and removes the databases of the other versions.
 */
public class GOScheduleUpdaterTask extends GOVersionUpdaterChecker {

	public GOScheduleUpdaterTask(Context context, String urlLatestVersion, String urlScheduleArchive, String keyVersion) {
		super(context, urlLatestVersion, urlScheduleArchive, keyVersion);
	}

	private File getTemporaryFile() {
		return mContext.getDatabasePath("schedule_ota.tmp");
	}

	@Override
	protected int fetch() throws Exception {
		File temporary = getTemporaryFile();
		// The databases folder may not exist yet.
		temporary.getParentFile().mkdirs();
		HttpURLConnection connection = (HttpURLConnection) new URL(getFetchUrl()).openConnection();
		connection.setUseCaches(false);
		try (ZipInputStream zin = new ZipInputStream(connection.getInputStream())) {
			for (ZipEntry entry = zin.getNextEntry(); entry != null; entry = zin.getNextEntry()) {
				// Only the first matching entry is copied; the rest of the archive is not read.
				if (entry.getName().matches(GOWebServiceUtils.OTA_FILE_SCHEDULE_SQLITE)) {
					try (OutputStream os = new FileOutputStream(temporary)) {
						byte buf[] = new byte[8192];
						int count;
						while ((count = zin.read(buf)) >= 0) {
							os.write(buf, 0, count);
						}
					}
					// The finally block still disconnects on this return.
					return 1;
				}
			}
		} finally {
			connection.disconnect();
		}
		Log.e(getLogTag(), "No schedule database in the archive");
		// run() turns this into -2, which ends the whole update.
		return -1;
	}

	@Override
	protected int apply() throws Exception {
		File database = mContext.getDatabasePath(String.format(Locale.US, GOWebServiceUtils.OTA_FILE_SCHEDULE_SQLIT_FORMAT, getServerVersion()));
		// When the rename fails the version is not stored, so the next run downloads again.
		if (!GOFileUtils.renameFile(getTemporaryFile(), database)) {
			Log.e(getLogTag(), "Installing the schedule database failed");
			return -1;
		}
		SharedPreferences p = mContext.getSharedPreferences(GOUtils.SHARED_PREFS, android.content.Context.MODE_PRIVATE);
		// The version is stored before the reset, because open() picks the file by the stored
		// version.
		p.edit().putInt(getKey(), getServerVersion()).commit();
		// The next getDatabase() opens the new file
		GOSQLiteProvider.getInstance(mContext).resetDatabase();

		// Every other file whose name matches the pattern is removed, whether older or newer;
		// deleteDatabase also removes its journal files.
		for (File file : database.getParentFile().listFiles()) {
			if (file.getName().matches(GOWebServiceUtils.OTA_FILE_SCHEDULE_SQLITE) && !file.equals(database)) {
				mContext.deleteDatabase(file.getName());
			}
		}
		return 1;
	}

	@Override
	protected int getOTAType() {
		return 0;
	}

	@Override
	protected String getLogTag() {
		return GOScheduleUpdaterTask.class.getSimpleName();
	}
}
