/*
 * Static switches read at run time: the server mode is a constant, and the screenshot mode comes
 * from a JVM system property.
 */
package com.allevan.android.goevent.goframework.util;

/**
 * How this build runs: against the production servers, and whether screenshots are being taken by
 * automation (the system property goevent.screengrab set to true).
 */
public class Build {

	public static boolean isServerProductionMode() {
		return true;
	}

	public static boolean isScreengrabMode() {
		// Boolean.getBoolean ignores case, so TRUE also counts; an unset property gives false.
		return Boolean.getBoolean("goevent.screengrab");
	}
}
