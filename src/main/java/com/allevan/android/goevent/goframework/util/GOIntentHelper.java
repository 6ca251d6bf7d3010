/*
 * Builds intents for opening links. One is a browser view intent; the other is a fragment intent
 * that shows the decoded link in GOWebFragment.
 */
package com.allevan.android.goevent.goframework.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.allevan.android.goevent.derivation.FeatureHelper;
import com.allevan.android.goevent.goframework.GOWebFragment;

/**
 * Intents for links.
 */
public class GOIntentHelper {

	/** Opens the link in the browser; it can be started from any context. */
	public static Intent getUrlIntent(Context context, String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		// NEW_TASK lets a context that is not an activity, such as the application, start it.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return intent;
	}

	/** Shows the link (url/<link> features) in the app, in the home screen's content. */
	public static FeatureHelper.FragmentIntent getUrlFragmentIntent(Context context, String link, boolean openFromHome) {
		Bundle args = new Bundle();
		// Percent escapes are decoded first, so a%20b becomes "a b".
		args.putString(GOWebFragment.ARGS_URL, Uri.decode(link));
		return new FeatureHelper.FragmentIntent(GOWebFragment.class, args);
	}
}
