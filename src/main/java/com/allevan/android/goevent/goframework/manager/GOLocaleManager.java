package com.allevan.android.goevent.goframework.manager;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.allevan.android.goevent.BuildConfig;
import com.allevan.android.goevent.derivation.Config_Android;
import com.allevan.android.goevent.goframework.sqlite.GOSQLiteProvider;
import com.allevan.android.goevent.goframework.util.GOUtils;
import com.allevan.android.goevent.root.GoeventApplication;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class GOLocaleManager implements GOManager {

	private List<String> languageCodes;
	private String[] languageNames;
    private static GOLocaleManager instance = null;
    private Locale locale;
    private int languageIndex;
	private static int defaultLanguage = 0;

	Context appContext;

	public static GOLocaleManager from(Context context) {
		if (instance == null) {
			instance = new GOLocaleManager(context);
		}
		return instance;
	}

	private GOLocaleManager(Context context) {
		appContext = context.getApplicationContext();

		languageCodes = Arrays.asList(BuildConfig.LANGUAGE_CODE);
		// A stored index outside the configured range, for example after the language list
		// shrinks, is replaced by the OS language or else index 0. The result is persisted.
		languageIndex = appContext.getSharedPreferences(GOUtils.SHARED_PREFS, Context.MODE_PRIVATE).getInt(GOUtils.getLanguage(), -1);
		if (languageIndex < 0 || languageIndex >= languageCodes.size()) {
			languageIndex = languageCodes.indexOf(Locale.getDefault().getLanguage());
			if (languageIndex < 0) {
				languageIndex = defaultLanguage;
			}
			appContext.getSharedPreferences(GOUtils.SHARED_PREFS, Context.MODE_PRIVATE).edit().putInt(GOUtils.getLanguage(), languageIndex).commit();
		}

		// One name for each configured language code, from the build's features.
		languageNames = TextUtils.split(Config_Android.LANGUAGES, ",");

		if (languageCodes.size() != languageNames.length) {
			throw new IllegalArgumentException("LANGUAGES NUMBER : YOUR GOEVENT.PROPERTIES AND CONFIG_ANDROID.JAVA DOES NOT MATCH");
		}
		locale = new Locale(languageCodes.get(languageIndex));
	}

	/**
	 * Set the language that is required by the user.
	 * 
	 * @param language The language of the user.
	 */
	public void setPreferedLanguage(int language) {
		// language must be between 0 and getLangSize() - 1. The preference is saved before the
		// lookup of its language code.
		this.languageIndex = language;
		appContext.getSharedPreferences(GOUtils.SHARED_PREFS, Context.MODE_PRIVATE).edit().putInt(GOUtils.getLanguage(), language).commit();
		locale = new Locale(languageCodes.get(languageIndex));
		Locale.setDefault(locale);

		// Reset database;
		GOSQLiteProvider.getInstance(appContext).resetDatabase();
		((GoeventApplication)appContext).flushManagers();
		((GoeventApplication)appContext).initGCM();

		// Add analytics
		Bundle bundle = new Bundle();
		bundle.putString("user_language", getLanguageStringCode());
		GOMetricsManager.from(appContext).setUserProperties(bundle);
		GOMetricsManager.from(appContext).sendEvent("user_settings_language", "change", getLanguageStringCode(), null);
		GOMetricsManager.from(appContext).restartSession();
	}

	/**
	 * Set the language that is required by the user to that of the OS.
	 */
	public void setPreferedLanguageToOSLocale() {
		int index = languageCodes.indexOf(Locale.getDefault().getLanguage());
		// If the OS language is not configured, nothing changes.
		if (index >= 0) {
			setPreferedLanguage(index);
		}
	}
    
	/**
	 * The prefered language
	 * @return a constant describing the language of the user
	 */
	public int getLanguage() {
		return languageIndex;
	}

	public String getLanguageStringCode() {
		// Returns the entry from languageNames, not the ISO code from languageCodes.
		return languageNames[languageIndex];
	}
	
	public Locale getLocale() {
		return locale;
	}
	
	public int getLangSize() {
		return languageCodes.size();
	}

	@Override
	public void flush(Context context) {
		/* Nothing to do */
	}
}
