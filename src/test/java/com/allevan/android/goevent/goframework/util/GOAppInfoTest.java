/*
 * Checks GOAppInfo's version strings: schedule and images at the shipped 120, the map version
 * taken from the configured maps that have a folder, and getDataVersion joining them as "S:", "I:"
 * and "M:" parts with <br /> breaks.
 */
package com.allevan.android.goevent.goframework.util;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.allevan.android.goevent.goframework.sqlite.GOSQLiteProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class GOAppInfoTest {

	@Test
	public void givesTheVersionsOfTheDataAndTheProjectName() {
		Application app = RuntimeEnvironment.getApplication();
		GOSQLiteProvider.getInstance(app).getDatabase().execSQL("INSERT INTO AppConfiguration (config_key, value) VALUES ('maps', '3,5')");
		// Of the configured maps 3 and 5, only 5 gets a folder, so the map version is 5.
		new File(GOFileUtils.getMapPathToApply(app), "5").mkdirs();

		assertEquals("120", GOAppInfo.INSTANCE.getScheduleVersion(app));
		assertEquals("120", GOAppInfo.INSTANCE.getImagesVersion(app));
		assertEquals("5", GOAppInfo.INSTANCE.getMapVersion(app));
		assertEquals("S:120 - I:120<br />M:5<br />", GOAppInfo.INSTANCE.getDataVersion(app));
		assertEquals("Goevent", GOAppInfo.INSTANCE.getProjectName(app));
	}
}
