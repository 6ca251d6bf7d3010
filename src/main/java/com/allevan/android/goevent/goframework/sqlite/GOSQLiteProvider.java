/*
 * Keeps one open connection to the schedule database per application context and opens it lazily.
 * The file is chosen by the version that GOUpdateManager stores. When that file is missing, the
 * bundled version's file is built empty from the raw schema resource and that version is stored.
 * resetDatabase() closes the connection, so the next getDatabase() reads the version again.
 */
package com.allevan.android.goevent.goframework.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.goframework.manager.GOUpdateManager;
import com.allevan.android.goevent.goframework.util.GOWebServiceUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.Scanner;

/**
 * The schedule database: the file schedule_<version>.sqlite of the current database version. On the
 * first start it is created empty from the bundled schema, as the bundled version.
 */
public class GOSQLiteProvider {

	private static GOSQLiteProvider instance;

	private final Context context;
	private SQLiteDatabase database;

	public static synchronized GOSQLiteProvider getInstance(Context context) {
		if (instance == null || instance.context != context.getApplicationContext()) {
			if (instance != null) {
				// The old connection is closed before its instance is dropped.
				instance.resetDatabase();
			}
			instance = new GOSQLiteProvider(context.getApplicationContext());
		}
		return instance;
	}

	private GOSQLiteProvider(Context context) {
		this.context = context;
	}

	public synchronized SQLiteDatabase getDatabase() {
		// A connection that was closed elsewhere is replaced too.
		if (database == null || !database.isOpen()) {
			database = open();
		}
		return database;
	}

	/** Closes the database; the next getDatabase() opens the file of the current version. */
	public synchronized void resetDatabase() {
		if (database != null) {
			database.close();
			database = null;
		}
	}

	private SQLiteDatabase open() {
		GOUpdateManager updateManager = GOUpdateManager.from(context);
		// Before any version is stored this is -1; with no file for that version, the bundled
		// branch runs.
		File file = getDatabaseFile(updateManager.getCurrentDatabaseVersion());
		if (!file.exists()) {
			file = getDatabaseFile(GOUpdateManager.BUNDLE_VERSION);
			createBundledDatabase(file);
			// The version is stored only after the file has been built, so a failure leaves it
			// unchanged for the next try.
			updateManager.initialiseDatabaseVersionToBundleVersion();
		}
		return SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
	}

	private File getDatabaseFile(int version) {
		return context.getDatabasePath(String.format(Locale.US, GOWebServiceUtils.OTA_FILE_SCHEDULE_SQLIT_FORMAT, version));
	}

	private void createBundledDatabase(File file) {
		File temporary = new File(file.getPath() + ".tmp");
		temporary.getParentFile().mkdirs();
		// Removes whatever an earlier failed attempt left behind.
		temporary.delete();
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(temporary, null);
		try {
			db.beginTransaction();
			for (String statement : readSchema().split(";")) {
				if (!statement.trim().isEmpty()) {
					db.execSQL(statement);
				}
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			db.close();
		}
		// The file appears under its real name only when complete, with the whole schema applied
		// in one transaction.
		if (!temporary.renameTo(file)) {
			throw new IllegalStateException("Cannot create " + file);
		}
	}

	private String readSchema() {
		try (InputStream in = context.getResources().openRawResource(R.raw.schedule_schema);
				Scanner scanner = new Scanner(in, "UTF-8")) {
			// Comment lines are dropped, so that each statement starts with its keyword.
			return scanner.useDelimiter("\\A").next().replaceAll("(?m)^--.*$", "");
		} catch (IOException e) {
			throw new IllegalStateException("Cannot read the schema", e);
		}
	}
}
