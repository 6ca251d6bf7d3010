/*
 * Checks that GOLocaleManager.setPreferedLanguageToOSLocale follows the OS language only when the
 * app has that language. French leaves the open database untouched. English closes it, sets
 * language 0 with an "en" locale, and logs a change metric under the GOMetrics tag, while the
 * config and text managers still answer afterwards.
 */
package com.allevan.android.goevent.goframework.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import com.allevan.android.goevent.goframework.sqlite.GOSQLiteProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class GOLocaleManagerTest {

	@Test
	public void switchingToTheOsLanguageResetsTheDatabaseAndReinitsTheManagers() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The singleton keeps the application of the first test that made it.
		Field instance = GOLocaleManager.class.getDeclaredField("instance");
		instance.setAccessible(true);
		// Nulling the private static field makes the next from(app) build a fresh manager around
		// this test's application.
		instance.set(null, null);
		SQLiteDatabase db = GOSQLiteProvider.getInstance(app).getDatabase();
		// The key starts unset, so the 2 read after the switch can only come from the row inserted
		// next.
		assertNull(GOConfigManager.from(app).getString("discover_sortorder"));
		db.execSQL("INSERT INTO AppConfiguration (config_key, value) VALUES ('discover_sortorder', '2')");

		Locale.setDefault(Locale.FRENCH);
		GOLocaleManager.from(app).setPreferedLanguageToOSLocale();
		assertTrue("a language that the app lacks changes nothing", db.isOpen());

		Locale.setDefault(Locale.ENGLISH);
		GOLocaleManager.from(app).setPreferedLanguageToOSLocale();
		// A closed handle shows that the database was reset; the asserts below show that the
		// managers still answer after it, the config one with the row written before the switch.
		assertFalse(db.isOpen());
		assertEquals(0, GOLocaleManager.from(app).getLanguage());
		assertEquals("en", GOLocaleManager.from(app).getLocale().getLanguage());
		assertEquals(2, GOConfigManager.from(app).getInt("discover_sortorder"));
		assertEquals("Back", GOTextManager.from(app).getString(100101));
		assertTrue(ShadowLog.getLogsForTag("GOMetrics").toString().contains("user_settings_language/change/eng"));
	}
}
