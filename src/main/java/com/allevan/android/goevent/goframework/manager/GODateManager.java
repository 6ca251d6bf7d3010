package com.allevan.android.goevent.goframework.manager;

import android.content.Context;

import com.allevan.android.goevent.gcframework.util.GCDateUtils;
import com.allevan.android.goevent.goframework.manager.model.DateInfo;

import java.util.Date;
import java.util.List;

/**
 * The days of the schedule.
 */
public class GODateManager {

	private static GODateManager instance;

	private final Context context;

	public static GODateManager from(Context context) {
		if (instance == null || instance.context != context.getApplicationContext()) {
			instance = new GODateManager(context.getApplicationContext());
		}
		return instance;
	}

	private GODateManager(Context context) {
		this.context = context;
	}

	/** The day of the list that is the same day as date, else the nearest one; null for no days. */
	public Date getClosestDate(Date date, List<DateInfo> dates) {
		Date closest = null;
		for (DateInfo info : dates) {
			if (GCDateUtils.isSameDay(info.date, date)) {
				return info.date;
			}
			if (closest == null || Math.abs(info.date.getTime() - date.getTime()) < Math.abs(closest.getTime() - date.getTime())) {
				closest = info.date;
			}
		}
		return closest;
	}
}
