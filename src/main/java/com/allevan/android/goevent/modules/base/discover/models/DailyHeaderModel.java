/*
 * Row data for a day's header in the discover grid: just its text, always reported as the daily
 * header view type.
 */
package com.allevan.android.goevent.modules.base.discover.models;

import com.allevan.android.goevent.modules.base.discover.DiscoverAdapter;

/**
 * The header of a day's shows.
 */
public class DailyHeaderModel extends Model {

	public String text;

	@Override
	public int getModelType() {
		return DiscoverAdapter.DAILY_HEADER_TYPE;
	}
}
