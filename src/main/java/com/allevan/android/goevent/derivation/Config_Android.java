package com.allevan.android.goevent.derivation;

/**
 * Features of this build.
 */
public class Config_Android {

	public static class Features {

		public static class Favorite {
			/** Favourites are shows. */
			public static final Constants.FavoriteMode MODE = Constants.FavoriteMode.Show;
		}
	}
}
