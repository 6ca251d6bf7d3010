/*
 * Translates feature slugs into what opens them. getFragmentIntentForFeature gives a fragment
 * class and its argument Bundle. getIntentForFeature gives an Intent for features that run as
 * activities. createModalFragmentActivity wraps any fragment in a one-fragment activity shown as a
 * modal. Each lookup returns null for the slugs it does not handle, and no shown slug is handled
 * by both. SupportFragmentIntent marks support-library fragments, whose getFragmentClass is null,
 * so their class must be read through getSupportFragmentClass.
 */
package com.allevan.android.goevent.derivation;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.allevan.android.goevent.derivation.custom.OnboardingFragmentDisplayer;
import com.allevan.android.goevent.gcframework.GCOneFragmentActivity;
import com.allevan.android.goevent.goframework.GODetailsIntent;
import com.allevan.android.goevent.goframework.GOScheduleListFragment;
import com.allevan.android.goevent.goframework.GOFragment;
import com.allevan.android.goevent.goframework.util.GOUtils;
import com.allevan.android.goevent.modules.base.discover.DiscoverFragment;
import com.allevan.android.goevent.modules.base.schedule.show.BaseShowsListFragment;
import com.allevan.android.goevent.modules.base.schedule.show.daily.ShowsDailyListFragment;
import com.allevan.android.goevent.modules.base.whatson.WhatsOnFragment;
import com.allevan.android.goevent.modules.videos.VideosListFragment;
import com.allevan.android.goevent.modules.googlemap.GoogleMapFragment;
import com.allevan.android.goevent.root.mobile.RightMenuFragment;

/**
 * The features of this build: what each feature slug opens, a fragment for the home screen's
 * content or an activity, and the slugs that the left menu lists. "onboarding" shows the
 * onboarding steps in the home screen.
 */
public class FeatureHelper {

	public static final String EXTRA_REQUEST_CODE = "com.allevan.android.goevent.extra.REQUEST_CODE";

	/** The left menu's features, in order. */
	public static final String[] LEFT_MENU_FEATURES = { "whatson", "shows", "discover", "map", "favorites", "videos", "bluetooth" };

	/** A framework fragment (a GOFragment) and its arguments. */
	public static class FragmentIntent {
		/**
		 * This is a raw Class, so both fragment kinds fit in it. The typed getters cast it without
		 * a check.
		 */
		public Class clzz;
		public Bundle args;

		public FragmentIntent(Class clzz, Bundle args) {
			this.clzz = clzz;
			this.args = args;
		}

		/**
		 * The cast is unchecked: the constructor does not verify that clzz is a GOFragment.
		 */
		@SuppressWarnings("unchecked")
		public Class<? extends GOFragment> getFragmentClass() {
			return clzz;
		}
	}

	/** A support-library fragment and its arguments. */
	public static class SupportFragmentIntent extends FragmentIntent {

		public SupportFragmentIntent(Class<? extends android.support.v4.app.Fragment> clzz, Bundle args) {
			super(clzz, args);
		}

		/**
		 * Returns null so that a support fragment is never handed out as a GOFragment. For these,
		 * the class must be read through getSupportFragmentClass.
		 */
		@Override
		public Class<? extends GOFragment> getFragmentClass() {
			return null;
		}

		@SuppressWarnings("unchecked")
		public Class<? extends android.support.v4.app.Fragment> getSupportFragmentClass() {
			return clzz;
		}
	}

