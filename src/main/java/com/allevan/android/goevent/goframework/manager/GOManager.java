/*
 * Managers that cache app data, dropped by flush so it is read again.
 */
package com.allevan.android.goevent.goframework.manager;

import android.content.Context;

/**
 * A manager that keeps data of the app; flush drops it, to read it again from the current data
 * (after an update or a language change).
 */
public interface GOManager {

	void flush(Context context);
}
