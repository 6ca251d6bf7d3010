/*
 * Fills DetailFragment for an event: its request, its component list, and two row sections. The
 * sections are its shows, titled by venue, and its performers, which open the artist detail. Other
 * components fall back to the shared cases.
 */
package com.allevan.android.goevent.modules.base.schedule.event;

import com.allevan.android.goevent.Requests;
import com.allevan.android.goevent.derivation.DetailViewConfiguration;
import com.allevan.android.goevent.modules.base.schedule.DetailFragment;
import com.allevan.android.goevent.goframework.util.GOUtils;

import greendroid.widget.item.Item;

import java.util.ArrayList;

/**
 * Detail screen for one event: header infos, description, links, share, the event's shows and its
 * performers.
 */
public class EventDetailFragment extends DetailFragment {

	public EventDetailFragment() {
		super(GOUtils.BaseType.EVENT, true);
	}

	@Override
	protected String getGlobalRequest() {
		return Requests.EVENT_COMPLEX_GENERAL;
	}

	@Override
	protected DetailViewConfiguration.DetailComponent[] getComponents() {
		return DetailViewConfiguration.EVENT_COMPONENTS;
	}

	@Override
	protected ArrayList<Item> getComponentItems(final DetailViewConfiguration.DetailComponent component) {

		final ArrayList<Item> items;
		switch (component) {
			case SHOWS:
				// Built like the artist's shows section but from the event's schedule request;
				// 51534 is the text id of the performers title.
				items = createRowItems(Requests.EVENT_COMPLEX_SCHEDULE, 51532, "VenueTitle", GOUtils.BaseType.UNDEFINED);
				break;
			case PERFORMERS:
				items = createRowItems(Requests.EVENT_COMPLEX_PERFORMERS, 51534, "Title", GOUtils.BaseType.ARTIST);
				break;
			default:
				items = super.getComponentItems(component);
		}

		return items;
	}
}