	/** The fragment that shows the feature, or null when the feature is not a fragment. */
	public static FragmentIntent getFragmentIntentForFeature(Context context, String slug) {
		// The literal's equals comes first, so a null slug passes the exact matches and then stops
		// at the null guards of the patterns.
		if ("whatson".equals(slug)) {
			return new FragmentIntent(WhatsOnFragment.class, new Bundle());
		} else if ("discover".equals(slug)) {
			return new FragmentIntent(DiscoverFragment.class, new Bundle());
		} else if ("favorites".equals(slug)) {
			Bundle args = new Bundle();
			// The flag is derived from the build's favourite mode. That mode is Show in
			// Config_Android, so the value put here is true.
			args.putBoolean("com.allevan.android.goevent.extras.EXTRA_IS_SHOW_MODE", Config_Android.Features.Favorite.MODE == Constants.FavoriteMode.Show);
			return new SupportFragmentIntent(RightMenuFragment.class, args);
		} else if ("videos".equals(slug)) {
			return new FragmentIntent(VideosListFragment.class, new Bundle());
		} else if ("map".equals(slug)) {
			return new FragmentIntent(GoogleMapFragment.class, new Bundle());
		} else if ("onboarding".equals(slug)) {
			return new SupportFragmentIntent(OnboardingFragmentDisplayer.class, new Bundle());
		} else if (slug != null && slug.matches("(shows|timeline)(/.*)?")) {
			// shows/<filter>: only the shows of the tags whose ids the filter lists, separated by commas;
			// timeline[/<filter>]: the same screen, opened on its timeline
			Bundle args = new Bundle();
			// Both "timeline" and "timeline/..." start with "timeline", so both set the timeline
			// flag, while "shows..." sets it to false.
			args.putBoolean(BaseShowsListFragment.ARGS_SHOW_TIMELINE, slug.startsWith("timeline"));
			// Only a list of digit groups restricts the tags. For example, "shows/3,17" gives
			// tagIds {3, 17}. "shows/" and "shows/abc" still match the outer pattern but add no
			// restriction.
			if (slug.matches("(shows|timeline)/\\d+(,\\d+)*")) {
				// Cuts after the first '/', so "timeline/5,8" yields the strings "5" and "8".
				String[] ids = slug.substring(slug.indexOf('/') + 1).split(",");
				int[] tagIds = new int[ids.length];
				for (int i = 0; i < ids.length; i++) {
					// The pattern admits only digits, but a group too large for an int still
					// throws NumberFormatException.
					tagIds[i] = Integer.parseInt(ids[i]);
				}
				args.putIntArray(GOScheduleListFragment.ARGS_RESTRICTED_TAG_IDS, tagIds);
			}
			return new FragmentIntent(ShowsDailyListFragment.class, args);
		} else if (slug != null && slug.matches("venue/\\d+")) {
			// venue/<id>: the venue's detail screen
			return new FragmentIntent(DetailViewConfiguration.getDetailClassForType(GOUtils.BaseType.VENUE), GODetailsIntent.createArgs(GOUtils.BaseType.VENUE, Integer.parseInt(slug.substring(6))));
		}
		// Reached by unknown slugs, by null, and by venue slugs without a numeric id such as
		// "venue/x". For a valid "venue/<id>", substring(6) drops the six characters of "venue/"
		// before the id is parsed.
		return null;
	}

	/**
	 * The activity that shows the feature, or null for an unknown feature. An activity that
	 * answers with a result carries its request code in EXTRA_REQUEST_CODE.
	 */
	public static Intent getIntentForFeature(Context context, String slug) {
		if ("bluetooth".equals(slug)) {
			// ACTION_REQUEST_ENABLE asks the system to prompt the user to turn Bluetooth on. The
			// request code travels as an extra for whoever starts the intent for a result.
			return new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE).putExtra(EXTRA_REQUEST_CODE, 8003);
		}
		return null;
	}

	/** Opens the fragment alone, in a GCOneFragmentActivity. */
	public static Intent createModalFragmentActivity(Context context, Class fragmentClass, Bundle args) {
		// Uses the default one-fragment activity; the overload below accepts another activity
		// class.
		return createModalFragmentActivity(context, GCOneFragmentActivity.class, fragmentClass, args);
	}

	public static Intent createModalFragmentActivity(Context context, Class<? extends Activity> activityClass, Class fragmentClass, Bundle args) {
		// The fragment class is stored as a Serializable extra, since Class is Serializable. The
		// modal flag is set for whatever activity class is given.
		return new Intent(context, activityClass)
				.putExtra(GCOneFragmentActivity.EXTRA_CLASS, fragmentClass)
				.putExtra(GCOneFragmentActivity.EXTRA_ARGS, args)
				.putExtra("com.allevan.android.goevent.gcframework.extra.PRESENT_AS_MODAL", true);
	}
}
