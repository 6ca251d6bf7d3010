package com.allevan.android.goevent.derivation;

/**
 * The parts of the detail screens, in display order.
 */
public class DetailViewConfiguration {

	public enum DetailComponent {
		DESCRIPTION, LINKS, SHARE, LOCATE, SHOWS
	}

	public static final DetailComponent[] VENUE_COMPONENTS = {
			DetailComponent.DESCRIPTION, DetailComponent.SHOWS, DetailComponent.LOCATE,
			DetailComponent.LINKS, DetailComponent.SHARE
	};
}
