/*
 * Looks up string resources by name in the locale that GOLocaleManager gives. A Resources object
 * for that locale is built on first use and kept until flush() drops it, so the next lookup picks
 * up a changed locale.
 */
package com.allevan.android.goevent.goframework.manager;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

/**
 * The texts of the app, in the current language: string resources named text_<id>, or after the
 * StringKey.
 */
public class GOTextManager implements GOManager {

	/** Texts that have a name rather than a number. */
	public enum StringKey {
		project_name
	}

	private static GOTextManager instance;

	private final Context context;
	private Resources resources;

	public static GOTextManager from(Context context) {
		if (instance == null || instance.context != context.getApplicationContext()) {
			instance = new GOTextManager(context.getApplicationContext());
		}
		return instance;
	}

	private GOTextManager(Context context) {
		this.context = context;
	}

	/** The text, or null when there is none. */
	public String getString(int textId) {
		// Text 12 is looked up as the string resource text_12.
		return getString("text_" + textId);
	}

	public String getString(StringKey key) {
		return getString(key.name());
	}

	private synchronized String getString(String name) {
		if (resources == null) {
			// Only a copy of the configuration is changed, so the app's own Resources keep their
			// locale.
			Configuration configuration = new Configuration(context.getResources().getConfiguration());
			configuration.setLocale(GOLocaleManager.from(context).getLocale());
			resources = context.createConfigurationContext(configuration).getResources();
		}
		int id = resources.getIdentifier(name, "string", context.getPackageName());
		// getIdentifier gives 0 for an unknown name, and that becomes null here rather than an
		// exception.
		return id == 0 ? null : resources.getString(id);
	}

	@Override
	public synchronized void flush(Context context) {
		resources = null;
	}
}
