/*
 * Packs an object's type and id into detail-screen arguments and turns them into a modal activity
 * intent, taking the fragment class for the type from DetailViewConfiguration.
 */
package com.allevan.android.goevent.goframework;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.allevan.android.goevent.derivation.DetailViewConfiguration;
import com.allevan.android.goevent.derivation.FeatureHelper;

/**
 * Intents that open the detail screen of an object (0 event, 2 artist, 4 venue).
 */
public class GODetailsIntent {

	public static final String EXTRA_GOEVENT_ID = "com.allevan.android.goevent.extra.GOEVENT_ID";
	public static final String EXTRA_GOEVENT_TYPE = "com.allevan.android.goevent.extra.GOEVENT_TYPE";

	/** The arguments of the object's detail screen. */
	public static Bundle createArgs(int objectType, int objectId) {
		Bundle args = new Bundle();
		// The parameter order is type first, then id, so createArgs(2, 12) stores an id of 12 and
		// a type of 2.
		args.putInt(EXTRA_GOEVENT_ID, objectId);
		args.putInt(EXTRA_GOEVENT_TYPE, objectType);
		return args;
	}

	/** The object's detail screen alone in a modal activity, or null when its type has no detail screen. */
	public static Intent createFragmentIntent(Context context, int objectType, int objectId) {
		Class<? extends GOFragment> detailClass = DetailViewConfiguration.getDetailClassForType(objectType);
		// An unknown type returns null before any intent is built, so callers must check for a
		// null intent.
		return detailClass == null ? null : FeatureHelper.createModalFragmentActivity(context, detailClass, createArgs(objectType, objectId));
	}
}
