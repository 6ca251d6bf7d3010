/*
 * Decides whether onboarding runs and which step fragments it shows, in order.
 */
package com.allevan.android.goevent.derivation;

import com.allevan.android.goevent.modules.base.onboarding.steps.FacebookOnboardingStepFragment;
import com.allevan.android.goevent.modules.base.onboarding.steps.KandoOnboardingStepFragment;
import com.allevan.android.goevent.modules.base.onboarding.steps.LocationOnBoardingStepFragment;
import com.allevan.android.goevent.modules.base.onboarding.steps.OnBoardingStepFragment;
import com.allevan.android.goevent.modules.base.onboarding.steps.WristbandOnboardingStepFragment;

import java.util.Arrays;
import java.util.List;

/**
 * Onboarding settings of this build.
 */
public class OnBoardingConfig {

	/**
	 * A constant true: this build turns onboarding on unconditionally.
	 */
	public static boolean isEnabled() {
		return true;
	}

	/** The steps, in order, as new fragments. */
	public static List<OnBoardingStepFragment> getSteps() {
		// Each call builds new fragment instances, so two displays never share one. Arrays.asList
		// gives a fixed-size list, so adding to it or removing from it throws.
		return Arrays.asList(new LocationOnBoardingStepFragment(), new FacebookOnboardingStepFragment(),
				new WristbandOnboardingStepFragment(), new KandoOnboardingStepFragment());
	}
}
