/*
 * Hosts the onboarding: it applies the onboarding theme, adds the fragment that holds the steps'
 * view, and serves as the listener the steps call back. proceedToNextStep is relayed to the view
 * that OnboardingFragmentDisplayer exposes statically. onBoardingIsFinished stores the finished
 * flag in the shared preferences, returns RESULT_OK and closes. Permission and activity results
 * are passed on to PermissionHelper and GOFacebook, so that steps waiting on them hear back.
 */
package com.allevan.android.goevent.modules.base.onboarding;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.derivation.custom.OnboardingFragmentDisplayer;
import com.allevan.android.goevent.goframework.facebook.GOFacebook;
import com.allevan.android.goevent.goframework.util.GOUtils;
import com.allevan.android.goevent.goframework.util.PermissionHelper;

/**
 * Shows the onboarding steps (OnboardingFragmentDisplayer), then marks the onboarding finished and
 * answers RESULT_OK. With no step to show it finishes at once.
 */
public class OnboardingActivity extends AppCompatActivity implements OnboardingListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme must be set before super.onCreate so the window is built with it.
		setTheme(R.style.GoeventThemeOnboarding);
		super.onCreate(savedInstanceState);
		// On recreation the fragment manager restores the displayer itself; adding it again would
		// stack a second one.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(android.R.id.content, new OnboardingFragmentDisplayer()).commit();
		}
	}

	@Override
	public void proceedToNextStep() {
		OnboardingFragmentDisplayer.getOnboardingView().proceedToNextStep();
	}

	@Override
	public void onBoardingIsFinished() {
		// apply stores the flag asynchronously, under the key GOUtils builds, before the result is
		// set and the activity closes.
		getSharedPreferences(GOUtils.SHARED_PREFS, MODE_PRIVATE).edit().putBoolean(GOUtils.getOnBoardingIsFinishedKey(), true).apply();
		setResult(RESULT_OK);
		finish();
	}

	@Override
	public Context getOnboardingContext() {
		return this;
	}

	@Override
	public AppCompatActivity getOnboardingActivity() {
		return this;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Passed on after the default handling, so a step that asked through PermissionHelper gets
		// its answer.
		PermissionHelper.with(this).onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Facebook login results come back here and are handed on to GOFacebook.
		GOFacebook.from(this).onActivityResult(requestCode, resultCode, data);
	}
}
