package com.allevan.android.goevent;

/**
 * Build settings of the app. Written by hand, as the build has no Gradle to generate it.
 */
public final class BuildConfig {
	/** ISO codes of the languages of this build, in the order of the language indexes. */
	public static final String[] LANGUAGE_CODE = { "en" };
}
