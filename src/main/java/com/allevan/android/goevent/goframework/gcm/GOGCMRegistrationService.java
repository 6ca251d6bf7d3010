// Plain stand-in for push registration, which is not rebuilt (see README.md, "Stand-ins"): no language
// is ever registered.
package com.allevan.android.goevent.goframework.gcm;

import android.content.Context;

public class GOGCMRegistrationService {

	public static boolean isRegistered(Context context, int language) {
		return false;
	}
}
