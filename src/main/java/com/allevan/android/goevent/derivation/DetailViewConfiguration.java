package com.allevan.android.goevent.derivation;

import com.allevan.android.goevent.goframework.GOFragment;
import com.allevan.android.goevent.modules.base.schedule.venue.VenueDetailFragment;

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

	/** The detail screen of an object type (0 event, 2 artist, 4 venue); only the venue's is written yet. */
	public static Class<? extends GOFragment> getDetailClassForType(int objectType) {
		return objectType == 4 ? VenueDetailFragment.class : null;
	}
}
