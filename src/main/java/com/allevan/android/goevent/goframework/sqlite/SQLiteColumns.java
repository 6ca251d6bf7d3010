/*
 * Maps the DetailViewType values of venue rows to DetailType constants; getType() gives back the
 * int stored in the database.
 */
package com.allevan.android.goevent.goframework.sqlite;

/**
 * Values of the schedule database's columns.
 */
public class SQLiteColumns {

	public static class Venue {

		/** DetailViewType of the venue requests: what tapping a venue opens. */
		public enum DetailType {
			NONE(-1), VENUE_DETAILS(0), SHOW_LIST(1);

			private final int type;

			DetailType(int type) {
				this.type = type;
			}

			public int getType() {
				return type;
			}
		}
	}
}
