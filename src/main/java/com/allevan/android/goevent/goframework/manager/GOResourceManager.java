/*
 * Looks up drawable resource ids by name through one shared instance tied to the application
 * context, so callers can pass any Context.
 */
package com.allevan.android.goevent.goframework.manager;

import android.content.Context;

/**
 * Finds the app's drawable resources by name.
 */
public class GOResourceManager {

	private static GOResourceManager instance;

	private final Context context;

	public static GOResourceManager from(Context context) {
		// A new instance is built only when none exists yet or the application context has
		// changed.
		if (instance == null || instance.context != context.getApplicationContext()) {
			instance = new GOResourceManager(context.getApplicationContext());
		}
		return instance;
	}

	private GOResourceManager(Context context) {
		this.context = context;
	}

	/** The id of the drawable of that name, or 0 when there is none. */
	public int getIdentifier(String name) {
		// Null and empty names return 0 before Resources is asked; Resources itself also returns 0
		// for a name it cannot find.
		if (name == null || name.isEmpty()) {
			return 0;
		}
		return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
	}
}
