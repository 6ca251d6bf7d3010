/*
 * Row data for the event's header image, named by imageName, always reported as the festival
 * header view type.
 */
package com.allevan.android.goevent.modules.base.discover.models;

import com.allevan.android.goevent.modules.base.discover.DiscoverAdapter;

/**
 * The event's header image, a design image.
 */
public class FestivalHeaderModel extends Model {

	public String imageName;

	@Override
	public int getModelType() {
		return DiscoverAdapter.FESTIVAL_HEADER_TYPE;
	}
}
