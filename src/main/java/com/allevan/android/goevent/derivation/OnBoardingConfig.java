package com.allevan.android.goevent.derivation;

/**
 * Onboarding settings of this build.
 */
public class OnBoardingConfig {

	public static boolean isEnabled() {
		return true;
	}
}
