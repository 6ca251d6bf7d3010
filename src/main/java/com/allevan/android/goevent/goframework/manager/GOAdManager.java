/*
 * Picks which in-house banner or interstitial to show, from a list read once from ads.json and
 * cached until flush. Both getters scan the same cached array, keep the ads that are active or
 * scheduled around now, and return the one with the highest weight. All access to the cache is
 * synchronized on the instance.
 */
package com.allevan.android.goevent.goframework.manager;

import android.content.Context;
import android.util.Log;

import com.allevan.android.goevent.goframework.util.GOFileUtils;
import com.allevan.android.goevent.modules.ads.Ad;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Date;

/**
 * The app's own ads: ads.json in the resources folder that the images update fills, a JSON array of
 * ads with their images in the images folder. No ad network is involved.
 */
public class GOAdManager implements GOManager {

	private static final String TAG = GOAdManager.class.getSimpleName();

	private static GOAdManager instance;

	private final Context context;
	private Ad[] ads;

	public static GOAdManager from(Context context) {
		// A new application context gets a new instance with an empty cache.
		if (instance == null || instance.context != context.getApplicationContext()) {
			instance = new GOAdManager(context.getApplicationContext());
		}
		return instance;
	}

	private GOAdManager(Context context) {
		this.context = context;
	}

	/**
	 * The banner to show now: of the banners that are active, or scheduled around the current time,
	 * the one of the highest weight. Null when there is none.
	 */
	public synchronized Ad getAdBanner() {
		Date now = new Date();
		Ad banner = null;
		for (Ad ad : getAds()) {
			// Only a strictly higher weight replaces the current pick, so ties keep the earlier ad
			// in file order: weights 3, 5, 5 pick the first 5.
			if (ad.getAdType() == Ad.AdType.Banner && isRunning(ad, now) && (banner == null || ad.getWeight() > banner.getWeight())) {
				banner = ad;
			}
		}
		return banner;
	}

	/** The interstitial to show at start, chosen as the banner is; null when there is none. */
	public synchronized Ad getAdInterstitial() {
		Date now = new Date();
		Ad interstitial = null;
		for (Ad ad : getAds()) {
			if (ad.getAdType() == Ad.AdType.Interstitial && isRunning(ad, now) && (interstitial == null || ad.getWeight() > interstitial.getWeight())) {
				interstitial = ad;
			}
		}
		return interstitial;
	}

	private static boolean isRunning(Ad ad, Date now) {
		if (ad.getAdState() == Ad.AdState.Active) {
			return true;
		}
		// Both ends are inclusive, and a missing end is open: an ad that starts at 10:00 with no
		// end runs from exactly 10:00 onwards. Any state other than Active or Scheduled never
		// runs.
		return ad.getAdState() == Ad.AdState.Scheduled
				&& (ad.getStartDateTime() == null || !now.before(ad.getStartDateTime()))
				&& (ad.getEndDateTime() == null || !now.after(ad.getEndDateTime()));
	}

	private Ad[] getAds() {
		if (ads == null) {
			// The empty array is set before reading, so a missing or unreadable file leaves an
			// empty list that is not read again until flush.
			ads = new Ad[0];
			File file = new File(GOFileUtils.getResourcesPath(context), "ads.json");
			if (file.exists()) {
				try (Reader reader = new InputStreamReader(new FileInputStream(file), "UTF-8")) {
					// Dates in the JSON must follow the year-month-day hours:minutes:seconds
					// pattern and are parsed in the default time zone.
					Ad[] read = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create().fromJson(reader, Ad[].class);
					if (read != null) {
						// An empty or null JSON document gives null from Gson, which keeps the
						// empty array.
						ads = read;
					}
				} catch (Exception e) {
					Log.e(TAG, "Cannot read " + file, e);
				}
			}
		}
		return ads;
	}

	@Override
	public synchronized void flush(Context context) {
		// Only clears the cache; the file is read again on the next getter call.
		ads = null;
	}
}
