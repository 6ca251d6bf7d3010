package net.pelvevik.androidcolocator.core;

import android.content.Context;

public final class TimeUtils {

	/**
	 * @return the network time in ms since the epoch
	 */
	public static long getTimestamp(Context context) {
		return NetworkTime.now(context);
	}
}
