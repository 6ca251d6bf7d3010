/*
 * Fills DetailFragment for an artist: its request and component list, two row sections of its own,
 * and header infos built from its country and style. Other components fall back to the shared
 * cases.
 */
package com.allevan.android.goevent.modules.base.schedule.artist;

import android.text.TextUtils;

import com.allevan.android.goevent.Requests;
import com.allevan.android.goevent.derivation.DetailViewConfiguration;
import com.allevan.android.goevent.modules.base.schedule.DetailFragment;
import com.allevan.android.goevent.goframework.util.GOUtils;

import greendroid.widget.item.Item;

import java.util.ArrayList;

/**
 * Detail screen for one artist: header infos (country and style), description, links, share, the
 * artist's shows and the events it plays in.
 */
public class ArtistDetailFragment extends DetailFragment {

	public ArtistDetailFragment() {
		super(GOUtils.BaseType.ARTIST, true);
	}

	@Override
	protected String getGlobalRequest() {
		return Requests.ARTIST_COMPLEX_GENERAL;
	}

	@Override
	protected DetailViewConfiguration.DetailComponent[] getComponents() {
		return DetailViewConfiguration.ARTIST_COMPONENTS;
	}

	@Override
	protected ArrayList<Item> getComponentItems(final DetailViewConfiguration.DetailComponent component) {

		final ArrayList<Item> items;
		switch (component) {
			case SHOWS:
				// Shows list venue titles with the UNDEFINED detail type, while events open the
				// event detail; 51532 and 51533 are the text ids of the two section titles.
				items = createRowItems(Requests.ARTIST_COMPLEX_SCHEDULE, 51532, "VenueTitle", GOUtils.BaseType.UNDEFINED);
				break;
			case EVENTS:
				items = createRowItems(Requests.ARTIST_COMPLEX_EVENTS, 51533, "Title", GOUtils.BaseType.EVENT);
				break;
			default:
				items = super.getComponentItems(component);
		}

		return items;
	}

	/** The artist's country and style, those that it has. */
	@Override
	protected String getInfos() {
		// Example: a country with an empty style gives just the country, and both set give country
		// - style. Neither gives an empty string, which createGlobalInfos treats as no infos.
		final ArrayList<String> infos = new ArrayList<String>();
		for (final String column : new String[] { "ArtistCountry", "ArtistStyle" }) {
			if (!TextUtils.isEmpty(getGeneralValue(column)))
				infos.add(getGeneralValue(column));
		}
		return TextUtils.join(" - ", infos);
	}
}
