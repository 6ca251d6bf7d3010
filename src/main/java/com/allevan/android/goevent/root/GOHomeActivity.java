/*
 * Declares what the home screen must provide and, in State, runs the start-up sequence over it.
 * The activity sets activity and firstStart, restores currentState and calls processNextState.
 * Each call runs through the steps by switch fall-through until a timed step has time left. A
 * delayed message through the receiver then calls processNextState again. While onboarding is
 * unfinished, the sequence stops, and only a later processNextState call, after the finished flag
 * is stored, completes it.
 */
package com.allevan.android.goevent.root;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.derivation.OnBoardingConfig;
import com.allevan.android.goevent.gcframework.util.GCDetachableResultReceiver;
import com.allevan.android.goevent.goframework.manager.GOAdManager;
import com.allevan.android.goevent.goframework.util.GOUtils;
import com.allevan.android.goevent.modules.ads.Ad;

/**
 * The home screen, and the steps it goes through when the app starts.
 */
public interface GOHomeActivity {

	View getSplashscreenView();

	View getInterstitialAdView();

	View inflateSplashscreenView();

	View inflateInterstitialAdView();

	void startOnboarding();

	void onAllStateProcessed();

	/**
	 * The startup steps: the splash screen (0, shown in 1), the interstitial ad when there is one
	 * (shown in 2), onboarding when it is enabled and not finished (waiting in 3), then done (7). Kept across configuration changes; each call of
	 * processNextState goes on from where the steps stand, and returns while a step waits.
	 */
	class State implements GCDetachableResultReceiver.Receiver {

		public static final int STATE_DONE = 7;
		static final long SPLASHSCREEN_DURATION = 1500;
		static final long INTERSTITIAL_AD_DURATION = 3000;
		private static final String KEY_STATE = "com.allevan.android.goevent.root.GOHomeActivity.STATE";

		public GOHomeActivity activity;
		/**
		 * Only 0, 1, 2, 3 and STATE_DONE are ever assigned.
		 */
		public int currentState = 0;
		/**
		 * When false, the splash screen and the interstitial ad are skipped, because stepEnd is
		 * not moved forward and no ad is looked up.
		 */
		public boolean firstStart;
		private final Handler handler = new Handler(Looper.getMainLooper());
		public GCDetachableResultReceiver receiver = new GCDetachableResultReceiver(handler);
		/**
		 * The uptime in milliseconds at which the timed step ends. It stays 0 until a step sets
		 * it, so isWaiting answers false for skipped steps.
		 */
		private long stepEnd;

		public void restoreState(Bundle savedInstanceState) {
			if (savedInstanceState != null) {
				currentState = savedInstanceState.getInt(KEY_STATE, currentState);
			}
		}

		public void saveState(Bundle outState) {
			outState.putInt(KEY_STATE, currentState);
		}

		public void handleIntent(Intent intent) {
			// No step depends on the intent that started the screen.
		}

		public void processNextState() {
			// The receiver is re-attached on every call, before the null check, so pending delayed
			// messages come back to this State.
			receiver.setReceiver(this);
			if (activity == null) {
				return;
			}
			switch (currentState) {
			case 0:
				// Example: on a first start at uptime 10000, the splash ends at 11500. Case 1 then
				// finds 1500 ms left and posts a retry.
				currentState = 1;
				if (firstStart) {
					activity.inflateSplashscreenView();
					stepEnd = SystemClock.uptimeMillis() + SPLASHSCREEN_DURATION;
				}
				// fall through
			case 1:
				if (isWaiting()) {
					return;
				}
				removeView(activity.getSplashscreenView());
				currentState = 2;
				// The ad is fetched only on a first start. With no ad, stepEnd still holds the
				// splash end, which has passed, so case 2 goes on at once.
				Ad ad = firstStart ? GOAdManager.from((Context) activity).getAdInterstitial() : null;
				if (ad != null) {
					View view = activity.inflateInterstitialAdView();
					((ImageView) view.findViewById(R.id.interstitial_ad_image)).setImageDrawable(ad.getImage((Context) activity));
					stepEnd = SystemClock.uptimeMillis() + INTERSTITIAL_AD_DURATION;
				}
				// fall through
			case 2:
				if (isWaiting()) {
					return;
				}
				removeView(activity.getInterstitialAdView());
				// Onboarding is started only here, once. Afterwards, case 3 returns until the
				// finished flag is stored.
				if (OnBoardingConfig.isEnabled() && !isOnboardingFinished()) {
					currentState = 3;
					activity.startOnboarding();
					return;
				}
				// fall through
			case 3:
				if (OnBoardingConfig.isEnabled() && !isOnboardingFinished()) {
					return;
				}
				currentState = STATE_DONE;
				activity.onAllStateProcessed();
				break;
			// STATE_DONE and any other value do nothing, so calls after completion have no effect.
			default:
				break;
			}
		}

		/**
		 * Whether the shown step (splash screen or ad) stays longer. Its end comes back through the
		 * receiver, which is detached while the activity is recreated.
		 */
		private boolean isWaiting() {
			// The retry is posted for exactly the time left. Every call made while waiting posts
			// one more message.
			long left = stepEnd - SystemClock.uptimeMillis();
			if (left > 0) {
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						// This State is the receiver, so its onResultReceived runs
						// processNextState again.
						receiver.send(0, null);
					}
				}, left);
			}
			return left > 0;
		}

		@Override
		public void onResultReceived(int resultCode, Bundle resultData) {
			processNextState();
		}

		private boolean isOnboardingFinished() {
			// The cast requires activity to be a Context. A flag that is absent reads as not
			// finished.
			return ((Context) activity).getSharedPreferences(GOUtils.SHARED_PREFS, Context.MODE_PRIVATE)
					.getBoolean(GOUtils.getOnBoardingIsFinishedKey(), false);
		}

		private static void removeView(View view) {
			// A null view, or a view that is already detached, is ignored, so calling this twice
			// has no further effect.
			if (view != null && view.getParent() != null) {
				((ViewGroup) view.getParent()).removeView(view);
			}
		}
	}
}
