/*
 * Holds fixed settings of this build that other code reads as constants instead of looking them up
 * at run time.
 */
package com.allevan.android.goevent.derivation;

/**
 * Features of this build.
 */
public class Config_Android {

	/** Names of the languages of this build, separated by commas, one for each code of BuildConfig.LANGUAGE_CODE. */
	public static final String LANGUAGES = "eng";

	public static class Features {

		/**
		 * FeatureHelper reads this mode when it builds the favourites screen's arguments.
		 */
		public static class Favorite {
			/** Favourites are shows. */
			public static final Constants.FavoriteMode MODE = Constants.FavoriteMode.Show;
		}
	}
}
