package com.allevan.android.goevent.goframework.gcm;

import android.content.Context;

/**
 * Plain stand-in for push registration, which is not rebuilt: no language is ever registered.
 */
public class GOGCMRegistrationService {

	public static boolean isRegistered(Context context, int language) {
		return false;
	}
}
