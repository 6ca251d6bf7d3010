/*
 * Keeps favourites as a string set of "type:id" keys in the shared preferences. The readers query
 * that set on each call. An Editor copies it, applies adds and removes, and writes the whole set
 * on commit. Only then does it send one metrics event and one listener call for each change.
 */
package com.allevan.android.goevent.goframework.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.allevan.android.goevent.goframework.util.GOUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The user's favourites: objects by type and id, kept in the preferences. Changes are made through
 * an editor, and listeners hear of each change once it is committed.
 */
public class GOFavoriteManager {

	public interface FavoriteListener {
		/** status: whether the changed object is now a favourite. */
		void onFavoriteChanged(boolean status);
	}

	private static GOFavoriteManager instance;

	private final Context context;
	private final List<FavoriteListener> listeners = new ArrayList<>();

	public static GOFavoriteManager from(Context context) {
		if (instance == null || instance.context != context.getApplicationContext()) {
			instance = new GOFavoriteManager(context.getApplicationContext());
		}
		return instance;
	}

	private GOFavoriteManager(Context context) {
		this.context = context;
	}

	public boolean isFavoriteBaseObject(int type, int id) {
		// Reads the stored set on every call, so the answer reflects the last commit.
		return getFavorites().contains(key(type, id));
	}

	/** The ids of the favourites of the type, joined with commas. */
	public String getFavoriteIds(int type) {
		StringBuilder ids = new StringBuilder();
		for (String favorite : getFavorites()) {
			// Matching uses the "type:" prefix, so type 3 does not match "30:4". For example,
			// {"3:12","30:4","3:7"} gives "12,7" or "7,12", since a HashSet has no order.
			if (favorite.startsWith(type + ":")) {
				ids.append(ids.length() > 0 ? "," : "").append(favorite.substring(favorite.indexOf(':') + 1));
			}
		}
		return ids.toString();
	}

	public Editor edit() {
		return new Editor();
	}

	public void addFavoriteListener(FavoriteListener listener) {
		// A listener added twice is still called only once per change.
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void removeFavoriteListener(FavoriteListener listener) {
		listeners.remove(listener);
	}

	private SharedPreferences getPreferences() {
		return context.getSharedPreferences(GOUtils.SHARED_PREFS, Context.MODE_PRIVATE);
	}

	private Set<String> getFavorites() {
		// An empty set is returned when nothing was ever stored. The returned set must not be
		// modified, so Editor works on a copy.
		return getPreferences().getStringSet(GOUtils.getFavoriteKey(), new HashSet<String>());
	}

	private static String key(int type, int id) {
		return type + ":" + id;
	}

	public class Editor {
		/**
		 * Copied when the editor is made, so changes committed by another editor in the meantime
		 * are overwritten by this commit.
		 */
		private final Set<String> favorites = new HashSet<>(getFavorites());
		/**
		 * changes and titles grow together, one entry for each real change. Adding an item that is
		 * already a favourite, or removing one that is not, records nothing.
		 */
		private final List<Boolean> changes = new ArrayList<>();
		private final List<String> titles = new ArrayList<>();

		public Editor addBaseObject(String title, int type, int id) {
			if (favorites.add(key(type, id))) {
				changes.add(true);
				titles.add(title);
			}
			return this;
		}

		public Editor removeBaseObject(String title, int type, int id) {
			if (favorites.remove(key(type, id))) {
				changes.add(false);
				titles.add(title);
			}
			return this;
		}

		/** Saves the favourites, then tells the listeners of each change. */
		public void commit() {
			// The full set is written synchronously, even when nothing changed, before any
			// listener is told.
			getPreferences().edit().putStringSet(GOUtils.getFavoriteKey(), favorites).commit();
			for (int i = 0; i < changes.size(); i++) {
				GOMetricsManager.from(context).sendEvent("favorites", changes.get(i) ? "add" : "remove", titles.get(i), null);
				// A copy is iterated, so a listener can remove itself from inside its callback.
				for (FavoriteListener listener : new ArrayList<>(listeners)) {
					listener.onFavoriteChanged(changes.get(i));
				}
			}
		}
	}
}
