/*
 * Lists, for each kind of detail screen, which sections it shows and in what order. It also maps
 * an object type to the fragment class that shows that type's details. FeatureHelper uses that
 * mapping to open a venue's detail screen from a slug.
 */
package com.allevan.android.goevent.derivation;

import com.allevan.android.goevent.goframework.GOFragment;
import com.allevan.android.goevent.goframework.util.GOUtils;
import com.allevan.android.goevent.modules.base.schedule.artist.ArtistDetailFragment;
import com.allevan.android.goevent.modules.base.schedule.event.EventDetailFragment;
import com.allevan.android.goevent.modules.base.schedule.venue.VenueDetailFragment;

/**
 * The parts of the detail screens, in display order.
 */
public class DetailViewConfiguration {

	public enum DetailComponent {
		DESCRIPTION, LINKS, SHARE, LOCATE, SHOWS, EVENTS, PERFORMERS
	}

	/**
	 * Venues put LOCATE where artists have EVENTS and events have PERFORMERS. The other entries
	 * are shared by all three screens.
	 */
	public static final DetailComponent[] VENUE_COMPONENTS = {
			DetailComponent.DESCRIPTION, DetailComponent.SHOWS, DetailComponent.LOCATE,
			DetailComponent.LINKS, DetailComponent.SHARE
	};

	public static final DetailComponent[] ARTIST_COMPONENTS = {
			DetailComponent.DESCRIPTION, DetailComponent.SHOWS, DetailComponent.EVENTS,
			DetailComponent.LINKS, DetailComponent.SHARE
	};

	public static final DetailComponent[] EVENT_COMPONENTS = {
			DetailComponent.DESCRIPTION, DetailComponent.SHOWS, DetailComponent.PERFORMERS,
			DetailComponent.LINKS, DetailComponent.SHARE
	};

	/** The detail screen of an object type (0 event, 2 artist, 4 venue), null for another type. */
	public static Class<? extends GOFragment> getDetailClassForType(int objectType) {
		// The case labels are GOUtils.BaseType constants. Any other type returns null, so callers
		// must check the result before they create a fragment from it.
		switch (objectType) {
			case GOUtils.BaseType.EVENT:
				return EventDetailFragment.class;
			case GOUtils.BaseType.ARTIST:
				return ArtistDetailFragment.class;
			case GOUtils.BaseType.VENUE:
				return VenueDetailFragment.class;
			default:
				return null;
		}
	}
}
