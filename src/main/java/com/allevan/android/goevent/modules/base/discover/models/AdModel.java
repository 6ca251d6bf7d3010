/*
 * Wraps one Ad as a discover row of the ad view type, passing its banner, link and id straight
 * through to the Ad.
 */
package com.allevan.android.goevent.modules.base.discover.models;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.allevan.android.goevent.modules.ads.Ad;
import com.allevan.android.goevent.modules.base.discover.DiscoverAdapter;

/**
 * The banner ad row.
 */
public class AdModel extends Model {

	/**
	 * Must be set before any getter is called, because each getter dereferences it.
	 */
	public Ad ad;

	public Drawable getAdBanner(Context context) {
		return ad.getImage(context);
	}

	public String getAdLink() {
		return ad.getLink();
	}

	public int getAdId() {
		return ad.getId();
	}

	@Override
	public int getModelType() {
		return DiscoverAdapter.AD_TYPE;
	}
}
