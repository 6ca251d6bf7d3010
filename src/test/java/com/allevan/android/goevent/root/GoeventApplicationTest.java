/*
 * Checks the schedule database that the application sets up at start. The first test covers the
 * recorded versions, the file name, text loading and the set of tables and views, and checks that
 * every SELECT in Requests compiles against that schema. It then shows that a reset followed by a
 * new onCreate keeps the file and its rows. The second test shows that, after a reset, a file of a
 * higher recorded version is the one opened.
 */
package com.allevan.android.goevent.root;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.allevan.android.goevent.Requests;
import com.allevan.android.goevent.goframework.manager.GOConfigManager;
import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.allevan.android.goevent.goframework.manager.GOUpdateManager;
import com.allevan.android.goevent.goframework.sqlite.GOSQLiteProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
public class GoeventApplicationTest {

	@Test
	public void firstStartCreatesTheScheduleDatabaseAtTheBundledVersionAndTheNextStartKeepsIt() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		assertTrue(app instanceof GoeventApplication);
		// 120 is recorded for both database and images, and names the file schedule_120.sqlite
		// below.
		assertEquals(120, GOUpdateManager.from(app).getCurrentDatabaseVersion());
		assertEquals(120, GOUpdateManager.from(app).getCurrentImagesVersion());
		assertTrue(app.getDatabasePath("schedule_120.sqlite").exists());
		assertEquals("Menu", GOTextManager.from(app).getString(100100));

		SQLiteDatabase db = GOSQLiteProvider.getInstance(app).getDatabase();
		Set<String> names = new TreeSet<>();
		// android_metadata is the table that Android's SQLite layer adds to every database, so it
		// is left out.
		try (Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type IN ('table', 'view') AND name <> 'android_metadata'", null)) {
			while (cursor.moveToNext()) {
				names.add(cursor.getString(0));
			}
		}
		assertEquals(new TreeSet<>(Arrays.asList("AppConfiguration", "Artists", "ArtistsTags", "Events", "EventsTags",
				"MobileHomeScreen", "Performances", "Shows", "ShowsExtended", "ShowsTags", "Tags", "VenueTags", "Venues",
				"VenuesTags")), names);
		// Every request reads columns that the schema has (placeholders filled with plain values).
		for (Field field : Requests.class.getFields()) {
			// The fields are static, hence the null receiver.
			String sql = (String) field.get(null);
			if (sql.startsWith("SELECT")) {
				// Placeholders become plain SQL. '%1$s' becomes '2018-07-01'; "= %2$s" and "(
				// %2$s" become "= 1 = 1" and "( 1 = 1"; "(%1$s)" becomes "(1)"; any %n$d becomes
				// 1; a leftover %n$s is dropped.
				sql = sql.replace("##TAG_FILTER##", "").replace("##SORT_ORDER##", "Title,").replace("%%", "%")
						.replaceAll("'%\\d\\$s'", "'2018-07-01'").replaceAll("([(=]) %\\d\\$s", "$1 1 = 1").replaceAll("\\(%\\d\\$s\\)", "(1)")
						.replaceAll("%\\d\\$d", "1").replaceAll("%\\d\\$s", "");
				// A trailing comma left by a dropped placeholder is cut. rawQuery compiles the
				// statement, so an unknown column or table fails here.
				db.rawQuery(sql.replaceAll(",\\s*$", ""), null).close();
			}
		}

		// A row written before the reset must still be there after onCreate, which shows that the
		// second start reused the file.
		db.execSQL("INSERT INTO AppConfiguration (config_key, value) VALUES ('left_menu_open', '1')");
		GOSQLiteProvider.getInstance(app).resetDatabase();
		app.onCreate();
		assertEquals(120, GOUpdateManager.from(app).getCurrentDatabaseVersion());
		assertTrue(GOConfigManager.from(app).getBoolean("left_menu_open"));
	}

	@Test
	public void theDatabaseOfANewerVersionReplacesTheBundledOneOnReset() {
		Application app = RuntimeEnvironment.getApplication();
		GOSQLiteProvider provider = GOSQLiteProvider.getInstance(app);
		// The row added before the reset lets the query below tell this file from a fresh copy.
		provider.getDatabase().execSQL("INSERT INTO MobileHomeScreen VALUES ('2018-01-01', 'discover')");
		provider.resetDatabase();
		// The closed file is renamed to version 121, and 121 is stored as the current version, so
		// the next getDatabase opens it.
		assertTrue(app.getDatabasePath("schedule_120.sqlite").renameTo(app.getDatabasePath("schedule_121.sqlite")));
		app.getSharedPreferences("goevent", 0).edit().putInt("current_database_version_kandotrip20-2018", 121).commit();

		try (Cursor cursor = provider.getDatabase().rawQuery(Requests.HOME_SCREENS_REQUEST, null)) {
			// Two rows, the bundled one and the added one, prove the 121 file is the renamed one.
			assertEquals("the bundled row and the one added", 2, cursor.getCount());
		}
		assertEquals(121, GOUpdateManager.from(app).getCurrentDatabaseVersion());
	}
}
