/*
 * Holds enums shared by the build's configuration. GOSchedulePeriod carries its own int, and
 * getValue returns that int rather than ordinal().
 */
package com.allevan.android.goevent.derivation;

/**
 * Values shared by the configuration of the app.
 */
public class Constants {

	/** What a favourite is: nothing, a show, or the artist or event itself. */
	public enum FavoriteMode {
		Disabled, Show, ArtistEvent
	}

	/** The time relative to the event; values rise with time, so that SQL orders by them. */
	public enum GOSchedulePeriod {
		/**
		 * The numbers are kept in a field, so reordering the constants does not change the values
		 * that getValue returns.
		 */
		Before(0), During(1), After(2);

		private final int value;

		GOSchedulePeriod(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}

	/** Sort modes of the discover screen; the index is the config value discover_sortorder. */
	public enum DiscoverSortMode {
		Alphabetical, HeadlinersThenAlphabetical, HeadlinersThenRandom, Random
	}
}
