/*
 * Tracks the configured maps. It parses their ids from the configuration, finds those without a
 * downloaded folder, and starts MapSyncingService unless the state is already 1. It also builds
 * Map objects and keeps them in a cache keyed by id. Each getMaps() call queries the schedule
 * database for venues with coordinates and refills every cached map with them. Listeners hear
 * flush() on the main thread.
 */
package com.allevan.android.goevent.goframework.manager.map;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.SparseArray;

import com.allevan.android.goevent.goframework.manager.GOConfigManager;
import com.allevan.android.goevent.goframework.manager.GOManager;
import com.allevan.android.goevent.goframework.manager.map.model.Map;
import com.allevan.android.goevent.goframework.manager.map.model.VenueLocation;
import com.allevan.android.goevent.goframework.map.MapSyncingService;
import com.allevan.android.goevent.goframework.sqlite.GOSQLiteProvider;
import com.allevan.android.goevent.goframework.util.GOFileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The maps of the app: their ids are the configuration value "maps" (ids separated by commas), each
 * downloaded map is a folder of the map folder named after its id. MapSyncingService downloads the
 * maps to update; the state is 0 synced, 1 syncing, 2 error. A map shows the venues of the schedule
 * that have coordinates, and keeps the personal markers that the user puts on it.
 */
public class GOMapManager implements GOManager {

	public interface OnMapChangeListener {
		void onMapUpdated();
	}

	private static GOMapManager instance;

	private final Context context;
	/**
	 * No listener is added twice; flush() walks a copy, so a listener may remove itself during its
	 * callback.
	 */
	private final List<OnMapChangeListener> listeners = new ArrayList<>();
	/**
	 * Map objects live as long as this instance, so whatever is kept on them survives between
	 * getMaps() calls; a new instance starts empty.
	 */
	private final SparseArray<Map> maps = new SparseArray<>();
	private int state;
	/**
	 * Set by update(true) and cleared only by getMapsIdsToUpdate(), so a forced request made while
	 * a sync runs is still honoured by the next read.
	 */
	private boolean forceUpdate;

	public static GOMapManager from(Context context) {
		if (instance == null || instance.context != context.getApplicationContext()) {
			instance = new GOMapManager(context.getApplicationContext());
		}
		return instance;
	}

	private GOMapManager(Context context) {
		this.context = context;
	}

	public void addOnMapChangeListener(OnMapChangeListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void removeOnMapChangeListener(OnMapChangeListener listener) {
		listeners.remove(listener);
	}

	public synchronized void setState(int state) {
		this.state = state;
	}

	/** The configured maps that are not downloaded yet, or all of them after a forced update. */
	public synchronized ArrayList<Integer> getMapsIdsToUpdate() {
		// With maps "1,2,3" and only folder 2 present, this gives [1, 3]; after update(true) it
		// gives [1, 2, 3] once, then [1, 3] again.
		ArrayList<Integer> ids = getMapsIdsToUpdate(forceUpdate);
		forceUpdate = false;
		return ids;
	}

	private ArrayList<Integer> getMapsIdsToUpdate(boolean all) {
		ArrayList<Integer> ids = new ArrayList<>();
		for (int id : getMapIds()) {
			// A map counts as downloaded only when a directory named after its id exists; a plain
			// file of that name does not count.
			if (all || !new File(GOFileUtils.getMapPathToApply(context), String.valueOf(id)).isDirectory()) {
				ids.add(id);
			}
		}
		return ids;
	}

	public void update() {
		update(false);
	}

	/** Starts the download of the maps to update; force downloads every map again. */
	public synchronized void update(boolean force) {
		forceUpdate |= force;
		// Nothing starts while the state is 1, or when every map is present and no force is
		// pending; the state then stays as it was.
		if (state != 1 && !getMapsIdsToUpdate(forceUpdate).isEmpty()) {
			state = 1;
			context.startService(new Intent(context, MapSyncingService.class));
		}
	}

	/** Friend finder needs sign-in, which is not rebuilt: no map has it. */
	public boolean hasMapWithFriendFinder() {
		return false;
	}

	/** The downloaded maps, e.g. "1,2". */
	public String getMapInfoString() {
		List<Integer> downloaded = new ArrayList<>();
		for (int id : getMapIds()) {
			if (new File(GOFileUtils.getMapPathToApply(context), String.valueOf(id)).isDirectory()) {
				downloaded.add(id);
			}
		}
		return TextUtils.join(",", downloaded);
	}

	public String getMapInfoForCredits() {
		return getMapInfoString();
	}

	/** Tells the listeners, on the main thread, that the maps changed. */
	@Override
	public void flush(Context context) {
		// Posted to the main looper, so listeners run on the main thread whichever thread calls
		// flush().
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				for (OnMapChangeListener listener : new ArrayList<>(listeners)) {
					listener.onMapUpdated();
				}
			}
		});
	}

	/** The configured maps, in the configuration's order; each keeps its personal markers. */
	public synchronized List<Map> getMaps() {
		// Only the keys are used: each venue maps to a new VenueLocation, which holds no data.
		SparseArray<VenueLocation> venues = new SparseArray<>();
		Cursor cursor = GOSQLiteProvider.getInstance(context).getDatabase().rawQuery(
				"SELECT _id FROM Venues WHERE gps_latitude IS NOT NULL AND gps_longitude IS NOT NULL", null);
		while (cursor.moveToNext()) {
			venues.put(cursor.getInt(0), new VenueLocation());
		}
		cursor.close();
		List<Map> result = new ArrayList<>();
		for (int id : getMapIds()) {
			Map map = maps.get(id);
			if (map == null) {
				// Created once per id and then cached; result.size() is the map's position among
				// the configured ids when it is first created.
				map = new Map(id, null, true, 0, 0, 0, false, result.size(), false, 0, 0, null);
				maps.put(id, map);
			}
			// Every map gets the same set of venues, so a venue that lost its coordinates drops
			// off every map on the next call.
			map.getVenueLocations().clear();
			for (int i = 0; i < venues.size(); i++) {
				map.getVenueLocations().put(venues.keyAt(i), venues.valueAt(i));
			}
			result.add(map);
		}
		return result;
	}

	public Map getMap(int id) {
		for (Map map : getMaps()) {
			if (map.getId() == id) {
				return map;
			}
		}
		return null;
	}

	/** The first map that shows the venue, or null. */
	public Map getMapForVenueId(int venueId) {
		// Every map holds every venue with coordinates, so this returns the first configured map
		// for any such venue. It returns null for a venue without coordinates, or when no map is
		// configured.
		for (Map map : getMaps()) {
			if (map.getVenueLocations().get(venueId) != null) {
				return map;
			}
		}
		return null;
	}

	private List<Integer> getMapIds() {
		List<Integer> ids = new ArrayList<>();
		String value = GOConfigManager.from(context).getString("maps");
		if (value != null) {
			for (String id : value.split(",")) {
				try {
					// "1, x,,3" gives [1, 3]: pieces are trimmed, and any that do not parse, empty
					// ones included, are skipped.
					ids.add(Integer.parseInt(id.trim()));
				} catch (NumberFormatException e) {
					// not an id
				}
			}
		}
		return ids;
	}
}
